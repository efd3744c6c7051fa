/*
 * Shows a customer's card balances for two groups, OS and CC, each handled by its own
 * CardStatusItemManager. onCreate reads the stored customer, binds both managers and the date
 * disclaimer to their views in setupRefs, and then requests the card status. A successful response
 * is stored in status, and refreshStatus hands each group's values to its manager and formats the
 * disclaimer. A failed request logs the error, empties both managers and shows a toast. The
 * product and info handlers pick a key by customer type and pass it to getAndLaunchInfo.
 */
package pt.staples.app.activities.customer;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sylario.android.utils.BlissLogger;
import com.sylario.android.views.AutoResizeTextViewPlus;
import com.sylario.android.views.TextViewPlus;

import pt.staples.app.R;
import pt.staples.app.activities.base.StaplesBaseActivity;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.managers.CardStatusItemManager;
import pt.staples.app.managers.StaplesPreferenceManager;
import pt.staples.app.models.CardStatus;
import pt.staples.app.models.CustomerItem;
import pt.staples.app.net.clients.CustomerClient;
import pt.staples.app.net.requests.CardStatusRequest;
import pt.staples.app.net.responses.CardStatusResponse;

public class CardStatusActivity extends StaplesBaseActivity {

	/**
	 * Read once in onCreate from the preferences. setupRefs, requestCardStatus and both product
	 * handlers use it without a null check, so the activity relies on stored customer data; only
	 * infoPressed checks for null.
	 */
	CustomerItem mCustomer;

	private static final String LOG_TAG = "CardStatus";

	CardStatusItemManager cardStatusOS;
	CardStatusItemManager cardStatusCC;
	/**
	 * Assigned only in the success callback, just before refreshStatus reads it.
	 */
	CardStatus status;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			findViewById(R.id.scroll_wrapper).setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		mCustomer = StaplesPreferenceManager.getCustomerData();

		// Must run before requestCardStatus, because both response paths use the managers and the
		// disclaimer view that it sets up.
		setupRefs();

		requestCardStatus();

	}

	private void setupRefs() {

		// Both managers get the same empty-value text and euro sign.
		String emptyValue = getString(R.string.customer_empty_data);
		String eurosign = getString(R.string.euro_sign);

		cardStatusOS = new CardStatusItemManager();
		cardStatusCC = new CardStatusItemManager();

		cardStatusOS.setEuroSign(eurosign);
		cardStatusOS.setEmptyValue(emptyValue);
		cardStatusOS.setSpecialMessageStub((ViewStub) findViewById(R.id.os_special_message_stub));
		cardStatusOS.setAccumulateNeededStub((ViewStub) findViewById(R.id.os_amount_to_accumulate_stub));

		cardStatusOS.setAccumlated((AutoResizeTextViewPlus) findViewById(R.id.os_accumlated_placeholder));
		cardStatusOS.setReimburse((AutoResizeTextViewPlus) findViewById(R.id.os_reimburse_value_placeholder));


		/*
		 * Depending on the user type (Biz or Prof+) change the card_status_item_cc_title
		 */

		TextViewPlus cardStatusTitle = (TextViewPlus) findViewById(R.id.card_status_item_cc_title);
		// Customer types other than Biz and ProfPlus keep the title text from the layout.
		switch (mCustomer.getCustomerType()) {
		case Biz:
			cardStatusTitle.maybeSetText(R.string.card_status_item_cc_biz_title);
			break;
		case ProfPlus:
			cardStatusTitle.maybeSetText(R.string.card_status_item_cc_prof_plus_title);
			break;
		default:
			break;
		}
		cardStatusCC.setEuroSign(eurosign);
		cardStatusCC.setEmptyValue(emptyValue);
		cardStatusCC.setSpecialMessageStub((ViewStub) findViewById(R.id.cc_special_message_stub));
		cardStatusCC.setAccumulateNeededStub((ViewStub) findViewById(R.id.cc_amount_to_accumulate_stub));

		cardStatusCC.setAccumlated((AutoResizeTextViewPlus) findViewById(R.id.cc_accumlated_placeholder));
		cardStatusCC.setReimburse((AutoResizeTextViewPlus) findViewById(R.id.cc_reimburse_value_placeholder));


		// These fields are declared further down but assigned here, so refreshStatus can fill them
		// in.
		dateDisclaimer = (TextViewPlus) findViewById(R.id.date_disclaimer);
		dateDisclaimerString = getString(R.string.date_disclaimer);

	}

	private void requestCardStatus() {

		// The request is keyed by the customer's IdCEC and CustomerType; the progress is hidden on
		// both response paths.
		CardStatusRequest payload = new CardStatusRequest(mCustomer.IdCEC, mCustomer.CustomerType);
		showProgress();
		CustomerClient.requestCardStatus(getRequestTag(), payload, new Response.Listener<CardStatusResponse>() {

			@Override
			public void onResponse(CardStatusResponse response) {

				status = response.Data;

				refreshStatus();
				hideProgress();
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				BlissLogger.e(LOG_TAG, error.getMessage(), error);
				// Only the accumulated and reimburse values are cleared; the date disclaimer keeps
				// whatever text the layout gives it.
				setEmptyData();
				hideProgress();
				Toast.makeText(CardStatusActivity.this, getString(R.string.multivantagens_update_unsuccessful), Toast.LENGTH_LONG).show();
			}

		});

	}


	TextViewPlus dateDisclaimer;
	private String dateDisclaimerString;

	private void setEmptyData() {
		cardStatusOS.setAccumlatedEmpty();
		cardStatusOS.setReimburseEmpty();

		cardStatusCC.setAccumlatedEmpty();
		cardStatusCC.setReimburseEmpty();
	}

	private void refreshStatus() {

		cardStatusOS.refreshStatus(status.AccumulatedOS, status.ReimburseOS, status.MissingOS,
				status.ShowSpecialMsgOS, status.MessageOS);
		cardStatusCC.refreshStatus(status.AccumulatedCC, status.ReimburseCC, status.MissingCC,
				status.ShowSpecialMsgCC, status.MessageCC);
		// The three status dates go into the format in the order UpdatedOn, AccumulateUntil,
		// EmmittedOn. Extra arguments are ignored, but a format that asks for more than three
		// throws.
		dateDisclaimer.maybeSetText(String.format(dateDisclaimerString, status.UpdatedOn, 
				status.AccumulateUntil,status.EmmittedOn));

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_card_status;
	}

	@Override
	protected int getMenuLayoutID() {
		return R.menu.clean_menu;
	}

	@Override
	protected String getActivityName() {
		return getString(R.string.title_activity_card_status);
	}

	@Override
	protected int getMenuItemID() {
		return -1;
	}

	@Override
	protected boolean hasHomeAsBack() {
		return true;
	}

	@Override
	protected int customBarLayout() {
		return R.layout.menu_title;
	}




	@Override
	protected int getActionBarLayout() {
		return R.layout.action_bar_back_info;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {


		boolean res;
		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();
			res = true;
			break;
		default:
			res = super.onOptionsItemSelected(item);
			break;

		}
		return res;
	}


	@Override
	protected String getRequestTag() {
		return this.getClass().getName();
	}


	/**
	 * Biz and ProfPlus each map to their own OS product key. Any other type passes the initial
	 * empty value on to getAndLaunchInfo.
	 */
	public void getApplicableProductsOS(View view) {
		String prodOS = "";
		switch (mCustomer.getCustomerType()) {
		case Biz:
			prodOS = StaplesConstants.PRODUCTS_OS_BIZ;
			break;
		case ProfPlus:
			prodOS = StaplesConstants.PRODUCTS_OS_PROF;
			break;
		default:
			break;
		}
  		getAndLaunchInfo(prodOS);
	}
	/**
	 * Same mapping as the OS handler, using the CC product keys.
	 */
	public void getApplicableProductsCC(View view) {
		String prodCC = "";
		switch (mCustomer.getCustomerType()) {
		case Biz:
			prodCC = StaplesConstants.PRODUCTS_CC_BIZ;
			break;
		case ProfPlus:
			prodCC = StaplesConstants.PRODUCTS_CC_PROF;
			break;
		default:
			break;
		}
  		getAndLaunchInfo(prodCC);
	}
	/**
	 * Unlike the product handlers, this checks for a missing customer and then does nothing; an
	 * unmatched type still passes the empty value on.
	 */
	public void infoPressed(View view) {

		if(mCustomer != null) {

			String info = "";
			switch (mCustomer.getCustomerType()) {
			case Biz:
				info = StaplesConstants.STATUS_CARD_INFO_BIZ;
				break;
			case ProfPlus:
				info = StaplesConstants.STATUS_CARD_INFO_PROF;
				break;
			default:
				break;
			}
			getAndLaunchInfo(info);
		}

	}

}
