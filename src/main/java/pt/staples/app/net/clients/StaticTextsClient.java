/*
 * Requests the about info and the static texts as cached GETs, optionally filtered by a type query
 * argument.
 */
package pt.staples.app.net.clients;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import pt.staples.app.net.responses.InfoAboutResponse;
import pt.staples.app.net.responses.StaticTextsListingResponse;

public class StaticTextsClient {
	
	private static final String STATIC_TEXTS = "StaticTexts";
	private static final String ABOUT_INFO = "Info";
	/**
	 * Holds the '?' itself, so it goes straight after STATIC_TEXTS, e.g. type terms gives BASE_URL
	 * + StaticTexts?type=terms.
	 */
	private static final String STATIC_TEXT_TYPE = "?type=";
	
	public static void requestAboutTexts(final String requestTag, final Listener<InfoAboutResponse> listener, final ErrorListener errorListener ) {
		final String url = BaseClient.BASE_URL + ABOUT_INFO;
		BaseClient.executeGetRequest(url, requestTag, InfoAboutResponse.class, listener, errorListener );
	}
	
	public static void requestStaticTexts(final String requestTag, final Listener<StaticTextsListingResponse> listener, final ErrorListener errorListener ) {
		final String url = BaseClient.BASE_URL + STATIC_TEXTS;
		BaseClient.executeGetRequest(url, requestTag, StaticTextsListingResponse.class, listener, errorListener );
	}
	
	public static void requestStaticTextsByType(final String requestTag, final String type, final Listener<StaticTextsListingResponse> listener,
			final ErrorListener errorListener ) {
		// type is concatenated without encoding; each distinct type yields its own URL and so its
		// own cached entry.
		final String url = BaseClient.BASE_URL + STATIC_TEXTS + STATIC_TEXT_TYPE + type;
		BaseClient.executeGetRequest(url, requestTag, StaticTextsListingResponse.class, listener, errorListener );
	}

}
