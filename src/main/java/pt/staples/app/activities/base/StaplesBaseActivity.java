/*
 * Base for the app's screens, built on a sliding-menu activity. onCreate sets the content view
 * from the subclass's getLayoutID and attaches either the full sliding menu or an empty one with
 * swiping turned off, depending on hasSlidingMenu. Subclasses supply the layout, title and
 * action-bar hooks; onCreateOptionsMenu inflates the action-bar layout and shows the activity name
 * in it. It also keeps one progress dialog for showing and hiding, hands getRequestTag both to its
 * network calls and to BaseClient.cancelRequests in onDestroy, and offers click handlers that
 * toggle the menu and open other screens.
 */
package pt.staples.app.activities.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sylario.android.utils.BlissStringUtils;
import com.sylario.android.views.TextViewPlus;
import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;

import pt.staples.app.R;
import pt.staples.app.activities.AboutActivity;
import pt.staples.app.activities.DisplayTextActivity;
import pt.staples.app.activities.booklets.BookletsActivity;
import pt.staples.app.activities.customer.MultivantagensActivity;
import pt.staples.app.activities.customer.MyStaplesActivity;
import pt.staples.app.activities.highlights.HighlightsActivity;
import pt.staples.app.activities.products.zxing.CaptureActivity;
import pt.staples.app.activities.promotions.PromotionsActivity;
import pt.staples.app.activities.services.ServicesActivity;
import pt.staples.app.activities.stores.StoresActivity;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.custom.utils.SlidingMenuUtils;
import pt.staples.app.managers.FacebookTrackingManager;
import pt.staples.app.managers.StaplesPreferenceManager;
import pt.staples.app.models.ClientType;
import pt.staples.app.models.CustomerItem;
import pt.staples.app.models.StaticText;
import pt.staples.app.net.clients.BaseClient;
import pt.staples.app.net.clients.StaticTextsClient;
import pt.staples.app.net.responses.StaticTextsListingResponse;

public abstract class StaplesBaseActivity extends SlidingActivity {

	/**
	 * One dialog reused by showProgress and hideProgress; null until the first show.
	 */
	ProgressDialog progressDialog;

	protected ClientType clientType;
	/**
	 * Set only on the sliding-menu path in onCreate.
	 */
	private SlidingMenu menu;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The content view is set before the behind view, so subclasses can find their views as
		// soon as super.onCreate returns.
		setContentView(getLayoutID());
		if (hasSlidingMenu())
		{
			setBehindContentView(R.layout.staples_menu);
			setSlideMenu();
		} else
		{
			// Screens without a menu still get an empty behind view, and touch mode none stops a
			// swipe from opening it.
			setBehindContentView(R.layout.empty_sliding_menu);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}
	}


	protected abstract int getMenuLayoutID();


	protected abstract int getLayoutID();


	protected abstract String getActivityName();


	/**
	 * Passed to SlidingMenuUtils when the menu is built; the subclasses here return -1.
	 */
	protected abstract int getMenuItemID();


	protected abstract int getActionBarLayout();


	@Override
	protected void onResume()
	{
		super.onResume();

		// Runs on every resume, not only on first launch.
		FacebookTrackingManager.getInstance().trackFBInstall(this);
	}


	@Override
	protected void onDestroy()
	{
		// Requests are cancelled by the same tag they were issued with, so getRequestTag must
		// return the same value for the whole life of the instance.
		BaseClient.cancelRequests(getRequestTag());
		super.onDestroy();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		setupCustomViewActionBar(menu);

		return true;
	}


	private void setupCustomViewActionBar(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.clean_menu, menu);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);

		actionBar.setDisplayShowCustomEnabled(true);

		// The custom view from getActionBarLayout fills the bar's width and height; its
		// nav_bar_title view, when present, gets the activity name.
		View v = getLayoutInflater().inflate(getActionBarLayout(), null);

		TextViewPlus titleTextView = (TextViewPlus) v.findViewById(R.id.nav_bar_title);
		if (titleTextView != null)
			titleTextView.maybeSetText(getActivityName());

		actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT));

	}


	private void setupActionBar(Menu menu)
	{
		getSupportMenuInflater().inflate(getMenuLayoutID(), menu);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);

		actionBar.setDisplayShowCustomEnabled(false);

		if (!BlissStringUtils.isStringBlank(getActivityName()) && customBarLayout() != -1)
		{
			actionBar.setDisplayShowCustomEnabled(true);

			View v = getLayoutInflater().inflate(customBarLayout(), null);

			TextViewPlus titleTextView = (TextViewPlus) v.findViewById(R.id.nav_bar_title);
			titleTextView.maybeSetText(getActivityName());

			actionBar.setCustomView(v);
		}

		if (hasSlidingMenu())
		{
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setIcon(R.drawable.icn_sliding_menu);
		} else
		{
			if (hasHomeAsBack())
			{
				actionBar.setDisplayShowHomeEnabled(true);
				actionBar.setHomeButtonEnabled(true);
				actionBar.setIcon(R.drawable.icn_back);
			}
		}
	}


	/**
	 * A new dialog is shown when none exists or the previous one is no longer showing; while one
	 * is showing, further calls do nothing, so the first call's title and message stay.
	 */
	public void showProgress(String title, String message)
	{
		if (progressDialog == null)
		{
			progressDialog = ProgressDialog.show(this, title, message);
		} else
		{
			if (!progressDialog.isShowing())
			{
				progressDialog = ProgressDialog.show(this, title, message);
			}
		}
	}


	public void showProgress()
	{
		// Shows no title and the loading string as the message.
		showProgress("", getString(R.string.loading));
	}


	public void hideProgress()
	{
		// Does nothing when no dialog exists or it is already hidden, so both success and error
		// callbacks can call it.
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}


	protected boolean hasHomeAsBack()
	{
		return false;
	}


	protected boolean hasSlidingMenu()
	{
		return false;
	}


	protected int customBarLayout()
	{
		return -1;
	}


	protected String getRequestTag()
	{
		// The instance's hash joins the class name, so two live instances of the same activity
		// class keep their requests apart when one of them is destroyed.
		return this.getClass().getName() + "@" + hashCode();
	}


	/**
	 * The menu is built with the stored customer data when there is any and without it otherwise,
	 * in both cases passing getMenuItemID.
	 */
	private void setSlideMenu()
	{
		menu = getSlidingMenu();
		CustomerItem custItem = StaplesPreferenceManager.getCustomerData();
		if (custItem != null)
		{
			SlidingMenuUtils.setupSlidingMenu(menu, this, getMenuItemID(), custItem);
		} else
		{
			SlidingMenuUtils.setupSlidingMenu(menu, this, getMenuItemID());
		}

	}


	// Menu Methods
	public void slideMenuPressed(View view)
	{
		// toggle opens the sliding menu if closed and closes it if open.
		toggle();
	}


	public void barcodeScanPressed(View view)
	{
		Intent intent = new Intent(this, CaptureActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing instance of the target
		// in the task and brings it forward, rather than stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}


	public void upPressed(View view)
	{
		onBackPressed();
	}


	public void startActivityAbout(View view)
	{
		toggle();
		// The menu closes first; the instanceof check then skips starting the screen the user is
		// already on.
		if (!(this instanceof AboutActivity))
		{
			Intent intent = new Intent(this, AboutActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}


	public void startActivityHighlight(View view)
	{
		toggle();
		if (!(this instanceof HighlightsActivity))
		{
			Intent intent = new Intent(this, HighlightsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}


	public void startActivityBooklets(View view)
	{
		toggle();
		Intent intent = new Intent(this, BookletsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}


	public void startActivitySpecialOffers(View view)
	{
		toggle();
		if (!(this instanceof PromotionsActivity))
		{
			Intent intent = new Intent(this, PromotionsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}


	public void startActivityServices(View view)
	{
		toggle();
		if (!(this instanceof ServicesActivity))
		{

			Intent intent = new Intent(this, ServicesActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

	}


	public void startActivityStores(View view)
	{
		toggle();
		Intent intent = new Intent(this, StoresActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}


	public void startActivityMultivantagens(View view)
	{
		toggle();
		if (!(this instanceof MultivantagensActivity))
		{

			Intent intent = new Intent(this, MultivantagensActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}


	/**
	 * With stored customer data, the customer goes as JSON under CUSTOMER_DATA_CACHE to
	 * MyStaplesActivity; without it, the client-advantages text is shown instead.
	 */
	public void maybeGotoMyStaples(View view)
	{
		toggle();
		if (!(this instanceof MyStaplesActivity))
		{
			CustomerItem customer = StaplesPreferenceManager.getCustomerData();
			if (customer != null)
			{
				Intent intent = new Intent(this, MyStaplesActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				String customerData = new Gson().toJson(customer);
				intent.putExtra(StaplesConstants.CUSTOMER_DATA_CACHE, customerData);
				startActivity(intent);
			} else
			{
				getUserAdvantagesInfo();
			}
		}

	}


	private void getUserAdvantagesInfo()
	{
		getAndLaunchInfo(StaplesConstants.BEING_CLIENT_ADVANTAGES);
	}


	/**
	 * Looks for the text in the preference store first and requests it by type only on a miss. On
	 * success the first item returned is saved and shown; an empty or null list launches a new,
	 * empty StaticText. On error only a no-connectivity toast appears and no screen opens.
	 */
	protected void getAndLaunchInfo(String type)
	{
		StaticText text = StaplesPreferenceManager.getStaticText(type);

		if (text != null)
		{
			launchInfo(text);
		} else
		{
			StaticTextsClient.requestStaticTextsByType(getRequestTag(), type, new Response.Listener<StaticTextsListingResponse>() {

				public void onResponse(StaticTextsListingResponse response)
				{
					StaticText text = new StaticText();
					if (response.Data != null && response.Data.size() > 0)
					{
						text = response.Data.get(0);
						// Saved under the type carried by the response item, not the type that was
						// requested.
						StaplesPreferenceManager.saveStaticText(text.Type, text);
					}
					launchInfo(text);
				}

			}, new Response.ErrorListener() {

				public void onErrorResponse(VolleyError error)
				{
					Toast.makeText(StaplesBaseActivity.this, R.string.no_connectivity, Toast.LENGTH_SHORT).show();
				}
			});
		}

	}


	/**
	 * Opens DisplayTextActivity with the text's title and description as extras.
	 */
	private void launchInfo(StaticText text)
	{
		Intent intent = new Intent(this, DisplayTextActivity.class);
		intent.putExtra(StaplesConstants.TEXT_TITLE_ARG, text.Title);
		intent.putExtra(StaplesConstants.TEXT_CONTENT_ARG, text.Description);
		startActivity(intent);
	}

}
