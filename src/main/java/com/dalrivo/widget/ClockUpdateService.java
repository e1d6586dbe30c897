/*
 * Keeps the two clock home-screen widgets current as a started service. A receiver registered at
 * runtime listens for minute ticks, time and timezone changes, screen on/off, battery changes and
 * the service's own ACTION_UPDATE broadcast. onCreate registers the receiver and onDestroy removes
 * it. onStartCommand assigns the AppWidgetManager that the receiver also uses, and redraws both
 * widget types directly when started with ACTION_UPDATE. The receiver remembers screen state and
 * the last battery level, drops battery broadcasts that leave the level unchanged, and redraws
 * only while the screen is on. Both paths consume a one-shot "refresh_digits" flag and pass it to
 * the providers, and removing the app's task schedules a restart a second later.
 */
package com.dalrivo.widget;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.SystemClock;

import com.dalrivo.logic.utils.Log;
import com.dalrivo.logic.utils.Utility;

public class ClockUpdateService extends Service {

	/**
	 * Accepted two ways: as a broadcast caught by the receiver, and as the action of the start
	 * intent, which onStartCommand handles by redrawing both widget types.
	 */
	public static final String ACTION_UPDATE = "dalrivo.action.UPDATE";

	private IntentFilter intentFilter;

	private AppWidgetManager appWidgetManager;
	/**
	 * Starts true so broadcasts after creation redraw the widgets; only SCREEN_ON and SCREEN_OFF
	 * change it.
	 */
	private boolean isScreenOn = true;
	/**
	 * Last level passed to the battery-date widget, -1 until a battery broadcast is stored; each
	 * new reading is compared with it to skip broadcasts that leave the level unchanged.
	 */
	private int _batteryLevel = -1;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound and runs only as a started service.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// setting up intent filters
		intentFilter = new IntentFilter();
		// TIME_TICK arrives once a minute and, like SCREEN_ON and SCREEN_OFF, reaches only
		// receivers registered in code, as this one is.
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
		intentFilter.addAction(ACTION_UPDATE);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		// BATTERY_CHANGED is sticky, so registering also delivers the latest battery broadcast at
		// once.
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

		// registering our receiver
		this.registerReceiver(clockChangedReceiver, intentFilter);

	}

	// tracks screen state and battery level and updates the widgets while the screen is on
	private final BroadcastReceiver clockChangedReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			// Screen state is recorded and the update logic below still runs, so a SCREEN_ON
			// broadcast itself redraws the widgets.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				Log.d("BroadcastReceiver", "Intent.ACTION_SCREEN_ON");
				isScreenOn = true;
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				Log.d("BroadcastReceiver", "Intent.ACTION_SCREEN_OFF");
				isScreenOn = false;
			}
			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				Log.d("BroadcastReceiver", "Intent.ACTION_BATTERY_CHANGED");
				
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);                
		        int batteryLevel = (int) Utility.getBatteryLevel(level, scale);

				// Compares levels after the int cast, e.g. stored 57 and a new 57 returns with no
				// redraw, while 56 is stored and continues to the update; other actions skip this
				// block.
				if (batteryLevel == _batteryLevel) {
					Log.d("BroadcastReceiver","False call for Battery level changed. Do nothing and return");
					Log.d("BroadcastReceiver","Battery level is still: " + _batteryLevel);
					return;
				} else {
					_batteryLevel = batteryLevel;
					Log.d("BroadcastReceiver","Battery level is really changed: "+ _batteryLevel);
				}
			}
			
			Log.d("BroadcastReceiver", "onReceive");
			// With the screen off only screen state and battery level are kept, so widgets catch
			// up on the SCREEN_ON broadcast.
			if (isScreenOn) {
				SharedPreferences realSettings = context.getSharedPreferences(
						"CustomPrefs", MODE_PRIVATE);
				// One-shot flag: a missing value counts as true, and a true value is written false
				// before the redraw, so only this update passes needRefresh true until something
				// sets it again; commit() writes synchronously.
				boolean needRefresh = realSettings.getBoolean(
						"refresh_digits", true);
				Log.d("Refresh","Service - BroadcastReceiver - NeedToRefresh = " + needRefresh);
				if (needRefresh) {
					realSettings.edit().putBoolean("refresh_digits", false).commit(); 
					Log.d("Refresh","Service - set NeedToRefresh To false");
				}
				
				Log.d("BroadcastReceiver", "screen on update");
				int[] clockWidgetIds = appWidgetManager
						.getAppWidgetIds(new ComponentName(context,
								ClockWidgetProvider.class));

				// Each provider redraws only when at least one instance of its widget exists.
				if (clockWidgetIds.length > 0) {
					Log.d("BroadcastReceiver", "ClockWidgetProvider start");
					// update all clock widget
					ClockWidgetProvider.updateWidget(context, needRefresh);
				}

				int[] clockBattDateWidgetIds = appWidgetManager
						.getAppWidgetIds(new ComponentName(context,
								ClockBatteryDateWidgetProvider.class));

				if (clockBattDateWidgetIds.length > 0) {
					// Uses the level cached from the last battery broadcast, whereas
					// onStartCommand reads it fresh.
					ClockBatteryDateWidgetProvider.updateWidget(context, _batteryLevel, needRefresh);
				}

				Log.d("BroadcastReceiver",
						"ClockBatteryDateWidgetProvider start");
			} // if is screen on
			else {
				Log.d("BroadcastReceiver", "screen off no update");
			}
		}

	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(clockChangedReceiver);
	}

	// let's make the service sticky
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("BroadcastReceiver", "onStartCommand");

		appWidgetManager = AppWidgetManager.getInstance(this);

		// A START_STICKY restart can arrive with a null intent, which then only refreshes the
		// manager reference.
		if (intent != null) {
			if (intent.getAction() != null && intent.getAction().equals(ACTION_UPDATE)) {
				SharedPreferences realSettings = getApplicationContext().getSharedPreferences(
						"CustomPrefs", MODE_PRIVATE);
				boolean needRefresh = realSettings.getBoolean(
						"refresh_digits", true);
				Log.d("Refresh","Service - onStartCommand - NeedToRefresh = " + needRefresh);
				if (needRefresh) {
					realSettings.edit().putBoolean("refresh_digits", false).commit(); 
					Log.d("Refresh","Service - onStartCommand - set NeedToRefresh To false");
				}
			
				int[] clockWidgetIds = appWidgetManager
						.getAppWidgetIds(new ComponentName(this,
								ClockWidgetProvider.class));

				if (clockWidgetIds.length > 0) {
					Log.d("BroadcastReceiver", "ClockWidgetProvider start");
					// update all clock widget
					ClockWidgetProvider.updateWidget(this, needRefresh);
				}

				int[] clockBattDateWidgetIds = appWidgetManager
						.getAppWidgetIds(new ComponentName(this,
								ClockBatteryDateWidgetProvider.class));

				if (clockBattDateWidgetIds.length > 0) {
					Log.d("BroadcastReceiver",	"ClockBatteryDateWidgetProvider start");
					// Reads the sticky battery intent instead of _batteryLevel; the cast
					// truncates, e.g. 57.9 becomes 57.
					int batteryLevel = (int) getBatteryLevel();    
					ClockBatteryDateWidgetProvider.updateWidget(this, batteryLevel, needRefresh);
				}
			}
		}

		// Asks the system to recreate the service after killing it, with a null intent.
		return START_STICKY;
	}

	@SuppressLint("NewApi")
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Log.d("Service Down", "onTaskRemoved");

		// One second after removal, on the elapsed-time clock without waking the device, the
		// one-shot PendingIntent starts this service again, and its onCreate registers the
		// receiver anew.
		Intent restartServiceIntent = new Intent(getApplicationContext(),
				this.getClass());
		restartServiceIntent.setPackage(getPackageName());

		PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1,
				restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager alarmService = (AlarmManager) getApplicationContext()
				.getSystemService(Context.ALARM_SERVICE);
		alarmService.set(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + 1000,
				restartServicePendingIntent);

		super.onTaskRemoved(rootIntent);
	}

	public float getBatteryLevel() {
		// A null receiver registers nothing and only returns the current sticky battery intent.
		Intent batteryIntent = registerReceiver(null, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));

		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

		// fall back to half when level or scale is unknown
		if (level == -1 || scale == -1) {
			return 50.0f;
		}

		// Percentage of scale, e.g. level 45 of 100 gives 45.0 and level 3 of 4 gives 75.0.
		return ((float) level / (float) scale) * 100.0f;
	}
}
