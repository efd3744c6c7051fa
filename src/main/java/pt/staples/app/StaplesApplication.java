/*
 * Sets up process-wide services when the app starts: it stores itself in a static field for global
 * access, turns logging off, sets the log tag, then starts crash reporting and push notifications.
 */
package pt.staples.app;

import android.app.Application;
import android.content.Context;

import com.sylario.android.utils.BlissLogger;
import com.bugsense.trace.BugSenseHandler;

import pt.staples.app.managers.PushNotificationManager;

/**
 * Application
 *
 */
public final class StaplesApplication extends Application {
	private static StaplesApplication instance;

	public static StaplesApplication getInstance() {
		return StaplesApplication.instance;
	}
	
	@Override
	public void onCreate()
	{
		instance = this;
		super.onCreate();
		
		// logger setup
		BlissLogger.setLogEnabled(false);
		BlissLogger.changeMainTag("RetailApp ");
		
		// start reporting errors to BugSense
       BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
       
       // setup Push Notifications  
       PushNotificationManager.getInstance().startUrbanAirship(this);
       
	}
	
	/**
	 * Throws a NullPointerException if called before onCreate has stored the instance.
	 */
	public static Context getContext(){
		return getInstance().getApplicationContext();
	}
	
}
