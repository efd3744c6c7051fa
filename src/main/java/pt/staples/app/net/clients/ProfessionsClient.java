/*
 * Fetches the professions listing as a cached GET at BASE_URL + Professions with no query, so one
 * cached copy serves every customer and may come back with Message ExpiredCache when the network
 * call fails.
 */
package pt.staples.app.net.clients;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import pt.staples.app.net.responses.ProfessionsListingResponse;

public class ProfessionsClient {
	
	private static final String PROFESSIONS_LISTING = "Professions";

	public static void getProfessionsListing(String requestTag,
											 final Listener<ProfessionsListingResponse> listener,
											 final ErrorListener errorListener) {
		String url = BaseClient.BASE_URL + PROFESSIONS_LISTING;
		BaseClient.executeGetRequest(url, requestTag, ProfessionsListingResponse.class, listener, errorListener);
	}

}
