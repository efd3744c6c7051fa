/*
 * Maps each customer operation to its path under Customer/ and passes it to BaseClient with the
 * matching response class. Recovering, validating and setting the password, and validating a
 * barcode or card, are plain POSTs. Updating the customer, card status, coupons, the points trade
 * and customer data are POSTs with authenticate set to true. The multivantagens list is the only
 * GET here; being cached, it may return stale data marked ExpiredCache on failure.
 */
package pt.staples.app.net.clients;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import pt.staples.app.managers.StaplesPreferenceManager;
import pt.staples.app.models.CustomerItem;
import pt.staples.app.net.requests.CardStatusRequest;
import pt.staples.app.net.requests.IdCECRequest;
import pt.staples.app.net.requests.RecoverPasswordRequest;
import pt.staples.app.net.requests.SetPasswordRequest;
import pt.staples.app.net.requests.TradeMultivantagens;
import pt.staples.app.net.requests.ValidateBarcodeRequest;
import pt.staples.app.net.requests.ValidateCardRequest;
import pt.staples.app.net.requests.ValidatePasswordRequest;
import pt.staples.app.net.responses.CardStatusResponse;
import pt.staples.app.net.responses.CustomerResponse;
import pt.staples.app.net.responses.MultivantagensListResponse;
import pt.staples.app.net.responses.MyCouponsResponse;
import pt.staples.app.net.responses.StringResponse;
import pt.staples.app.net.responses.ValidatePasswordResponse;

public class CustomerClient {
	
	private static final String BASE_ENDPOINT = "Customer/";
	/**
	 * Paths are relative to BaseClient.BASE_URL, e.g. VALIDATE_PASSWORD becomes BASE_URL +
	 * Customer/ValidatePassword.
	 */
	private static final String VALIDATE_CARD = BASE_ENDPOINT + "ValidateCard";
	public static final String VALIDATE_PASSWORD = BASE_ENDPOINT + "ValidatePassword";
	public static final String SET_PASSWORD = BASE_ENDPOINT + "SetPassword";
	public static final String VALIDATE_BARCODE = BASE_ENDPOINT + "ValidateBarcode";
	public static final String RECOVER_PASS = BASE_ENDPOINT + "RecoverPass";
	public static final String UPDATE_CUSTOMER_DATA = BASE_ENDPOINT + "UpdateCustomer";
	public static final String CUSTOMER_DATA = BASE_ENDPOINT + "CustomerData";
	public static final String CARD_STATUS = BASE_ENDPOINT + "GetCardStatus";
	public static final String MULTIVANTAGENS_LIST = BASE_ENDPOINT + "GetMultivantagensList";
	public static final String MULTIVANTAGENS_TRADE = BASE_ENDPOINT + "TradeMultivantagensPoints";
	public static final String MY_VOUCHERS = BASE_ENDPOINT + "GetAllMyVouchers";

	/**
	 * Plain POST with the recovery payload as body, sent without the authenticate flag.
	 */
	public static void recoverPassword(String requestTag, RecoverPasswordRequest recoverRequest,
									   final Listener<StringResponse> listener,
									   final ErrorListener errorListener) {
		String url = BaseClient.BASE_URL + RECOVER_PASS;
		BaseClient.executePostRequest(url, requestTag, recoverRequest,
				StringResponse.class, listener, errorListener);
	}
	
	/**
	 * Sent without authenticate; BaseClient.refreshToken calls it with the failed request's tag
	 * and saves the SToken and customer data from any response whose Status is not -1.
	 */
	public static void validatePassword(String requestTag, ValidatePasswordRequest validatePasswordRequest,
										final Listener<ValidatePasswordResponse> listener,
										final ErrorListener errorListener) {
		String url = BaseClient.BASE_URL + VALIDATE_PASSWORD;
		BaseClient.executePostRequest(url, requestTag, validatePasswordRequest,
				ValidatePasswordResponse.class, listener, errorListener);
	}
	
	public static void setPassword(String requestTag, SetPasswordRequest setPasswordRequest,
								   final Listener<StringResponse> listener,
								   final ErrorListener errorListener) {
		String url = BaseClient.BASE_URL + SET_PASSWORD;
		BaseClient.executePostRequest(url, requestTag, setPasswordRequest,
				StringResponse.class, listener, errorListener);
	}
	
	/**
	 * Barcode and card validation share the same shape: an unauthenticated POST with a
	 * StringResponse back.
	 */
	public static void validateBarcode(String requestTag, ValidateBarcodeRequest validateBarcodeRequest,
			final Listener<StringResponse> listener,
			final ErrorListener errorListener) {
		String url = BaseClient.BASE_URL + VALIDATE_BARCODE;
		BaseClient.executePostRequest(url, requestTag, validateBarcodeRequest,
				StringResponse.class, listener, errorListener);
	}
	
	public static void validateCard(String requestTag, ValidateCardRequest cardRequest,
									final Listener<StringResponse> listener,
									final ErrorListener errorListener) {
		String url = BaseClient.BASE_URL + VALIDATE_CARD;
		BaseClient.executePostRequest(url, requestTag, cardRequest,
				StringResponse.class, listener, errorListener);
	}
	
	/**
	 * Sends the whole CustomerItem as the JSON body with authenticate set; the reply is parsed as
	 * CustomerResponse.
	 */
	public static void UpdateCustomer(String requestTag, CustomerItem customer,
									  final Listener<CustomerResponse> listener,
									  final ErrorListener errorListener) {
		String url = BaseClient.BASE_URL + UPDATE_CUSTOMER_DATA;
		BaseClient.executePostRequest(url, requestTag, true, customer,
				CustomerResponse.class, listener, errorListener);
	}

	/**
	 * Authenticated POST, with cardStatusRequest as the request body.
	 */
	public static void requestCardStatus(String requestTag, CardStatusRequest cardStatusRequest,
			final Listener<CardStatusResponse> listener, final ErrorListener errorListener) {
		String url = BaseClient.BASE_URL + CARD_STATUS;
		BaseClient.executePostRequest(url, requestTag, true, cardStatusRequest,
				CardStatusResponse.class, listener, errorListener);
	}

	/**
	 * GET with no query string, so the cached entry is keyed by the URL alone, not by customer.
	 */
	public static void requestMultivantagensList(String requestTag, 
			final Listener<MultivantagensListResponse> listener,
			final ErrorListener errorListener) {
		String url = BaseClient.BASE_URL + MULTIVANTAGENS_LIST;
		BaseClient.executeGetRequest(url, requestTag, MultivantagensListResponse.class, listener, errorListener);
	}
	
	/**
	 * Authenticated POST; the caller supplies the IdCEC wrapper, whereas requestCustomerData
	 * builds it from stored data.
	 */
	public static void requestMyCoupons(String requestTag, IdCECRequest idCec,
										final Listener<MyCouponsResponse> listener, final ErrorListener errorListener) {
		String url = BaseClient.BASE_URL + MY_VOUCHERS;
		BaseClient.executePostRequest(url, requestTag, true, idCec, MyCouponsResponse.class, listener, errorListener);
	}

	/**
	 * Authenticated POST that sends tradeMultivantagens as JSON and expects a StringResponse.
	 */
	public static void requestTradeMultivantagensPoints(String requestTag, TradeMultivantagens tradeMultivantagens,
			final Listener<StringResponse> listener,
			final ErrorListener errorListener) {
		String url = BaseClient.BASE_URL + MULTIVANTAGENS_TRADE;
		BaseClient.executePostRequest(url, requestTag, true, tradeMultivantagens, StringResponse.class, listener, errorListener);
	}

	public static void requestCustomerData(String requestTag,
										   final Listener<CustomerResponse> listener,
										   final ErrorListener errorListener) {
		CustomerItem customer = StaplesPreferenceManager.getCustomerData();
		// Falls back to an empty id when no customer is stored; the request is still sent, with
		// that empty IdCEC in its body.
		String idCEC = "";
		if (customer != null)
			idCEC = customer.IdCEC;
		
		IdCECRequest request = new IdCECRequest(idCEC);
		
		String url = BaseClient.BASE_URL + CUSTOMER_DATA;
		BaseClient.executePostRequest(url, requestTag, true, request, CustomerResponse.class, listener, errorListener );
	}
}
