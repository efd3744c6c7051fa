/*
 * Builds a home screen with a pager of lead items, horizontal news and highlights strips, and a
 * nearest-store row. onCreate wires the views, starts location updates and calls refreshData,
 * which fires two requests whose success callbacks fill the news and highlights lists. The strips
 * and pager are only built once both lists are non-null, while every callback, success or error,
 * bumps a shared counter so maybeHideViews can hide empty sections after both have answered.
 * onResume loads stores and picks the closest to the saved location, and later location updates
 * rerun that search on the cached list. Taps on strips, pager pages or the store row open detail
 * screens with a cloned item.
 */
package pt.staples.app.activities.highlights;

import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sylario.android.utils.BlissLogger;
import com.sylario.android.views.TextViewPlus;
import com.google.android.gms.maps.model.LatLng;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pt.staples.app.R;
import pt.staples.app.StaplesApplication;
import pt.staples.app.activities.base.StaplesBaseActivity;
import pt.staples.app.activities.stores.StoreDetailsActivity;
import pt.staples.app.adapters.HighlightStripAdapter;
import pt.staples.app.adapters.NewsStripAdapter;
import pt.staples.app.adapters.TopHighlightsPagerAdapter;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.custom.utils.StaplesUtils;
import pt.staples.app.managers.StaplesLocationManager;
import pt.staples.app.managers.StaplesPreferenceManager;
import pt.staples.app.managers.ViewPagerWithIndicatorManager;
import pt.staples.app.models.ComparableLeadHighlight;
import pt.staples.app.models.HighlightItem;
import pt.staples.app.models.NewsItem;
import pt.staples.app.models.Store;
import pt.staples.app.net.clients.NewsClient;
import pt.staples.app.net.clients.StoresClient;
import pt.staples.app.net.responses.HighlightsListingResponse;
import pt.staples.app.net.responses.NewsListingResponse;
import pt.staples.app.net.responses.StoresListingResponse;

public class HighlightsActivity extends StaplesBaseActivity {

	private static final String LOG_TAG = "Highlights(A)";

	/**
	 * Two requests, news and highlights, are counted. requestsfinished is zeroed by refreshData
	 * and incremented by both success and error callbacks, so it reaches 2 once both have answered
	 * either way.
	 */
	private static final int NUM_REQUEST = 2;
	private int requestsfinished;

	protected ViewPagerWithIndicatorManager pagerMan;

	protected StaplesLocationManager locMan;
	protected LocationCallback locationListener;

	protected HListView newsStrip;
	protected HListView highlightStrip;

	private View seeAllHighlightsTextViewAndArrowArea;
	private View seeAllNewsTextViewAndArrowArea;

	TextViewPlus emptyNews;
	TextViewPlus emptyHighlights;

	protected TextViewPlus nearestShopText;
	protected View nearestShop;
	protected Store closestStore = null;

	protected List<Store> stores;
	protected List<NewsItem> news;
	protected List<HighlightItem> highlights;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// setOverScrollMode only exists from API 9, hence the version guard here and on the strips
		// and pager below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            findViewById(R.id.scroll_wrapper).setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

		stores = new ArrayList<Store>();
		nearestShop = findViewById(R.id.nearest_shop_container);
		nearestShopText = (TextViewPlus) findViewById(R.id.nearest_shop_text);

		newsStrip = (HListView) findViewById(R.id.news_scroller);
		newsStrip.setFocusable(false);
		newsStrip.setOnItemClickListener(new NewsStripOnItemClick());
		ViewGroup emptyNewsContainer = (ViewGroup) findViewById(R.id.empty_news);
		// The empty view's first child must be a TextViewPlus; callbacks later set it to the
		// empty-list text or the no-connectivity text depending on how the request ended.
		emptyNews = (TextViewPlus) emptyNewsContainer.getChildAt(0);
		newsStrip.setEmptyView(emptyNewsContainer);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            newsStrip.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
		seeAllNewsTextViewAndArrowArea = findViewById(R.id.see_all_news);
		seeAllHighlightsTextViewAndArrowArea = findViewById(R.id.see_all_highlights);

		highlightStrip = (HListView) findViewById(R.id.highlight_scroller);
		highlightStrip.setOnItemClickListener(new HighlightsStripOnItemClick());
		highlightStrip.setFocusable(false);
		ViewGroup emptyHLContainer = (ViewGroup) findViewById(R.id.empty_highlights);
		emptyHighlights = (TextViewPlus) emptyHLContainer.getChildAt(0);
		highlightStrip.setEmptyView(emptyHLContainer);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			highlightStrip.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		ViewPager pager = (ViewPager) findViewById(R.id.top_highlights_pager);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			pager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
		}
		// The pager gets a density-dependent height; the params are copied from the current ones
		// so only the height changes.
		Float pagerNewHeight =  StaplesUtils.getHighlightPagerHeightForDpi();
		FrameLayout.LayoutParams pagerParams = new FrameLayout.LayoutParams(pager.getLayoutParams());
		pagerParams.height = pagerNewHeight.intValue();
		pager.setLayoutParams(pagerParams);
		pagerMan = new ViewPagerWithIndicatorManager(pager, (LinearLayout) findViewById(R.id.page_indicator_container), R.layout.red_page_indicator);

		nearestShop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row does nothing until initClosestStore has found a store.
				if (closestStore != null) {
					Intent intent = new Intent(HighlightsActivity.this, StoreDetailsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra(StaplesConstants.STORE_ARG, closestStore);
					startActivity(intent);
				}
			}
		});

		locationListener = new LocationCallback();
		locMan = new StaplesLocationManager(StaplesApplication.getContext(), locationListener);
		// Locating starts here and again in onResume and stops in onPause, so updates only arrive
		// while the screen is in front.
		locMan.startLocating();

		// News and highlights load only once per creation; onResume reloads just the store list.
		refreshData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		locMan.startLocating();
		// Replaces the cached stores and immediately recomputes the nearest store from them.
		StoresClient.getStoreListing(getRequestTag(), new Response.Listener<StoresListingResponse>() {
			@Override
			public void onResponse(StoresListingResponse response) {
				stores = response.Data;
				initClosestStore(response.Data);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				BlissLogger.e(LOG_TAG, error.getMessage(), error);
			}
		});
	}

	/**
	 * Nulling stores stops LocationCallback from searching until the store request answers;
	 * nulling news keeps maybeInitInfo from building the UI before the new news arrives.
	 */
	private void refreshData() {
		stores = null;
		news = null;
		requestsfinished = 0;

		showProgress();

		NewsClient.getNews(getRequestTag(), new Response.Listener<NewsListingResponse>() {
			@Override
			public void onResponse(NewsListingResponse response) {
				// Counting comes first so maybeHideViews in the error paths sees this request as
				// finished too.
				requestsfinished++;
				emptyNews.maybeSetText(R.string.empty_news);
				setNews(response.Data);
				maybeInitInfo();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the list stays null, so maybeInitInfo never builds the strips;
				// instead sections are hidden once both requests have answered.
				requestsfinished++;
				emptyNews.maybeSetText(R.string.no_connectivity);
				BlissLogger.e(LOG_TAG, error.getMessage(), error);
				maybeHideViews();
				hideProgress();
			}
		});

		NewsClient.getHighlights(getRequestTag(), new Response.Listener<HighlightsListingResponse>() {
			@Override
			public void onResponse(HighlightsListingResponse response) {
				requestsfinished++;
				emptyHighlights.maybeSetText(R.string.empty_highlights);
				setHighlights(response.Data);
				maybeInitInfo();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				requestsfinished++;
				emptyHighlights.maybeSetText(R.string.no_connectivity);
				BlissLogger.e(LOG_TAG, error.getMessage(), error);
				maybeHideViews();
				hideProgress();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		locMan.stopLocating();
	}

	/**
	 * Only runs after both success callbacks, since each list is non-null only once setNews or
	 * setHighlights has run. Whichever response arrives second builds both strips, the lead pager
	 * and the see-all links, then hides the progress.
	 */
	private void maybeInitInfo() {
		if (news != null && highlights != null) {
			highlightStrip.setAdapter(new HighlightStripAdapter(this, highlights));
			newsStrip.setAdapter(new NewsStripAdapter(this, news));

			initLeadHighlights(highlights, news);

			maybeHideSeeAllNews();

			maybeHideSeeAllHighlights();

			hideProgress();
		}
	}

	private void maybeHideSeeAllHighlights() {
		// A missing list and an empty list both hide the see-all link.
		if (highlights == null) {
			seeAllHighlightsTextViewAndArrowArea.setVisibility(View.GONE);
		} else if (highlights.size() == 0) {
			seeAllHighlightsTextViewAndArrowArea.setVisibility(View.GONE);
		} else {
			seeAllHighlightsTextViewAndArrowArea.setVisibility(View.VISIBLE);
		}
	}

	private void maybeHideSeeAllNews() {
		if (news == null) {
			seeAllNewsTextViewAndArrowArea.setVisibility(View.GONE);
		} else if (news.size() == 0) {
			seeAllNewsTextViewAndArrowArea.setVisibility(View.GONE);
		} else {
			seeAllNewsTextViewAndArrowArea.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The list is created on first use, then cleared and refilled only with items whose start and
	 * end dates make them displayable now. Sorting puts the newest first, so 3 received items with
	 * one outside its dates leave 2, newest first.
	 */
	private void setNews(List<NewsItem> data) {
		if (news == null) {
			news = new ArrayList<NewsItem>();
		}
		synchronized (news) {
			/* CLEAR THE OLD ONES */
			if (news.size() > 0) {
				news.clear();
			}

            for (NewsItem newsItem : data) {
                if (StaplesUtils.isDisplayValidDate(newsItem.getStartDate(), newsItem.getEndDate())) {
                    news.add(newsItem);
                }
            }
			Collections.sort(news, ComparableLeadHighlight.COMPARE_DATE_NEWEST_TO_OLDEST);
		}
	}

	private void setHighlights(List<HighlightItem> data) {
		if (highlights == null) {
			highlights = new ArrayList<HighlightItem>();
		}
		synchronized (highlights) {
			/* CLEAR THE OLD ONES */
			if (highlights.size() > 0) {
				highlights.clear();
			}

            for (HighlightItem highlightItem : data) {
                if (StaplesUtils.isDisplayValidDate(highlightItem.getStartDate(), highlightItem.getEndDate())) {
                    highlights.add(highlightItem);
                }
            }
			Collections.sort(highlights, ComparableLeadHighlight.COMPARE_DATE_NEWEST_TO_OLDEST);
		}
	}

	/**
	 * Lead items are collected highlights first, then news, each already sorted newest first; the
	 * merged list is not re-sorted, so a lead highlight always comes before a lead news item.
	 */
	private void initLeadHighlights(List<HighlightItem> highlights, List<NewsItem> news) {
		if (pagerMan != null) {
			List<ComparableLeadHighlight> leadHighlights = new ArrayList<>();

			for (HighlightItem highlightItem : highlights) {
				if (highlightItem.LeadingHighlight) {
					leadHighlights.add(highlightItem);
				}
			}

			for (NewsItem newsItem : news) {
				if (newsItem.LeadingHighlight) {
					leadHighlights.add(newsItem);
				}
			}

			pagerMan.setAdapter(new TopHighlightsPagerAdapter(getLayoutInflater(), leadHighlights, new TopHighlightsOnItemClick()));
			maybeHidePager();
			// Selecting page 0 shows the first lead item.
			pagerMan.setSelected(0);
		}
	}

	private void maybeHideViews() {
		// Acts only after both requests have answered, so a single early failure does not hide
		// sections that the other response may still fill.
		if (requestsfinished == NUM_REQUEST) {
			maybeHidePager();
			maybeHideSeeAllHighlights();
			maybeHideSeeAllNews();
		}
	}

	private void maybeHidePager() {
		// No adapter means initLeadHighlights never ran because a request failed; the pager also
		// hides when there are no lead items.
		if (pagerMan.getAdapter() == null)
            pagerMan.setVisibility(View.GONE);
        else if (pagerMan.getAdapter().getCount() == 0) {
            pagerMan.setVisibility(View.GONE);
        } else {
            pagerMan.setVisibility(View.VISIBLE);
        }
	}

	/**
	 * Reads the saved location from preferences rather than the fix that triggered the call; if
	 * none is saved, nothing changes. A linear scan keeps the smallest distance in metres,
	 * starting from Integer.MAX_VALUE so any real distance wins: stores 1200 m and 800 m away pick
	 * the second. An empty list leaves closestStore and the row unchanged.
	 */
	private void initClosestStore(List<Store> data) {
		LatLng position = StaplesPreferenceManager.getMyLocation();
		if (position != null) {
			float storeDistance = Integer.MAX_VALUE;
			Store auxClosestStore = null;
			for (Store store : data) {
				float[] result = new float[1];
				Location.distanceBetween(position.latitude, position.longitude, store.Latitude, store.Longitude, result);
				if (result[0] < storeDistance) {
					storeDistance = result[0];
					auxClosestStore = store;
				}
			}
			if (auxClosestStore != null) {
				// The row is shown only once a store has been found; it is never hidden again
				// here.
				closestStore = (Store) auxClosestStore.clone();
				nearestShopText.maybeSetText(closestStore.Title);
				nearestShop.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_highlights;
	}

	@Override
	protected int getMenuLayoutID() {
		return R.menu.menu_highlights;
	}

	@Override
	protected String getActivityName() {
		return getString(R.string.title_activity_highlights);
	}

	@Override
	protected int getMenuItemID() {
		return R.id.menu_highlights;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		// The home button toggles the menu this screen enables through hasSlidingMenu instead of
		// navigating back.
		case android.R.id.home:
			toggle();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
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
		return R.layout.action_bar_highlights;
	}

	/**
	 * The View-taking overloads have the signature Android requires for click handlers named in
	 * layout XML.
	 */
	public void openAllHighlights(View view) {
		openAllHighlights();
	}

	public void openAllHighlights() {
		Intent intent = new Intent(this, AllHighlightsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void openAllNews(View view) {
		openAllNews();
	}

	public void openAllNews() {
		Intent intent = new Intent(this, AllNewsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * The clicked item comes from the adapter at the given position; a missing adapter or item is
	 * ignored.
	 */
	private class NewsStripOnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Adapter adapter = parent.getAdapter();
			if (adapter != null) {
				NewsItem theNews = (NewsItem) adapter.getItem(position);
				if (theNews != null) {
					launchNewsDetails(theNews);
				}
			}
		}
	}

    private class HighlightsStripOnItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Adapter adapter = parent.getAdapter();
            if (adapter != null) {
                HighlightItem highlight = (HighlightItem) adapter.getItem(position);
                if (highlight != null) {
                    launchHighlightsDetails(highlight);
                }
            }
        }
    }

	/**
	 * The item's type picks both the cast and the target screen; any other type is ignored.
	 */
	private class TopHighlightsOnItemClick implements TopHighlightsPagerAdapter.OnItemClick {

		@Override
		public void onItemClick(ComparableLeadHighlight item) {
			if (item != null) {
				switch (item.getType()) {
				case HIGHLIGHT:
					launchHighlightsDetails((HighlightItem)item);
					break;
				case NEWS:
					launchNewsDetails((NewsItem)item);
					break;
				}
			}
		}
	}

	/**
	 * A clone is sent under NEWS_ARG, which NewsDetailsActivity reads back as a serializable
	 * extra.
	 */
	private void launchNewsDetails(NewsItem theNews) {
		Intent intent = new Intent(this, NewsDetailsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(StaplesConstants.NEWS_ARG, (NewsItem) theNews.clone());
		startActivity(intent);
	}
    private void launchHighlightsDetails(HighlightItem highlight) {
        Intent intent = new Intent(this, HighlightDetailsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(StaplesConstants.HIGHLIGHT_ARG, (HighlightItem) highlight.clone());
        startActivity(intent);
    }

	/**
	 * Timeouts are ignored. A new fix reruns the nearest-store search only once stores have loaded
	 * and are non-empty.
	 */
	private class LocationCallback implements StaplesLocationManager.Callback {

		@Override
		public void onLocationTimeOut() {
		}

		@Override
		public void onLocationChanged(Location location) {
			if (stores != null && stores.size() > 0) {
				initClosestStore(stores);
			}
		}
	}

}
