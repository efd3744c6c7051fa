/*
 * Lists the customer's coupons in a ListView and opens a coupon's details screen when a row is
 * tapped. With a stored customer, onCreate fetches the coupons from the server by IdCEC and shows
 * a progress indicator until the response or error arrives. Without one, it fills the list from
 * the locally claimed offers instead.
 */
package pt.staples.app.activities.customer;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sylario.android.utils.BlissLogger;
import com.google.gson.Gson;

import pt.staples.app.R;
import pt.staples.app.activities.base.StaplesBaseActivity;
import pt.staples.app.adapters.AllMyCouponsListAdapter;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.managers.StaplesPreferenceManager;
import pt.staples.app.models.Coupon;
import pt.staples.app.models.CustomerItem;
import pt.staples.app.net.clients.CustomerClient;
import pt.staples.app.net.requests.IdCECRequest;
import pt.staples.app.net.responses.MyCouponsResponse;

public class MyCouponsActivity extends StaplesBaseActivity {

	ListView content;

	private static final String LOG_TAG = "MyCoupons";

	@Override
	protected int getLayoutID() {
		return R.layout.list_view_layout;
	}

	@Override
	protected int getMenuLayoutID() {
		return R.menu.clean_menu;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.content = (ListView) findViewById(R.id.listview);

		// The overscroll API exists only from Gingerbread on, so the call is guarded to keep older
		// devices from failing on it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			this.content.setOverScrollMode(View.OVER_SCROLL_NEVER);

		this.content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is read back from the adapter, so the same click code works whichever
				// of the two lists was bound.
				final Coupon item = (Coupon) parent.getAdapter().getItem(position);
				if (item != null) {
					MyCouponsActivity.this.launchCouponDetails(item);
				}
			}

		});

		CustomerItem customer = StaplesPreferenceManager.getCustomerData();

		if (customer != null) {
			IdCECRequest payload = new IdCECRequest(customer.IdCEC);
			showProgress();
			// The request is filed under getRequestTag, the activity's class name, so requests
			// from this screen share one tag.
			CustomerClient.requestMyCoupons(this.getRequestTag(), payload, new Response.Listener<MyCouponsResponse>() {

				@Override
				public void onResponse(MyCouponsResponse response) {
					MyCouponsActivity.this.content.setAdapter(new AllMyCouponsListAdapter(MyCouponsActivity.this, response.Data));
					hideProgress();

				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// On failure no adapter is set, so the list stays empty; the progress is still
					// hidden so it does not spin forever.
					BlissLogger.e(LOG_TAG, error.getMessage(), error);
					hideProgress();
				}
			});

		} else {
			// Without a logged-in customer, show the locally claimed offers
			MyCouponsActivity.this.content.setAdapter(new AllMyCouponsListAdapter(MyCouponsActivity.this, StaplesPreferenceManager.getLocalClaimedOffers().getCouponList()));
		}

	}

	@Override
	protected String getActivityName() {
		return this.getString(R.string.title_activity_my_coupons);
	}

	@Override
	protected int getMenuItemID() {
		return -1;
	}
	
	@Override
	protected boolean hasHomeAsBack() {
		return true;
	}

	@Override
	protected int customBarLayout() {
		return R.layout.menu_title;
	}

	

	@Override
	protected int getActionBarLayout() {
		return R.layout.action_bar_back_title;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Because hasHomeAsBack returns true, the home icon behaves exactly like the back key.
		case android.R.id.home:
			onBackPressed();
			return true;

			
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	public void infoPressed(View view) {
	}

	private void launchCouponDetails(Coupon item) {
		Intent i = new Intent(this, CouponDetailsActivity.class);
		// The coupon goes to the details screen as a Gson JSON string under COUPON_INTENT_ARG, not
		// as a parcelable object.
		String jsonCouponString = new Gson().toJson(item);
		i.putExtra(StaplesConstants.COUPON_INTENT_ARG, jsonCouponString);
		startActivity(i);
	}

	@Override
	protected String getRequestTag() {
		// This gives the fully qualified class name, for example
		// pt.staples.app.activities.customer.MyCouponsActivity.
		return this.getClass().getName();
	}

}
