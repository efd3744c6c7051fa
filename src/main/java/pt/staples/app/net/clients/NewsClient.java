/*
 * Fetches the news, promotions, promotional codes, highlights and recommended-app listings, each
 * as a GET whose query carries the stored customer's IdCEC. Every method reads the customer the
 * same way and builds BASE_URL + path + ?IdCEC=id; recommended apps adds &OSType=Android. All but
 * promotional codes use the caching overload, so on failure they may be answered from a stale
 * cached copy with Message set to ExpiredCache.
 */
package pt.staples.app.net.clients;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import pt.staples.app.managers.StaplesPreferenceManager;
import pt.staples.app.models.CustomerItem;
import pt.staples.app.net.responses.HighlightsListingResponse;
import pt.staples.app.net.responses.NewsListingResponse;
import pt.staples.app.net.responses.PromoCodesListingResponse;
import pt.staples.app.net.responses.PromotionsListingResponse;
import pt.staples.app.net.responses.ReccommendedAppResponse;

public class NewsClient {
	
	private static final String NEWS_LISTING = "News";
	private static final String PROMOTIONS_LISTING = "Promotions";
	private static final String PROMOTIONAL_CODES = "PromotionalCodes";
	private static final String HIGHLIGHTS_LISTING = "highlights";
	private static final String RECCOMMENDED_APPS = "RecommendedApps";

	public static void getNews(String requestTag,
							   final Listener<NewsListingResponse> listener,
							   final ErrorListener errorListener) {
		CustomerItem customerItem = StaplesPreferenceManager.getCustomerData();
		// Empty when no customer is stored, giving a query of IdCEC= with no value.
		String idCEC = "";
		if (customerItem != null)
			idCEC = customerItem.IdCEC;

		String args = BaseClient.IDCEC_ARG + idCEC;
		// The cache is keyed by this URL, and it includes IdCEC, so one customer's cached listing
		// is not served for another id.
		String url = BaseClient.BASE_URL + NEWS_LISTING + "?" + args;
		BaseClient.executeGetRequest(url, requestTag, NewsListingResponse.class, listener, errorListener);
	}

	public static void getPromotions(String requestTag,
									 final Listener<PromotionsListingResponse> listener,
									 final ErrorListener errorListener) {
		CustomerItem customerItem = StaplesPreferenceManager.getCustomerData();
		String idCEC = "";
		if (customerItem != null)
			idCEC = customerItem.IdCEC;

		String args = BaseClient.IDCEC_ARG + idCEC;
		String url = BaseClient.BASE_URL + PROMOTIONS_LISTING + "?" + args;
		// Same cached GET as getNews; only the path differs.
		BaseClient.executeGetRequest(url, requestTag, PromotionsListingResponse.class, listener, errorListener);
	}

	public static void getPromotionalCodes(String requestTag,
										   final Listener<PromoCodesListingResponse> listener,
										   final ErrorListener errorListener) {
		CustomerItem customerItem = StaplesPreferenceManager.getCustomerData();
		String idCEC = "";
		if (customerItem != null)
			idCEC = customerItem.IdCEC;

		String args = BaseClient.IDCEC_ARG + idCEC;
		String url = BaseClient.BASE_URL + PROMOTIONAL_CODES + "?" + args;
		// Caching is off here, so a failed call reaches errorListener directly and no response is
		// stored for a later fallback.
		BaseClient.executeGetRequest(url, requestTag, false, PromoCodesListingResponse.class, listener, errorListener);
	}

	public static void getHighlights(String requestTag,
									 final Listener<HighlightsListingResponse> listener,
									 final ErrorListener errorListener){
		CustomerItem customerItem = StaplesPreferenceManager.getCustomerData();
		String idCEC = "";
		if (customerItem != null)
			idCEC = customerItem.IdCEC;

		String args = BaseClient.IDCEC_ARG + idCEC;
		String url = BaseClient.BASE_URL + HIGHLIGHTS_LISTING + "?" + args;
		BaseClient.executeGetRequest(url, requestTag, HighlightsListingResponse.class, listener, errorListener);
	}

	public static void getRecommendedApps(String requestTag,
										  final Listener<ReccommendedAppResponse> listener,
										  final ErrorListener errorListener){
		CustomerItem customerItem = StaplesPreferenceManager.getCustomerData();
		String idCEC = "";
		if (customerItem != null)
			idCEC = customerItem.IdCEC;

		// Two query arguments, e.g. IdCEC=123&OSType=Android for customer 123.
		String args = BaseClient.IDCEC_ARG + idCEC + "&" + BaseClient.OS_ARG_VALUE;
		String url = BaseClient.BASE_URL + RECCOMMENDED_APPS + "?" + args;
		BaseClient.executeGetRequest(url, requestTag, ReccommendedAppResponse.class, listener, errorListener);
	}
}
