/*
 * Wraps the Facebook SDK call that activates app-event logging in an eagerly created singleton. If
 * the SDK throws an IllegalStateException on activation, it is logged at debug level and not
 * rethrown, so app start-up carries on.
 */
package pt.staples.app.managers;

import android.content.Context;

import com.sylario.android.utils.BlissLogger;
import com.facebook.AppEventsLogger;

/**
 * Activates Facebook app event tracking.
 */
public class FacebookTrackingManager {

    private static FacebookTrackingManager ourInstance = new FacebookTrackingManager();

    private static String TAG = "FBTracking";

    public static FacebookTrackingManager getInstance() {
        return ourInstance;
    }

    private FacebookTrackingManager() {
    }

    public void trackFBInstall(Context context) {
        try {
            AppEventsLogger.activateApp(context, "YOUR_FACEBOOK_APP_ID");
        } catch (IllegalStateException e) {
            BlissLogger.d(TAG, "Facebook Setting Exception");
        }
    }
}
