/*
 * Holds the IdCEC value and customer type used to ask for a card's status.
 */
package pt.staples.app.net.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.sylario.android.utils.BlissLogger;

import java.util.HashMap;
import java.util.Map;

import pt.staples.app.managers.StaplesPreferenceManager;
import pt.staples.app.net.clients.BaseClient;

public class StaplesGsonRequest<T> extends GsonRequest<T> {
    public static String SESSION_TOKEN_HEADER_NAME = "X-StaplesAppAccessToken";
    /** The number of retries */
    private static final int DEFAULT_NUMBER_OF_RETRIES = 3;
    /** The request timeout in milliseconds */
    private static final int TIMEOUT_MS = 10000;
    private static final float BACKOFF_MULTIPLIER = 1F;

    /**
     * Serves both as the Volley retry count and as the cap on token refreshes in deliverError.
     */
    private int numberOfRetries = DEFAULT_NUMBER_OF_RETRIES;
    private int retriedTimes = 0;
    /**
     * False by default, so deliverError never tries a refresh until setAuthenticate(true) is
     * called.
     */
    private boolean authenticate;

    public StaplesGsonRequest(int method, String url, Class requestObjectClass, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, requestObjectClass, listener, errorListener);
        init();
    }

    public StaplesGsonRequest(int method, String url, Class requestObjectClass, String parameters, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, requestObjectClass, parameters, listener, errorListener);
        init();
    }

    /**
     * Field initializers have already run when the constructors call this, so the first policy
     * uses 3 retries.
     */
    private void init() {
        //Configures the retry policies.
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, numberOfRetries, StaplesGsonRequest.BACKOFF_MULTIPLIER));
    }

    /**
     * Rebuilds the retry policy, because the one installed at construction still holds the old
     * count.
     */
    public void setNumberOfRetries(int numberOfRetries) {
        this.numberOfRetries = numberOfRetries;
        init();
    }

    @Override
    protected com.android.volley.Response<T> parseNetworkResponse(com.android.volley.NetworkResponse response) {
        //Check if it has the acess token and save it.
        if (response.headers != null && response.headers.containsKey(SESSION_TOKEN_HEADER_NAME)) {
            String sessionToken = response.headers.get(SESSION_TOKEN_HEADER_NAME);
            StaplesPreferenceManager.saveSessionToken(sessionToken);
        }
        //Continue execution
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Starts from an empty map, so the only header added here is the session token, and only
        // when one is stored.
        Map<String, String> headers = new HashMap<>();
        String token = StaplesPreferenceManager.getSessionToken();
        if (token != null) {
            headers.put(SESSION_TOKEN_HEADER_NAME, token);
        }
        return headers;
    }

    @Override
    public void deliverError(VolleyError error) {
        // Counts as an expired session only for a NoConnectionError whose message contains
        // "authentication", on a request flagged to authenticate.
        boolean isSessionExpired = (error instanceof NoConnectionError) && authenticate && error.getLocalizedMessage().contains("authentication");
        // With the default of 3, the first three such errors each trigger a refresh, and the
        // fourth goes to the error listener.
        if (isSessionExpired && retriedTimes < numberOfRetries) {
            BlissLogger.e("GsonRequest", "Number of retries times:" + retriedTimes);
            retriedTimes++;
            BaseClient.refreshToken(this);
        } else {
            super.deliverError(error);
        }
    }

    public void setAuthenticate(boolean authenticate) {
        this.authenticate = authenticate;
    }
}
