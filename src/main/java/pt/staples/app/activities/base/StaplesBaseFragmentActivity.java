/*
 * Base for the app's screens: it builds each one from hooks a subclass supplies (content layout,
 * action bar layout, title, side menu item, whether a sliding side menu is used) and adds shared
 * behaviour around them. onCreate sets up either the real side menu or an empty one that cannot be
 * dragged open, and onCreateOptionsMenu puts a custom view with the title into the action bar.
 * Network requests go out under getRequestTag, and onDestroy cancels them and dismisses any
 * progress dialog. The public handlers toggle the side menu and then start the chosen screen. The
 * info path reads a static text from the preference cache, or fetches and caches it, before
 * showing it.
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
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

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

public abstract class StaplesBaseFragmentActivity extends 
			SlidingFragmentActivity {
	
	/**
	 * This activity's sliding menu, set by setSlideMenu.
	 */
	private SlidingMenu menu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set first so that the behind view and menu setup below, and subclasses
		// calling super.onCreate before their own findViewById calls, all work against it.
		setContentView(getLayoutID());
		
		if(hasSlidingMenu()) {
			// set the Behind View
			setBehindContentView(R.layout.staples_menu);
			setSlideMenu();
			
		} else {
			// Without a sliding menu an empty behind layout is still set, and the above-touch mode
			// is set to none so the content cannot be swiped aside.
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			setBehindContentView(R.layout.empty_sliding_menu);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, not only the first, so the tracking call is repeated each
		// time the screen returns to the foreground.
		FacebookTrackingManager.getInstance().trackFBInstall(this);
	}
	
	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the window goes away, and requests issued under this
		// instance's tag are cancelled through BaseClient.
		hideProgress();
		BaseClient.cancelRequests(getRequestTag());
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// This always returns true so the menu is shown, and the bar is built from
		// getActionBarLayout rather than getMenuLayoutID.
		setupCustomViewActionBar(menu);
		return true;
	}
	
	@SuppressWarnings("deprecation")
	private void setupCustomViewActionBar(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.clean_menu, menu);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		
		// The view is inflated with a null parent, so the FILL_PARENT params are supplied
		// explicitly when it is set as the custom view below.
		View actionBarView = getLayoutInflater().inflate(getActionBarLayout(), null);
		TextViewPlus title = (TextViewPlus) actionBarView.findViewById(R.id.nav_bar_title);
		
		// The title view is optional, so a bar layout without nav_bar_title simply shows no title.
		if(title != null) {
			title.maybeSetText(getActivityName());
		}
		
		actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(
        		ActionBar.LayoutParams.FILL_PARENT, 
        		ActionBar.LayoutParams.FILL_PARENT));
	}
	
	/**
	 * This variant inflates getMenuLayoutID instead. It uses a custom title view only when
	 * getActivityName is not blank and customBarLayout is overridden away from -1, and the
	 * sliding-menu icon takes precedence over the back icon when a subclass enables both.
	 */
	private void setupActionBar(Menu menu) {
		
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(getMenuLayoutID(), menu);
		
		ActionBar actionBar = getSupportActionBar();
		
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(false);

		// if a custom bar is set, setup the title
		if(!BlissStringUtils.isStringBlank(getActivityName()) && customBarLayout() != -1) {
			actionBar.setDisplayShowCustomEnabled(true);
			
			View actionBarView = getLayoutInflater().inflate(customBarLayout(), null);
			((TextViewPlus) actionBarView.findViewById(R.id.nav_bar_title))
						.maybeSetText(getActivityName());
			
			actionBar.setCustomView(actionBarView);
			
		}
		
		if(hasSlidingMenu()) {
			actionBar.setDisplayShowHomeEnabled(true);         
			actionBar.setHomeButtonEnabled(true);          
			actionBar.setIcon(R.drawable.icn_sliding_menu);
		} else if(hasHomeAsBack()) {
			actionBar.setDisplayShowHomeEnabled(true);         
			actionBar.setHomeButtonEnabled(true);  
			actionBar.setIcon(R.drawable.icn_back);
		} 
	}
	
	/**
	 * progress dialog
	 */
	ProgressDialog progressDialog;

	/**
	 * A dialog is created only when none exists or the previous one is no longer showing, so
	 * repeated calls while loading do not stack dialogs. The title and message of a dialog that is
	 * already visible are not updated.
	 */
	public void showProgress(String title, String message) {
		if (progressDialog == null)
			progressDialog = ProgressDialog.show(this, title, message);
		else if (!progressDialog.isShowing())
			progressDialog = ProgressDialog.show(this, title, message);
	}
	
	public void showProgress() {
		// Uses an empty title with the loading string as the message.
		showProgress("", getString(R.string.loading));
	}

	public void hideProgress() {
		// Does nothing when no dialog was ever created or it is already dismissed, so onDestroy
		// can call this unconditionally.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}
	
	

	// ##########################################################################################
	// ########################################## ACTIVITY HELPER METHODS
	// ##########################################################################################

	/**
	 * Runtime types
	 */
	protected ClientType clientType;

	/**
	 * Abstract methods sub-classes implement to define their layouts and title
	 */
	protected abstract int getActionBarLayout();
	protected abstract int getLayoutID();
	protected abstract int getMenuLayoutID();
	/**
	 * This id is passed to SlidingMenuUtils, and it is read only when hasSlidingMenu returns true.
	 */
	protected abstract int getMenuItemID();
	protected abstract String getActivityName();
	
	
	/**
	 * These hooks have defaults of no side menu, no back icon and, through -1, no custom bar
	 * layout, so subclasses override only what differs.
	 */
	protected boolean hasSlidingMenu() {
		return false;
	};

	protected boolean hasHomeAsBack() {
		return false;
	};
	
	protected int customBarLayout() {
		return -1;
	};
		
	/**
	 * One tag per instance: cancelling on destroy leaves the requests of another live instance of
	 * the same class alone.
	 */
	protected String getRequestTag() {
		// For a BookletsActivity instance this gives the full class name, then "@", then the
		// hashCode in decimal, so two live instances of the same class get different tags.
		return getClass().getName() + "@" + hashCode();
	};
	
	// ##########################################################################################
	// ########################################## SLIDING MENU METHODS
	// ##########################################################################################

	private void setSlideMenu() {
		// customize the SlidingMenu
		menu = getSlidingMenu();
		// When customer data is cached in preferences, the overload that also receives the
		// customer is used; otherwise the menu is set up from the item id alone.
		CustomerItem customerItem = StaplesPreferenceManager.getCustomerData();
		
		if(customerItem != null) {
			SlidingMenuUtils.setupSlidingMenu(menu, this, getMenuItemID(), customerItem);
		} else {
			SlidingMenuUtils.setupSlidingMenu(menu, this, getMenuItemID());
		}
	}

	// this is the slide menu pressed
	public void slideMenuPressed(View v) {
		// Opens or closes the side menu depending on its current state.
		toggle();
	}
	
	public void barcodeScanPressed(View v) {
		Intent intent = new Intent(this, CaptureActivity.class); 
		// CLEAR_TOP brings an existing instance of the target in the task forward and finishes the
		// activities above it, instead of stacking a duplicate.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	public void upPressed(View v) {
		onBackPressed();
	}

	public void startActivityAbout(View v) {
		// The menu is toggled before navigating, which closes it when the handler is invoked from
		// the open menu.
		toggle();
		Intent intent = new Intent(this, AboutActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void startActivityHighlight(View v) {
		toggle();
		Intent intent = new Intent(this, HighlightsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void startActivityBooklets(View v) {
		toggle();
		// When this already is the booklets screen, only the menu is toggled and no activity is
		// started; the stores handler below checks in the same way.
		if(!(this instanceof BookletsActivity)) {
			Intent intent = new Intent(this, BookletsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	public void startActivitySpecialOffers(View v) {
		toggle();
		Intent intent = new Intent(this, PromotionsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void startActivityServices(View v) {
		toggle();
		Intent intent = new Intent(this, ServicesActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void startActivityStores(View v) {
		toggle();
		if(!(this instanceof StoresActivity)) {
			Intent intent = new Intent(this, StoresActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	public void startActivityMultivantagens(View v) {
		toggle();
		Intent intent = new Intent(this, MultivantagensActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void maybeGotoMyStaples(View v) {
		toggle();
		
		// If we have cached data, goto mystaples activity
		CustomerItem customer = StaplesPreferenceManager.getCustomerData();
		if (customer != null) {
			Intent mystaplesIntent = new Intent(this, MyStaplesActivity.class);
			mystaplesIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The customer is serialised to JSON with Gson and passed as a string extra under
			// CUSTOMER_DATA_CACHE.
			String cacheData = new Gson().toJson(customer);
			mystaplesIntent.putExtra(
					StaplesConstants.CUSTOMER_DATA_CACHE,
					cacheData);
			startActivity(mystaplesIntent);
		} else {
			// Otherwise show the User Advantages info
			getUserAdvantagesInfo();
		}
	}
	
	private void getUserAdvantagesInfo() {
		// Without cached customer data, the advantages of becoming a client are shown through the
		// static text path.
		getAndLaunchInfo(StaplesConstants.BEING_CLIENT_ADVANTAGES);
	}
	/**
	 * The cache is checked first, so a text stored under type is shown at once. Otherwise the text
	 * is requested under this activity's tag, which lets onDestroy cancel it.
	 */
	protected void getAndLaunchInfo(String type) {

		// check for cached data
		StaticText text = StaplesPreferenceManager.getStaticText(type);

		// if no cache was saved, request it
		if (text == null) {
			// Request data from the server
			StaticTextsClient.requestStaticTextsByType(getRequestTag(), type,
					new Response.Listener<StaticTextsListingResponse>() {
						@Override
						public void onResponse(
								final StaticTextsListingResponse response) {
							StaticText info = new StaticText();
							// Only the first entry of the response is used, and it is cached under
							// its own Type. If Data is null or empty, a fresh StaticText is
							// launched and nothing is cached, so the next call requests the text
							// again.
							if (response.Data != null && response.Data.size() > 0) {
								info = response.Data.get(0);
								// Cache the data we just retrieved
								StaplesPreferenceManager.saveStaticText(
										info.Type, info);
							}
							launchInfo(info);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A failed request only shows the connectivity toast: nothing is
							// cached and no screen is started.
							Toast.makeText(StaplesBaseFragmentActivity.this, R.string.no_connectivity,
									Toast.LENGTH_SHORT).show();
						}
					});
		} else {
			// if data was cached, launch info
			launchInfo(text);
		}
	}

	private void launchInfo(StaticText info) {
		Intent displayTextIntent = new Intent(this, DisplayTextActivity.class);
		// The title and description travel to DisplayTextActivity as extras under TEXT_TITLE_ARG
		// and TEXT_CONTENT_ARG.
		displayTextIntent.putExtra(StaplesConstants.TEXT_TITLE_ARG, info.Title);
		displayTextIntent.putExtra(StaplesConstants.TEXT_CONTENT_ARG, info.Description);
		startActivity(displayTextIntent);
	}
}
