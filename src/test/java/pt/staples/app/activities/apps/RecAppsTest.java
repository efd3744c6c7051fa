/*
 * Drives the recommended-apps list and its detail screen under Robolectric against the data served
 * by ApiTestBase. The list activity is built, its rows are waited for, and a row tap records an
 * Intent. That Intent is then used to build the detail activity by hand, since Robolectric only
 * records started activities. On the detail screen, tapping the price records the store Intent.
 * Each detail screen comes from the Intent the previous tap left, so the order tap, then next(),
 * then build must be kept.
 */
package pt.staples.app.activities.apps;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import it.sephiroth.android.library.widget.HListView;
import pt.staples.app.ApiTestBase;
import pt.staples.app.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pt.staples.app.TestUtil.waitFor;
import static pt.staples.app.activities.highlights.HighlightsTest.next;
import static pt.staples.app.activities.highlights.HighlightsTest.text;
import static pt.staples.app.activities.highlights.HighlightsTest.v;
import static pt.staples.app.activities.highlights.HighlightsTest.visibility;

public class RecAppsTest extends ApiTestBase {

	@Test
	public void testJ20_recommendedApps() throws Exception {
		AllRecAppsActivity a = Robolectric.buildActivity(AllRecAppsActivity.class).setup().get();
		// Rows appear only once the list's request answers, so the row count is polled for up to
		// ten seconds before any row is read.
		ListView list = v(a, R.id.listview);
		// The Android apps only.
		assertTrue(waitFor(() -> list.getChildCount() == 2, 10000));
		View row = list.getChildAt(0);
		// Stars up to the app's rating are enabled, so the first row must show star four on and
		// star five off.
		assertTrue(row.findViewById(R.id.rating_star_4).isEnabled());
		assertFalse(row.findViewById(R.id.rating_star_5).isEnabled());
		list.performItemClick(row, 0, 0);

		// next(a) waits for and removes the Intent the row tap recorded, so the detail screen is
		// built from exactly that tap.
		RecAppActivity app = Robolectric.buildActivity(RecAppActivity.class, next(a)).setup().get();
		assertEquals("Digitalizador de Documentos", text(app, R.id.rec_app_title));
		assertEquals("Grátis", text(app, R.id.rec_app_price));
		assertEquals(View.VISIBLE, visibility(app, R.id.screenshots_area));
		assertEquals(1, ((HListView) v(app, R.id.screenshots_scroller)).getChildCount());
		app.findViewById(R.id.rec_app_price).performClick();
		Intent store = next(app);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The price works as the store link: it starts ACTION_VIEW on a market details URI
		// carrying the package id.
		assertEquals("market://details?id=com.example.scanner", store.getDataString());

		// An app without screenshots has no screenshots area.
		list.performItemClick(list.getChildAt(1), 1, 0);
		// The first Intent was already consumed by next(a), so this next(a) returns the one from
		// the second row's tap on the same list.
		app = Robolectric.buildActivity(RecAppActivity.class, next(a)).setup().get();
		assertEquals("Agenda Escolar", text(app, R.id.rec_app_title));
		assertEquals(View.GONE, visibility(app, R.id.screenshots_area));
	}
}
