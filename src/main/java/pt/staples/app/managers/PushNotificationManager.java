/*
 * Sets up push notifications through Urban Airship over GCM and reports the device's push id to
 * the backend through PushNotificationClient. startUrbanAirship configures and launches the push
 * library. sendDeviceRegistration then reads the APID from the shared PushManager and sends it
 * when it is not blank. The deprecated path registers with GCM directly, reusing an id cached by
 * StaplesPreferenceManager unless the app version changed, and otherwise registering on a
 * background task that sends and stores the new id. Both paths write the regid field, which
 * sendRegistrationIdToBackend reads.
 */
package pt.staples.app.managers;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sylario.android.utils.BlissLogger;
import com.sylario.android.utils.BlissStringUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import java.io.IOException;

import pt.staples.app.StaplesApplication;
import pt.staples.app.net.clients.PushNotificationClient;
import pt.staples.app.net.responses.StringResponse;
import pt.staples.app.notifications.IntentReceiver;

public class PushNotificationManager {

    static final String TAG = "PushNotificationManager";
    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    static final String UAdevAppKey = "YOUR_UA_DEV_APP_KEY";
    static final String UAdevAppSecret = "YOUR_UA_DEV_APP_SECRET";
    static final String UAprodAppKey = "YOUR_UA_PROD_APP_KEY";
    static final String UAprodAppSecret = "YOUR_UA_PROD_APP_SECRET";

    /**
     * Whatever this holds when sendRegistrationIdToBackend runs is the id sent.
     */
    String regid;

    GoogleCloudMessaging gcm;

    private static PushNotificationManager instance;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static PushNotificationManager getInstance() {
        if (instance == null) {
            instance = new PushNotificationManager();
        }
        return instance;
    }

    public void startUrbanAirship(Application application) {

        AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(application);

        options.developmentAppKey = UAdevAppKey;
        options.developmentAppSecret = UAdevAppSecret;
        options.productionAppKey = UAprodAppKey;
        options.productionAppSecret = UAprodAppSecret;
        options.transport = "gcm";
        options.gcmSender = "YOUR_GCM_SENDER_ID";
        // With inProduction set, the library takes the production key and secret. The development
        // pair is assigned but not selected.
        options.inProduction = true;

        // takeOff runs before PushManager.shared() is used, because the shared push manager is set
        // up by takeOff.
        UAirship.takeOff(application, options);
        PushManager.shared().setIntentReceiver(IntentReceiver.class);

        // Enable push if you disabled it in a previous launch
        PushManager.enablePush();
    }

    public void sendDeviceRegistration(){

        regid = PushManager.shared().getAPID();
        // A blank APID skips the backend call, but the log line below still runs.
        if (!BlissStringUtils.isStringBlank(regid)){
            sendRegistrationIdToBackend();
        }

        BlissLogger.i(TAG, "My Application onCreate - App APID: " + regid);

    }


    @Deprecated
    public void sendGCMDeviceRegistration() {

        Context context = StaplesApplication.getContext();

        // Check device for Play Services APK. If check succeeds, proceed with
        // GCM registration.
        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (errorCode == ConnectionResult.SUCCESS) {
            gcm = GoogleCloudMessaging.getInstance(context);
            regid = getRegistrationId(context);

            // getRegistrationId returns empty both when nothing is stored and when the version
            // changed, so either case leads to a fresh registration.
            if (regid.isEmpty()) {
                registerInBackground();
            } else {
                // A registration is already stored; send it to the backend
                sendRegistrationIdToBackend();
            }
        } else {
            BlissLogger.i(TAG, "No valid Google Play Services APK found.");
        }
    }

    private String getRegistrationId(Context context) {
        String registrationId = StaplesPreferenceManager.getGCMRegId();
        if (registrationId.isEmpty()) {
            BlissLogger.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = StaplesPreferenceManager.getAppVer();
        int currentVersion = getAppVersion(context);
        // getAppVer defaults to Integer.MIN_VALUE, so an id stored without a version never
        // matches. For example, stored 12 and installed 13 returns empty and forces
        // re-registration.
        if (registeredVersion != currentVersion) {
            BlissLogger.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId   registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        // The version is saved next to the id so that getRegistrationId can detect an app update
        // later.
        int appVersion = getAppVersion(context);
        BlissLogger.i(TAG, "Saving regId on app version " + appVersion);
        StaplesPreferenceManager.setGCMRegId(regId);
        StaplesPreferenceManager.setAppVer(appVersion);
    }

    private void registerInBackground() {
        AsyncTask<Void, Float, Boolean> asynctask = new AsyncTask<Void, Float, Boolean>() {

            Context context = StaplesApplication.getContext();

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean res = false;
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // register does network I/O and blocks, which is why it runs in doInBackground
                    // and not on the main thread.
                    regid = gcm.register(SENDER_ID);
                    res = true;
                } catch (IOException ex) {
                    // Registration failed; the result stays false.
                }
                return res;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Runs on the main thread. On failure nothing is stored, so the next
                // sendGCMDeviceRegistration call tries to register again.
                if (result) {
                    // Persist the regID - no need to register again.
                    sendRegistrationIdToBackend();
                    storeRegistrationId(context, regid);
                }
            }
        };

        asynctask.execute();
    }


    /**
     * Sends the registration ID to the backend.
     */
    private void sendRegistrationIdToBackend() {

        // Both listeners are empty, so success and failure are ignored and there is no retry here.
        Response.Listener<StringResponse> listener = new Response.Listener<StringResponse>() {
            @Override
            public void onResponse(StringResponse response) {

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };

        PushNotificationClient.sendMachineKeyInfo(TAG, regid, listener, errorListener);
    }

}
