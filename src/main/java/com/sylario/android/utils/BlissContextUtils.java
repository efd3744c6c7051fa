/*
 * Looks up a colour by its resource name in the app's own package and returns its colour value.
 */
package com.sylario.android.utils;

import android.content.Context;

/**
 * Resource look-ups by name.
 */
public class BlissContextUtils {

	/**
	 * @return the colour resource of the app's package called {@code colorName}
	 */
	public static int getColorByName(Context context, String colorName) {
		// An unknown name yields id 0, which getColor rejects with Resources.NotFoundException.
		int colorId = context.getResources().getIdentifier(colorName, "color", context.getPackageName());
		return context.getResources().getColor(colorId);
	}
}
