/*
 * Draws the clock-only widget and ties its lifecycle to ClockUpdateService. Host callbacks redraw
 * every widget through Utility, and an analytics event is sent when the first instance is added.
 * When the last instance goes, the shared service is stopped, but only if no battery-date widget
 * still uses it. updateWidget, which the service calls, builds 12- or 24-hour views through the
 * inherited generateViews. It then attaches a tap action opening the app chosen in preferences, or
 * DigitsGridActivity otherwise, and pushes the same views to every instance.
 */
package com.dalrivo.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.RemoteViews;

import com.dalrivo.R;
import com.dalrivo.logic.utils.Log;
import com.dalrivo.logic.utils.Utility;
import com.dalrivo.ui.DigitsGridActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class ClockWidgetProvider extends WidgetProvider{
	private static final String TAG = "ClockWidgetProvider";
 
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {

        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(context);
        int[] clockDateWidgetIds = appWidgetManager
                .getAppWidgetIds(new ComponentName(context,
                        ClockBatteryDateWidgetProvider.class));
        // The service also redraws ClockBatteryDateWidgetProvider, so it is stopped only when none
        // of those widgets remain either.
        if (clockDateWidgetIds.length == 0) {
            context.stopService(new Intent(context, ClockUpdateService.class));
        }
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Utility.updateAllWidgets(context);
        EasyTracker easyTracker = EasyTracker.getInstance(context);
        easyTracker.send(MapBuilder
        	      .createEvent("Widget",     // category
        	                   "Added Widget",  // action
        	                   "Clock Only",   // label
        	                   null)            // value
        	      .build());
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        // appWidgetIds is ignored; Utility redraws every widget.
        Utility.updateAllWidgets(context);
    }
	
    /**
     * Hides WidgetProvider.updateWidget; this version pushes to its own component and sets
     * CLEAR_TOP on the chosen app's launch intent as well as on the default one.
     */
    static void updateWidget(Context context, boolean needRefresh) { 
    	
        Log.d("ClockWidgetProvider", "updateTimes");
         		
        int layout = getLayoutByType(context);

		// generate remote views
		RemoteViews remoteViews = generateViews(context, layout, needRefresh);

		Intent staticLauncherIntent = new Intent(context, DigitsGridActivity.class);
		staticLauncherIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Intent launchIntent = staticLauncherIntent;
		
	    PackageManager mPackageManager = context.getPackageManager();
	    
	    SharedPreferences _settings = context.getSharedPreferences("CustomPrefs", Context.MODE_PRIVATE);
	    
	    String chosenAppPkgName = _settings.getString("chosenAppPkg", "");
	    Log.d("get appToLaunch", chosenAppPkgName);
	    
	    try{
	    	Intent appToLaunch = mPackageManager.getLaunchIntentForPackage(chosenAppPkgName);
	    	
	        if (appToLaunch != null) {
	        	launchIntent = appToLaunch;
	        	launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		
	        } else {
	    		// A null launch intent means the package is not installed or has no launcher
	    		// activity, so the stored choice is reset to the prompt text and the tap keeps
	    		// opening DigitsGridActivity.
	    		SharedPreferences.Editor edit = _settings.edit();
	    		 edit.putString("chosenAppPkg", "");
	             edit.putString("chosenAppName", context.getResources().getString(R.string.choose_app_desc));
	             edit.commit();
	        }
	    	
    	} catch(ActivityNotFoundException e) {
                e.printStackTrace();
        }  catch (Exception e) {
    		e.printStackTrace();
    	}
	    
		// Any exception in the lookup is only printed, leaving the default DigitsGridActivity
		// intent here.
		PendingIntent defaultPendingIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);
	    
    	// The click target is the root id of the current clock mode, the same setting
    	// getLayoutByType uses to pick the layout.
    	if(Utility.is24clock(context)){
        	
			 remoteViews.setOnClickPendingIntent(R.id.widget24Layout, defaultPendingIntent);
    	
        }else{
        	
        	 remoteViews.setOnClickPendingIntent(R.id.widget12Layout, defaultPendingIntent);
        }
		 ComponentName clockWidget = new ComponentName(context, ClockWidgetProvider.class);
		 AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		 
		 // Updating by ComponentName applies these views to every instance of this widget.
		 appWidgetManager.updateAppWidget(clockWidget, remoteViews);
	   
    }

	public static int getLayoutByType(Context context) {
		return Utility.is24clock(context) ?
	        		R.layout.widget24 : R.layout.widget12;
	}
}
