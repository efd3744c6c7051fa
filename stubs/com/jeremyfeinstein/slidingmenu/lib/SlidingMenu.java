/*
 * Stand-in for SlidingMenu's com.jeremyfeinstein.slidingmenu.lib.SlidingMenu: only the members the
 * app calls. The menu (the behind view) is a plain child that is shown over the content or hidden;
 * there is no sliding or dragging.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private View mMenu;
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private float mBehindScrollScale;
	private int mBehindOffset;

	public SlidingMenu(Context context) {
		super(context);
		// The menu starts closed.
		setVisibility(View.GONE);
	}

	public void setMenu(View menu) {
		removeAllViews();
		mMenu = menu;
		addView(menu, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		applyBehindOffset();
	}

	public View getMenu() {
		return mMenu;
	}

	public void setMode(int mode) {
		// Stored only; the menu is always laid out from the left, whatever the mode.
		mMode = mode;
	}

	public int getMode() {
		return mMode;
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public int getTouchModeAbove() {
		return mTouchModeAbove;
	}

	public void setBehindScrollScale(float scale) {
		// Stored only; this stub never scrolls the behind view.
		mBehindScrollScale = scale;
	}

	public float getBehindScrollScale() {
		return mBehindScrollScale;
	}

	/**
	 * The width of content left visible beside the open menu: the menu keeps that margin on its
	 * right.
	 */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		applyBehindOffset();
	}

	public int getBehindOffset() {
		return mBehindOffset;
	}

	public boolean isMenuShowing() {
		return getVisibility() == View.VISIBLE;
	}

	public void toggle() {
		// Shows or hides at once, without the library's sliding animation.
		setVisibility(isMenuShowing() ? View.GONE : View.VISIBLE);
	}

	private void applyBehindOffset() {
		if (mMenu != null) {
			((FrameLayout.LayoutParams) mMenu.getLayoutParams()).rightMargin = mBehindOffset;
			mMenu.requestLayout();
		}
	}
}
