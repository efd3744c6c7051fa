/*
 * Loads a typeface from the app's assets under fonts/ and applies it to a TextView, a Paint or an
 * EditText. Each call builds a new Typeface, so nothing is cached between calls.
 */
package com.sylario.android.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Util functions to apply fonts from the assets "fonts/" folder.
 */
public class BlissTextUtils {

	public static void setFont(Context mContext, TextView label, String fontName) {
		// fontName is a file name relative to fonts/, extension included, since it is appended as
		// is.
		Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + fontName);
		label.setTypeface(tf);
	}
	
	public static void setFont(Context mContext, Paint paintText, String fontName) {
		Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + fontName);
		
		paintText.setTypeface(tf);
	}
	
	public static void setFontEditText(Context mContext, EditText label, String fontName) {
		Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + fontName);
		label.setTypeface(tf);
	}	
}
