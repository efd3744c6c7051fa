/*
 * Stand-in for SlidingMenu's com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity (on
 * ActionBarSherlock's SherlockFragmentActivity): only the members the app calls. The behind view
 * is added to the window's content, over the activity's own content, and stays hidden until
 * toggle(), so findViewById finds its views.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu mSlidingMenu;

	public void setBehindContentView(int layoutResID) {
		SlidingMenu menu = getSlidingMenu();
		// Inflated with the activity's inflater, so the layout's android:onClick handlers are
		// looked up on the activity.
		menu.setMenu(getLayoutInflater().inflate(layoutResID, menu, false));
		// Added over the content once, where the library moves the activity's content inside the
		// SlidingMenu.
		if (menu.getParent() == null)
			addContentView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null)
			mSlidingMenu = new SlidingMenu(this);
		return mSlidingMenu;
	}

	public void toggle() {
		// Shows or hides at once; the library slides the content aside with an animation.
		getSlidingMenu().toggle();
	}

	/**
	 * A <fragment> tag in a layout names a support-library fragment (the stores map), which only the
	 * support FragmentActivity's onCreateView(String, Context, AttributeSet) can make; the platform
	 * Activity of this SDK hands such tags to its own fragment manager instead, so they are passed on
	 * here.
	 */
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		if ("fragment".equals(name))
			return onCreateView(name, context, attrs);
		return super.onCreateView(parent, name, context, attrs);
	}
}
