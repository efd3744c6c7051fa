/*
 * Fetches the store listing as a cached GET at BASE_URL + Stores with no query; on failure a
 * cached copy, if present, is returned with Message set to ExpiredCache.
 */
package pt.staples.app.net.clients;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import pt.staples.app.net.responses.StoresListingResponse;

public class StoresClient {

	private static final String STORE_LISTING = "Stores";
	
	public static void getStoreListing(String requestTag, 
			final Listener<StoresListingResponse> listener,
			final ErrorListener errorListener ) {
		String url = BaseClient.BASE_URL + STORE_LISTING;
		BaseClient.executeGetRequest(url, requestTag, StoresListingResponse.class, listener, errorListener);
	}

}
