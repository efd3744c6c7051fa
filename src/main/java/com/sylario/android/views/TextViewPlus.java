/*
 * Sets a typeface named by the fontFilename attribute in the constructors that receive attributes,
 * and offers text setters that accept null. getFontFilename is shared with EditTextPlus, so both
 * views read the same attribute.
 */
package com.sylario.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sylario.android.utils.BlissTextUtils;

/**
 * A {@link TextView} that takes its font from the {@code fontFilename} attribute (a file under assets/fonts/).
 */
public class TextViewPlus extends TextView {

	public TextViewPlus(Context context) {
		super(context);
	}

	public TextViewPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context, attrs);
	}

	public TextViewPlus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(context, attrs);
	}

	private void setCustomFont(Context context, AttributeSet attrs) {
		String fontName = getFontFilename(context, attrs);
		// The font is not loaded in the layout editor's edit mode.
		if (fontName != null && !isInEditMode()) {
			try {
				BlissTextUtils.setFont(context, this, fontName);
			} catch (RuntimeException e) {
				// font asset missing: keep the default typeface
			}
		}
	}

	/**
	 * @return the {@code fontFilename} attribute, or null when it is not set
	 */
	static String getFontFilename(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Font);
		String fontName = a.getString(R.styleable.Font_fontFilename);
		// The TypedArray is recycled before returning, and the string already read from it stays
		// usable.
		a.recycle();
		return fontName;
	}

	/**
	 * Sets the text; null clears it.
	 */
	public void maybeSetText(CharSequence text) {
		setText(text == null ? "" : text);
	}

	/**
	 * Same as setText(int); an int id has no null case to handle.
	 */
	public void maybeSetText(int resId) {
		setText(resId);
	}
}
