/*
 * Builds the home-screen widget that shows the time, the date and the battery level as digit
 * images, and pushes it to every placed instance of this provider. updateWidget is the entry
 * point: it picks the 24- or 12-hour layout, builds the views through generateViews, attaches a
 * tap action and sends the result to AppWidgetManager. Each builder first settles view visibility,
 * optionally clears old images, then fills digits either from image files of a custom design or
 * from bundled drawables when the design is "default", and finally sets the background. Clock
 * mode, design, chosen app and background colour are all read from preferences on each build, so
 * there is no state held between calls.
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
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.dalrivo.R;
import com.dalrivo.logic.utils.Log;
import com.dalrivo.logic.utils.Utility;
import com.dalrivo.ui.DigitsGridActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.HashMap;

public class ClockBatteryDateWidgetProvider extends WidgetProvider {
	/**
	 * Log tag used by updateWidget.
	 */
	private static final String TAG = "ClockBatteryWidgetProvider";

    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Runs when the last instance of this provider is removed. ClockUpdateService is stopped only
     * if no ClockWidgetProvider instances remain either, so removing this widget does not halt
     * updates for that other widget; super is called after the check.
     */
    public void onDisabled(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] clockWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context,ClockWidgetProvider.class));
        if (clockWidgetIds.length == 0) {
            context.stopService(new Intent(context, ClockUpdateService.class));
        }
        super.onDisabled(context);
    }

    /**
     * Runs when the first instance is placed: every widget is redrawn through
     * Utility.updateAllWidgets, and an analytics event labelled for this widget type is sent with
     * a null value.
     */
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Utility.updateAllWidgets(context);

        EasyTracker easyTracker = EasyTracker.getInstance(context);
        easyTracker.send(MapBuilder.createEvent("Widget", "Added Widget", "Clock Date Battery", null)
                .build());
    }

    /**
     * The passed ids are not used; Utility.updateAllWidgets redraws everything, and updateWidget
     * sends one set of views to every instance of this provider anyway.
     */
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Update the widgets via the service

        Utility.updateAllWidgets(context);
    }

    /**
     * Size and option changes neither call super nor trigger a redraw, so the widget keeps the
     * views it was last given.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager, int appWidgetId,
                                          Bundle newOptions) {
    }

    /**
     * Updates all widgets of this provider with the current time, date and battery level.
     */
    static void updateWidget(Context context, int battLevel, boolean needRefresh) {
        Log.d(TAG, "updateTimes");
        // The layout depends on is24clock, and the tap target below is picked by the same check,
        // so the root id given to setOnClickPendingIntent matches the layout that was inflated.
        int layout = getLayoutByType(context);
        RemoteViews remoteViews = generateViews(context, layout, battLevel, needRefresh);
        // The default tap action opens DigitsGridActivity; CLEAR_TOP removes activities above an
        // existing instance of it.
        Intent intent = new Intent(context, DigitsGridActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PackageManager packman = context.getPackageManager();
        // A package stored under chosenAppPkg in the private CustomPrefs file replaces the default
        // tap action with that app's launch intent.
        SharedPreferences _settings = context.getSharedPreferences("CustomPrefs", Context.MODE_PRIVATE);
        String appToLaunch = _settings.getString("chosenAppPkg", "");
        Log.d("get appToLaunch", appToLaunch);
        try {
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher activity; the else branch then resets the stored package to empty and its
            // display name to the choose-app description, keeping the DigitsGridActivity intent.
            // Any exception is printed and the update carries on.
            Intent i = packman.getLaunchIntentForPackage(appToLaunch);
            if (i != null) {
                intent = i;
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                // app to be launched was removed
                SharedPreferences.Editor edit = _settings.edit();
                edit.putString("chosenAppPkg", "");
                edit.putString("chosenAppName", context.getResources().getString(R.string.choose_app_desc));
                // commit writes the preferences synchronously before the update continues.
                edit.commit();
            }
        } catch (ActivityNotFoundException anm) {
            anm.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Attach an on-click listener to the clock
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        if (Utility.is24clock(context)){
            remoteViews.setOnClickPendingIntent(R.id.widget24LayoutDateBatt, pendingIntent);
        }
        else remoteViews.setOnClickPendingIntent(R.id.widget12LayoutDateBatt, pendingIntent);

        // Updating by ComponentName applies these same views to every placed instance of this
        // provider, so all instances show identical content.
        ComponentName clockWidget = new ComponentName(context, ClockBatteryDateWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(clockWidget, remoteViews);
    }

	/**
	 * Dispatches on is24clock so the builder used addresses the view ids of the same mode as the
	 * layout from getLayoutByType; the caller must pass that matching layout.
	 */
	protected static RemoteViews generateViews(Context context, int layout, int battLevel, boolean needRefresh) {
        RemoteViews remoteViews;
        if (Utility.is24clock(context)) {
            remoteViews = get24remoteViews(context, layout, battLevel, needRefresh);
        } else {
            remoteViews = get12remoteViews(context, layout, battLevel, needRefresh);
        }
        return remoteViews;
    }

    /**
     * Builds the 24-hour RemoteViews with time, date and battery images and sets
     * the chosen background.
     *
     * @return The generated RemoteViews.
     */
    public static RemoteViews get24remoteViews(Context context, int layout, int battLevel, boolean needRefresh) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layout);
        // Each build hides the layout's progress bar before any digit is set.
        remoteViews.setViewVisibility(R.id.progress_bar_widget_24_datebatt, View.GONE);

        String designName = Utility.getDefaultDesignName(context);

        HashMap<Integer,Integer> time = Utility.getCurrentHour();
        HashMap<Integer,Integer> batterryLevels = Utility.parseBatteryLevel(battLevel);
        HashMap<Integer,Integer> date = Utility.getCurrentDate();

        // Visibility is applied before images. setImagesVisibility only hides the battery views;
        // showBattery or showDefaultDateAndBattery later decide how many of them become visible.
        boolean showBattery = Utility.isBatteryPercentageShown(context);
        boolean showDate = Utility.isDateShown(context);
        setImagesVisibility(context, showDate, showBattery, remoteViews);

        // Any design name other than "default" is drawn from image files addressed by URI;
        // "default" uses drawable resources from the app.
        if (!designName.equals("default")) {
            // With needRefresh, each time view is first given an empty URI so that the path set
            // below differs from the current one and the image is loaded again even when the path
            // itself has not changed; ImageView skips reloading a URI equal to its current one.
            if (needRefresh) {
                remoteViews.setImageViewUri(R.id.ImageHour,
                        Uri.parse(""));
                remoteViews.setImageViewUri(R.id.imageHour2,
                        Uri.parse(""));
                remoteViews.setImageViewUri(R.id.ImageMinutes,
                        Uri.parse(""));
                remoteViews.setImageViewUri(R.id.ImageMinutes2,
                        Uri.parse(""));
                remoteViews.setImageViewUri(R.id.imageDotaim,
                        Uri.parse(""));
                refreshDateBatteryImages(remoteViews, showDate, showBattery);
            }

            // get24DigitsPaths must return at least five paths: indexes 0 and 1 for the hour
            // views, 2 and 3 for the minute views and 4 for the separator; fewer paths throw
            // IndexOutOfBoundsException.
            ArrayList<String> aryHourPaths = Utility.get24DigitsPaths(context,designName,time);
            remoteViews.setImageViewUri(R.id.ImageHour,
                        Uri.parse(aryHourPaths.get(0)));
            Log.d("WidgetProvider", aryHourPaths.get(0));
            remoteViews.setImageViewUri(R.id.imageHour2,
                        Uri.parse(aryHourPaths.get(1)));
            Log.d("WidgetProvider", aryHourPaths.get(1));
            remoteViews.setImageViewUri(R.id.ImageMinutes,
                        Uri.parse(aryHourPaths.get(2)));
            Log.d("WidgetProvider", aryHourPaths.get(2));
            remoteViews.setImageViewUri(R.id.ImageMinutes2,
                        Uri.parse(aryHourPaths.get(3)));
            Log.d("WidgetProvider", aryHourPaths.get(3));
            remoteViews.setImageViewUri(R.id.imageDotaim,
                        Uri.parse(aryHourPaths.get(4)));
            Log.d("WidgetProvider", aryHourPaths.get(4));

            // Custom date and battery images are filled only when shown; otherwise those views
            // keep their old image while setImagesVisibility keeps them hidden.
            if (showDate) {
                showDate(remoteViews, designName, date, context);
            }
            if (showBattery) {
                showBattery(remoteViews, designName, batterryLevels, context);
            }

        } else {
            // As read below, keys 8 and 7 hold the hour digits' drawable ids, 6 and 5 the minute
            // digits and 9 the separator; a missing key returns null and unboxing it throws
            // NullPointerException.
            HashMap<Integer,Integer> defaultTimeRef = Utility.getDefaultImageFromHour(context,time);

            remoteViews.setImageViewResource(R.id.ImageHour,
            defaultTimeRef.get(8));

            remoteViews.setImageViewResource(R.id.imageHour2,
            defaultTimeRef.get(7));

            remoteViews.setImageViewResource(R.id.ImageMinutes,
            defaultTimeRef.get(6));

            remoteViews.setImageViewResource(R.id.ImageMinutes2,
            defaultTimeRef.get(5));

            remoteViews.setImageViewResource(R.id.imageDotaim,
            defaultTimeRef.get(9));

            // In the default design the date images are set even when the date is hidden, since
            // visibility was already decided above.
            showDefaultDateAndBattery(remoteViews, date, batterryLevels, showDate, showBattery, battLevel, context);
        }
        // color_list_preference holds a number as text; when unset, "1" selects the first
        // background case.
        String colorlst= PreferenceManager.getDefaultSharedPreferences(context).getString("color_list_preference","1");
        setViewBackground(remoteViews, colorlst, context);
        return remoteViews;
    }

    public static RemoteViews get12remoteViews(Context context, int layout, int battLevel, boolean needRefresh) {
            // Build the 12-hour widget update
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layout);
        // Hides the 12-hour layout's progress bar on every build, as in the 24-hour builder.
        remoteViews.setViewVisibility(R.id.progress_bar_widget_12_datebatt, View.GONE);

        String designName = Utility.getDefaultDesignName(context);
        HashMap<Integer,Integer> batterryLevels = Utility.parseBatteryLevel(battLevel);
        HashMap<Integer,Integer> date = Utility.getCurrentDate();

        boolean showBattery = Utility.isBatteryPercentageShown(context);
        boolean showDate = Utility.isDateShown(context);
        setImagesVisibility(context, showDate, showBattery, remoteViews);
        // Unlike the 24-hour builder, this clearing runs before the design check, so it also
        // precedes the drawable-based default branch.
        if (needRefresh) {
            remoteViews.setImageViewUri(R.id.ImageHour12,
                    Uri.parse(""));
            remoteViews.setImageViewUri(R.id.ImageMinutes112,
                    Uri.parse(""));
            remoteViews.setImageViewUri(R.id.imageMinutes212,
                    Uri.parse(""));
            remoteViews.setImageViewUri(R.id.ImageDotaim12,
                    Uri.parse(""));
            remoteViews.setImageViewUri(R.id.Image_ampm1,
                Uri.parse(""));
            refreshDateBatteryImages(remoteViews, showDate, showBattery);
        }

        if (!designName.equals("default")) {
            // get12DigitsPaths reads the time itself. Six paths include a leading hour digit:
            // index 0 fills ImageHour122, then hour, two minute views, separator and the AM/PM
            // view. Any other size is read as five paths, and ImageHour122 is set to GONE so it
            // takes no space.
            ArrayList<String> aryTimePaths = Utility.get12DigitsPaths(context);
            if (aryTimePaths.size() == 6) {
                remoteViews.setViewVisibility(R.id.ImageHour122, View.VISIBLE);
                remoteViews.setImageViewUri(R.id.ImageHour122,
                        Uri.parse(aryTimePaths.get(0)));
                remoteViews.setImageViewUri(R.id.ImageHour12,
                        Uri.parse(aryTimePaths.get(1)));
                remoteViews.setImageViewUri(R.id.ImageMinutes112,
                        Uri.parse(aryTimePaths.get(2)));
                remoteViews.setImageViewUri(R.id.imageMinutes212,
                        Uri.parse(aryTimePaths.get(3)));
                remoteViews.setImageViewUri(R.id.ImageDotaim12,
                        Uri.parse(aryTimePaths.get(4)));

                remoteViews.setImageViewUri(R.id.Image_ampm1,
                        Uri.parse(aryTimePaths.get(5)));

            } else {
                remoteViews.setViewVisibility(R.id.ImageHour122, View.GONE);
                remoteViews.setImageViewUri(R.id.ImageHour12,
                        Uri.parse(aryTimePaths.get(0)));
                remoteViews.setImageViewUri(R.id.ImageMinutes112,
                        Uri.parse(aryTimePaths.get(1)));
                remoteViews.setImageViewUri(R.id.imageMinutes212,
                        Uri.parse(aryTimePaths.get(2)));
                remoteViews.setImageViewUri(R.id.ImageDotaim12,
                        Uri.parse(aryTimePaths.get(3)));

                remoteViews.setImageViewUri(R.id.Image_ampm1,
                        Uri.parse(aryTimePaths.get(4)));
            }

            if (showDate) {
                showDate(remoteViews, designName, date, context);
            }
            if (showBattery) {
                showBattery(remoteViews, designName, batterryLevels, context);
            }

        } else {
            // The same six-or-five rule holds for drawables: with six entries key 8 is the leading
            // hour digit, 7 the hour, 6 and 5 the minutes, 9 the separator and 10 the AM/PM image;
            // with any other size key 8 is not read and the leading view is GONE.
            HashMap<Integer,Integer> defaultTimeRef = Utility.get12DigitsDefaultPaths(context);
            if (defaultTimeRef.size() == 6) {
                remoteViews.setViewVisibility(R.id.ImageHour122, View.VISIBLE);
                // Any file URI on ImageHour122 is replaced before the drawable is assigned to the
                // same view.
                remoteViews.setImageViewUri(R.id.ImageHour122,
                        Uri.parse(""));
                remoteViews.setImageViewResource(R.id.ImageHour122,
                        defaultTimeRef.get(8));
                remoteViews.setImageViewResource(R.id.ImageHour12,
                        defaultTimeRef.get(7));
                remoteViews.setImageViewResource(R.id.ImageMinutes112,
                        defaultTimeRef.get(6));
                remoteViews.setImageViewResource(R.id.imageMinutes212,
                        defaultTimeRef.get(5));
                remoteViews.setImageViewResource(R.id.ImageDotaim12,
                        defaultTimeRef.get(9));

                remoteViews.setImageViewResource(R.id.Image_ampm1,
                        defaultTimeRef.get(10));
            } else {
                remoteViews.setViewVisibility(R.id.ImageHour122, View.GONE);
                remoteViews.setImageViewResource(R.id.ImageHour12,
                        defaultTimeRef.get(7));
                remoteViews.setImageViewResource(R.id.ImageMinutes112,
                        defaultTimeRef.get(6));
                remoteViews.setImageViewResource(R.id.imageMinutes212,
                        defaultTimeRef.get(5));
                remoteViews.setImageViewResource(R.id.ImageDotaim12,
                        defaultTimeRef.get(9));
                remoteViews.setImageViewResource(R.id.Image_ampm1,
                        defaultTimeRef.get(10));
            }

            // Date and battery use the same drawable helper as the 24-hour default design.
            showDefaultDateAndBattery(remoteViews, date, batterryLevels, showDate, showBattery, battLevel, context);

        }

        String colorlst= PreferenceManager.getDefaultSharedPreferences(context).getString("color_list_preference","1");
        setViewBackground(remoteViews, colorlst, context);
        return remoteViews;
    }

    /**
     * Returns the layout inflated by updateWidget; the root ids used by setViewBackground and by
     * the tap action belong to these same two layouts, and all of them choose by is24clock.
     */
    public static int getLayoutByType(Context context){
        if (Utility.is24clock(context)) return R.layout.widget24datebatt;
        else return R.layout.widget12datebatt;
    }

    /**
     * Sets the widget background drawable according to the chosen color preference.
     */
    protected static void setViewBackground(RemoteViews remoteViews, String colorlst, Context context) {
        int layoutView;
        // Integer.valueOf throws NumberFormatException for text that is not a number. Values 1 to
        // 6 pick a background drawable; any other number leaves the layout's own background.
        // Example: stored "2" sets widget_shape_black on the root view.
        int colorList = Integer.valueOf(colorlst);
        if (Utility.is24clock(context)) layoutView = R.id.widget24LayoutDateBatt;
        else layoutView = R.id.widget12LayoutDateBatt;

        switch (colorList) {
            case 1:
                // setInt with "setBackgroundResource" makes the widget host call
                // View.setBackgroundResource on the root view when it applies these views.
                remoteViews.setInt(layoutView,
                        "setBackgroundResource", R.drawable.widget_shape_blue);
                break;
            case 2:
                remoteViews.setInt(layoutView,
                        "setBackgroundResource", R.drawable.widget_shape_black);
                break;
            case 3:
                remoteViews.setInt(layoutView,
                        "setBackgroundResource", R.drawable.widget_shape_whitish);
                break;
            case 4:
                remoteViews.setInt(layoutView,
                        "setBackgroundResource", R.drawable.widget_shape_green);
                break;
            case 5:
                remoteViews.setInt(layoutView,
                        "setBackgroundResource", R.drawable.widget_shape_transparent);
                break;
            case 6:
                remoteViews.setInt(layoutView,
                        "setBackgroundResource", R.drawable.widget_shape_full_transparent);
                break;
            default:
                break;
        }
    }

    /**
     * Date views are switched visible or invisible as one set. Battery views are only hidden here;
     * showing them is left to showBattery or showDefaultDateAndBattery, which choose how many
     * digits appear. INVISIBLE keeps each hidden view's space, so toggling the date does not move
     * the time.
     */
    public static void setImagesVisibility(Context context, boolean showDate, boolean showBattery, RemoteViews rv){

        if (showDate) {
            rv.setViewVisibility(R.id.bigdays, View.VISIBLE);
            rv.setViewVisibility(R.id.smalldays, View.VISIBLE);
            rv.setViewVisibility(R.id.bigmonth, View.VISIBLE);
            rv.setViewVisibility(R.id.smallmonth, View.VISIBLE);
            rv.setViewVisibility(R.id.bigyear, View.VISIBLE);
            rv.setViewVisibility(R.id.smallyear, View.VISIBLE);
            rv.setViewVisibility(R.id.firstseperator, View.VISIBLE);
            rv.setViewVisibility(R.id.secondseperator, View.VISIBLE);
        } else {
            rv.setViewVisibility(R.id.bigdays, View.INVISIBLE);
            rv.setViewVisibility(R.id.smalldays, View.INVISIBLE);
            rv.setViewVisibility(R.id.bigmonth, View.INVISIBLE);
            rv.setViewVisibility(R.id.smallmonth, View.INVISIBLE);
            rv.setViewVisibility(R.id.bigyear, View.INVISIBLE);
            rv.setViewVisibility(R.id.smallyear, View.INVISIBLE);
            rv.setViewVisibility(R.id.firstseperator, View.INVISIBLE);
            rv.setViewVisibility(R.id.secondseperator, View.INVISIBLE);
        }

        if (!showBattery) {
            rv.setViewVisibility(R.id.fullbatt, View.INVISIBLE);
            rv.setViewVisibility(R.id.bigbatt, View.INVISIBLE);
            rv.setViewVisibility(R.id.smallbatt, View.INVISIBLE);
            rv.setViewVisibility(R.id.percent, View.INVISIBLE);
        }
    }

    /**
     * Clears only the groups that will be refilled, following the same showDate and showBattery
     * flags as the callers' later fill steps.
     */
    public static void refreshDateBatteryImages(RemoteViews rv, boolean showDate, boolean showBattery){
        if (showDate) {
            rv.setImageViewUri(R.id.bigdays, Uri.parse(""));
            rv.setImageViewUri(R.id.smalldays, Uri.parse(""));
            rv.setImageViewUri(R.id.bigmonth, Uri.parse(""));
            rv.setImageViewUri(R.id.smallmonth, Uri.parse(""));
            rv.setImageViewUri(R.id.bigyear, Uri.parse(""));
            rv.setImageViewUri(R.id.smallyear, Uri.parse(""));
            rv.setImageViewUri(R.id.firstseperator, Uri.parse(""));
            rv.setImageViewUri(R.id.secondseperator, Uri.parse(""));
        }
        if (showBattery) {
            rv.setImageViewUri(R.id.fullbatt, Uri.parse(""));
            rv.setImageViewUri(R.id.bigbatt, Uri.parse(""));
            rv.setImageViewUri(R.id.smallbatt, Uri.parse(""));
            rv.setImageViewUri(R.id.percent, Uri.parse(""));
        }
    }

    /**
     * Paths come from get24DateDigitsPaths in both clock modes and must number at least seven: two
     * pairs at 0–1 and 2–3, the year digits at 4 and 5, and the separator at 6. With the regular
     * format the pair at 0 and 1 goes to the bigdays and smalldays views; otherwise the pairs
     * swap, so that pair fills the month views and the pair at 2 and 3 fills the day views.
     */
    public static void showDate(RemoteViews rv, String designName, HashMap<Integer,Integer> date, Context context){
        ArrayList<String> aryDatePaths = Utility.get24DateDigitsPaths(context,designName,date);
        boolean isRegDateFormat = Utility.isRegularDateFormat(context);
        if (isRegDateFormat) {
            rv.setImageViewUri(R.id.bigdays,
                    Uri.parse(aryDatePaths.get(0)));
            rv.setImageViewUri(R.id.smalldays,
                    Uri.parse(aryDatePaths.get(1)));
            rv.setImageViewUri(R.id.bigmonth,
                    Uri.parse(aryDatePaths.get(2)));
            rv.setImageViewUri(R.id.smallmonth,
                    Uri.parse(aryDatePaths.get(3)));
        } else {
            rv.setImageViewUri(R.id.bigdays,
                    Uri.parse(aryDatePaths.get(2)));
            rv.setImageViewUri(R.id.smalldays,
                    Uri.parse(aryDatePaths.get(3)));
            rv.setImageViewUri(R.id.bigmonth,
                    Uri.parse(aryDatePaths.get(0)));
            rv.setImageViewUri(R.id.smallmonth,
                    Uri.parse(aryDatePaths.get(1)));
        }
        rv.setImageViewUri(R.id.bigyear,
                Uri.parse(aryDatePaths.get(4)));
        rv.setImageViewUri(R.id.smallyear,
                Uri.parse(aryDatePaths.get(5)));
        rv.setImageViewUri(R.id.firstseperator,
                Uri.parse(aryDatePaths.get(6)));
        // Both separators show the same image, index 6.
        rv.setImageViewUri(R.id.secondseperator,
                Uri.parse(aryDatePaths.get(6)));
    }

    /**
     * The path count gives the number of digits: four fill all views including fullbatt, three
     * hide fullbatt, and two hide fullbatt and bigbatt. The last path always goes to the percent
     * view. Example: three paths for a two-digit level put paths 0, 1 and 2 into bigbatt,
     * smallbatt and percent. Any other count leaves the battery views unchanged.
     */
    public static void showBattery(RemoteViews rv, String designName, HashMap<Integer,Integer> batterryLevels, Context context){
        ArrayList<String> aryBattPaths = Utility.getBattDigitsPaths(context, designName, batterryLevels);
        if (aryBattPaths.size() == 4){
            rv.setViewVisibility(R.id.fullbatt, View.VISIBLE);
            rv.setViewVisibility(R.id.bigbatt, View.VISIBLE);
            rv.setViewVisibility(R.id.smallbatt, View.VISIBLE);
            rv.setViewVisibility(R.id.percent, View.VISIBLE);
            rv.setImageViewUri(R.id.fullbatt,
                    Uri.parse(aryBattPaths.get(0)));
            rv.setImageViewUri(R.id.bigbatt,
                    Uri.parse(aryBattPaths.get(1)));
            rv.setImageViewUri(R.id.smallbatt,
                    Uri.parse(aryBattPaths.get(2)));
            rv.setImageViewUri(R.id.percent,
                    Uri.parse(aryBattPaths.get(3)));
        } else if (aryBattPaths.size() == 3) {
            rv.setViewVisibility(R.id.fullbatt, View.GONE);
            rv.setViewVisibility(R.id.bigbatt, View.VISIBLE);
            rv.setViewVisibility(R.id.smallbatt, View.VISIBLE);
            rv.setViewVisibility(R.id.percent, View.VISIBLE);
            rv.setImageViewUri(R.id.bigbatt,
                    Uri.parse(aryBattPaths.get(0)));
            rv.setImageViewUri(R.id.smallbatt,
                    Uri.parse(aryBattPaths.get(1)));
            rv.setImageViewUri(R.id.percent,
                    Uri.parse(aryBattPaths.get(2)));
        } else if (aryBattPaths.size() == 2) {
            rv.setViewVisibility(R.id.fullbatt, View.GONE);
            rv.setViewVisibility(R.id.bigbatt, View.GONE);
            rv.setViewVisibility(R.id.smallbatt, View.VISIBLE);
            rv.setViewVisibility(R.id.percent, View.VISIBLE);
            rv.setImageViewUri(R.id.smallbatt,
                    Uri.parse(aryBattPaths.get(0)));
            rv.setImageViewUri(R.id.percent,
                    Uri.parse(aryBattPaths.get(1)));
        }
    }

    public static void showDefaultDateAndBattery(RemoteViews rv, HashMap<Integer,Integer> date, HashMap<Integer,Integer> batterryLevels,
    boolean showDate, boolean showBattery, int battLevel, Context context){
        // As read below, keys 12 and 11 are one date pair and 10 and 9 the other, swapped by
        // format as in showDate; 8 and 7 are the year digits and 13 the separator for both
        // separator views. This date step runs even when showDate is false.
        HashMap<Integer,Integer> defaultDateRef = Utility.getDefaultImageFromDate(context, date);

        boolean isRegDateFormat = Utility.isRegularDateFormat(context);
        if (isRegDateFormat) {
            rv.setImageViewResource(R.id.bigdays,
                    defaultDateRef.get(12));
            rv.setImageViewResource(R.id.smalldays,
                    defaultDateRef.get(11));
            rv.setImageViewResource(R.id.bigmonth,
                    defaultDateRef.get(10));
            rv.setImageViewResource(R.id.smallmonth,
                    defaultDateRef.get(9));
        } else {
            rv.setImageViewResource(R.id.bigdays,
                    defaultDateRef.get(10));
            rv.setImageViewResource(R.id.smalldays,
                    defaultDateRef.get(9));
            rv.setImageViewResource(R.id.bigmonth,
                    defaultDateRef.get(12));
            rv.setImageViewResource(R.id.smallmonth,
                    defaultDateRef.get(11));
        }
        rv.setImageViewResource(R.id.bigyear,
                defaultDateRef.get(8));
        rv.setImageViewResource(R.id.smallyear,
                defaultDateRef.get(7));
        rv.setImageViewResource(R.id.firstseperator,
                defaultDateRef.get(13));
        rv.setImageViewResource(R.id.secondseperator,
                defaultDateRef.get(13));

        // Here the battery level picks the branch instead of the map size: 100 uses keys 4 to 7 on
        // all four views, and 10 to 99 hide fullbatt and use keys 5 to 7. Example: level 57 fills
        // bigbatt, smallbatt and percent from keys 5, 6 and 7.
        if (showBattery) {
            HashMap<Integer,Integer> defaultBattRef = Utility.getDefaultImageFromBattery(context, batterryLevels);
            if (battLevel == 100) {
                rv.setViewVisibility(R.id.fullbatt, View.VISIBLE);
                rv.setViewVisibility(R.id.bigbatt, View.VISIBLE);
                rv.setViewVisibility(R.id.smallbatt, View.VISIBLE);
                rv.setViewVisibility(R.id.percent, View.VISIBLE);
                rv.setImageViewResource(R.id.fullbatt,
                    defaultBattRef.get(4));
                rv.setImageViewResource(R.id.bigbatt,
                    defaultBattRef.get(5));
                rv.setImageViewResource(R.id.smallbatt,
                    defaultBattRef.get(6));
                rv.setImageViewResource(R.id.percent,
                    defaultBattRef.get(7));

            } else if (battLevel >= 10) {
                rv.setViewVisibility(R.id.fullbatt, View.GONE);
                rv.setViewVisibility(R.id.bigbatt, View.VISIBLE);
                rv.setViewVisibility(R.id.smallbatt, View.VISIBLE);
                rv.setViewVisibility(R.id.percent, View.VISIBLE);
                rv.setImageViewResource(R.id.bigbatt,
                    defaultBattRef.get(5));
                rv.setImageViewResource(R.id.smallbatt,
                    defaultBattRef.get(6));
                rv.setImageViewResource(R.id.percent,
                    defaultBattRef.get(7));
            } else {
                    // Below 10 the views are set only when the map holds exactly two entries, read
                    // as keys 6 and 7; with any other size the battery views are left as they are.
                    // Example: level 7 shows smallbatt and percent, with fullbatt and bigbatt
                    // GONE.
                    if (defaultBattRef.size() == 2) {
                        rv.setViewVisibility(R.id.fullbatt, View.GONE);
                        rv.setViewVisibility(R.id.bigbatt, View.GONE);
                        rv.setViewVisibility(R.id.smallbatt, View.VISIBLE);
                        rv.setViewVisibility(R.id.percent, View.VISIBLE);
                        rv.setImageViewResource(R.id.smallbatt,
                                defaultBattRef.get(6));
                        rv.setImageViewResource(R.id.percent,
                                defaultBattRef.get(7));
                    }
            }
        }
    }
}
