/*
 * Stand-in for Urban Airship's com.urbanairship.push.PushManager: only the members the app calls.
 * There is no push server here: enablePush gives the device an id (APID) at once and tells the
 * intent receiver that registration finished.
 */
package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.UAirship;

import java.util.UUID;

public class PushManager {

	public static final String ACTION_REGISTRATION_FINISHED = "com.urbanairship.push.REGISTRATION_FINISHED";
	public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";

	private static final PushManager sShared = new PushManager();

	private Class<? extends BroadcastReceiver> mIntentReceiver;
	private String mApid;

	private PushManager() {
	}

	public static PushManager shared() {
		return sShared;
	}

	public void setIntentReceiver(Class<? extends BroadcastReceiver> receiver) {
		mIntentReceiver = receiver;
	}

	/** Needs UAirship.takeOff first. */
	public static void enablePush() {
		if (sShared.mApid == null)
			sShared.mApid = UUID.randomUUID().toString();
		if (sShared.mIntentReceiver != null) {
			Context context = UAirship.shared().getApplicationContext();
			// The intent carries no extras, while the library's registration broadcast adds the
			// APID and whether registration succeeded.
			context.sendBroadcast(new Intent(context, sShared.mIntentReceiver)
					.setAction(ACTION_REGISTRATION_FINISHED));
		}
	}

	/** null until enablePush. */
	public String getAPID() {
		return mApid;
	}
}
