/*
 * Provides the view helpers other screen tests import (v, text, visibility, next, tapCell) and
 * tests the home screen, the all-highlights and all-news grids with their detail screens, and the
 * empty-highlights case. It also tests the date rules and newest-first order of highlights, and
 * two adapter behaviours. next() and tapCell() poll because lists and started Intents appear only
 * after loading. next() removes the Intent it returns, so consecutive calls give successive
 * started activities. The date and adapter tests build HighlightItems directly and need no
 * activity.
 */
package pt.staples.app.activities.highlights;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import it.sephiroth.android.library.widget.HListView;
import pt.staples.app.ApiTestBase;
import pt.staples.app.R;
import pt.staples.app.activities.stores.StoreDetailsActivity;
import pt.staples.app.adapters.HighlightStripAdapter;
import pt.staples.app.adapters.TopHighlightsPagerAdapter;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.custom.utils.StaplesUtils;
import pt.staples.app.models.ComparableLeadHighlight;
import pt.staples.app.models.HighlightItem;
import pt.staples.app.models.NewsItem;
import pt.staples.app.models.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.staples.app.TestUtil.waitFor;

public class HighlightsTest extends ApiTestBase {

	@SuppressWarnings("unchecked")
	public static <T extends View> T v(Activity a, int id) {
		// Unchecked cast to the type the caller expects; a wrong type fails with
		// ClassCastException where the result is assigned.
		return (T) a.findViewById(id);
	}

	public static String text(Activity a, int id) {
		// Assumes the view is a TextView; a missing view or any other type throws.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	public static Intent next(Activity a) throws InterruptedException {
		// Peeking while waiting leaves the queue untouched, and getNextStartedActivity then
		// removes the Intent, so the next call returns the following one.
		assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 10000));
		return shadowOf(a).getNextStartedActivity();
	}

	/** Taps the grid's cell at position, once the grid shows its cells. */
	public static void tapCell(GridView grid, int position) throws InterruptedException {
		// Cells exist only after the data has loaded and been laid out; the child count must
		// exceed position, so position 1 needs two cells.
		assertTrue(waitFor(() -> grid.getChildCount() > position, 10000));
		grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
	}

	@Test
	public void testJ13_home() throws Exception {
		HighlightsActivity a = Robolectric.buildActivity(HighlightsActivity.class).setup().get();
		HListView news = v(a, R.id.news_scroller);
		HListView highlights = v(a, R.id.highlight_scroller);
		assertTrue(waitFor(() -> highlights.getAdapter() != null, 10000));

		// A guest's news (the companies' one is not sent), and the highlights newest first.
		assertEquals(2, news.getChildCount());
		// The news strip holds the guest's two items, and the highlights are ordered newest first.
		assertEquals("Nova loja no Porto", ((NewsItem) news.getAdapter().getItem(0)).Title);
		assertEquals(3, highlights.getChildCount());
		assertEquals("Mochilas e estojos", ((HighlightItem) highlights.getAdapter().getItem(0)).Title);
		assertEquals(View.VISIBLE, visibility(a, R.id.see_all_news));

		// The lead pager: the lead highlight, then the lead news, each with its dot.
		ViewPager pager = v(a, R.id.top_highlights_pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.page_indicator_container)).getChildCount());
		// The pager keeps neighbouring pages as children, and the one whose left edge is 0 is the
		// page on screen, the lead highlight.
		View firstPage = null;
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == 0)
				firstPage = pager.getChildAt(i);
		firstPage.performClick();
		Intent details = next(a);
		assertEquals(HighlightDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("Regresso às aulas", ((HighlightItem) details.getSerializableExtra(StaplesConstants.HIGHLIGHT_ARG)).Title);

		news.getChildAt(1).performClick();
		assertEquals("Centro de cópias renovado", ((NewsItem) next(a).getSerializableExtra(StaplesConstants.NEWS_ARG)).Title);
		a.findViewById(R.id.see_all_news).performClick();
		assertEquals(AllNewsActivity.class.getName(), next(a).getComponent().getClassName());

		// No stored location yet: no nearest store until a fix comes, then the one nearest to it.
		assertTrue(waitFor(() -> a.stores != null, 10000));
		// Stores load on their own, and until they are in and a location fix exists, the
		// nearest-store view stays hidden.
		assertEquals(View.GONE, visibility(a, R.id.nearest_shop_container));
		Location porto = new Location(LocationManager.GPS_PROVIDER);
		porto.setLatitude(41.15);
		porto.setLongitude(-8.61);
		porto.setTime(System.currentTimeMillis());
		// A fix in Porto (41.15, -8.61) must pick the Porto store as the nearest one.
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(porto);
		assertTrue(waitFor(() -> visibility(a, R.id.nearest_shop_container) == View.VISIBLE, 5000));
		assertEquals("Porto Boavista", text(a, R.id.nearest_shop_text));
		a.findViewById(R.id.nearest_shop_container).performClick();
		Intent store = next(a);
		assertEquals(StoreDetailsActivity.class.getName(), store.getComponent().getClassName());
		assertEquals("Porto Boavista", ((Store) store.getSerializableExtra(StaplesConstants.STORE_ARG)).Title);
	}

	@Test
	public void testJ14_allHighlightsAndDetails() throws Exception {
		AllHighlightsActivity a = Robolectric.buildActivity(AllHighlightsActivity.class).setup().get();
		GridView grid = v(a, R.id.gridview);
		// The grid is ordered newest first, so position 1 is the older highlight that has an
		// image, code and date.
		tapCell(grid, 1);
		Intent intent = next(a);
		HighlightDetailsActivity d = Robolectric.buildActivity(HighlightDetailsActivity.class, intent).setup().get();
		assertEquals("Destaque", text(d, R.id.highlight_top_title_placeholder));
		assertEquals("Regresso às aulas", text(d, R.id.highlight_title_placeholder));
		assertEquals("AULAS", text(d, R.id.highlight_prom_code));
		assertEquals("Até 30 de setembro", text(d, R.id.highlight_prom_data));
		assertEquals(View.VISIBLE, visibility(d, R.id.highlight_image_placeholder));
		assertTrue(shadowOf((WebView) d.findViewById(R.id.highlight_content_placeholder))
				.getLastLoadDataWithBaseURL().data.contains("Tudo para o novo ano letivo."));

		// The newest has no image, code or date: those parts are hidden.
		tapCell(grid, 0);
		d = Robolectric.buildActivity(HighlightDetailsActivity.class, next(a)).setup().get();
		assertEquals("Mochilas e estojos", text(d, R.id.highlight_title_placeholder));
		assertEquals(View.GONE, visibility(d, R.id.highlight_image_placeholder));
		assertEquals(View.GONE, visibility(d, R.id.highlight_prom_code));
		assertEquals(View.GONE, visibility(d, R.id.highlight_prom_divider));
	}

	@Test
	public void testJ15_allNewsAndDetails() throws Exception {
		AllNewsActivity a = Robolectric.buildActivity(AllNewsActivity.class).setup().get();
		GridView grid = v(a, R.id.gridview);
		tapCell(grid, 0);
		NewsDetailsActivity d = Robolectric.buildActivity(NewsDetailsActivity.class, next(a)).setup().get();
		assertEquals("Nova loja no Porto", text(d, R.id.news_title_placeholder));
		// The news date is shown as day, short month name and year.
		assertEquals("3 jan 2020", text(d, R.id.news_date_placeholder));
		assertTrue(shadowOf((WebView) d.findViewById(R.id.news_content_placeholder))
				.getLastLoadDataWithBaseURL().data.contains("Abrimos uma nova loja"));
	}

	@Test
	public void noHighlights_ownMessageAndNoSeeAll() throws Exception {
		// Starts from the seeded data with an empty Highlights array and serves that instead, so
		// the home screen loads no highlights.
		JsonObject data = seed();
		data.add("Highlights", new JsonArray());
		restartWith(data);

		HighlightsActivity a = Robolectric.buildActivity(HighlightsActivity.class).setup().get();
		assertTrue(waitFor(() -> a.highlights != null && a.news != null, 10000));
		ViewGroup empty = v(a, R.id.empty_highlights);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(a.getString(R.string.empty_highlights), ((TextView) empty.getChildAt(0)).getText().toString());
		// Only the highlights section loses its see-all link, because news still has entries.
		assertEquals(View.GONE, visibility(a, R.id.see_all_highlights));
		assertEquals(View.VISIBLE, visibility(a, R.id.see_all_news));
	}

	@Test
	public void listRules_insideDatesNewestFirst() {
		HighlightItem past = item("01/01/2020 00:00:00", "02/01/2020 00:00:00");
		HighlightItem future = item("01/01/2090 00:00:00", "");
		HighlightItem open = item("", "");
		HighlightItem older = item("03/01/2020 00:00:00", "31/12/2099 23:59:59");
		HighlightItem newer = item("04/01/2020 00:00:00", "31/12/2099 23:59:59");
		// past ended before now and future starts after now; open has no dates, and older runs
		// until 2099. So only open and older are shown.
		assertTrue(!isShown(past) && !isShown(future) && isShown(open) && isShown(older));

		List<HighlightItem> list = new ArrayList<>(Arrays.asList(open, older, newer));
		// Newest start date first, and items without a start date sort last.
		Collections.sort(list, ComparableLeadHighlight.COMPARE_DATE_NEWEST_TO_OLDEST);
		assertEquals(Arrays.asList(newer, older, open), list);

		// Two items with the same start date, or both without one, are equal.
		assertEquals(0, ComparableLeadHighlight.COMPARE_DATE_NEWEST_TO_OLDEST.compare(open, item("", "")));
		// Only start dates are compared, so the same start with a different end date compares as
		// equal.
		assertEquals(0, ComparableLeadHighlight.COMPARE_DATE_NEWEST_TO_OLDEST.compare(older, item(older.StartDate, "")));
	}

	@Test
	public void adapters_blankThumbOnARecycledRowAndTheSameListAgain() {
		HighlightItem withThumb = item("", "");
		withThumb.ThumbX04 = withThumb.ThumbX06 = withThumb.ThumbX08 = withThumb.ThumbX1 = "media/highlight_thumb.png";
		List<HighlightItem> list = new ArrayList<>(Arrays.asList(withThumb, item("", "")));
		HighlightStripAdapter strip = new HighlightStripAdapter(RuntimeEnvironment.getApplication(), list);
		// A row that showed a thumbnail, rebound to an item without one, keeps no old address.
		View row = strip.getView(1, strip.getView(0, null, null), null);
		// getView(0) binds a row with a thumbnail, and passing that row back as convertView for
		// item 1 must clear the old URL.
		assertNull(((NetworkImageView) row.findViewById(R.id.highlight_image_placeholder)).getImageURL());

		// Given the list they already hold, the adapters keep its items.
		strip.setData(list);
		// Passing the same list object the adapter already holds must still leave two items.
		assertEquals(2, strip.getCount());
		List<ComparableLeadHighlight> leads = new ArrayList<>(list);
		// The pager adapter gets null for its other arguments, which is enough for setData and
		// getCount here.
		TopHighlightsPagerAdapter pager = new TopHighlightsPagerAdapter(null, leads, null);
		pager.setData(leads);
		assertEquals(2, pager.getCount());
	}

	static boolean isShown(HighlightItem h) {
		// Shown means now lies between the start and end dates, and an empty date leaves that side
		// open.
		return StaplesUtils.isDisplayValidDate(h.getStartDate(), h.getEndDate());
	}

	static HighlightItem item(String start, String end) {
		// Only the two dates are set, and every other field keeps its default.
		HighlightItem h = new HighlightItem();
		h.StartDate = start;
		h.EndDate = end;
		return h;
	}
}
