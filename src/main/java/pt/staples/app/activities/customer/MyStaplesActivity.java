/*
 * Shows the logged-in customer's dashboard: a header with name, card number and type icon, an
 * optional card status button, and two horizontal strips of coupons and recommended apps. onCreate
 * closes the screen at once when no customer is stored. Otherwise it fills the header, resets the
 * success and error counters, and lets init start both network requests under one progress
 * indicator. Each of the four callbacks bumps one counter and calls maybeHideProgress, so the
 * indicator goes away after both requests end, in either order. Tapped strip items go to their
 * details screens as Gson JSON extras, and logout clears stored data and returns to the login
 * welcome screen.
 */
package pt.staples.app.activities.customer;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;

import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sylario.android.utils.BlissLogger;
import com.sylario.android.views.TextViewPlus;
import com.google.gson.Gson;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.List;

import pt.staples.app.R;
import pt.staples.app.activities.apps.AllRecAppsActivity;
import pt.staples.app.activities.apps.RecAppActivity;
import pt.staples.app.activities.base.StaplesBaseActivity;
import pt.staples.app.activities.login.LoginWelcomeActivity;
import pt.staples.app.adapters.AllMyCouponsListAdapter;
import pt.staples.app.adapters.RecAppsAdapter;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.custom.utils.StaplesUtils;
import pt.staples.app.managers.StaplesPreferenceManager;
import pt.staples.app.models.Coupon;
import pt.staples.app.models.CustomerItem;
import pt.staples.app.models.RecommendedApp;
import pt.staples.app.net.clients.CustomerClient;
import pt.staples.app.net.clients.NewsClient;
import pt.staples.app.net.requests.IdCECRequest;
import pt.staples.app.net.responses.MyCouponsResponse;
import pt.staples.app.net.responses.ReccommendedAppResponse;

public class MyStaplesActivity extends StaplesBaseActivity {

	private static final String LOG_TAG = "MyStaples";
	/**
	 * This is the number of requests that init starts (coupons and apps); maybeHideProgress waits
	 * for this many callbacks, whether they succeed or fail.
	 */
	private static final int MIN_FINISHED_REQUEST = 2;

	CustomerItem customer;
	TextViewPlus customerNumber;
	TextViewPlus customerName;

	HListView couponStrip;
	HListView appStrip;
	
	TextViewPlus emptyCoupons;
	TextViewPlus emptyApps;
	
	View seeAllCouponsContainer;
	View seeAllAppsContainer;
	

	/**
	 * These two counters are shared by the four request callbacks, and only their sum matters for
	 * hiding the progress.
	 */
	int success;
	int errors;
	String errorMessage;
	

	@Override
	protected int getLayoutID() {
		return R.layout.activity_mystaples;
	}

	@Override
	protected int getMenuLayoutID() {
		return R.menu.menu_mystaples;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			findViewById(R.id.scroll_wrapper).setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		this.customer = StaplesPreferenceManager.getCustomerData();

		// With no stored customer there is nothing to show, so the activity finishes; the else
		// branch keeps the rest of the setup from running with a null customer.
		if (customer == null) {
			this.finish();
		} else {
			this.customerName = (TextViewPlus) findViewById(R.id.customer_name_placeholder);
			this.customerNumber = (TextViewPlus) findViewById(R.id.customer_fullcardnumber_placeholder);
			this.setCustomerData();
			// The counters are reset before init because the callbacks compare their sum with
			// MIN_FINISHED_REQUEST.
			this.success = 0;
			this.errors = 0;
			this.init();
		}
	}

	private void init() {
		// Progress is shown once for both requests, and only maybeHideProgress hides it again.
		this.showProgress();
		initCardStatus();
		initMyCoupons();
		initReccommendedApps();

	}
	
	
	private void initCardStatus() {
		// The button is made visible only for non-employees; for employees it keeps the visibility
		// set in the layout.
		if (!this.customer.IsEmployee) {
			findViewById(R.id.card_status_button).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void setCustomerData() {
		customerNumber.maybeSetText(StaplesUtils.buildCardNumber(this.customer));
		customerName.maybeSetText(this.customer.Name);

		ImageView icon = (ImageView) findViewById(R.id.customer_type_icon);
		// Only Biz and ProfPlus customers get a specific icon; every other type keeps the image
		// set in the layout.
		switch (this.customer.getCustomerType()) {
		case Biz:
			icon.setImageResource(R.drawable.icn_mystaples_biz);
			break;
		case ProfPlus:
			icon.setImageResource(R.drawable.icn_mystaples_profplus);
			break;
		default:
			break;
		}
	}

	private void initMyCoupons() {
		this.couponStrip = (HListView) findViewById(R.id.coupons_scroller);
		this.couponStrip.setOnItemClickListener(new CouponStripOnItemClick());

		ViewGroup emptyView = (ViewGroup) findViewById(R.id.empty_coupons);
		// The first child of the empty container is the text that switches between the empty
		// message and the no-connectivity message.
		emptyCoupons = (TextViewPlus) emptyView.getChildAt(0);
		// The strip shows this container whenever it has no items or no adapter, so the message
		// set in the callbacks is what the user sees.
		this.couponStrip.setEmptyView(emptyView);
		this.couponStrip.setFocusable(false);
		this.seeAllCouponsContainer = findViewById(R.id.see_all_coupons_container);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			this.couponStrip.setOverScrollMode(View.OVER_SCROLL_NEVER);

		IdCECRequest payload = new IdCECRequest(customer.IdCEC);
		CustomerClient.requestMyCoupons(this.getRequestTag(), payload, new Response.Listener<MyCouponsResponse>() {

			@Override
			public void onResponse(MyCouponsResponse response) {
				List<Coupon> coupons = response.Data;
				// The empty message is set on every success, so an empty result shows it instead
				// of an earlier connectivity message.
				emptyCoupons.maybeSetText(R.string.empty_coupons);
				// The "see all" link appears only when there is at least one coupon; a null list
				// counts as empty.
				if (coupons != null && coupons.size() > 0) {
					seeAllCouponsContainer.setVisibility(View.VISIBLE);
				} else {
					seeAllCouponsContainer.setVisibility(View.GONE);
				}
				couponStrip.setAdapter(new AllMyCouponsListAdapter(MyStaplesActivity.this, coupons,true));
				success++;

				maybeHideProgress();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On error no adapter is bound, so the strip stays on its empty view, which now
				// shows the no-connectivity text.
				seeAllCouponsContainer.setVisibility(View.GONE);
				emptyCoupons.maybeSetText(R.string.no_connectivity);
				BlissLogger.e(LOG_TAG, error.getMessage(), error);
				errors++;
				maybeHideProgress();
			}
		});

	}

	private void initReccommendedApps() {
		this.appStrip = (HListView) findViewById(R.id.apps_scroller);
		this.appStrip.setOnItemClickListener(new AppStripOnItemClick());

		ViewGroup emptyView = (ViewGroup) findViewById(R.id.empty_apps);
		emptyApps = (TextViewPlus) emptyView.getChildAt(0);
		this.appStrip.setEmptyView(emptyView);
		this.seeAllAppsContainer = findViewById(R.id.see_all_apps_container);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			this.appStrip.setOverScrollMode(View.OVER_SCROLL_NEVER);
		this.appStrip.setFocusable(false);

		// Unlike the coupons call, the recommended apps request takes no customer payload, only
		// the request tag.
		NewsClient.getRecommendedApps(this.getRequestTag(), new Response.Listener<ReccommendedAppResponse>() {

			@Override
			public void onResponse(ReccommendedAppResponse response) {
				List<RecommendedApp> apps = response.Data;
				emptyApps.maybeSetText(R.string.empty_app);
				if (apps != null && apps.size() > 0) {
					seeAllAppsContainer.setVisibility(View.VISIBLE);
				} else {
					seeAllAppsContainer.setVisibility(View.GONE);
				}
				appStrip.setAdapter(new RecAppsAdapter(MyStaplesActivity.this, apps));
				success++;
				maybeHideProgress();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				BlissLogger.e(LOG_TAG, error.getMessage(), error);
				emptyApps.maybeSetText(R.string.no_connectivity);
				seeAllAppsContainer.setVisibility(View.GONE);
				errors++;
				maybeHideProgress();
			}
		});
	}

	private class AppStripOnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A tap on a strip with no adapter is ignored, and so is a null item.
			Adapter adapter = parent.getAdapter();
			if (adapter != null) {
				RecommendedApp item = (RecommendedApp) adapter.getItem(position);

				if (item != null) {
					MyStaplesActivity.this.launchRecommendedAppDetails(item);
				}
			}

		}

	}

	private class CouponStripOnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Adapter adapter = parent.getAdapter();
			if (adapter != null) {
				Coupon item = (Coupon) adapter.getItem(position);

				if (item != null) {
					MyStaplesActivity.this.launchCouponDetails(item);
				}
			}

		}
	}

	// Hides the progress once both the coupons and the apps requests have finished
	private void maybeHideProgress() {
		// For example, if coupons succeed (success 1) and apps fail (errors 1), the sum 2 reaches
		// MIN_FINISHED_REQUEST and the progress hides; after only the first callback the sum is 1
		// and it stays.
		if (((this.success + this.errors) >= MIN_FINISHED_REQUEST)) {
			this.hideProgress();
			if (this.errors > 0) {
			}
		}
	}

	@Override
	protected String getActivityName() {
		return this.getString(R.string.title_activity_mystaples);
	}

	@Override
	protected int getMenuItemID() {
		return -1;
	}

	@Override
	protected boolean hasSlidingMenu() {
		return true;
	}

	@Override
	protected int customBarLayout() {
		return R.layout.menu_title;
	}

	
	@Override
	protected int getActionBarLayout() {
		return R.layout.action_bar_mystaples;
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.logout:
			this.logOut();
			return true;
		case android.R.id.home:
			// On this screen the home icon calls toggle, because the activity has a sliding menu
			// instead of a back arrow.
			this.toggle();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void logoutPressed(View view) {
		this.logOut();
	}

	private void logOut() {
		// Customer and session data are cleared before the login screen starts, so that screen
		// finds no stored customer.
		StaplesPreferenceManager.clearCustomerData();
		StaplesPreferenceManager.clearSessionTokenData();
		
		Intent intent =  new Intent(this, LoginWelcomeActivity.class);
		// CLEAR_TOP removes activities stacked above an existing login screen, and finish removes
		// this dashboard, so back does not return to it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	public void launchCustomerDetails(View view) {
		// The customer was checked in onCreate, so this test only matters if the field has been
		// cleared since then.
		if (this.customer != null) {
			Intent intent = new Intent(this, CustomerDetailsActivity.class);
			// CLEAR_TOP brings an existing details activity in the task to the front, closing the
			// activities above it, instead of stacking a second copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
		}
	}

	public void openAllMyCoupons() {
		if (this.customer != null) {
			Intent intent = new Intent(this, MyCouponsActivity.class);
			this.startActivity(intent);
		}
	}

	/**
	 * This overload takes a View so that a layout click handler can call it; it only forwards to
	 * the method without arguments.
	 */
	public void openAllMyCoupons(View view) {
		this.openAllMyCoupons();
	}

	public void openAllRecApps() {
		if (this.customer != null) {
			Intent intent = new Intent(this, AllRecAppsActivity.class);
			this.startActivity(intent);
		}
	}

	public void openAllRecApps(View view) {
		this.openAllRecApps();
	}

	private void launchCouponDetails(Coupon item) {
		Intent i = new Intent(this, CouponDetailsActivity.class);
		String jsonCouponString = new Gson().toJson(item);
		i.putExtra(StaplesConstants.COUPON_INTENT_ARG, jsonCouponString);
		startActivity(i);
	}

	private void launchRecommendedAppDetails(RecommendedApp item) {
		Intent i = new Intent(this, RecAppActivity.class);
		String json = new Gson().toJson(item);
		// The app is sent as Gson JSON under a literal key, whereas coupons use the
		// StaplesConstants key.
		i.putExtra("RecommendedItem", json);
		startActivity(i);
	}
	
	public void launchCardStatus(View view) {
		// The card status screen is started with no extras and no check that a customer is stored.
		Intent intent = new Intent(this, CardStatusActivity.class);
		startActivity(intent);
	}

}
