/*
 * Stand-in for SlidingMenu's com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity (on
 * ActionBarSherlock's SherlockActivity): only the members the app calls. The behind view is
 * added to the window's content, over the activity's own content, and stays hidden until
 * toggle(), so findViewById finds its views.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.view.ViewGroup.LayoutParams;

import com.actionbarsherlock.app.SherlockActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingActivity extends SherlockActivity {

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
		getSlidingMenu().toggle();
	}
}
