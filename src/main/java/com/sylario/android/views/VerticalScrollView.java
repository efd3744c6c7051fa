/*
 * Lets vertical drags scroll this view while horizontal drags go to its children.
 */
package com.sylario.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A {@link ScrollView} that takes over only mostly vertical drags, so a horizontal list inside it keeps the
 * horizontal ones.
 */
public class VerticalScrollView extends ScrollView {

	private float downX;
	private float downY;

	public VerticalScrollView(Context context) {
		super(context);
	}

	public VerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The down point is the origin for every later move in the same gesture.
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: a move 30 px right and 10 px down is mostly horizontal, so the scroll view
			// declines to intercept. Equal distances fall through to normal ScrollView handling.
			if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
