/*
 * Exercises the signed-in customer screens under Robolectric: the account summary and logout,
 * profile editing with its date picker, card status, trading points for prizes, coupons, and
 * refused edits and trades. Shared helpers log in once through the password screen, advance the
 * main looper until a condition holds, read or accept the latest alert dialog, press action-bar
 * items, and flip prize cards to trade. The customer data held by StaplesPreferenceManager links
 * the screens: open() logs in only while it is empty, and many checks read it back after a server
 * answer to prove the screen stored what it showed. Some checks call the API clients directly,
 * either to confirm what the server recorded or to change it behind a screen.
 */
package pt.staples.app.activities.customer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import it.sephiroth.android.library.widget.HListView;
import pt.staples.app.ApiTestBase;
import pt.staples.app.R;
import pt.staples.app.activities.login.LoginPasswordActivity;
import pt.staples.app.activities.login.LoginWelcomeActivity;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.managers.StaplesPreferenceManager;
import pt.staples.app.models.Coupon;
import pt.staples.app.models.CouponOffer;
import pt.staples.app.net.clients.AvailableOffersClient;
import pt.staples.app.net.clients.CustomerClient;
import pt.staples.app.net.requests.ClaimOfferRequest;
import pt.staples.app.net.requests.TradeMultivantagens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static pt.staples.app.activities.login.LoginTest.*;

public class CustomerTest extends ApiTestBase {

	/** Lets time pass on the main looper (answers, layout, animations) until the condition holds. */
	static void until(BooleanSupplier condition) throws InterruptedException {
		// Up to 300 rounds of 50 ms looper time plus a 20 ms real sleep. That gives about 15 s of
		// looper time, and the real sleep lets background threads deliver their answers to the
		// looper.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		// The condition is checked once more, so a timeout fails the test here instead of passing
		// silently.
		assertTrue(condition.getAsBoolean());
	}

	static <T extends Activity> T open(Class<T> cls) throws InterruptedException {
		// Logs in only when no customer is stored, so a second open() in the same test reuses the
		// session.
		if (StaplesPreferenceManager.getCustomerData() == null) {
			LoginPasswordActivity login = start(LoginPasswordActivity.class, "01", "123456");
			type(login, R.id.edit_field_0, "segredo1");
			login.findViewById(R.id.continue_button).performClick();
			// The login is done once customer data is stored, so the requested screen is built
			// only after that.
			until(() -> StaplesPreferenceManager.getCustomerData() != null);
		}
		return Robolectric.buildActivity(cls).setup().get();
	}

	static String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when there is no alert or the last one was dismissed, so a comparison with
		// an expected message fails instead of throwing.
		return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
	}

	static void confirm() {
		// Taps the positive button of the most recent alert, then runs the main-looper work its
		// click handler posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a button of the action bar (by id or by its text). */
	static void bar(Activity a, int id, int text) {
		// Idling first lets pending menu work build the action-bar views; the idle after the click
		// runs what the click posts.
		shadowOf(Looper.getMainLooper()).idle();
		// With an id of 0, the button is instead looked up by the text of the given string
		// resource through withText.
		View window = a.getWindow().getDecorView();
		(id != 0 ? window.findViewById(id) : withText(window, a.getString(text))).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Turns a prize card and taps its trade button. */
	static void trade(ViewGroup list, int position) throws InterruptedException {
		// Tapping the front starts the flip, and the trade button on the back is pressed only once
		// the back is visible.
		list.getChildAt(position).findViewById(R.id.front_container).performClick();
		until(() -> list.getChildAt(position).findViewById(R.id.back_container).getVisibility() == View.VISIBLE);
		list.getChildAt(position).findViewById(R.id.trade_button).performClick();
	}

	static int color(View v) {
		// Assumes the view's background is a plain ColorDrawable; any other background throws
		// ClassCastException.
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	@Test
	public void testJ8_myAccount() throws Exception {
		MyStaplesActivity a = open(MyStaplesActivity.class);
		HListView coupons = v(a, R.id.coupons_scroller), apps = v(a, R.id.apps_scroller);
		// Both strips fill after their own requests, so both adapters are awaited before any child
		// count is read.
		until(() -> coupons.getAdapter() != null && apps.getAdapter() != null);
		assertEquals("Ana Silva", text(a, R.id.customer_name_placeholder));
		assertEquals("01 123456 42", text(a, R.id.customer_fullcardnumber_placeholder));
		assertTrue(shown(a, R.id.card_status_button) && shown(a, R.id.see_all_coupons_container) && shown(a, R.id.see_all_apps_container));
		assertEquals(1, coupons.getChildCount());
		assertEquals(2, apps.getChildCount()); // the Android ones
		assertEquals(a.getString(R.string.empty_coupons), ((TextView) ((ViewGroup) v(a, R.id.empty_coupons)).getChildAt(0)).getText().toString());
		coupons.getChildAt(0).performClick();
		// The tapped coupon reaches its screen through the COUPON_INTENT_ARG string, which must
		// contain the coupon's code.
		assertTrue(next(a).getStringExtra(StaplesConstants.COUPON_INTENT_ARG).contains("RP-2024-0001"));

		// Logout must clear the stored customer, leave an empty session token, open the welcome
		// screen and finish this one.
		bar(a, R.id.logout, 0);
		assertNull(StaplesPreferenceManager.getCustomerData());
		assertEquals("", StaplesPreferenceManager.getSessionToken());
		assertEquals(LoginWelcomeActivity.class.getName(), next(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void testJ9_editProfile() throws Exception {
		CustomerDetailsActivity a = open(CustomerDetailsActivity.class);
		assertEquals("14/05/1985", text(a, R.id.customer_dt_birth));
		assertEquals(1, ((Spinner) v(a, R.id.customer_gender)).getSelectedItemPosition());
		assertFalse(a.findViewById(R.id.customer_phone).isEnabled());

		bar(a, R.id.icn_edit, 0);
		assertTrue(a.findViewById(R.id.customer_phone).isEnabled());
		Spinner professions = v(a, R.id.customer_profession);
		// The profession list arrives only after editing starts, and it fills the spinner with
		// five entries.
		until(() -> professions.getAdapter().getCount() == 5);
		assertEquals("Arquitetura", professions.getSelectedItem());
		assertEquals(5, StaplesPreferenceManager.getProfessionList().getProfessions().size()); // kept for the next edit
		a.findViewById(R.id.customer_dt_birth).performClick();
		until(() -> a.getSupportFragmentManager().findFragmentByTag("date_picker") != null);
		// The picker lives in a DialogFragment tagged date_picker, and its dialog is driven
		// directly.
		DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("date_picker")).getDialog();
		// Months are zero-based, so (1990, 0, 2) is 2 January 1990, shown as 02/01/1990.
		picker.updateDate(1990, 0, 2);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("02/01/1990", text(a, R.id.customer_dt_birth));
		type(a, R.id.customer_phone, "219999999");
		professions.setSelection(4);
		bar(a, 0, R.string.save);
		until(() -> a.getString(R.string.customer_update_successful_info_message).equals(dialog()));
		assertFalse(a.findViewById(R.id.customer_phone).isEnabled());
		assertEquals("219999999", StaplesPreferenceManager.getCustomerData().Phone);
		assertEquals("Ensino", StaplesPreferenceManager.getCustomerData().Profession);
		// The stored birth date gains a midnight time part: 02/01/1990 is kept as 02/01/1990
		// 00:00:00.
		assertEquals("02/01/1990 00:00:00", StaplesPreferenceManager.getCustomerData().DateOfBirth);

		bar(a, R.id.icn_edit, 0);
		type(a, R.id.customer_city, "Sintra");
		// Cancel drops the unsaved city and locks the fields again, so the stored value Lisboa
		// comes back.
		bar(a, 0, R.string.cancel);
		assertEquals("Lisboa", text(a, R.id.customer_city));
		assertFalse(a.findViewById(R.id.customer_city).isEnabled());

		// the picker, open while the screen is recreated (turned), still sets the date
		ActivityController<CustomerDetailsActivity> c = Robolectric.buildActivity(CustomerDetailsActivity.class).setup();
		bar(c.get(), R.id.icn_edit, 0);
		c.get().findViewById(R.id.customer_dt_birth).performClick();
		until(() -> c.get().getSupportFragmentManager().findFragmentByTag("date_picker") != null);
		// recreate() rebuilds the activity and the fragment manager restores the tagged picker, so
		// the dialog is fetched again from the new instance.
		c.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		picker = (DatePickerDialog) ((DialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("date_picker")).getDialog();
		// (1991, 1, 3) is 3 February 1991, because months start at 0.
		picker.updateDate(1991, 1, 3);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("03/02/1991", text(c.get(), R.id.customer_dt_birth));
	}

	@Test
	public void testJ10_cardStatus() throws Exception {
		CardStatusActivity a = open(CardStatusActivity.class);
		// The dates show only once the card status has loaded, and the disclaimer carries both the
		// start date and the end date.
		until(() -> text(a, R.id.date_disclaimer).contains("01/06/2024"));
		assertTrue(text(a, R.id.date_disclaimer).contains("30/06/2027"));
		// Amounts are shown with a comma as decimal separator and a trailing euro sign.
		assertEquals("85,50 €", text(a, R.id.os_accumlated_placeholder));
		assertEquals("7,50 €", text(a, R.id.os_reimburse_value_placeholder));
		assertEquals("64,50 €", text(a, R.id.amount_to_accumulate));
		assertEquals("120,00 €", text(a, R.id.cc_accumlated_placeholder));
		assertTrue(withText(a.getWindow().getDecorView(), "Atingiu o valor do próximo reembolso.").isShown());
		assertEquals(a.getString(R.string.card_status_item_cc_prof_plus_title), text(a, R.id.card_status_item_cc_title));

		// With the server stopped, a new screen must show the failure toast and the empty-data
		// text in place of the amounts.
		server.stop();
		CardStatusActivity b = Robolectric.buildActivity(CardStatusActivity.class).setup().get();
		until(() -> b.getString(R.string.multivantagens_update_unsuccessful).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(b.getString(R.string.customer_empty_data), text(b, R.id.os_accumlated_placeholder));
	}

	@Test
	public void testJ11_pointsAndPrizes() throws Exception {
		MultivantagensActivity a = open(MultivantagensActivity.class);
		HListView strip = v(a, R.id.prizes_scroller);
		// Points on screen use a dot to group thousands (1.500), while the stored value has none
		// (1500), as the checks after the trade show.
		until(() -> strip.getChildCount() == 3 && "1.500".equals(text(a, R.id.available_points)));
		assertEquals("4200", text(a, R.id.accumulated_points));
		assertEquals(a.getResources().getColor(R.color.item_1_header_color), color(strip.getChildAt(1).findViewById(R.id.front_header)));
		// one panel open at a time, the first one at the start
		View win = a.findViewById(R.id.win_plus_menu), buy = a.findViewById(R.id.buy_plus_menu);
		// Panels are collapsed by a height of 0 and opened with WRAP_CONTENT, and opening the buy
		// panel must collapse the win panel.
		assertEquals(0, buy.getLayoutParams().height);
		a.findViewById(R.id.buy_plus_menu_header).performClick();
		until(() -> win.getLayoutParams().height == 0 && buy.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT);

		trade(strip, 0);
		// The first prize costs 500 points, so confirming takes the balance from 1500 to 1000.
		assertEquals("Trocar 500 pontos por este prémio?", dialog());
		confirm();
		until(() -> a.getString(R.string.claim_voucher_success_user).equals(dialog()));
		assertEquals("1.000", text(a, R.id.available_points));
		assertEquals("1000", StaplesPreferenceManager.getCustomerData().AvailablePoints);
		String[] onServer = new String[1];
		// Reads the customer back from the server, so the trade is known to be recorded there and
		// not only in local data.
		CustomerClient.requestCustomerData("t", r -> onServer[0] = r.Data.AvailablePoints, e -> { });
		until(() -> "1000".equals(onServer[0]));

		// the all-prizes grid hands its trade back to this screen
		a.findViewById(R.id.see_all_prizes_area).performClick();
		// The grid is started for a result, so its Intent is taken from the for-result queue and
		// kept for receiveResult.
		Intent all = shadowOf(a).getNextStartedActivityForResult().intent;
		AllPrizesActivity p = Robolectric.buildActivity(AllPrizesActivity.class, all).setup().get();
		GridView grid = v(p, R.id.gridview);
		until(() -> grid.getChildCount() == 3);
		trade(grid, 1);
		confirm();
		// The grid does not trade by itself: it finishes, with the chosen prize id 2 in its
		// result, for the calling screen.
		assertTrue(p.isFinishing());
		assertEquals(2, shadowOf(p).getResultIntent().getIntExtra("prizeId", -1));
		// The result is passed to the first screen by hand. Its trade then spends the remaining
		// 1000 points, which leaves 0.
		shadowOf(a).receiveResult(all, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		until(() -> "0".equals(StaplesPreferenceManager.getCustomerData().AvailablePoints));
	}

	@Test
	public void testJ12_myCoupons() throws Exception {
		MyCouponsActivity a = open(MyCouponsActivity.class);
		ListView list = v(a, R.id.listview);
		until(() -> list.getChildCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		CouponDetailsActivity d = Robolectric.buildActivity(CouponDetailsActivity.class, next(a)).setup().get();
		assertEquals("RP-2024-0001", text(d, R.id.id_number_placeholder));
		assertEquals("10 %", text(d, R.id.amount_placeholder));
		assertEquals(d.getResources().getColor(R.color.coupon_type_2_bg), color(d.findViewById(R.id.activity_coupon_details_frontview)));
		// Tapping the front flips the card to the back, whose web view loads the coupon's
		// conditions.
		d.findViewById(R.id.activity_coupon_details_frontview).performClick();
		assertTrue(shown(d, R.id.activity_coupon_details_backview) && !shown(d, R.id.activity_coupon_details_frontview));
		WebView conditions = v(d, R.id.backview_coupon_detail_webview);
		until(() -> shadowOf(conditions).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(conditions).getLastLoadDataWithBaseURL().data.contains("Vale de reembolso"));
		// Back pressed while the back view shows flips the card to the front instead of closing
		// the screen.
		d.onBackPressed();
		assertTrue(shown(d, R.id.activity_coupon_details_frontview) && !d.isFinishing());

		// an offer the customer claims becomes a coupon with that offer's code and colour
		boolean[] claimed = new boolean[1];
		// Claims an offer straight through the client, after which a fresh list must show the
		// claim as a second coupon.
		AvailableOffersClient.claimOffer("t", new ClaimOfferRequest("100001", 2), r -> claimed[0] = true, e -> { });
		until(() -> claimed[0]);
		ListView withClaim = v(Robolectric.buildActivity(MyCouponsActivity.class).setup().get(), R.id.listview);
		until(() -> withClaim.getChildCount() == 2);
		Coupon offerCoupon = (Coupon) withClaim.getAdapter().getItem(1);
		assertEquals("FLASH-MOCH", offerCoupon.Code);
		assertEquals("ORANGE_VOUCHER", offerCoupon.VoucherColorTheme);

		// a guest's coupons are the claims kept on the device
		StaplesPreferenceManager.clearCustomerData();
		// With the customer cleared, the list shows the vouchers stored on the device through
		// addNewVoucher.
		StaplesPreferenceManager.addNewVoucher(new Gson().fromJson("{\"OfferId\":1,\"Code\":\"FLASH-CAD\",\"Value\":\"20\","
				+ "\"ValueUnit\":\"%\",\"EndDate\":\"31/12/2099 23:59:59\",\"VoucherColorTheme\":\"ORANGE_VOUCHER\"}", CouponOffer.class));
		MyCouponsActivity g = Robolectric.buildActivity(MyCouponsActivity.class).setup().get();
		until(() -> ((ListView) v(g, R.id.listview)).getChildCount() == 1);
		assertEquals("FLASH-CAD", text(g, R.id.id_number_placeholder));
	}

	@Test
	public void errorPaths() throws Exception {
		// an invalid profile field: marked red, a dialog, still editing, nothing saved
		CustomerDetailsActivity a = open(CustomerDetailsActivity.class);
		bar(a, R.id.icn_edit, 0);
		EditText email = v(a, R.id.customer_email);
		// "ana@" fails the email check. The field turns red, an error dialog appears, editing
		// stays on, and the stored email is unchanged.
		email.setText("ana@");
		bar(a, 0, R.string.save);
		assertEquals(a.getString(R.string.invalid_field_error), dialog());
		assertEquals(Color.RED, email.getCurrentTextColor());
		assertTrue(email.isEnabled());
		assertEquals("ana.silva@example.pt", StaplesPreferenceManager.getCustomerData().Email);
		email.setText("ana@example.pt");
		// Editing the field again brings back its normal colour straight away.
		assertEquals(a.getResources().getColor(R.color.details_title), email.getCurrentTextColor());

		// a trade refused for too few points: by the app, and by the server when the points went elsewhere
		MultivantagensActivity m = open(MultivantagensActivity.class);
		HListView strip = v(m, R.id.prizes_scroller);
		until(() -> strip.getChildCount() == 3 && "1.500".equals(text(m, R.id.available_points)));
		trade(strip, 2);
		// The app refuses this prize by itself, with the not-enough-points message and no
		// confirmation step.
		assertEquals(m.getString(R.string.not_enough_points_error_message), dialog());
		boolean[] spent = new boolean[1];
		// Spends points on the server behind the screen, so the 1500 it shows is stale.
		CustomerClient.requestTradeMultivantagensPoints("t", new TradeMultivantagens("100001", 2), r -> spent[0] = true, e -> { });
		until(() -> spent[0]);
		trade(strip, 1);
		confirm();
		// The server refuses the second trade, and both the screen and the stored data keep 1500.
		until(() -> m.getString(R.string.claim_voucher_error).equals(dialog()));
		assertEquals("1.500", text(m, R.id.available_points));
		assertEquals("1500", StaplesPreferenceManager.getCustomerData().AvailablePoints);
	}
}
