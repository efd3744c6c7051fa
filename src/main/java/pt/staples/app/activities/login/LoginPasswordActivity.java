/*
 * Second login step: takes the store and customer card numbers passed as JSON in the launching
 * intent, asks for a password and sends the three values to CustomerClient.validatePassword. On
 * success it saves the returned customer data, session token and password in
 * StaplesPreferenceManager, opens MyStaplesActivity, registers for push notifications and closes
 * itself. A forgot-password path shows an email dialog and sends a recover request built from the
 * same card fields. Every server call shows progress first and hides it in both the success and
 * the error listener.
 */
package pt.staples.app.activities.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import pt.staples.app.activities.customer.MyStaplesActivity;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.custom.simpleImpl.SimpleTextWatcher;
import pt.staples.app.custom.utils.StaplesUtils;
import pt.staples.app.managers.PushNotificationManager;
import pt.staples.app.managers.StaplesPreferenceManager;
import pt.staples.app.models.StaticText;
import pt.staples.app.net.clients.CustomerClient;
import pt.staples.app.net.requests.RecoverPasswordRequest;
import pt.staples.app.net.requests.ValidateCardRequest;
import pt.staples.app.net.requests.ValidatePasswordRequest;
import pt.staples.app.net.responses.StringResponse;
import pt.staples.app.net.responses.ValidatePasswordResponse;

public class LoginPasswordActivity extends StaplesBaseActivity {

    /**
     * Password field; its text becomes requestPayload.Password when validation is sent.
     */
    EditTextPlus passwordInput;
    TextViewPlus errortext;
    /**
     * Built once in onCreate from the card data extra and reused by both validatePassword and
     * sendRecoverPassRequest, which read CardCust and CardStore from it.
     */
    ValidatePasswordRequest requestPayload;

    /**
     * Created once in initDialogs and only shown later, so emailAlertField keeps what was typed
     * between openings.
     */
    AlertDialog enterEmailDialog;
    EditText emailAlertField;

    AlertDialog emailSentDialog;
    /**
     * Its message is changed at runtime to either the email error or the server error text before
     * each show.
     */
    AlertDialog emailErrorDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The card data must arrive as a JSON ValidateCardRequest under CARD_DATA_ARG; a missing
        // or blank extra calls finish(), but the rest of onCreate still runs.
        Intent intent = getIntent();
        if(intent != null && intent.hasExtra(StaplesConstants.CARD_DATA_ARG)) {
            String cardDataJsonString = intent.getStringExtra(StaplesConstants.CARD_DATA_ARG);
            if(BlissStringUtils.isStringBlank(cardDataJsonString))
                finish();
            else {
                // Only CardCust and CardStore are copied; the password is filled in later for each
                // attempt.
                ValidateCardRequest cardData = new Gson().fromJson(cardDataJsonString, ValidateCardRequest.class);
                requestPayload = new ValidatePasswordRequest();
                // Init the request with proper data & then let the user enter the pass.
                requestPayload.CardCust = cardData.CardCust;
                requestPayload.CardStore = cardData.CardStore;
            }
        }
        else
            finish();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            findViewById(R.id.scroll_wrapper).setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        }

        // Pins the inner layout to the screen height so the content keeps its full height inside
        // the scroll view.
        int screenHight = StaplesUtils.getApplicationScreenSize(this);
        // set fixed height.
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.scroll_inner);
        layout.getLayoutParams().height = screenHight;

        TextViewPlus title = (TextViewPlus) findViewById(R.id.title_placeholder);
        title.setText(R.string.enter_password);
        // Focus goes to the title so the password field does not take focus when the screen opens.
        title.requestFocus();

        passwordInput = (EditTextPlus) findViewById(R.id.edit_field_0);
        passwordInput.setHint(R.string.password_hint);

        // The keyboard's Done action submits just like the continue button, and the event counts
        // as handled only for that action.
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validatePassword(passwordInput.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });

        // Any edit hides the previous error so it does not stay after the user starts retyping.
        passwordInput.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                clearError();
            }
        });

        TextViewPlus nextButton = (TextViewPlus) findViewById(R.id.continue_button);
        nextButton.setText(R.string.enter_text);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validatePassword(passwordInput.getText().toString());
            }
        });

        errortext = (TextViewPlus) findViewById(R.id.error_text);

        // The dialogs must exist before recoverPassword can be called from the layout.
        initDialogs();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_login_password;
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
        return getString(R.string.title_activity_customer);
    }

    @Override
    protected int getMenuItemID() {
        // -1 is returned as this screen's menu item id.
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

    /**
     * The action bar home button acts as back; other items go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                retval = super.onOptionsItemSelected(item);
        }
        return retval;
    }

    /**
     * The class name tags every request this screen sends through CustomerClient.
     */
    @Override
    protected String getRequestTag() {

        return this.getClass().getName();
    }

    public void loginInfoPressed(View view) {
        getAndLaunchInfo(StaplesConstants.LOGIN_INFO);
    }

    /**
     * Opens DisplayTextActivity with the title and description of the given text.
     */
    @SuppressWarnings("unused")
    private void launchInfo(StaticText loginInfo) {
        Intent intent = new Intent(this, DisplayTextActivity.class);
        intent.putExtra(StaplesConstants.TEXT_TITLE_ARG, loginInfo.Title);
        intent.putExtra(StaplesConstants.TEXT_CONTENT_ARG, loginInfo.Description);
        startActivity(intent);
    }

    /**
     * Called from both the Done key and the continue button; each call overwrites the stored
     * password and sends a new request.
     */
    public void validatePassword(String password) {

        requestPayload.Password = password;              // store the password entered on the request obj.

        showProgress();
        CustomerClient.validatePassword(getRequestTag(), requestPayload, new Response.Listener<ValidatePasswordResponse>() {
            @Override
            public void onResponse(final ValidatePasswordResponse response) {

                hideProgress();

                // Any status other than -1 counts as success; -1 and transport errors both show
                // the wrong-password message.
                if (response.Status != -1) {
                    // save to Preferences customer data, sToken, password.
                    StaplesPreferenceManager.saveCustomerData(response.Data.CustomerData);
                    StaplesPreferenceManager.saveSessionToken(response.Data.SToken);        // save the customer sTok
                    // The password is stored against the customer's IdCEC taken from the response,
                    // not against the card numbers.
                    StaplesPreferenceManager.savePasswordForUser(requestPayload.Password, response.Data.CustomerData.IdCEC);

                    // Runs only after the three saves, so the next screen starts with customer
                    // data and token already in preferences.
                    proceedToMyStaples();
                }
                else
                    showError(R.string.error_wrong_password);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {

                hideProgress();
                showError(R.string.error_wrong_password);
            }
        });
    }

    private void proceedToMyStaples() {

        Intent intent = new Intent(this, MyStaplesActivity.class);
        startActivity(intent);

        // register this device for push notifications
        PushNotificationManager.getInstance().sendDeviceRegistration();

        // Closing this screen removes it from the back stack once MyStaplesActivity is started.
        finish();
    }

    /**
     * Shows an error icon at the end of the password field together with the message.
     */
    public void showError(int errorstringId) {

        passwordInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_error, 0);
        errortext.maybeSetText(errorstringId);
        errortext.setVisibility(View.VISIBLE);
    }

    /**
     * Removes the icon by passing 0 for every drawable and hides the message.
     */
    public void clearError() {

        passwordInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        errortext.setVisibility(View.GONE);
    }

    /**
     * Builds the three dialogs; the email dialog's custom view supplies emailAlertField.
     */
    public void initDialogs() {
        View customDiag = getLayoutInflater().inflate(R.layout.alert_enter_email, null);
        emailAlertField = (EditText) customDiag.findViewById(R.id.entered_email);
        enterEmailDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.enter_email)
                .setView(customDiag)
                .setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK sends the recovery request with the email typed in the dialog's
                        // field.
                        sendRecoverPassRequest();
                    }
                })
                .setNegativeButton(R.string.pt_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        emailSentDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.email_sent)
                .setNeutralButton(R.string.pt_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // NO-OP
                    }
                })
                .create();

        emailErrorDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.email_error)
                .setNeutralButton(R.string.pt_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // NO-OP
                    }
                })
                .create();
    }

    private void sendRecoverPassRequest() {

        // Reuses the card numbers from the login request plus the entered email.
        RecoverPasswordRequest recoverPasswordRequest =
                new RecoverPasswordRequest(requestPayload.CardCust, requestPayload.CardStore, emailAlertField.getText().toString());

        showProgress();
        CustomerClient.recoverPassword(getRequestTag(), recoverPasswordRequest, new Response.Listener<StringResponse>() {
            @Override
            public void onResponse(StringResponse response) {

                hideProgress();

                // Here only status 0 means the email was sent; any other value shows the error
                // dialog.
                if (response.Status == 0)
                    emailSentDialog.show();
                else {
                    // The message is reset here because the network error branch may have left the
                    // server error text on the same dialog.
                    emailErrorDialog.setMessage(getString(R.string.email_error));
                    emailErrorDialog.show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                hideProgress();
                // Transport failures reuse the email error dialog with the server error text.
                emailErrorDialog.setMessage(getString(R.string.server_error));
                emailErrorDialog.show();
            }
        });
    }

    /** LOGIN : FORGOT PASSWORD */
    public void recoverPassword(View view) {
        // Forgot-password entry point; it only opens the email dialog, which sends the request on
        // OK.
        enterEmailDialog.show();
    }
}
