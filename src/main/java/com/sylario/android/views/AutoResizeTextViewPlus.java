/*
 * Shrinks the text size whenever the text or the view's width changes, so the text fits on one
 * line in the width between the compound paddings. Every constructor reads the sizes once from the
 * Text_Extra_Dimensions attributes. resizeText then steps down from the maximum, 1 px at a time,
 * until Layout.getDesiredWidth fits or the minimum is reached. Only after that does it change the
 * view's real text size.
 */
package com.sylario.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * A {@link TextViewPlus} that shrinks its text, from {@code maxTextSize} down to {@code minTextSize}, until it fits
 * the view's width on one line.
 */
public class AutoResizeTextViewPlus extends TextViewPlus {

	private float maxTextSize;
	private float minTextSize;

	public AutoResizeTextViewPlus(Context context) {
		super(context);
		readTextSizes(context, null);
	}

	public AutoResizeTextViewPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
		readTextSizes(context, attrs);
	}

	public AutoResizeTextViewPlus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readTextSizes(context, attrs);
	}

	private void readTextSizes(Context context, AttributeSet attrs) {
		// without the attributes: from the XML text size down to half of it
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Text_Extra_Dimensions);
		maxTextSize = a.getDimension(R.styleable.Text_Extra_Dimensions_maxTextSize, getTextSize());
		minTextSize = a.getDimension(R.styleable.Text_Extra_Dimensions_minTextSize, maxTextSize / 2);
		a.recycle();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		resizeText(getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A change in height only leaves the available width as it was, so it skips the
		// measurement.
		if (w != oldw) {
			resizeText(w);
		}
	}

	/**
	 * Sets the largest text size, in 1 px steps from the maximum, at which the text fits the width.
	 */
	private void resizeText(int viewWidth) {
		// onTextChanged runs from TextView's constructor, before the sizes are read
		int available = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (available <= 0 || maxTextSize <= 0) {
			return;
		}
		CharSequence text = getText();
		// Measures on a copy of the paint, so the trial sizes never change the view's own paint.
		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		paint.setTextSize(size);
		// Example: max 20 px, min 10 px, and 150 px available for text that measures 180 px at 20
		// px. If width scales with size, 17 px still measures 153 px and 16 px measures 144 px, so
		// 16 px is chosen. If even 10 px is too wide, the loop stops at 10 px.
		while (size > minTextSize && Layout.getDesiredWidth(text, paint) > available) {
			// The clamp keeps the last step from going below the minimum when the gap is not a
			// whole number of pixels.
			size = Math.max(size - 1, minTextSize);
			paint.setTextSize(size);
		}
		// Skipping an unchanged size avoids a needless relayout.
		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
