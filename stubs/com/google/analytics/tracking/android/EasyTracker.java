// Stand-in for Google Analytics v3's EasyTracker (com.google.analytics.tracking.android): sends nothing remote.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker {

	private static final String TAG = "EasyTracker";
	private static EasyTracker sInstance;

	private EasyTracker() {
	}

	public static synchronized EasyTracker getInstance(Context context) {
		if (sInstance == null)
			sInstance = new EasyTracker();
		return sInstance;
	}

	/**
	 * This only logs; the real EasyTracker can also send a screen view for the activity.
	 */
	public void activityStart(Activity activity) {
		Log.v(TAG, "start " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.v(TAG, "stop " + activity.getClass().getSimpleName());
	}

	/** The hit is only logged here. */
	public void send(Map<String, String> params) {
		Log.v(TAG, "hit " + params);
	}
}
