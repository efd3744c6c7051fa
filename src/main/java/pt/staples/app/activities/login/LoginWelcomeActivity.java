/*
 * Login start screen: the user types a card number split into a 2-digit store field, a 6-digit
 * customer field and two 1-digit fields. Text watchers move focus forward once a field is full,
 * and DetectDelete moves it back when backspace is pressed in an empty field. validateCardNumber
 * pads short store and customer numbers with leading zeros, checks the total digit count and sends
 * store and customer numbers to CustomerClient.validateCard. The server message then selects the
 * password screen or the barcode screen, and the card data is passed to either one as JSON.
 */
package pt.staples.app.activities.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sylario.android.views.EditTextPlus;
import com.sylario.android.views.TextViewPlus;
import com.google.gson.Gson;

import pt.staples.app.R;
import pt.staples.app.activities.DisplayTextActivity;
import pt.staples.app.activities.base.StaplesBaseActivity;
import pt.staples.app.activities.highlights.HighlightsActivity;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.custom.simpleImpl.SimpleTextWatcher;
import pt.staples.app.custom.utils.StaplesUtils;
import pt.staples.app.managers.PushNotificationManager;
import pt.staples.app.managers.StaplesPreferenceManager;
import pt.staples.app.models.StaticText;
import pt.staples.app.net.clients.CustomerClient;
import pt.staples.app.net.requests.ValidateCardRequest;
import pt.staples.app.net.responses.StringResponse;

public class LoginWelcomeActivity extends StaplesBaseActivity {

    /**
     * Four fields in entry order: store, customer and the two single digits; focus moves forward
     * and backward along this order.
     */
    EditTextPlus cardStoreInput;
    EditTextPlus cardCustInput;
    EditTextPlus cardDig1Input;
    EditTextPlus cardDig2Input;

    TextViewPlus errortext;

    /**
     * Exact server messages compared in the validateCard response to pick the next screen.
     */
    private static final String PROCEED_TO_PASSWORD = "PROCEED_TO_PASSWORD";
    private static final String PROCEED_TO_BARCODE = "PROCEED_TO_BARCODE";

    /**
     * Field lengths in digits; together they give the 10 digits validateCardNumber expects.
     */
    public static final int CARD_STORE_SIZE = 2;
    public static final int CARD_CUST_SIZE = 6;
    public static final int CARD_DIG_SIZE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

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
        title.setText(R.string.welcome_text);
        // Focus goes to the title so no card field takes focus when the screen opens.
        title.requestFocus();

        // Order matters: each DetectDelete takes the previous field, which must already be
        // assigned when it is built.
        initCardStore();
        initCardCust();
        initFirstCardDig();
        initSecondCardDig();

        TextViewPlus nextButton = (TextViewPlus) findViewById(R.id.continue_button);
        nextButton.setText(R.string.continue_text);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    validateCardNumber();
            }
        });

        errortext = (TextViewPlus) findViewById(R.id.error_text);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Closes this screen once preferences hold customer data, so returning here after a login
        // does not show it again.
        if(StaplesPreferenceManager.getCustomerData() != null)
            finish();
    }

    /**
     * Store field: numeric input, Next moves to the customer field.
     */
    private void initCardStore() {

        cardStoreInput = (EditTextPlus) findViewById(R.id.edit_field_0);

        cardStoreInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        cardStoreInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        cardStoreInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    cardStoreInput.clearFocus();
                    cardCustInput.requestFocus();
                    handled = true;
                }
                return handled;
            }
        });

        cardStoreInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Moves on when the edited text ends at position 2, e.g. typing the second digit
                // gives start 1 plus count 1 equals 2.
                if ((start + count) == CARD_STORE_SIZE) {
                    cardStoreInput.clearFocus();
                    cardCustInput.requestFocus();
                }
                clearError();
            }
        });
    }

    /**
     * Customer field: Next or a sixth digit moves to the first digit field, and backspace when
     * empty goes back to the store field.
     */
    private void initCardCust() {

        cardCustInput = (EditTextPlus) findViewById(R.id.edit_field_1);

        cardCustInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        cardCustInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        cardCustInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    cardCustInput.clearFocus();
                    cardDig1Input.requestFocus();
                    handled = true;
                }
                return handled;
            }
        });

        // The listener receives key events from EditTextPlus so that backspace in an empty field
        // can move focus back.
        cardCustInput.setOnKeySendEventListener(new DetectDelete(cardCustInput, cardStoreInput));

        cardCustInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Moves on when the edit ends at position 6, e.g. start 5 plus count 1.
                if ((start + count) == CARD_CUST_SIZE) {
                    cardCustInput.clearFocus();
                    cardDig1Input.requestFocus();
                }
                clearError();
            }
        });
    }


    /**
     * First single-digit field, wired the same way between the customer field and the second
     * digit.
     */
    private void initFirstCardDig() {

        cardDig1Input = (EditTextPlus) findViewById(R.id.edit_field_2);

        cardDig1Input.setInputType(InputType.TYPE_CLASS_NUMBER);
        cardDig1Input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        cardDig1Input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    cardDig1Input.clearFocus();
                    cardDig2Input.requestFocus();
                    handled = true;
                }
                return handled;
            }
        });

        cardDig1Input.setOnKeySendEventListener(new DetectDelete(cardDig1Input, cardCustInput));

        cardDig1Input.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // One digit fills it: start 0 plus count 1 equals CARD_DIG_SIZE.
                if ((start + count) == CARD_DIG_SIZE) {
                    cardDig1Input.clearFocus();
                    cardDig2Input.requestFocus();
                }
                clearError();
            }
        });
    }

    /**
     * Last field: Done submits the card instead of moving focus, and it has no size-based jump.
     */
    private void initSecondCardDig() {

        cardDig2Input = (EditTextPlus) findViewById(R.id.edit_field_3);

        cardDig2Input.setInputType(InputType.TYPE_CLASS_NUMBER);
        cardDig2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        cardDig2Input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validateCardNumber();
                    handled = true;
                }
                return handled;
            }
        });

        // Backspace when empty returns to the first digit field.
        cardDig2Input.setOnKeySendEventListener(new DetectDelete(cardDig2Input, cardDig1Input));

        cardDig2Input.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                clearError();
            }
        });
    }

    /** BACKSPACE TO GO TO PREVIOUS EDIT TEXT */
    private class DetectDelete
            implements EditTextPlus.OnKeySendEventListener {

        /**
         * The field that gets the key events and the field that receives focus when it is already
         * empty.
         */
        private EditTextPlus mCurrView;
        private EditTextPlus mPreviousView;

        public DetectDelete(EditTextPlus currView, EditTextPlus previousView) {
            mCurrView = currView;
            mPreviousView = previousView;
        }

        /**
         * The check happens on key down before any deletion, so the backspace that empties a field
         * stays put and the next one moves focus.
         */
        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // On backspace in an empty field, move focus to the previous field.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                if (mCurrView.getText().length() == 0) {
                    mCurrView.clearFocus();
                    mPreviousView.requestFocus();
                }
            }
            // never consume the event.
            return false;
        }

        /**
         * Turns a one-character backward delete from the input method into DEL key events so the
         * same focus rule applies; other deletions return false.
         */
        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // A single-character backspace is passed on as DEL key events.
            if (beforeLength == 1 && afterLength == 0) {
                // backspace ACTION_DOWN.
                KeyEvent dDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                // backspace ACTION_UP.
                KeyEvent dUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
                // Because sendKeyEvent always returns false, the && stops after the down event and
                // the method returns false.
                return (sendKeyEvent(dDown) && sendKeyEvent(dUp));
            }
            return false;
        }

    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_login_welcome;
    }

    @Override
    protected int getMenuLayoutID() {
        return R.menu.menu_login_info;
    }

    @Override
    protected int getActionBarLayout() {
        return R.layout.action_bar_login;
    }

    @Override
    protected String getActivityName() {
        // Empty name for this screen.
        return "";
    }

    @Override
    protected int getMenuItemID() {
        // -1 is returned as this screen's menu item id.
        return -1;
    }

    @Override
    protected String getRequestTag() {

        return this.getClass().getName();
    }

    public void loginInfoPressed(View view) {
        getAndLaunchInfo(StaplesConstants.LOGIN_INFO);
    }

    @SuppressWarnings("unused")
    private void launchInfo(StaticText loginInfo) {
        Intent intent = new Intent(this, DisplayTextActivity.class);
        intent.putExtra(StaplesConstants.TEXT_TITLE_ARG, loginInfo.Title);
        intent.putExtra(StaplesConstants.TEXT_CONTENT_ARG, loginInfo.Description);
        startActivity(intent);
    }

    /**
     * Guest entry opens highlights and registers the device for push notifications, without
     * closing this screen.
     */
    public void enterAsGuest(View view) {
        Intent intent = new Intent(this, HighlightsActivity.class);
        startActivity(intent);

        // register this device for push notifications
        PushNotificationManager.getInstance().sendDeviceRegistration();
    }

    public void proceedToPassword(ValidateCardRequest cardData) {

        Intent intent = new Intent(this, LoginPasswordActivity.class);
        // The card data goes as a Gson JSON string under CARD_DATA_ARG, and LoginPasswordActivity
        // parses it back into a ValidateCardRequest.
        intent.putExtra(StaplesConstants.CARD_DATA_ARG, new Gson().toJson(cardData));
        startActivity(intent);
    }

    /**
     * Same handoff as proceedToPassword, but it opens LoginBarcodeActivity.
     */
    public void proceedToBarcode(ValidateCardRequest cardData) {

        Intent intent = new Intent(this, LoginBarcodeActivity.class);
        intent.putExtra(StaplesConstants.CARD_DATA_ARG, new Gson().toJson(cardData));
        startActivity(intent);
    }

    /**
     * Called from the continue button and from Done on the last field; it pads, checks the length
     * and then sends the request.
     */
    public void validateCardNumber() {

        int storeCSize = cardStoreInput.getText().length();
        int custCSize = cardCustInput.getText().length();
        int dig1CSize = cardDig1Input.getText().length();
        int dig2CSize = cardDig2Input.getText().length();

        // Here will append zeros that were needed.
        if (storeCSize == 1) {
            // A one-digit store number gets a leading zero, e.g. 7 becomes 07; an empty field is
            // left alone and fails the length check.
            cardStoreInput.maybeSetText("0" + cardStoreInput.getText());
            storeCSize = cardStoreInput.getText().length();
        }

        if (custCSize > 0 && custCSize < CARD_CUST_SIZE) {
            // Pads with the tail of six zeros, e.g. 1234 has length 4, so substring(4) gives 00
            // and the result is 001234.
            cardCustInput.maybeSetText("000000".substring(cardCustInput.getText().length()) + cardCustInput.getText().toString());
            custCSize = cardCustInput.getText().length();
        }

        // Only the sum of the four lengths is compared with 2 + 6 + 1 + 1 = 10, not each field on
        // its own.
        if ((storeCSize + custCSize + dig1CSize + dig2CSize) == (CARD_STORE_SIZE + CARD_CUST_SIZE + (CARD_DIG_SIZE * 2))) {

            // Final so the listener can hand it to the next screen; only store and customer
            // numbers are sent, not the two single digits.
            final ValidateCardRequest requestPayload = new ValidateCardRequest();
            requestPayload.CardStore = cardStoreInput.getText().toString();
            requestPayload.CardCust = cardCustInput.getText().toString();

            showProgress();
            CustomerClient.validateCard(getRequestTag(), requestPayload, new Response.Listener<StringResponse>() {
                @Override
                public void onResponse(StringResponse response) {

                    hideProgress();

                    // Status -1 means card not found; otherwise the message decides the next
                    // screen, and any other message leaves the user here with progress hidden.
                    if (response.Status != -1) {

                        if (response.Message.equals(PROCEED_TO_PASSWORD))
                            proceedToPassword(requestPayload);

                        if (response.Message.equals(PROCEED_TO_BARCODE))
                            proceedToBarcode(requestPayload);
                    }
                    else
                        showError(R.string.error_card_not_found);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    hideProgress();
                    // A missing connection gets its own message; every other failure shows card
                    // not found.
                    if (error instanceof NoConnectionError)
                        showError(R.string.no_connectivity);
                    else
                        showError(R.string.error_card_not_found);
                }
            });
        }
        else
            showError(R.string.error_wrong_number_of_digits);
    }

    /**
     * Shows the message under the fields; any edit in a field calls clearError to hide it again.
     */
    public void showError(int errorstringId) {

        errortext.maybeSetText(errorstringId);
        errortext.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the message while keeping its last text.
     */
    public void clearError() {
        errortext.setVisibility(View.GONE);
    }
}
