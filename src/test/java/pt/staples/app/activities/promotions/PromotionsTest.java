/*
 * Tests the promotions hub and the screens it opens: the special-offers strip, the top highlights
 * pager, promo codes, and the claimable offers with their coupon counter. hub() starts the hub and
 * waits until its three server requests have each ended, counted in the activity's errors and
 * success fields. logIn() saves a customer so later requests return that customer's data. shown()
 * and answer() drive the claim flow's dialogs by the message they show, because each new dialog
 * replaces the last as the latest one. Guest claims are kept locally by the preference manager,
 * which the claim tests check.
 */
package pt.staples.app.activities.promotions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import it.sephiroth.android.library.widget.HListView;
import pt.staples.app.ApiTestBase;
import pt.staples.app.R;
import pt.staples.app.activities.login.LoginTest;
import pt.staples.app.adapters.PromotionStripAdapter;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.managers.StaplesPreferenceManager;
import pt.staples.app.models.CustomerItem;
import pt.staples.app.models.PromotionItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.staples.app.TestUtil.waitFor;
import static pt.staples.app.activities.highlights.HighlightsTest.next;
import static pt.staples.app.activities.highlights.HighlightsTest.tapCell;
import static pt.staples.app.activities.highlights.HighlightsTest.text;
import static pt.staples.app.activities.highlights.HighlightsTest.v;
import static pt.staples.app.activities.highlights.HighlightsTest.visibility;

public class PromotionsTest extends ApiTestBase {

	/** The promotions hub once its three requests have answered. */
	PromotionsActivity hub() throws InterruptedException {
		// Declared outside the lock so it can be returned after the lock is released.
		PromotionsActivity a;
		// Answers held back (as on a slower network) until the screen and its bar are drawn.
		synchronized (server) {
			a = Robolectric.buildActivity(PromotionsActivity.class).setup().get();
			// The main looper is idled 100 ms inside the lock, so layout and the action bar are
			// finished before any answer gets through. The answers flow only once the block ends.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// Each request counts once in either errors or success, so 3 means all of them have ended,
		// whether or not they succeeded.
		assertTrue(waitFor(() -> a.errors + a.success == 3, 10000));
		return a;
	}

	/**
	 * Saves a customer with only an id and a type; the hub's requests then carry that customer.
	 */
	static void logIn(String idCec) {
		CustomerItem c = new CustomerItem();
		c.IdCEC = idCec;
		c.CustomerType = "PROFPLUS";
		StaplesPreferenceManager.saveCustomerData(c);
	}

	/** The dialog on screen, once it shows the given message. */
	static AlertDialog shown(int message) throws InterruptedException {
		// Matches the exact message text resolved through the dialog's own context, and requires
		// the dialog to be showing, so an older or dismissed dialog does not count.
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals(
						ShadowAlertDialog.getLatestAlertDialog().getContext().getString(message)), 10000));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Answers the dialog on screen with the given button, once it shows the given message. */
	static void answer(int message, int button) throws InterruptedException {
		// The button is one of the DialogInterface BUTTON constants, such as BUTTON_POSITIVE or
		// BUTTON_NEUTRAL.
		shown(message).getButton(button).performClick();
	}

	@Test
	public void testJ16_promotionsAllAndDetails() throws Exception {
		PromotionsActivity a = hub();
		HListView strip = v(a, R.id.special_offers_scroller);
		// Two special offers in the strip and one top highlight in the pager, as the test server
		// answers for a guest.
		assertEquals(2, strip.getChildCount());
		assertEquals(1, ((ViewPager) v(a, R.id.top_highlights_pager)).getAdapter().getCount());
		// The second strip item opens the details of its own promotion.
		strip.getChildAt(1).performClick();
		PromotionDetailsActivity d = Robolectric.buildActivity(PromotionDetailsActivity.class, next(a)).setup().get();
		assertEquals("Cadeiras ergonómicas", text(d, R.id.promotion_title_placeholder));
		assertEquals("Escritório", text(d, R.id.promotion_top_title_placeholder));
		assertEquals("CAD-ERG", text(d, R.id.promotion_prom_code));
		assertEquals("Até ao fim do mês", text(d, R.id.promotion_prom_data));

		a.findViewById(R.id.see_all_promotions_area).performClick();
		AllPromotionsActivity all = Robolectric.buildActivity(AllPromotionsActivity.class, next(a)).setup().get();
		// Tapping the first grid cell passes that cell's promotion on in the started intent.
		tapCell(v(all, R.id.gridview), 0);
		Intent intent = next(all);
		assertEquals("Papel A4 a metade do preço", ((PromotionItem) intent.getSerializableExtra(StaplesConstants.PROMO_ARG)).Title);
	}

	@Test
	public void testJ17_promoCodes() throws Exception {
		// A guest has one code: the bar opens its details directly.
		PromotionsActivity a = hub();
		// With a single code, the codes bar skips the list and opens that code's details.
		assertEquals("1", text(a, R.id.code_count));
		a.findViewById(R.id.promotional_codes_container).performClick();
		PromoCodesDetailsActivity d = Robolectric.buildActivity(PromoCodesDetailsActivity.class, next(a)).setup().get();
		assertEquals("PORTES0", text(d, R.id.promocode_code));
		assertEquals("Válido até 31/12/2099", text(d, R.id.validity_date));
		// The code's description is loaded into the WebView as HTML data.
		assertTrue(shadowOf((WebView) v(d, R.id.content_placeholder)).getLastLoadDataWithBaseURL().data.contains("Portes grátis"));

		// A customer with two codes gets the list.
		logIn("100001");
		a = hub();
		assertEquals("2", text(a, R.id.code_count));
		a.findViewById(R.id.promotional_codes_container).performClick();
		PromoCodesActivity list = Robolectric.buildActivity(PromoCodesActivity.class, next(a)).setup().get();
		ListView codes = v(list, android.R.id.list);
		// The list fills after its own request answers, so its row count is polled.
		assertTrue(waitFor(() -> codes.getChildCount() == 2, 10000));
		// Clicking the second row opens the second code.
		codes.performItemClick(codes.getChildAt(1), 1, 0);
		d = Robolectric.buildActivity(PromoCodesDetailsActivity.class, next(list)).setup().get();
		assertEquals("ANA15", text(d, R.id.promocode_code));

		// A code without validity or description hides just those.
		d = Robolectric.buildActivity(PromoCodesDetailsActivity.class,
				new Intent().putExtra(StaplesConstants.TEXT_TITLE_ARG, "X1")).setup().get();
		assertEquals(View.GONE, visibility(d, R.id.validity_date));
		assertEquals(View.GONE, visibility(d, R.id.content_placeholder));
		assertEquals("X1", text(d, R.id.promocode_code));
	}

	@Test
	public void testJ18_guestClaimsAnOffer() throws Exception {
		PromotionsActivity a = hub();
		// Two offers are available. The badge stays hidden because the bar was built before the
		// answers came.
		assertEquals("2", text(a, R.id.available_coupons_count));
		assertEquals(View.GONE, a.badge.getVisibility());
		a.findViewById(R.id.available_coupons_container).performClick();
		AvailableOffersActivity o = Robolectric.buildActivity(AvailableOffersActivity.class, next(a)).setup().get();
		// digits joins the visible counter digits; "025" is what the counter shows for the first
		// offer.
		assertEquals("025", digits(o));

		LoginTest.withText(o.getWindow().getDecorView(), o.getString(R.string.claim_offer)).performClick();
		// Confirming the claim leads to the success dialog for anonymous users, closed with its
		// neutral button.
		answer(R.string.claim_offer_message, DialogInterface.BUTTON_POSITIVE);
		answer(R.string.claim_voucher_success_anonymous, DialogInterface.BUTTON_NEUTRAL);
		// A guest claim is recorded locally.
		assertEquals(1, StaplesPreferenceManager.getLocalClaimedOffers().size());
		// The claimed offer is gone from the pager; the other one has a single coupon left.
		assertTrue(waitFor(() -> "001".equals(digits(o)), 10000));
		assertEquals(1, ((ViewPager) v(o, R.id.pager)).getAdapter().getCount());

		// Here the answers arrive before the bar, and its badge, is built.
		ActivityController<PromotionsActivity> again = Robolectric.buildActivity(PromotionsActivity.class).create().start().resume();
		assertTrue(waitFor(() -> again.get().errors + again.get().success == 3, 10000));
		// visible() builds the bar after the answers, and the badge must still pick up the count
		// of 1.
		a = again.visible().get();
		assertEquals("1", text(a, R.id.available_coupons_count));
		assertEquals(View.VISIBLE, a.badge.getVisibility());
		assertEquals("1", a.badge.getText().toString());
	}

	@Test
	public void claimRefused_showsError() throws Exception {
		// A logged-in customer's claim goes to the server, so nothing is recorded locally, as the
		// final assert checks.
		logIn("100001");
		PromotionsActivity a = hub();
		a.findViewById(R.id.available_coupons_container).performClick();
		Intent offers = next(a);
		// First pass: the claim succeeds. Second pass, on a new screen from the same intent, the
		// same offer is refused and the claim error is shown.
		for (int message : new int[] { R.string.claim_voucher_success_user, R.string.claim_voucher_error }) {
			// The second screen still lists the offer this customer has just claimed.
			AvailableOffersActivity o = Robolectric.buildActivity(AvailableOffersActivity.class, offers).setup().get();
			LoginTest.withText(o.getWindow().getDecorView(), o.getString(R.string.claim_offer)).performClick();
			answer(R.string.claim_offer_message, DialogInterface.BUTTON_POSITIVE);
			answer(message, DialogInterface.BUTTON_NEUTRAL);
		}
		assertEquals(0, StaplesPreferenceManager.getLocalClaimedOffers().size());
	}

	@Test
	public void claimDialogsClosedWithBack_claimStillWorks() throws Exception {
		PromotionsActivity a = hub();
		a.findViewById(R.id.available_coupons_container).performClick();
		AvailableOffersActivity o = Robolectric.buildActivity(AvailableOffersActivity.class, next(a)).setup().get();
		View claim = LoginTest.withText(o.getWindow().getDecorView(), o.getString(R.string.claim_offer));
		// Back on the confirmation leaves the claim button working.
		claim.performClick();
		// Back dismisses the confirmation. The looper is idled so the dismiss handling runs before
		// the button is used again.
		shown(R.string.claim_offer_message).onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		claim.performClick();
		answer(R.string.claim_offer_message, DialogInterface.BUTTON_POSITIVE);
		// Back on the success dialog refreshes the listing as its Close button does.
		shown(R.string.claim_voucher_success_anonymous).onBackPressed();
		// The listing refresh shows up as the counter dropping to "001".
		assertTrue(waitFor(() -> "001".equals(digits(o)), 10000));
		claim.performClick();
		// A new confirmation appears, so the button still works after both dialogs were closed
		// with Back.
		shown(R.string.claim_offer_message);
	}

	@Test
	public void stripAdapterKeepsItsList() throws Exception {
		ActivityController<PromotionsActivity> c = Robolectric.buildActivity(PromotionsActivity.class).setup();
		PromotionsActivity a = c.get();
		// The first answers must be in before pausing, so the strip already has rows.
		assertTrue(waitFor(() -> a.errors + a.success == 3, 10000));
		HListView strip = v(a, R.id.special_offers_scroller);
		// Back on the screen, the strip shows what its adapter holds until the new answer comes.
		synchronized (server) {
			// Pause and resume while the lock holds back the refresh answer, so the strip can only
			// show what its adapter already holds.
			c.pause().resume();
			assertEquals(strip.getAdapter().getCount(), strip.getChildCount());
		}

		// Given the list it already holds, the adapter keeps its rows.
		List<PromotionItem> list = new ArrayList<PromotionItem>(Arrays.asList(new PromotionItem()));
		// setData is given the very list the adapter was built with; its single row must stay.
		PromotionStripAdapter adapter = new PromotionStripAdapter(a, list);
		adapter.setData(list);
		assertEquals(1, adapter.getCount());
	}

	/**
	 * Concatenates the text of the counter's visible children in order, skipping hidden digits;
	 * for example visible "0", "2", "5" give "025".
	 */
	static String digits(AvailableOffersActivity o) {
		ViewGroup counter = v(o, R.id.counter_container);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < counter.getChildCount(); i++)
			if (counter.getChildAt(i).getVisibility() == View.VISIBLE)
				s.append(((android.widget.TextView) counter.getChildAt(i)).getText());
		return s.toString();
	}
}
