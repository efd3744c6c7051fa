/*
 * Receives fixes from a BlissLocationManager built with the update interval and distance from
 * StaplesConstants. Each fix is stored as the user's location in StaplesPreferenceManager and then
 * forwarded, together with time-outs, to a Callback. Without a callback, a no-op dummy receives
 * them, so forwarding needs no null check. startLocating and stopLocating start or stop updates
 * and attach or detach this object as listener. Provider, status and sensor events are ignored.
 */
package pt.staples.app.managers;

import android.content.Context;
import android.hardware.Sensor;
import android.location.Location;
import android.os.Bundle;

import com.sylario.android.location.BlissLocationManager;
import com.sylario.android.location.ILocationListener;

import pt.staples.app.custom.StaplesConstants;

public class StaplesLocationManager implements ILocationListener {


    /**
     * No-op default used by the one-argument constructor.
     */
    Callback dummyCallback = new Callback() {
        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onLocationTimeOut() {

        }
    };
    BlissLocationManager locMan;
    Callback mCallbacks = dummyCallback;

    public StaplesLocationManager(Context context){
        locMan = new BlissLocationManager(context, StaplesConstants.MIN_MAP_UPDATE_INTERVAL, StaplesConstants.MIN_MAP_UPDATE_DISTANCE);
    }

    public StaplesLocationManager(Context context, Callback callback){
        locMan = new BlissLocationManager(context, StaplesConstants.MIN_MAP_UPDATE_INTERVAL, StaplesConstants.MIN_MAP_UPDATE_DISTANCE);
        this.mCallbacks = callback;
    }

    public void startLocating(){
        locMan.startLocating();
        // The listener is attached after starting and detached after stopping, so events between
        // those calls still reach this object.
        locMan.setILocationListener(this);
    }

    public void stopLocating(){
        locMan.stopLocating();
        locMan.setILocationListener(null);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Saving happens before the callback runs, so a callback that reads getMyLocation already
        // sees this fix.
        StaplesPreferenceManager.saveMyLocation(location.getLatitude(), location.getLongitude());
        mCallbacks.onLocationChanged(location);
    }

    @Override
    public void onProviderDisabled(String provider) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public void onLocationTimeOut() {
        mCallbacks.onLocationTimeOut();
    }

    public interface Callback {
        void onLocationChanged(Location location);
        void onLocationTimeOut();
    }
}
