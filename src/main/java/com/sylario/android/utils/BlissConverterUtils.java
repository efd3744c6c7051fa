/*
 * Converts density-independent pixels to whole screen pixels.
 */
package com.sylario.android.utils;

import android.content.Context;

/**
 * Unit conversions.
 */
public class BlissConverterUtils {

	/**
	 * @return dp times the screen density, rounded to whole pixels
	 */
	public static int convertDpToPx(Context context, float dp) {
		// For example, 10 dp at density 1.75 gives 17.5, which rounds to 18 px.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
