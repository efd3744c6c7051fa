package pt.staples.app.activities.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.staples.app.TestUtil.waitFor;

public class LoginTest extends ApiTestBase {

	@SuppressWarnings("unchecked")
	public static <T extends View> T v(Activity a, int id) {
		return (T) a.findViewById(id);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static <T extends Activity> T start(Class<T> cls, String cardStore, String cardCust) {
		Intent i = new Intent().putExtra(StaplesConstants.CARD_DATA_ARG,
				"{\"CardCust\":\"" + cardCust + "\",\"CardStore\":\"" + cardStore + "\"}");
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	public static Intent next(Activity a) throws InterruptedException {
		assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 10000));
		return shadowOf(a).getNextStartedActivity();
	}

	/** The view showing the given text, as a user finds it (null if none). */
	public static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	public static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Types the card number, the fields jumping on when full. */
	static LoginWelcomeActivity typeCard(String store, String cust, String digits) {
		LoginWelcomeActivity a = Robolectric.buildActivity(LoginWelcomeActivity.class).setup().get();
		((EditText) v(a, R.id.edit_field_0)).setText(store);
		((EditText) v(a, R.id.edit_field_1)).setText(cust);
		((EditText) v(a, R.id.edit_field_2)).setText(digits.substring(0, 1));
		((EditText) v(a, R.id.edit_field_3)).setText(digits.substring(1));
		a.findViewById(R.id.continue_button).performClick();
		return a;
	}

	@Test
	public void testJ5_loginWithCard() throws Exception {
		LoginWelcomeActivity a = Robolectric.buildActivity(LoginWelcomeActivity.class).setup().get();
		EditText store = v(a, R.id.edit_field_0), cust = v(a, R.id.edit_field_1), dig1 = v(a, R.id.edit_field_2),
				dig2 = v(a, R.id.edit_field_3);
		store.requestFocus();
		store.setText("01");
		assertTrue(cust.hasFocus());
		cust.setText("123456");
		assertTrue(dig1.hasFocus());
		dig1.setText("4");
		assertTrue(dig2.hasFocus());
		// backspace in the empty last field goes back to the one before
		dig2.onCreateInputConnection(new EditorInfo()).deleteSurroundingText(1, 0);
		assertTrue(dig1.hasFocus());
		dig2.setText("2");
		store.setText("1");
		a.findViewById(R.id.continue_button).performClick();
		assertEquals("01", store.getText().toString());
		Intent next = next(a);
		assertEquals(LoginPasswordActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("{\"CardCust\":\"123456\",\"CardStore\":\"01\"}", next.getStringExtra(StaplesConstants.CARD_DATA_ARG));

		// a card without a password goes to the barcode screen; the customer number is padded to 6 digits
		assertEquals(LoginBarcodeActivity.class.getName(), next(typeCard("02", "654321", "17")).getComponent().getClassName());

		a.findViewById(R.id.enter_guest_button).performClick();
		assertEquals(HighlightsActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void testJ6_loginWithPassword() throws Exception {
		LoginPasswordActivity a = start(LoginPasswordActivity.class, "01", "123456");
		((EditText) v(a, R.id.edit_field_0)).setText("segredo1");
		a.findViewById(R.id.continue_button).performClick();
		assertEquals(MyStaplesActivity.class.getName(), next(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertEquals("Ana Silva", StaplesPreferenceManager.getCustomerData().Name);
		assertFalse(StaplesPreferenceManager.getSessionToken().isEmpty());
		assertEquals("segredo1", StaplesPreferenceManager.getPasswordForUser("100001"));

		// recover the password by e-mail
		assertEquals(a.getString(R.string.email_sent), recover(start(LoginPasswordActivity.class, "01", "123456"), "ana.silva@example.pt"));
	}

	/** Sends the recover dialog with an e-mail; returns the message of the dialog that answers. */
	static String recover(LoginPasswordActivity a, String email) throws InterruptedException {
		withText(a.getWindow().getDecorView(), a.getString(R.string.recover_pass)).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ask.findViewById(R.id.entered_email)).setText(email);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ask, 10000));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void testJ7_registerWithBarcode() throws Exception {
		LoginBarcodeActivity a = start(LoginBarcodeActivity.class, "02", "654321");
		assertFalse(shown(a, R.id.first_pass_edit_field));
		((EditText) v(a, R.id.barcode_edit_field)).setText("5600001000020");
		a.findViewById(R.id.continue_button).performClick();
		assertTrue(waitFor(() -> shown(a, R.id.first_pass_edit_field), 10000));
		assertFalse(a.findViewById(R.id.barcode_edit_field).isEnabled());
		((EditText) v(a, R.id.first_pass_edit_field)).setText("nova1234");
		((EditText) v(a, R.id.second_pass_edit_field)).setText("nova1234");
		a.findViewById(R.id.continue_button).performClick();
		Intent next = next(a);
		assertEquals(CustomerDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra(StaplesConstants.FIRST_LOGIN_ARG, false));
		assertEquals("nova1234", StaplesPreferenceManager.getPasswordForUser("100002"));

		// the profile opens in edit mode, with the professions from the server
		CustomerDetailsActivity details = Robolectric.buildActivity(CustomerDetailsActivity.class, next).setup().get();
		assertTrue(details.findViewById(R.id.customer_address).isEnabled());
		android.widget.Spinner professions = v(details, R.id.customer_profession);
		assertTrue(waitFor(() -> professions.getAdapter().getCount() == 4, 10000));
	}

	@Test
	public void errorPaths() throws Exception {
		// unknown card; a card number of too few digits
		LoginWelcomeActivity welcome = typeCard("09", "999999", "11");
		assertTrue(waitFor(() -> shown(welcome, R.id.error_text), 10000));
		assertEquals(welcome.getString(R.string.error_card_not_found), text(welcome, R.id.error_text));
		assertNull(shadowOf(welcome).getNextStartedActivity());
		((EditText) v(welcome, R.id.edit_field_3)).setText("");
		assertFalse(shown(welcome, R.id.error_text));
		welcome.findViewById(R.id.continue_button).performClick();
		assertEquals(welcome.getString(R.string.error_wrong_number_of_digits), text(welcome, R.id.error_text));

		// wrong password; recovery with an e-mail that is not the customer's
		LoginPasswordActivity password = start(LoginPasswordActivity.class, "01", "123456");
		((EditText) v(password, R.id.edit_field_0)).setText("errada");
		password.findViewById(R.id.continue_button).performClick();
		assertTrue(waitFor(() -> shown(password, R.id.error_text), 10000));
		assertEquals(password.getString(R.string.error_wrong_password), text(password, R.id.error_text));
		assertNull(StaplesPreferenceManager.getCustomerData());
		assertEquals(password.getString(R.string.email_error), recover(password, "outro@example.pt"));

		// passwords that do not match: the error shows at the password, the barcode keeps its tick
		LoginBarcodeActivity barcode = start(LoginBarcodeActivity.class, "02", "654321");
		((EditText) v(barcode, R.id.barcode_edit_field)).setText("5600001000020");
		barcode.findViewById(R.id.continue_button).performClick();
		assertTrue(waitFor(() -> shown(barcode, R.id.first_pass_edit_field), 10000));
		((EditText) v(barcode, R.id.first_pass_edit_field)).setText("nova1234");
		((EditText) v(barcode, R.id.second_pass_edit_field)).setText("nova4321");
		barcode.findViewById(R.id.continue_button).performClick();
		assertEquals(barcode.getString(R.string.error_password_mismatch), text(barcode, R.id.password_error_text));
		assertFalse(shown(barcode, R.id.barcode_error_text));
		assertEquals(R.drawable.icn_validated,
				shadowOf(((TextView) v(barcode, R.id.barcode_edit_field)).getCompoundDrawables()[2]).getCreatedFromResId());
	}
}
