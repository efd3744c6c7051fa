/*
 * Reads the default display's size in pixels and returns its width, or its height minus the status
 * bar.
 */
package com.sylario.android.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

/**
 * Screen sizes in pixels.
 */
public class BlissScreenUtils {

	public static int getScreenWidth(Context context) {
		return getScreenSize(context).x;
	}

	/**
	 * @return the screen height minus the status bar height
	 */
	public static int getScreenHeightWithoutStatusBar(Context context) {
		int statusBarHeight = 0;
		// Looks up the platform's status_bar_height dimension; getIdentifier returns 0 when it is
		// absent, and then nothing is subtracted. For example, 1920 px with a 72 px status bar
		// gives 1848.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
		}
		return getScreenSize(context).y - statusBarHeight;
	}

	private static Point getScreenSize(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// A new Point on each call, which Display.getSize fills with the display size in pixels.
		Point size = new Point();
		display.getSize(size);
		return size;
	}
}
