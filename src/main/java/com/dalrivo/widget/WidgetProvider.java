/*
 * Supplies the drawing code the clock widgets share: a provider base class whose static builders
 * turn the current time, the selected digit design and the colour preference into RemoteViews.
 * generateViews picks the 24-hour or 12-hour builder from Utility.is24clock. Each builder inflates
 * the given layout and hides its progress bar. It then fills the digit ImageViews with file URIs
 * for a custom design, or with drawable resources for the design named "default", and applies the
 * background colour. updateWidget adds a tap action and pushes the views, while the lifecycle
 * callbacks defer to the framework or redraw everything through Utility.
 */
package com.dalrivo.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.dalrivo.R;
import com.dalrivo.logic.utils.Log;
import com.dalrivo.logic.utils.Utility;
import com.dalrivo.ui.DigitsGridActivity;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class WidgetProvider extends AppWidgetProvider {
	
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }
    
    /**
     * Empty, so resizing a widget triggers no redraw.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
       
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        // appWidgetIds is ignored; Utility redraws every widget.
        Utility.updateAllWidgets(context);
    }
    
	/**
	 * Callers pick layout from the same 12/24-hour setting read here, so the builder fills ids of
	 * the mode that layout was chosen for.
	 */
	protected static RemoteViews generateViews(Context context, int layout, boolean needRefresh) {
        
		RemoteViews remoteViews;
        
		if(Utility.is24clock(context)){
        
			remoteViews = get24remoteViews(context, layout, needRefresh);
        
		}else{
        	
			remoteViews = get12remoteViews(context, layout, needRefresh);
        
		}
        
		return remoteViews;
    }
	
	/**
	 * choice must parse as an integer, or Integer.valueOf throws NumberFormatException. Values outside
	 * 1–6 leave the layout's own background in place.
	 */
	private static void setViewBackground(RemoteViews remoteViews, String choice, Context context) {
        int chosen = Integer.valueOf(choice);
        int viewID;
        
        // The background goes on the root id of the current mode, the same view that carries the
        // tap action.
        if(Utility.is24clock(context)){
        	
			viewID = R.id.widget24Layout;
        
		}else{
	
			viewID = R.id.widget12Layout;
        
		}
        
        // setInt makes the host call setBackgroundResource on the view when it applies these
        // views, e.g. choice "4" gives the green shape.
        switch (chosen) {
            case 1:
                remoteViews.setInt(viewID,
                               "setBackgroundResource",
                               R.drawable.widget_shape_blue);
                break;

            case 2:
                remoteViews.setInt(viewID,
                               "setBackgroundResource",
                               R.drawable.widget_shape_black);
                break;

            case 3:
                remoteViews.setInt(viewID,
                               "setBackgroundResource",
                               R.drawable.widget_shape_whitish);
                break;

            case 4:
                remoteViews.setInt(viewID,
                               "setBackgroundResource",
                               R.drawable.widget_shape_green);
                break;

            case 5:
                remoteViews.setInt(viewID,
                               "setBackgroundResource",
                               R.drawable.widget_shape_transparent);
                break;

            case 6:
                remoteViews.setInt(viewID,
                               "setBackgroundResource",
                               R.drawable.widget_shape_full_transparent);
                break;
        }
    }
	
    /**
     * Same flow as ClockWidgetProvider.updateWidget, but it takes the layout from
     * Utility.getLayoutByType, pushes to WidgetProvider's own component, and sets CLEAR_TOP only
     * on the fallback intent.
     */
    static void updateWidget(Context context, boolean needRefresh) { 
    	
        Log.d("BroadcastReceiver", "updateTimes");
        
        int layout = Utility.getLayoutByType(context);

		// generate remote views
		RemoteViews remoteViews = generateViews(context, layout, needRefresh);

		Intent staticLauncherIntent = new Intent(context, DigitsGridActivity.class);
		Intent launchIntent = staticLauncherIntent;
		
	    PackageManager mPackageManager = context.getPackageManager();
	    
	    SharedPreferences _settings = context.getSharedPreferences("CustomPrefs", Context.MODE_PRIVATE);
	    
	    String chosenAppPkgName = _settings.getString("chosenAppPkg", "");
	    Log.d("get appToLaunch", chosenAppPkgName);
	    
	    try{
	    	// A null result means the package is not installed or has no launcher activity; the
	    	// stored choice is then reset to the prompt text.
	    	Intent appToLaunch = mPackageManager.getLaunchIntentForPackage(chosenAppPkgName);
	    	
	        if (appToLaunch != null) {
	        	launchIntent = appToLaunch;
	    		
	        } else {
	        	staticLauncherIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
	    
		// Exceptions from the lookup are only printed, leaving the DigitsGridActivity intent in
		// place.
		PendingIntent defaultPendingIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);
	    
    	if(Utility.is24clock(context)){
        	
			 remoteViews.setOnClickPendingIntent(R.id.widget24Layout, defaultPendingIntent);
    	
        }else{
        	
        	 remoteViews.setOnClickPendingIntent(R.id.widget12Layout, defaultPendingIntent);
        }
		
		 ComponentName clockWidget = new ComponentName(context, WidgetProvider.class);
		 AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		 
		 appWidgetManager.updateAppWidget(clockWidget, remoteViews);
	   
    }
	
	/**
	 * Builds the 24-hour views; needRefresh matters only for custom designs.
	 */
	public static RemoteViews get24remoteViews(Context context, int layout, boolean needRefresh){
		 
		// RemoteViews only records the calls below; the widget host replays them in order on the
		// inflated layout.
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layout);
	        
        remoteViews.setViewVisibility(R.id.progress_bar_widget_24, View.GONE);
        
        
        
		String defaultDesignSelected = Utility.getDefaultDesignName(context);       
		// Read once, so every digit shown comes from the same time reading.
		HashMap<Integer, Integer> currentTime = Utility.getCurrentHour();   
		
        // Any design name other than "default" is drawn from image files.
        if(!defaultDesignSelected.equals("default")) {
        	
        	if (needRefresh) {
        		// ImageView skips reloading when given the URI it already shows, so blanking each
        		// view first makes the paths set below be read again.
        		remoteViews.setImageViewUri(R.id.ImageHour , Uri.parse(""));
                remoteViews.setImageViewUri(R.id.imageHour2 , Uri.parse(""));               
                remoteViews.setImageViewUri(R.id.ImageMinutes , Uri.parse(""));
                remoteViews.setImageViewUri(R.id.ImageMinutes2 , Uri.parse(""));               
                remoteViews.setImageViewUri(R.id.imageDotaim , Uri.parse(""));
	        }
        	
        	// At least five entries are required, or get() throws IndexOutOfBoundsException.
        	ArrayList<String> imagesPaths = Utility.get24DigitsPaths(context, defaultDesignSelected, currentTime);
    
            //hour first number
            remoteViews.setImageViewUri(R.id.ImageHour , Uri.parse(imagesPaths.get(0)));
            Log.d("WidgetProvider", imagesPaths.get(0));
            
        	//hour second number
        	remoteViews.setImageViewUri(R.id.imageHour2 , Uri.parse(imagesPaths.get(1)));
            Log.d("WidgetProvider", imagesPaths.get(1));
       
        	//minute first number
            remoteViews.setImageViewUri(R.id.ImageMinutes , Uri.parse(imagesPaths.get(2)));
            Log.d("WidgetProvider", imagesPaths.get(2));
            
        	//minute second number
        	remoteViews.setImageViewUri(R.id.ImageMinutes2, Uri.parse(imagesPaths.get(3)));
            Log.d("WidgetProvider", imagesPaths.get(3));
        
        	//dots number
        	remoteViews.setImageViewUri(R.id.imageDotaim, Uri.parse(imagesPaths.get(4)));
            Log.d("WidgetProvider", imagesPaths.get(4));
            
        }else{
        	
        	// Keys 8, 7, 6 and 5 hold the digits from the leftmost view to the rightmost and 9 the
        	// separator; each must be present, since a missing key unboxes null into an int and
        	// throws NullPointerException.
        	HashMap<Integer,Integer> defaultTimeRef = Utility.getDefaultImageFromHour(context, currentTime);
        	
    		remoteViews.setImageViewResource(R.id.ImageHour, defaultTimeRef.get(8));
    		remoteViews.setImageViewResource(R.id.imageHour2, defaultTimeRef.get(7));
    		remoteViews.setImageViewResource(R.id.ImageMinutes, defaultTimeRef.get(6));
    		remoteViews.setImageViewResource(R.id.ImageMinutes2, defaultTimeRef.get(5));
    		remoteViews.setImageViewResource(R.id.imageDotaim, defaultTimeRef.get(9));

        }
        
        // Read from the default preferences, not "CustomPrefs"; an unset value falls back to "1",
        // the blue shape.
        String choice = PreferenceManager.getDefaultSharedPreferences(context).getString("color_list_preference", "1");
        setViewBackground(remoteViews, choice, context);

		return remoteViews;
	}

	/**
	 * Builds the 12-hour views, where the hour may take one or two digit views.
	 */
	public static RemoteViews get12remoteViews(Context context, int layout, boolean needRefresh){
		
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layout);		
	    
		remoteViews.setViewVisibility(R.id.progress_bar_widget_12, View.GONE);

        
		String defaultDesignSelected = Utility.getDefaultDesignName(context); 
		
        if(!defaultDesignSelected.equals("default")){
        	
        	// Blanks all six views for the same reload reason as the 24-hour builder, including
        	// ImageHour122 even when it ends up hidden.
        	if (needRefresh) {
    	        remoteViews.setImageViewUri(R.id.ImageHour12 , Uri.parse(""));
    	        remoteViews.setImageViewUri(R.id.ImageMinutes112 , Uri.parse(""));
    	        remoteViews.setImageViewUri(R.id.imageMinutes212 , Uri.parse(""));               
    	        remoteViews.setImageViewUri(R.id.ImageDotaim12 , Uri.parse(""));
    	        remoteViews.setImageViewUri(R.id.Image_ampm1 , Uri.parse(""));
    	        remoteViews.setImageViewUri(R.id.ImageHour122 , Uri.parse(""));
        	}
        	
        	// No time reading is passed; the list length alone decides whether the leading hour
        	// digit is shown.
        	ArrayList<String> imagesPaths = Utility.get12DigitsPaths(context);
    	    
    	    // Six entries put entry 0 in ImageHour122, made visible, and entries 1–5 in the hour,
    	    // minute, separator and am/pm views. Any other size is read as five entries with
    	    // ImageHour122 hidden, e.g. entry 4 lands in Image_ampm1.
    	    if (imagesPaths.size() == 6) {
    	    	 remoteViews.setViewVisibility(R.id.ImageHour122, View.VISIBLE);
    	    	 remoteViews.setImageViewUri(R.id.ImageHour122, Uri.parse(imagesPaths.get(0)));
    	         remoteViews.setImageViewUri(R.id.ImageHour12, Uri.parse(imagesPaths.get(1)));
    	         //minute first number
    	         remoteViews.setImageViewUri(R.id.ImageMinutes112, Uri.parse(imagesPaths.get(2)));
    	     	//minute second number
    	        remoteViews.setImageViewUri(R.id.imageMinutes212, Uri.parse(imagesPaths.get(3)));
    	     	//dots number
    	        remoteViews.setImageViewUri(R.id.ImageDotaim12, Uri.parse(imagesPaths.get(4)));
    	     //am pm image
    	        remoteViews.setImageViewUri(R.id.Image_ampm1, Uri.parse(imagesPaths.get(5)));
    	          	     		
    	     } else {
    	    	 remoteViews.setViewVisibility(R.id.ImageHour122, View.GONE);
    	         remoteViews.setImageViewUri(R.id.ImageHour12, Uri.parse(imagesPaths.get(0)));
    	         //minute first number
    	         remoteViews.setImageViewUri(R.id.ImageMinutes112, Uri.parse(imagesPaths.get(1)));
    	     	//minute second number
    	        remoteViews.setImageViewUri(R.id.imageMinutes212, Uri.parse(imagesPaths.get(2)));
    	     	//dots number
    	        remoteViews.setImageViewUri(R.id.ImageDotaim12, Uri.parse(imagesPaths.get(3)));
    	     //am pm image
    	        remoteViews.setImageViewUri(R.id.Image_ampm1, Uri.parse(imagesPaths.get(4)));
    	     }
    	            
        }else{
        	
        	// Drawable ids keyed as in the 24-hour map, plus 10 for am/pm; a six-entry map also
        	// holds key 8 for the leading hour digit.
        	HashMap<Integer,Integer> defaultTimeRef = Utility.get12DigitsDefaultPaths(context);
        	
        	if(defaultTimeRef.size() == 6){
        		
        		remoteViews.setViewVisibility(R.id.ImageHour122, View.VISIBLE);
            	remoteViews.setImageViewResource(R.id.ImageHour122, defaultTimeRef.get(8));            	
            	remoteViews.setImageViewResource(R.id.ImageHour12, defaultTimeRef.get(7));
               	remoteViews.setImageViewResource(R.id.ImageMinutes112, defaultTimeRef.get(6));
            	remoteViews.setImageViewResource(R.id.imageMinutes212, defaultTimeRef.get(5));
            	remoteViews.setImageViewResource(R.id.ImageDotaim12, defaultTimeRef.get(9));
             remoteViews.setImageViewResource(R.id.Image_ampm1, defaultTimeRef.get(10));
    		 
        	}else{
        		
        		// Key 8 is not read here, but keys 7, 6, 5, 9 and 10 must all be present or
        		// unboxing throws.
        		remoteViews.setViewVisibility(R.id.ImageHour122, View.GONE);
        		remoteViews.setImageViewResource(R.id.ImageHour12, defaultTimeRef.get(7));
               	remoteViews.setImageViewResource(R.id.ImageMinutes112, defaultTimeRef.get(6));
            	remoteViews.setImageViewResource(R.id.imageMinutes212, defaultTimeRef.get(5));
            	remoteViews.setImageViewResource(R.id.ImageDotaim12, defaultTimeRef.get(9));
                 remoteViews.setImageViewResource(R.id.Image_ampm1, defaultTimeRef.get(10));
        	}
    	     
        }
        
        // Same colour lookup as the 24-hour builder, so both modes share one background choice.
        String choice = PreferenceManager.getDefaultSharedPreferences(context).getString("color_list_preference", "1");
        setViewBackground(remoteViews, choice, context);
        
		return remoteViews;
	}
}
