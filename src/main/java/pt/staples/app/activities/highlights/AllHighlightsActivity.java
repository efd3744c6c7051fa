/*
 * Shows the highlights whose display dates are currently valid in a grid, and opens a detail
 * screen for the one the user taps. onCreate first wires the grid's click listener. It then shows
 * a progress indicator and starts an asynchronous highlights request. On success the result is
 * filtered, sorted and set as the grid's adapter; on error it is logged, and both paths hide the
 * progress. Layout, menu, title and action bar choices reach the base activity through the
 * overridden getters.
 */
package pt.staples.app.activities.highlights;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sylario.android.utils.BlissLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pt.staples.app.R;
import pt.staples.app.activities.base.StaplesBaseActivity;
import pt.staples.app.adapters.AllHighlightsAdapter;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.custom.utils.StaplesUtils;
import pt.staples.app.models.ComparableLeadHighlight;
import pt.staples.app.models.HighlightItem;
import pt.staples.app.net.clients.NewsClient;
import pt.staples.app.net.responses.HighlightsListingResponse;

public class AllHighlightsActivity extends StaplesBaseActivity {

	private static final String LOG_TAG = "AllHighlights(A)";
	
	/**
	 * Assigned in onCreate before the request starts, because the response callback later sets its
	 * adapter.
	 */
	GridView content;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		content = (GridView) findViewById(R.id.gridview);
		
		content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	        	// The item at the tapped position is cast to HighlightItem; a null item is ignored
	        	// so no detail screen opens without data.
	        	HighlightItem item = (HighlightItem) parent.getAdapter().getItem(position);
	        	if (item == null) {
	        		return;
	        	}
	        	launchHighlightsDetails(item);
	        }
	    });
		
		// setOverScrollMode only exists from API level 9 (Gingerbread), so older devices skip
		// turning off the over-scroll effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			content.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
		}
		
		showProgress();
		NewsClient.getHighlights(getRequestTag(), new Response.Listener<HighlightsListingResponse>() {
			@Override
			public void onResponse(HighlightsListingResponse response) {
				// Expects response.Data to be a non-null list; an empty list gives an empty grid.
				List<HighlightItem> cleanList = getValidHighlights(response.Data);
				content.setAdapter(new AllHighlightsAdapter(AllHighlightsActivity.this, cleanList));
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
	
	/**
	 * 
	 * @param toFilter Highlights to filter by their display dates
	 * @return	A list with only the valid ones, newest first.
	 */
	private List<HighlightItem> getValidHighlights(List<HighlightItem> toFilter) {
		// Example: three fetched items where one fails isDisplayValidDate leave two in cleanList,
		// which the sort reorders in place before it is returned.
		List<HighlightItem> cleanList = new ArrayList<HighlightItem>();
		for (HighlightItem highlightItem : toFilter) {
			if (StaplesUtils.isDisplayValidDate(highlightItem.getStartDate(),  highlightItem.getEndDate())) {
				cleanList.add(highlightItem);
			}
		}
		
		Collections.sort(cleanList, ComparableLeadHighlight.COMPARE_DATE_NEWEST_TO_OLDEST);
		return cleanList;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.grid_view_layout;
	}

	@Override
	protected int getMenuLayoutID() {
		return R.menu.clean_menu;
	}

	@Override
	protected String getActivityName() {
		return getString(R.string.title_activity_highlights);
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
	protected String getRequestTag() {
		// The tag sent with each request is the runtime class name, so it differs per activity
		// class.
		return getClass().getName();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		// The home (up) button acts as back and counts as handled; any other id is passed to the
		// base class and its result is returned.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		
		return ret;
	}
	
	private void launchHighlightsDetails(final HighlightItem item) {
		Intent intent = new Intent(this, HighlightDetailsActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing HighlightDetailsActivity in
		// this task instead of stacking another instance.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// HighlightDetailsActivity reads this extra with getSerializableExtra under the same key
		// and finishes at once if it is missing; the value put here is item.clone() cast back to
		// HighlightItem.
		intent.putExtra(StaplesConstants.HIGHLIGHT_ARG, (HighlightItem) item.clone());
		startActivity(intent);
	}
}
