/*
 * Drives a two-step card registration screen: a 13-digit barcode is checked with the server, then
 * a new password is typed twice, set on the server and immediately validated to log the customer
 * in. Card data arrives as JSON in the launching intent and fills the same card fields into both
 * the barcode request and the password-validation request. One ValidationState field routes the OK
 * button: before the barcode is accepted it calls validateBarcode, afterwards setPassword. The
 * IdCEC from an accepted barcode feeds the set-password request, and a successful set-password
 * chains into validatePassword, which stores the session before opening the customer details
 * screen.
 */
package pt.staples.app.activities.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sylario.android.utils.BlissStringUtils;
import com.sylario.android.views.EditTextPlus;
import com.sylario.android.views.TextViewPlus;
import com.google.gson.Gson;

import pt.staples.app.R;
import pt.staples.app.activities.DisplayTextActivity;
import pt.staples.app.activities.base.StaplesBaseActivity;
import pt.staples.app.activities.customer.CustomerDetailsActivity;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.custom.simpleImpl.SimpleTextWatcher;
import pt.staples.app.custom.utils.StaplesUtils;
import pt.staples.app.managers.PushNotificationManager;
import pt.staples.app.managers.StaplesPreferenceManager;
import pt.staples.app.models.StaticText;
import pt.staples.app.net.clients.CustomerClient;
import pt.staples.app.net.requests.SetPasswordRequest;
import pt.staples.app.net.requests.ValidateBarcodeRequest;
import pt.staples.app.net.requests.ValidateCardRequest;
import pt.staples.app.net.requests.ValidatePasswordRequest;
import pt.staples.app.net.responses.StringResponse;
import pt.staples.app.net.responses.ValidatePasswordResponse;

public class LoginBarcodeActivity extends StaplesBaseActivity {

	EditTextPlus barcodeInput;
	EditTextPlus firstPassInput;
	EditTextPlus secondPassInput;
	ProgressBar barcodeProgress;
	TextViewPlus barcodeErrortext;
	TextViewPlus passwordErrortext;

	/**
	 * Customer id taken from the data of an accepted barcode response; it stays null until then
	 * and is what setPassword sends with the new password.
	 */
	String IdCEC = null;

	/**
	 * A barcode counts as accepted only when the response message equals this value and the status
	 * is not -1.
	 */
	private static final String BARCODE_ACCEPTED = "BARCODE_ACCEPTED";
	private static final String BARCODE_DOES_NOT_EXIST = "BARCODE_DOES_NOT_EXIST";

	ValidateBarcodeRequest validateBarcodeRequest;
	SetPasswordRequest setPasswordRequest;
	ValidatePasswordRequest validatePasswordRequest;
	/**
	 * Shared by every callback and by validate(); each success or failure path below sets it, and
	 * that value decides what the next OK press does.
	 */
	ValidationState validationState;

	private enum ValidationState {None, ErrorBarcode, BarcodeValidated, ErrorPassword, PasswordValidated}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// A missing extra or a blank JSON string leads to finish(); otherwise the parsed card
		// fields are copied into both requests so later calls only add the barcode or the
		// password.
		if (intent != null && intent.hasExtra(StaplesConstants.CARD_DATA_ARG)) {
			String cardDataJsonString = intent.getStringExtra(StaplesConstants.CARD_DATA_ARG);
			if (BlissStringUtils.isStringBlank(cardDataJsonString)) {
				finish();
			} else {
				ValidateCardRequest cardData = new Gson().fromJson(
						cardDataJsonString, ValidateCardRequest.class);
				validatePasswordRequest = new ValidatePasswordRequest();
				validatePasswordRequest.CardCust = cardData.CardCust;
				validatePasswordRequest.CardStore = cardData.CardStore;
				validateBarcodeRequest = new ValidateBarcodeRequest();
				validateBarcodeRequest.CardCust = cardData.CardCust;
				validateBarcodeRequest.CardStore = cardData.CardStore;
			}
		} else {
			finish();
		}

		// Overscroll glow manage.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			findViewById(R.id.scroll_wrapper).setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		// The inner layout gets the height returned by getApplicationScreenSize, so its content
		// keeps that height inside the scroll wrapper.
		int screenHight = StaplesUtils.getApplicationScreenSize(this);
		RelativeLayout scrollInner = (RelativeLayout) findViewById(R.id.scroll_inner);
		scrollInner.getLayoutParams().height = screenHight;
		TextViewPlus title = (TextViewPlus) findViewById(R.id.title_placeholder);
		title.setText(R.string.register_multivantagens);
		// hide keyboard
		title.requestFocus();

		barcodeProgress = (ProgressBar) findViewById(R.id.barcode_progress);

		initBarcodeField();
		initFirstPassField();
		initSecondPassField();
		TextViewPlus nextButton = (TextViewPlus) findViewById(R.id.continue_button);
		nextButton.setText(R.string.OK);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validate();
			}
		});

		barcodeErrortext = (TextViewPlus) findViewById(R.id.barcode_error_text);
		passwordErrortext = (TextViewPlus) findViewById(R.id.password_error_text);

		// Starting at None makes the first OK press validate the barcode.
		validationState = ValidationState.None;

	}

	/**
	 * None and ErrorBarcode retry the barcode; every later state, including after a password
	 * error, resubmits both password fields through setPassword.
	 */
	private void validate() {
		switch (validationState) {
			case None:
			case ErrorBarcode:
				validateBarcode(barcodeInput.getText().toString());
				break;
			case BarcodeValidated:
			case PasswordValidated:
			case ErrorPassword:
				setPassword(firstPassInput.getText().toString(), secondPassInput.getText().toString());
				break;
		}
	}

	private void initFirstPassField() {
		firstPassInput = (EditTextPlus) findViewById(R.id.first_pass_edit_field);
		firstPassInput.setHint(R.string.first_password_hint);
		firstPassInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		firstPassInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Next on the first password field only moves focus to the second one; submission
				// happens from the second field or the OK button.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					secondPassInput.requestFocus();
					handled = true;
				}
				return handled;
			}
		});
		firstPassInput.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit hides the password error at once, whatever the current state.
				clearPasswordError();
			}
		});
	}

	private void initSecondPassField() {
		secondPassInput = (EditTextPlus) findViewById(R.id.second_pass_edit_field);
		secondPassInput.setHint(R.string.second_password_hint);
		secondPassInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		secondPassInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// The password fields are only shown after the barcode is accepted, so Done here
				// goes straight to setPassword without checking validationState.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					setPassword(firstPassInput.getText().toString(), secondPassInput.getText().toString());
					handled = true;
				}
				return handled;
			}
		});
		secondPassInput.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				clearPasswordError();
			}
		});
	}

	private void initBarcodeField() {
		barcodeInput = (EditTextPlus) findViewById(R.id.barcode_edit_field);
		barcodeInput.setHint(R.string.barcode_hint);
		// A numeric keyboard only limits the characters typed; the 13-digit rule is enforced in
		// validateBarcode.
		barcodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		barcodeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		barcodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					validateBarcode(barcodeInput.getText().toString());
					handled = true;
				}
				return handled;
			}
		});
		barcodeInput.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The error is hidden only when in ErrorBarcode, and the state is left unchanged,
				// so the next OK press still revalidates the barcode.
				if (validationState.equals(ValidationState.ErrorBarcode)) {
					clearBarcodeError();
				}
			}
		});
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_login_barcode;
	}

	@Override
	protected int getMenuLayoutID() {
		return R.menu.menu_login_info;
	}

	@Override
	protected int customBarLayout() {
		return R.layout.menu_title;
	}

	@Override
	protected int getActionBarLayout() {
		return R.layout.action_bar_login_pass;
	}

	@Override
	protected String getActivityName() {
		return getString(R.string.title_activity_register);
	}

	@Override
	protected int getMenuItemID() {
		// Returns -1 from getMenuItemID.
		return -1;
	}

	@Override
	protected boolean hasHomeAsBack() {
		return true;
	}

	@Override
	protected boolean hasSlidingMenu() {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
			// The action bar home button behaves like the system back button.
			case android.R.id.home:
				onBackPressed();
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	@Override
	protected String getRequestTag() {
		// The class name is used as the tag for all three CustomerClient requests made here.
		return getClass().getName();
	}

	public void loginInfoPressed(View view) {
		getAndLaunchInfo(StaplesConstants.LOGIN_INFO);
	}

	/**
	 * Opens DisplayTextActivity with the title and description of the given StaticText passed as
	 * extras.
	 */
	private void launchInfo(StaticText loginInfo) {
		Intent intent = new Intent(this, DisplayTextActivity.class);
		intent.putExtra(StaplesConstants.TEXT_TITLE_ARG, loginInfo.Title);
		intent.putExtra(StaplesConstants.TEXT_CONTENT_ARG, loginInfo.Description);
		startActivity(intent);
	}

	/**
	 * Accepts passwords of 6 to 15 characters: "abcde" (5) gets the size error with no request,
	 * "abcdef" (6) is sent, and 16 characters fail again. The password is stored on the shared
	 * request so the success callback can save it.
	 */
	public void validatePassword(String password) {
		if ((password.length() > 5 && password.length() < 16)) {

			validatePasswordRequest.Password = password;

			showProgress();
			CustomerClient.validatePassword(getRequestTag(), validatePasswordRequest, new Response.Listener<ValidatePasswordResponse>() {
				@Override
				public void onResponse(ValidatePasswordResponse response) {
					hideProgress();
					// Any status other than -1 is success: customer data, session token and the
					// password keyed by the returned IdCEC are saved before leaving the screen.
					if (response.Status != -1) {
						StaplesPreferenceManager.saveCustomerData(response.Data.CustomerData);
						StaplesPreferenceManager.saveSessionToken(response.Data.SToken);
						StaplesPreferenceManager.savePasswordForUser(validatePasswordRequest.Password, response.Data.CustomerData.IdCEC);
						validationState = ValidationState.PasswordValidated;
						proceedToMyDetails();
					} else {
						showPassWordError(R.string.error_wrong_password);
						validationState = ValidationState.ErrorPassword;
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					hideProgress();
					// A network failure is shown to the user as a wrong password, the same as a
					// rejected status.
					showPassWordError(R.string.error_wrong_password);
					validationState = ValidationState.ErrorPassword;
				}
			});
		} else {
			showPassWordError(R.string.error_wrong_size);
			validationState = ValidationState.ErrorPassword;
		}
	}

	public void setPassword(String password1, String password2) {
		// Equality is checked before length, so "abc" and "abd" report a mismatch rather than a
		// size error. Both failures leave the state at ErrorPassword, which keeps OK routed here.
		if (!password1.equals(password2)) {
			showPassWordError(R.string.error_password_mismatch);
			validationState = ValidationState.ErrorPassword;
		} else if (password1.length() > 5 && password1.length() < 16) {
			setPasswordRequest = new SetPasswordRequest(IdCEC, password1);
			showProgress();
			CustomerClient.setPassword(getRequestTag(), setPasswordRequest, new Response.Listener<StringResponse>() {
				@Override
				public void onResponse(StringResponse response) {
					hideProgress();
					if (response.Status != -1) {
						// Setting the password does not log in by itself; success is followed by
						// validatePassword with the same new password, which creates the session.
						validatePassword(setPasswordRequest.NewPassword);
					} else {
						showPassWordError(R.string.error_wrong_password);
						validationState = ValidationState.ErrorPassword;
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					hideProgress();
					showPassWordError(R.string.error_wrong_password);
					validationState = ValidationState.ErrorPassword;
				}
			});
		} else {
			showPassWordError(R.string.error_wrong_size);
			validationState = ValidationState.ErrorPassword;
		}
	}

	/**
	 * Password fields are hidden before anything else, so they stay hidden unless this attempt
	 * succeeds. Only exactly 13 characters are sent; a 12-digit entry gets the digit-count error
	 * without a request.
	 */
	public void validateBarcode(String barcode) {

		hidePasswordFields();

		if (barcode.length() == 13) {

			validateBarcodeRequest.Barcode = barcode;

			showBarcodeValidationProgress(true);
			CustomerClient.validateBarcode(getRequestTag(), validateBarcodeRequest, new Response.Listener<StringResponse>() {
				@Override
				public void onResponse(StringResponse response) {
					showBarcodeValidationProgress(false);
					if (response.Status != -1 && BARCODE_ACCEPTED.equals(response.Message)) {
						// IdCEC is taken from the response data here; setPassword depends on it.
						IdCEC = response.Data;
						validationState = ValidationState.BarcodeValidated;
						setValidatedBarcode(true);
						// Disabling the field fixes the accepted barcode while the password step
						// runs.
						barcodeInput.setEnabled(false);
						showPasswordFields();
					} else {
						validationState = ValidationState.ErrorBarcode;
						showBarcodeError(R.string.error_wrong_barcode);
						hidePasswordFields();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					showBarcodeValidationProgress(false);
					validationState = ValidationState.ErrorBarcode;
					showBarcodeError(R.string.error_wrong_barcode);
					hidePasswordFields();
				}
			});
		} else {
			validationState = ValidationState.ErrorBarcode;
			showBarcodeError(R.string.error_wrong_number_of_digits_barcode);
			hidePasswordFields();
		}
	}

	private void showPasswordFields() {
		firstPassInput.setVisibility(View.VISIBLE);
		secondPassInput.setVisibility(View.VISIBLE);
	}

	private void hidePasswordFields() {
		firstPassInput.setVisibility(View.GONE);
		secondPassInput.setVisibility(View.GONE);
	}

	private void proceedToMyDetails() {
		Intent intent = new Intent(this, CustomerDetailsActivity.class);
		intent.putExtra(StaplesConstants.FIRST_LOGIN_ARG, true);
		startActivity(intent);
		PushNotificationManager.getInstance().sendDeviceRegistration();
		finish();
	}

	/**
	 * Each visibility change is made only when the progress bar is not already in the wanted
	 * state.
	 */
	private void showBarcodeValidationProgress(boolean show) {
		if (show && barcodeProgress.getVisibility() != View.VISIBLE) {
			barcodeProgress.setVisibility(View.VISIBLE);
		}
		if (!show && barcodeProgress.getVisibility() != View.GONE) {
			barcodeProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * With true the validated icon is drawn at the right end of the barcode field; with false all
	 * compound drawables are removed.
	 */
	private void setValidatedBarcode(boolean validated) {
		if (validated) {
			barcodeInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_validated, 0);
		} else {
			barcodeInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	public void showBarcodeError(int errorstringId) {
		// The error icon replaces any validated icon, since the right-hand drawable slot is
		// shared.
		barcodeInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_error, 0);
		barcodeErrortext.maybeSetText(errorstringId);
		barcodeErrortext.setVisibility(View.VISIBLE);
	}

	public void clearBarcodeError() {
		barcodeInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		barcodeErrortext.setVisibility(View.GONE);
	}

	public void showPassWordError(int errorstringId) {
		// Only the first password field gets the error icon; the second field is never marked.
		firstPassInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_error, 0);
		passwordErrortext.maybeSetText(errorstringId);
		passwordErrortext.setVisibility(View.VISIBLE);
	}

	public void clearPasswordError() {
		// Clears the same icon and message that showPassWordError sets and leaves validationState
		// unchanged.
		firstPassInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		passwordErrortext.setVisibility(View.GONE);
	}
}
