/*
 * Drives the login screens under Robolectric against the test server inherited from ApiTestBase:
 * card entry, password login and recovery, barcode registration, and their error paths. Small
 * static helpers wrap view lookups, typing and activity launches, and other tests reuse them
 * (PromotionsTest calls withText). Screens opened through start get the card as the same JSON
 * extra the welcome screen sends, so each screen can be tested on its own. Results that depend on
 * the server are awaited with waitFor and a timeout instead of being read right after the click.
 */
package pt.staples.app.activities.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import pt.staples.app.ApiTestBase;
import pt.staples.app.R;
import pt.staples.app.activities.customer.CustomerDetailsActivity;
import pt.staples.app.activities.customer.MyStaplesActivity;
import pt.staples.app.activities.highlights.HighlightsActivity;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.managers.StaplesPreferenceManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static pt.staples.app.TestUtil.waitFor;

public class LoginTest extends ApiTestBase {

	/**
	 * The generic return lets callers assign the view to its concrete type without a cast. Because
	 * the cast is unchecked, a wrong target type fails with ClassCastException only at the
	 * assignment.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T v(Activity a, int id) {
		return (T) a.findViewById(id);
	}

	/**
	 * Throws ClassCastException if the id is not a TextView, and NullPointerException if the id is
	 * not in the layout.
	 */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Only VISIBLE counts as shown; INVISIBLE and GONE both give false.
	 */
	public static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Replaces the whole content in one call, so the field's text watchers see a single change.
	 * The focus moves checked in the card test rely on that.
	 */
	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The view showing the text, as a user finds it. */
	public static View withText(View root, String text) {
		// Depth-first, pre-order search that needs an exact match on the full text. The root is
		// checked before its children, so the first match in layout order wins.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		// The instanceof test in the loop condition ends the loop at once for leaf views.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null)
				return found;
		}
		// Null when nothing matches. Callers click the result directly, so a missing text fails
		// the test with NullPointerException.
		return null;
	}

	/** A login screen opened, as the card screen opens it, for a card. */
	public static <T extends Activity> T start(Class<T> cls, String store, String card) {
		// The JSON is built by concatenation without escaping, so store and card must not contain
		// quotes. setup() takes the screen through create, start and resume before it is returned.
		return Robolectric.buildActivity(cls, new Intent().putExtra(StaplesConstants.CARD_DATA_ARG,
				"{\"CardCust\":\"" + card + "\",\"CardStore\":\"" + store + "\"}")).setup().get();
	}

	/**
	 * Polls for up to 10 s until the activity has started another one, then pops that intent. Each
	 * call consumes one started intent, so a second call needs a second launch.
	 */
	public static Intent next(Activity a) throws InterruptedException {
		assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 10000));
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Splits on single spaces and fills the fields in order, then clicks continue. For example "02
	 * 654321 1 7" fills all four fields, and "09 999999 1" leaves the fourth empty. More than four
	 * parts would run past the fields array.
	 */
	static LoginWelcomeActivity card(String number) {
		LoginWelcomeActivity a = Robolectric.buildActivity(LoginWelcomeActivity.class).setup().get();
		int[] fields = {R.id.edit_field_0, R.id.edit_field_1, R.id.edit_field_2, R.id.edit_field_3};
		String[] parts = number.split(" ");
		for (int i = 0; i < parts.length; i++)
			type(a, fields[i], parts[i]);
		a.findViewById(R.id.continue_button).performClick();
		return a;
	}

	@Test
	public void testJ5_loginWithCard() throws Exception {
		LoginWelcomeActivity a = Robolectric.buildActivity(LoginWelcomeActivity.class).setup().get();
		// Focus starts on the first field so the automatic moves checked below begin there.
		a.findViewById(R.id.edit_field_0).requestFocus();
		type(a, R.id.edit_field_0, "01");
		// Filling a field hands focus to the next one, as checked here after the first field and
		// after the third.
		assertTrue(a.findViewById(R.id.edit_field_1).hasFocus());
		type(a, R.id.edit_field_1, "123456");
		type(a, R.id.edit_field_2, "4");
		assertTrue(a.findViewById(R.id.edit_field_3).hasFocus());
		// backspace in an empty field goes back to the one before
		((EditText) v(a, R.id.edit_field_3)).onCreateInputConnection(new EditorInfo()).deleteSurroundingText(1, 0);
		assertTrue(a.findViewById(R.id.edit_field_2).hasFocus());
		type(a, R.id.edit_field_3, "2");
		// A single digit typed back into the store field; the assert after continue shows it is
		// padded to "01".
		type(a, R.id.edit_field_0, "1");
		a.findViewById(R.id.continue_button).performClick();
		// Continue pads the store to two digits in the field itself, so "1" becomes "01".
		assertEquals("01", text(a, R.id.edit_field_0));
		Intent next = next(a);
		assertEquals(LoginPasswordActivity.class.getName(), next.getComponent().getClassName());
		// Only the store and the second field reach the extra. The third and fourth fields ("4"
		// and "2") are not part of it.
		assertEquals("{\"CardCust\":\"123456\",\"CardStore\":\"01\"}", next.getStringExtra(StaplesConstants.CARD_DATA_ARG));
		// a card with no password yet goes to the barcode screen
		assertEquals(LoginBarcodeActivity.class.getName(), next(card("02 654321 1 7")).getComponent().getClassName());

		// Guest entry needs no card and goes straight to the highlights screen.
		a.findViewById(R.id.enter_guest_button).performClick();
		assertEquals(HighlightsActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void testJ6_loginWithPassword() throws Exception {
		// Starts directly on the password screen for store 01, card 123456, without the welcome
		// screen.
		LoginPasswordActivity a = start(LoginPasswordActivity.class, "01", "123456");
		type(a, R.id.edit_field_0, "segredo1");
		a.findViewById(R.id.continue_button).performClick();
		assertEquals(MyStaplesActivity.class.getName(), next(a).getComponent().getClassName());
		// The password screen finishes itself after handing over, so Back does not return to it.
		assertTrue(a.isFinishing());
		assertEquals("Ana Silva", StaplesPreferenceManager.getCustomerData().Name);
		assertFalse(StaplesPreferenceManager.getSessionToken().isEmpty());
		// The password is stored under the customer id "100001", not under the card number that
		// was typed.
		assertEquals("segredo1", StaplesPreferenceManager.getPasswordForUser("100001"));

		// Recovery runs on a new screen for the same card. Success is the dialog message equal to
		// email_sent.
		assertEquals(a.getString(R.string.email_sent), recover(start(LoginPasswordActivity.class, "01", "123456"), "ana.silva@example.pt"));
	}

	/** Asks for the password by e-mail; returns the answer the dialog gives. */
	static String recover(LoginPasswordActivity a, String email) throws InterruptedException {
		// The recovery control is found by its visible text rather than by id.
		withText(a.getWindow().getDecorView(), a.getString(R.string.recover_pass)).performClick();
		// The latest dialog at this point is the e-mail prompt opened by the click.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ask.findViewById(R.id.entered_email)).setText(email);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until a different dialog is the latest and it is not a ProgressDialog, so a
		// progress dialog shown meanwhile is skipped.
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ask
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 10000));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static LoginBarcodeActivity barcodeAccepted() throws InterruptedException {
		// This card is the same one that the welcome screen sends to the barcode screen in the
		// card test.
		LoginBarcodeActivity a = start(LoginBarcodeActivity.class, "02", "654321");
		// The password fields stay hidden until the server accepts the barcode.
		assertFalse(shown(a, R.id.first_pass_edit_field));
		type(a, R.id.barcode_edit_field, "5600001000020");
		a.findViewById(R.id.continue_button).performClick();
		// After the server accepts the barcode, the password fields appear and the barcode field
		// is disabled so it cannot change.
		assertTrue(waitFor(() -> shown(a, R.id.first_pass_edit_field), 10000));
		assertFalse(a.findViewById(R.id.barcode_edit_field).isEnabled());
		return a;
	}

	@Test
	public void testJ7_registerWithBarcode() throws Exception {
		LoginBarcodeActivity a = barcodeAccepted();
		type(a, R.id.first_pass_edit_field, "nova1234");
		type(a, R.id.second_pass_edit_field, "nova1234");
		a.findViewById(R.id.continue_button).performClick();
		Intent next = next(a);
		// The customer-details intent carries the first-login flag, which opens the profile for
		// editing.
		assertTrue(next.getBooleanExtra(StaplesConstants.FIRST_LOGIN_ARG, false));
		// As with password login, the new password is stored under the customer id the server
		// returns ("100002").
		assertEquals("nova1234", StaplesPreferenceManager.getPasswordForUser("100002"));
		// the profile opens in edit mode, with the professions from the server
		CustomerDetailsActivity details = Robolectric.buildActivity(CustomerDetailsActivity.class, next).setup().get();
		assertTrue(details.findViewById(R.id.customer_address).isEnabled());
		Spinner professions = v(details, R.id.customer_profession);
		// The profession spinner fills when the server answers, so its count of 5 is polled rather
		// than read at once.
		assertTrue(waitFor(() -> professions.getAdapter().getCount() == 5, 10000));
	}

	@Test
	public void errorPaths() throws Exception {
		// unknown card; too few digits
		LoginWelcomeActivity welcome = card("09 999999 1 1");
		// The card-not-found error appears only after the server answers, so it is awaited.
		assertTrue(waitFor(() -> shown(welcome, R.id.error_text), 10000));
		assertEquals(welcome.getString(R.string.error_card_not_found), text(welcome, R.id.error_text));
		// A rejected card starts no other screen.
		assertNull(shadowOf(welcome).getNextStartedActivity());
		// Editing any card field hides the error that is showing.
		type(welcome, R.id.edit_field_3, "");
		assertFalse(shown(welcome, R.id.error_text));
		// With the fourth field now empty, the digit-count error is read straight after the click,
		// so this check runs without waiting for the server.
		welcome.findViewById(R.id.continue_button).performClick();
		assertEquals(welcome.getString(R.string.error_wrong_number_of_digits), text(welcome, R.id.error_text));

		// wrong password; recovery with an e-mail that is not the customer's
		LoginPasswordActivity password = start(LoginPasswordActivity.class, "01", "123456");
		type(password, R.id.edit_field_0, "errada");
		password.findViewById(R.id.continue_button).performClick();
		assertTrue(waitFor(() -> shown(password, R.id.error_text), 10000));
		assertEquals(password.getString(R.string.error_wrong_password), text(password, R.id.error_text));
		// A failed login saves no customer data.
		assertNull(StaplesPreferenceManager.getCustomerData());
		// The same screen can still run recovery after a failed login; an e-mail the server does
		// not match gives email_error.
		assertEquals(password.getString(R.string.email_error), recover(password, "outro@example.pt"));
		// a blank card extra closes the screen
		assertTrue(Robolectric.buildActivity(LoginPasswordActivity.class,
				new Intent().putExtra(StaplesConstants.CARD_DATA_ARG, "")).setup().get().isFinishing());

		// passwords that differ: the error shows at the password, the barcode keeps its tick
		LoginBarcodeActivity barcode = barcodeAccepted();
		// Builds on barcodeAccepted, so the barcode field already carries its accepted state.
		type(barcode, R.id.first_pass_edit_field, "nova1234");
		type(barcode, R.id.second_pass_edit_field, "nova4321");
		barcode.findViewById(R.id.continue_button).performClick();
		// The mismatch message goes to the password error text, not to the barcode one.
		assertEquals(barcode.getString(R.string.error_password_mismatch), text(barcode, R.id.password_error_text));
		assertFalse(shown(barcode, R.id.barcode_error_text));
		// getCompoundDrawables returns left, top, right, bottom, so index 2 is the right-hand
		// drawable. It is still the validated icon after the failed continue.
		assertEquals(R.drawable.icn_validated,
				shadowOf(((TextView) v(barcode, R.id.barcode_edit_field)).getCompoundDrawables()[2]).getCreatedFromResId());
		// a new password under 6 characters is refused before it is set
		type(barcode, R.id.first_pass_edit_field, "nova1");
		type(barcode, R.id.second_pass_edit_field, "nova1");
		barcode.findViewById(R.id.continue_button).performClick();
		// The size error takes the same password error text as the mismatch.
		assertEquals(barcode.getString(R.string.error_wrong_size), text(barcode, R.id.password_error_text));
	}
}
