/*
 * Requests the booklet listing as a cached GET with the stored customer's IdCEC as the only query
 * argument, e.g. BASE_URL + Booklets?IdCEC=123.
 */
package pt.staples.app.net.clients;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import pt.staples.app.managers.StaplesPreferenceManager;
import pt.staples.app.models.CustomerItem;
import pt.staples.app.net.responses.BookletListingResponse;

public class BookletClient {

	private static final String BOOKLET_LISTING = "Booklets";
	
	public static void getBookletListing(String requestTag,
										 final Listener<BookletListingResponse> listener,
										 final ErrorListener errorListener) {
		
		CustomerItem customerItem = StaplesPreferenceManager.getCustomerData();
		// Empty when no customer is stored, which still sends IdCEC= with no value.
		String idCEC = "";
		if (customerItem != null)
			idCEC = customerItem.IdCEC;
		
		String args = BaseClient.IDCEC_ARG + idCEC;
		String url = BaseClient.BASE_URL + BOOKLET_LISTING + "?" + args;
		// This overload caches, so a failed call may be answered from cache with Message set to
		// ExpiredCache.
		BaseClient.executeGetRequest(url, requestTag, BookletListingResponse.class, listener, errorListener);
	}

}
