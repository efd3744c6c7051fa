package pt.staples.app.activities;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import it.sephiroth.android.library.widget.HListView;
import pt.staples.app.ApiTestBase;
import pt.staples.app.R;
import pt.staples.app.activities.login.LoginTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.staples.app.TestUtil.waitFor;
import static pt.staples.app.activities.highlights.HighlightsTest.next;
import static pt.staples.app.activities.highlights.HighlightsTest.v;
import static pt.staples.app.activities.highlights.HighlightsTest.visibility;

public class AboutTest extends ApiTestBase {

	@Test
	public void testJ21_about() throws Exception {
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		HListView links = v(a, R.id.social_urls_container);
		assertTrue(waitFor(() -> links.getChildCount() == 2, 10000));
		assertTrue(shadowOf((WebView) v(a, R.id.about_content_placeholder)).getLastLoadDataWithBaseURL().data
				.contains("Material de escritório"));

		links.getChildAt(1).performClick();
		Intent link = next(a);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://www.youtube.com/", link.getDataString());
		a.findViewById(R.id.staples_url_button).performClick();
		assertEquals("http://" + a.getString(R.string.about_staples_website_url), next(a).getDataString());

		LoginTest.withText(a.getWindow().getDecorView(), a.getString(R.string.disclaimer)).performClick();
		assertEquals(a.getString(R.string.disclaimer_text),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void answerWithoutData_hidesTheContent() throws Exception {
		JsonObject data = seed();
		data.remove("Info");
		restartWith(data);

		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertTrue(waitFor(() -> visibility(a, R.id.about_content_placeholder) == View.GONE, 10000));
		assertEquals(View.GONE, visibility(a, R.id.social_urls_container));
	}
}
