/*
 * Sets up one request queue and image loader when the class loads, and routes every endpoint call
 * through executeGetRequest or executePostRequest, which wrap the caller's listeners, tag the
 * request and queue it. GET responses may be cached and, on failure, answered from that cache
 * marked as expired. POST bodies are the payload serialized with Gson, and POSTs are not cached. A
 * URL that fails to parse is reported to errorListener at once, on the calling thread, and nothing
 * is queued. refreshToken replays a request after a fresh password validation through
 * CustomerClient.
 */
package pt.staples.app.net.clients;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap.CompressFormat;
import android.net.http.AndroidHttpClient;

import com.android.volley.Cache.Entry;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.sylario.android.utils.BlissLogger;
import com.sylario.android.utils.BlissStringUtils;
import com.sylario.android.volley.cache.BlissImageCache;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import pt.staples.app.StaplesApplication;
import pt.staples.app.managers.StaplesPreferenceManager;
import pt.staples.app.models.CustomerItem;
import pt.staples.app.net.requests.StaplesGsonRequest;
import pt.staples.app.net.requests.StaplesGsonRequestExtendedTTL;
import pt.staples.app.net.requests.ValidatePasswordRequest;
import pt.staples.app.net.responses.BaseResponse;
import pt.staples.app.net.responses.ValidatePasswordResponse;

/**
 * Holds the shared Volley queue and image loader, plus the GET and POST helpers that every client
 * goes through. The tags passed to these helpers are what cancelRequests matches against.
 */
public class BaseClient {

	/**
	 * Public and non-final, so it can be reassigned at runtime; clients read it each time they
	 * build a URL, so a change affects only requests built afterwards.
	 */
	public static String BASE_URL = "https://rest.retail.example/api/v1/";
	private static final int REST_API_VER = 1;
	
	/**
	 * Query prefixes that clients join to a value after '?', e.g. IDCEC_ARG plus 123 gives
	 * IdCEC=123.
	 */
	static final String EAN13_ARG = "ean13=";
	static final String IDCEC_ARG = "IdCEC=";
	static final String OS_ARG_VALUE = "OSType=Android";
	private static final String STATUS = "Status";
	
	private static RequestQueue requestQueue;
	private static ImageLoader imageLoader;


	static {
		// Runs once, the first time BaseClient is used, so the application context must already be
		// available by then.
		Context context = StaplesApplication.getContext();
		
		String appName = context.getPackageName();
		// Kept if the package lookup throws; otherwise it becomes package/versionName-versionCode,
		// e.g. a.b/2.1-21.
		String userAgent = "volley/0";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(appName, 0);
			userAgent = appName + "/" + info.versionName + "-" + info.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		HttpClientStack stack = new HttpClientStack(AndroidHttpClient.newInstance(userAgent));
		requestQueue = Volley.newRequestQueue(context, stack);
		// The image loader shares the request queue, so image downloads go through the same HTTP
		// stack and user agent.
		imageLoader = new ImageLoader(requestQueue, new BlissImageCache(context, CompressFormat.PNG));
	}
	
	static RequestQueue getRequestQueue() {
		return requestQueue;
	}
	
	public static ImageLoader getImageLoader() {
		return imageLoader;
	}
	
	static void addRequest(Request<?> request) {
		requestQueue.add(request);
	}
	
	/**
	 * Volley compares tags by reference, so this must be the same String object that was set on
	 * the request when it was queued.
	 */
	public static void cancelRequests(String tag) {
		requestQueue.cancelAll(tag);
	}
	
	/**
	 * Turns caching on, so responses are stored and the expired-cache fallback below applies.
	 */
	static <U extends BaseResponse> void executeGetRequest(String url, String tag,
														   Class<U> clazz, Listener<U> listener,
														   ErrorListener errorListener) {
		executeGetRequest(url, tag, true, clazz, listener, errorListener);
	}
	
	static <U extends BaseResponse> void executeGetRequest(String url, String tag, boolean useCache,
														   final Class<U> clazz,
														   final Listener<U> listener,
														   final ErrorListener errorListener) {
		try {
			// Round-trips through URL only to validate the string; a MalformedURLException skips
			// queuing and reaches errorListener as a NoConnectionError.
			final String fUrl = new URL(url).toString();
			final boolean fCache = useCache;
			
			StaplesGsonRequestExtendedTTL<U> req = new StaplesGsonRequestExtendedTTL<U>(Request.Method.GET, fUrl, clazz, new Listener<U>() {
				public void onResponse(U response) {
					listener.onResponse(response);
				};
			}, new ErrorListener() {
				public void onErrorResponse(com.android.volley.VolleyError error) {

					// On failure, fall back to a cached copy of the response, if there is one
					if (fCache) {
						RequestQueue requestQueue = BaseClient.getRequestQueue();
						// Looks up the entry stored under the same URL string; a stale entry still
						// counts, so a failed request can answer with older data.
						Entry entry = requestQueue.getCache().get(fUrl);
						if (entry != null) {
							String json = new String(entry.data);
							try {
								Gson gson = new Gson();
								U response = gson.fromJson(json, clazz);
								// Marks the reply so listeners can tell it came from cache; the
								// listener gets onResponse, not an error.
								response.Message = "ExpiredCache";
								listener.onResponse(response);
							} catch (Exception e) {
								// A cached body that Gson cannot parse is reported as a new
								// VolleyError wrapping the parse exception, instead of the
								// original network error.
								errorListener.onErrorResponse(new VolleyError(e));
							}
						} else {
							errorListener.onErrorResponse(error);
						}
					} else {
						errorListener.onErrorResponse(error);
					}
				};
			});
			
			req.setTag(tag);
			req.setShouldCache(useCache);
			
			addRequest(req);
		} catch (MalformedURLException ex) {
			errorListener.onErrorResponse(new NoConnectionError(ex));
		}
	}
	
	static <T, U> void executePostRequest(String url, String tag, T requestPayload,
										  final Class<U> clazz, final Listener<U> listener,
										  final ErrorListener errorListener) {
		executePostRequest(url, tag, false, requestPayload, clazz, listener, errorListener);
	}
	
	static <T, U> void executePostRequest(String url, String tag, boolean authenticate,
										  T requestPayload, final Class<U> clazz,
										  final Listener<U> listener,
										  final ErrorListener errorListener) {
		try {
			final String fUrl = new URL(url).toString();
			
			Gson gson = new Gson();
			// Serializes by the payload's runtime class, so subclass fields are included; a null
			// payload throws NullPointerException here, before anything is queued.
			String body = gson.toJson(requestPayload, requestPayload.getClass());
			
			StaplesGsonRequest<U> req = new StaplesGsonRequest<U>(Request.Method.POST, fUrl, clazz, body, new Listener<U>() {
				public void onResponse(U response) {
					listener.onResponse(response);
				};
			}, new ErrorListener() {
				public void onErrorResponse(com.android.volley.VolleyError error) {
					errorListener.onErrorResponse(error);
				};
			});
			
			req.setTag(tag);
			req.setAuthenticate(authenticate);
			req.setShouldCache(false);
			addRequest(req);
		} catch (MalformedURLException ex) {
			errorListener.onErrorResponse(new NoConnectionError(ex));
		}
	}
	
	/**
	 * Re-validates with the stored password. On success it saves the new session token and
	 * customer data, then re-adds refreshRequest to the queue. With no saved customer, or a blank
	 * stored password, refreshRequest fails as a rejected refresh does.
	 */
	public static void refreshToken(final Request<?> refreshRequest) {
		CustomerItem profile = StaplesPreferenceManager.getCustomerData();
		if (profile != null) {
			final String password = StaplesPreferenceManager.getPasswordForUser(profile.IdCEC);
			if (!BlissStringUtils.isStringBlank(password)) {
				ValidatePasswordRequest validatePasswordRequest = new ValidatePasswordRequest();
				validatePasswordRequest.CardStore = profile.StoreNumber;
				validatePasswordRequest.CardCust = profile.CardNumber;
				validatePasswordRequest.Password = password;
				// The validation request reuses refreshRequest's tag, so cancelling that tag also
				// cancels the refresh; the tag must be a String or the cast throws
				// ClassCastException.
				CustomerClient.validatePassword((String)refreshRequest.getTag(), validatePasswordRequest, new Listener<ValidatePasswordResponse>() {
					@Override
					public void onResponse(ValidatePasswordResponse response) {
						// Any Status other than -1 counts as success; the token, customer data and
						// password are saved before the original request is queued again.
						if (response.Status != -1) {
							StaplesPreferenceManager.saveSessionToken(response.Data.SToken);
							StaplesPreferenceManager.saveCustomerData(response.Data.CustomerData);
							StaplesPreferenceManager.savePasswordForUser(password, response.Data.CustomerData.IdCEC);
							BaseClient.addRequest(refreshRequest);
						} else {
							refreshRequest.deliverError(new NoConnectionError(new IOException("Could not refresh token.")));
							refreshRequest.cancel();
							BlissLogger.e("Refresh Token", "Could not refresh token.");
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						BlissLogger.e("Refresh Token", "Could not refresh token.");
						refreshRequest.deliverError(error);
						refreshRequest.cancel();
					}
				});
				// Returning here keeps the failure below from firing while the validation is still
				// pending.
				return;
			}
		}
		refreshRequest.deliverError(new NoConnectionError(new IOException("Could not refresh token.")));
		refreshRequest.cancel();
	}

}
