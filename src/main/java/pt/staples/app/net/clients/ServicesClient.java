/*
 * Fetches the services listing as a cached GET at BASE_URL + Services with no query, so a failed
 * call may be answered from cache with Message set to ExpiredCache.
 */
package pt.staples.app.net.clients;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import pt.staples.app.net.responses.ServicesListingResponse;

public class ServicesClient {

	private static final String SERVICES_LISTING = "Services";
	
	public static void getServicesListing(String requestTag, 
			final Listener<ServicesListingResponse> listener,
			final ErrorListener errorListener ) {
		String url = BaseClient.BASE_URL + SERVICES_LISTING;
		BaseClient.executeGetRequest(url, requestTag, ServicesListingResponse.class, listener, errorListener);
	}

}
