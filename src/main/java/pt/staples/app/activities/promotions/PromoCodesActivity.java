/*
 * Shows a list of promotional codes fetched from the network and opens a details screen for the
 * one tapped. onCreate shows a progress indicator and requests the codes through NewsClient. On
 * success, initListView stores the response list in codes and installs the adapter and the click
 * listener; the indicator is hidden on both success and error. The adapter and launchDetails both
 * read the shared codes field, so a tap at position n sends the n-th code's Code, Description and
 * ValidatyDate to PromoCodesDetailsActivity as intent extras.
 */
package pt.staples.app.activities.promotions;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sylario.android.utils.BlissLogger;
import com.sylario.android.views.TextViewPlus;

import java.util.List;

import pt.staples.app.R;
import pt.staples.app.activities.base.StaplesBaseActivity;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.models.PromoCode;
import pt.staples.app.net.clients.NewsClient;
import pt.staples.app.net.responses.PromoCodesListingResponse;

public class PromoCodesActivity extends StaplesBaseActivity {
	private static String LOG_TAG = "PromoCodes(A)";
	ListView listView;
	/**
	 * Set only by initListView from the response, and null until a request succeeds, which the
	 * adapter treats as an empty list.
	 */
	List<PromoCode> codes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = (ListView) findViewById(android.R.id.list);
		// Over-scroll mode exists only from Gingerbread on, so older API levels skip this call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		showProgress();
		// No adapter is set until the response arrives, so on error the list stays without an
		// adapter and shows no rows.
		NewsClient.getPromotionalCodes(getRequestTag(), new Response.Listener<PromoCodesListingResponse>() {

			@Override
			public void onResponse(PromoCodesListingResponse response) {
				initListView(response.Data);
				hideProgress();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				BlissLogger.e(LOG_TAG, error.getMessage(), error);
				hideProgress();
			}
		});
	}

	private void initListView(List<PromoCode> data) {
		codes = data;
		// The ListView is looked up again when the field is null, because this runs later from the
		// network callback.
		if (listView == null) {
			listView = (ListView) findViewById(android.R.id.list);
		}
		listView.setAdapter(new PromoCodesListAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				launchDetails(position);
			}
		});
	}

	private void launchDetails(int position) {
		// position comes straight from the list click and indexes codes, the same index getView
		// used to draw that row.
		PromoCode code = codes.get(position);
		Intent intent = new Intent(this, PromoCodesDetailsActivity.class);
		intent.putExtra(StaplesConstants.TEXT_TITLE_ARG, code.Code);
		intent.putExtra(StaplesConstants.TEXT_CONTENT_ARG, code.Description);
		intent.putExtra(StaplesConstants.VALIDITY_ARG, code.ValidatyDate);
		startActivity(intent);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_services;
	}

	@Override
	protected int getMenuLayoutID() {
		return R.menu.clean_menu;
	}

	@Override
	protected int getMenuItemID() {
		return -1;
	}

	@Override
	protected String getActivityName() {
		return getString(R.string.promotional_codes);
	}

	@Override
	protected boolean hasSlidingMenu() {
		return false;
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
		// The action-bar home button is consumed here by toggle(); every other item goes to the
		// base class.
		case android.R.id.home:
			toggle();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The row count follows codes, giving 0 when it is null. getItem and getItemId carry no
	 * per-row data, so clicks are resolved through codes by position instead.
	 */
	private class PromoCodesListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return codes == null ? 0 : codes.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled: a row is inflated only when convertView is null, and its
			// ViewHolder is kept as the tag so reused rows skip findViewById.
			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				if (inflater == null) {
					return null;
				}
				convertView = inflater.inflate(R.layout.list_item_promocode, null);
				viewHolder = new ViewHolder();
				viewHolder.code = (TextViewPlus) convertView.findViewById(R.id.code_placeholder);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (codes != null) {
				PromoCode promoCode = codes.get(position);
				// Null entries are skipped, so only a non-null code's text is passed to
				// maybeSetText.
				if (promoCode != null) {
					viewHolder.code.maybeSetText(promoCode.Code);
				}
			}
			return convertView;
		}
	}

	private class ViewHolder {
		TextViewPlus code;
	}
}
