package pt.staples.app.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.push.PushManager;

import pt.staples.app.activities.SplashActivity;
import pt.staples.app.managers.PushNotificationManager;

/**
 * Receives the push events: an opened notification starts the app, and a finished registration sends the
 * device's APID to the backend.
 */
public class IntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (PushManager.ACTION_NOTIFICATION_OPENED.equals(action)) {
            Intent launch = new Intent(context, SplashActivity.class);
            launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        } else if (PushManager.ACTION_REGISTRATION_FINISHED.equals(action)) {
            PushNotificationManager.getInstance().sendDeviceRegistration();
        }
    }
}
