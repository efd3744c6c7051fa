/*
 * Lists the news items whose display dates are currently valid in a grid and opens a news detail
 * screen when one is tapped. onCreate sets the click listener, shows progress and requests the
 * news list. The success callback keeps only items in their display window, sorts them newest
 * first and installs the adapter. The error callback logs the failure, and both callbacks hide the
 * progress.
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
import pt.staples.app.adapters.AllNewsAdapter;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.custom.utils.StaplesUtils;
import pt.staples.app.models.ComparableLeadHighlight;
import pt.staples.app.models.NewsItem;
import pt.staples.app.net.clients.NewsClient;
import pt.staples.app.net.responses.NewsListingResponse;

public class AllNewsActivity extends StaplesBaseActivity {

	private static final String LOG_TAG = "AllNews(A)";
	
	/**
	 * The response callback reads this field to install the adapter, so it is set before getNews
	 * is called.
	 */
	GridView content;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		content = (GridView) findViewById(R.id.gridview);
		
		content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	        	// The adapter's item at the tapped position is cast to NewsItem; a null entry is
	        	// skipped rather than launched.
	        	NewsItem item = (NewsItem) parent.getAdapter().getItem(position);
	        	if (item == null) {
	        		return;
	        	}
	        	launchNewsDetails(item);
	        }
	    });
		
		// Over-scroll mode can only be set from API 9, so earlier versions keep the default
		// behaviour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			content.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
		}
		
		showProgress();
		NewsClient.getNews(getRequestTag(), new Response.Listener<NewsListingResponse>() {
					@Override
					public void onResponse(NewsListingResponse response) {
						// response.Data must not be null; with no valid items the grid is simply
						// empty.
						List<NewsItem> cleanList = getValidNews(response.Data);
						content.setAdapter(new AllNewsAdapter(AllNewsActivity.this, cleanList));
						hideProgress();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						BlissLogger.e(LOG_TAG, error.getMessage(), error);
						hideProgress();
					}
				}
		);

	}
	
	/**
	 * Keeps each item whose start and end dates pass isDisplayValidDate, then sorts with the
	 * highlight comparator; e.g. of four items, two expired, the two left come back ordered newest
	 * to oldest.
	 */
	private List<NewsItem> getValidNews(List<NewsItem> toFilter) {
		List<NewsItem> cleanList = new ArrayList<NewsItem>();
		for (NewsItem newsItem : toFilter) {
			if (StaplesUtils.isDisplayValidDate(newsItem.getStartDate(),  newsItem.getEndDate())) {
				cleanList.add(newsItem);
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
		return getString(R.string.title_activity_all_news);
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
		boolean ret = true;
		// Home is handled as back and returns true; every other id is delegated to the base class.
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
	
	@Override
	protected String getRequestTag() {
		// The request tag is the runtime class name, shared by every request this activity issues.
		return getClass().getName();
	}
	
	private void launchNewsDetails(final NewsItem item) {
		Intent intent = new Intent(this, NewsDetailsActivity.class);

		// CLEAR_TOP means an existing NewsDetailsActivity in the task is brought forward and the
		// activities above it are closed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The item is handed over under NEWS_ARG as the result of item.clone(), cast back to
		// NewsItem.
		intent.putExtra(StaplesConstants.NEWS_ARG, (NewsItem) item.clone());
		startActivity(intent);
	}
}
