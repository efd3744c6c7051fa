/*
 * Builds the voucher-offer URLs and hands them to BaseClient. The offer listing goes out as an
 * uncached GET keyed by the stored customer's IdCEC. Claiming an offer is an unauthenticated POST
 * whose body is the given ClaimOfferRequest as JSON.
 */
package pt.staples.app.net.clients;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import pt.staples.app.managers.StaplesPreferenceManager;
import pt.staples.app.models.CustomerItem;
import pt.staples.app.net.requests.ClaimOfferRequest;
import pt.staples.app.net.responses.StringResponse;
import pt.staples.app.net.responses.VoucherOfferListingResponse;

public class AvailableOffersClient {

	private static final String BASE_ENDPOINT = "VoucherOffers/";
	private static final String GET_OFFERS = BASE_ENDPOINT + "GetOffers";
	public static final String CLAIM_OFFER = BASE_ENDPOINT + "ClaimOffer";

	public static void requestOffersListing(String requestTag,
											final Listener<VoucherOfferListingResponse> listener,
											final ErrorListener errorListener) {
		CustomerItem customerItem = StaplesPreferenceManager.getCustomerData();
		// With no stored customer the id stays empty, so the query becomes IdCEC= with no value
		// rather than failing.
		String idCEC = "";
		if (customerItem != null)
			idCEC = customerItem.IdCEC;

		String args = BaseClient.IDCEC_ARG + idCEC;
		String url = BaseClient.BASE_URL + GET_OFFERS + "?" + args;
		// useCache is false, so a failed listing goes straight to errorListener with no cached
		// fallback.
		BaseClient.executeGetRequest(url, requestTag, false,
				VoucherOfferListingResponse.class, listener, errorListener);
	}

	public static void claimOffer(String requestTag, ClaimOfferRequest claimOffer,
								  final Listener<StringResponse> listener,
								  final ErrorListener errorListener) {
		String url = BaseClient.BASE_URL + CLAIM_OFFER;
		BaseClient.executePostRequest(url, requestTag, claimOffer,
				StringResponse.class, listener, errorListener);
	}

}
