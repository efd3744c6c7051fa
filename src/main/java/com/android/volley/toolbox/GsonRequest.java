/*
 * Sends a Volley request, optionally with a JSON string as its body, and turns the response body
 * into an instance of requestObjectClass with Gson. Volley calls parseNetworkResponse off the main
 * thread to build the result and its cache entry. It then calls deliverResponse, which hands the
 * object to the listener. getBody and getBodyContentType shape the outgoing request. A decoding or
 * JSON syntax failure becomes a ParseError for the error listener instead of an exception.
 */
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

/**
 * Volley request whose JSON answer is parsed with Gson into requestObjectClass. With parameters
 * (a JSON string) the request carries them as its body.
 */
public class GsonRequest<T> extends Request<T> {
    private static final String PROTOCOL_CHARSET = "UTF-8";
    private static final String PROTOCOL_CONTENT_TYPE = "application/json; charset=utf-8";

    /**
     * One Gson per request; it is protected so a subclass can replace it with a configured
     * instance.
     */
    protected Gson gson = new Gson();
    protected Class<T> requestObjectClass;
    private final Response.Listener<T> listener;
    private final String parameters;

    public GsonRequest(int method, String url, Class requestObjectClass, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Delegates with null parameters, so getBody returns null and no body is sent.
        this(method, url, requestObjectClass, null, listener, errorListener);
    }

    public GsonRequest(int method, String url, Class requestObjectClass, String parameters, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.requestObjectClass = requestObjectClass;
        this.parameters = parameters;
        this.listener = listener;
    }

    /**
     * The body is read as UTF-8 whatever the headers say. The cache entry comes from the standard
     * header parsing.
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, PROTOCOL_CHARSET);
            // An empty body makes Gson return null, which reaches the listener as a successful
            // null result.
            return Response.success(gson.fromJson(json, requestObjectClass),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    public String getBodyContentType() {
        // Always the JSON type, even for requests built without parameters.
        return PROTOCOL_CONTENT_TYPE;
    }

    /**
     * Null when the request was built without parameters, so no body is sent.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            return parameters == null ? null : parameters.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
