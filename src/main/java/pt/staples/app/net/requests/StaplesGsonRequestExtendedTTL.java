/*
 * Replaces only response parsing; the headers, the retry policy and token refresh on errors still
 * come from StaplesGsonRequest.
 */
package pt.staples.app.net.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import pt.staples.app.custom.utils.StaplesHttpHeaderParser;
import pt.staples.app.managers.StaplesPreferenceManager;

/**
 * Same requests, but the cache entry comes from StaplesHttpHeaderParser instead of the standard
 * header parsing. A session token handed back in the headers is saved, as the parent does.
 */
public class StaplesGsonRequestExtendedTTL<T> extends StaplesGsonRequest<T> {
    public StaplesGsonRequestExtendedTTL(int method, String url, Class requestObjectClass, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, requestObjectClass, listener, errorListener);
    }

    public StaplesGsonRequestExtendedTTL(int method, String url, Class requestObjectClass, String parameters, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, requestObjectClass, parameters, listener, errorListener);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Repeated here because super.parseNetworkResponse, where the parent stores the token, is
        // never called.
        if (response.headers != null && response.headers.containsKey(SESSION_TOKEN_HEADER_NAME)) {
            StaplesPreferenceManager.saveSessionToken(response.headers.get(SESSION_TOKEN_HEADER_NAME));
        }
        Response resp;
        try {
            // Decodes the body with the platform default charset.
            String json = new String(response.data);
            HttpHeaderParser.parseCharset(response.headers);
            // Deserializes into requestObjectClass and attaches the cache entry that
            // StaplesHttpHeaderParser builds from the response.
            resp = Response.success(
                    gson.fromJson(json, requestObjectClass),
                    StaplesHttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            // Malformed JSON becomes a ParseError response instead of a thrown exception, so
            // Volley passes it to the error listener.
            resp = Response.error(new ParseError(e));
            return resp;
        }
        return resp;
    }
}
