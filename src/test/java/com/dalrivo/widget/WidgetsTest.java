package com.dalrivo.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.RemoteViews;

import com.dalrivo.R;
import com.dalrivo.logic.utils.Utility;
import com.dalrivo.ui.DigitsGridActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.TimeZone;

/** The widgets as the home screen shows them, drawn by ClockUpdateService. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { WidgetsTest.HostShadow.class, WidgetsTest.OldTargetShadow.class })
public class WidgetsTest {

	/** The host applies a provider's update to each of its widgets. */
	@Implements(AppWidgetManager.class)
	public static class HostShadow extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	/** The manifest's target (below 21): the system starts a service named by an implicit intent. */
	@Implements(className = "android.app.ContextImpl")
	public static class OldTargetShadow extends ShadowContextImpl {
		@Override
		protected void validateServiceIntent(Intent intent) {
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21)
				super.validateServiceIntent(intent);
		}
	}

	static final int[] P = { R.drawable.pattern0, R.drawable.pattern1, R.drawable.pattern2, R.drawable.pattern3,
			R.drawable.pattern4, R.drawable.pattern5, R.drawable.pattern6, R.drawable.pattern7, R.drawable.pattern8,
			R.drawable.pattern9 };
	final Application app = RuntimeEnvironment.getApplication();
	final TimeZone zone = TimeZone.getDefault();
	ServiceController<ClockUpdateService> service;
	View view;

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** The phone's clock format and a time zone in which the hour is now 'hour'. */
	public static void clock(boolean is24, int hour) {
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, is24 ? "24" : "12");
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		int offset = ((hour - utc) % 24 + 24) % 24;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 12 ? offset - 24 : offset)));
	}

	/** Draws the signs of a design as files, each a solid colour, and sets it on the widgets. */
	public static void design(String... signs) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (String sign : signs) {
			File f = new File(Utility.getImagePath(app, "mine", sign));
			f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			Bitmap.createBitmap(new int[] { 0xff000000 | sign.hashCode() * 7919 }, 1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		app.getSharedPreferences("CustomPrefs", 0).edit().putString("designNameDisply", "mine").commit();
	}

	/**
	 * Adds the widget and runs the service its provider starts (created once, as the system
	 * keeps it), with the battery at 'level'.
	 */
	void add(Class<? extends WidgetProvider> provider, int layout, int level) {
		ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
		int id = host.createWidget(provider, layout);
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(ClockUpdateService.ACTION_UPDATE, start.getAction());
		if (service == null)
			service = Robolectric.buildService(ClockUpdateService.class, start).create();
		app.sendStickyBroadcast(battery(level));
		service.startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		view = host.getViewFor(id);
	}

	void add(Class<? extends WidgetProvider> provider, int layout) {
		add(provider, layout, 50);
	}

	static Intent battery(int level) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100);
	}

	void broadcast(int level) {
		app.sendBroadcast(battery(level));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What an image view shows: "res" and the drawable, or the file. */
	String shows(int id) {
		Object uri = ReflectionHelpers.getField(view.findViewById(id), "mUri");
		return uri != null ? uri.toString() : "res" + ReflectionHelpers.getField(view.findViewById(id), "mResource");
	}

	int visibility(int id) {
		return view.findViewById(id).getVisibility();
	}

	static String res(int drawable) {
		return "res" + drawable;
	}

	@Test
	public void clock24DefaultDesign() {
		clock(true, 13);
		add(ClockWidgetProvider.class, R.layout.widget24);
		int min = Calendar.getInstance().get(Calendar.MINUTE);
		assertEquals(res(P[1]), shows(R.id.ImageHour));
		assertEquals(res(P[3]), shows(R.id.imageHour2));
		assertEquals(res(P[min / 10]), shows(R.id.ImageMinutes));
		assertEquals(res(P[min % 10]), shows(R.id.ImageMinutes2));
		assertEquals(res(R.drawable.patterndots), shows(R.id.imageDotaim));
	}

	@Test
	public void clock24DrawnDesign() throws Exception {
		design("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", ":");
		clock(true, 7);
		add(ClockWidgetProvider.class, R.layout.widget24);
		int min = Calendar.getInstance().get(Calendar.MINUTE);
		assertEquals(Utility.getImagePath(app, "mine", "7"), shows(R.id.imageHour2));
		assertEquals(Utility.getImagePath(app, "mine", "" + min % 10), shows(R.id.ImageMinutes2));
		assertEquals(Utility.getImagePath(app, "mine", ":"), shows(R.id.imageDotaim));
		assertNotNull(((android.widget.ImageView) view.findViewById(R.id.ImageHour)).getDrawable());
	}

	@Test
	public void clock12HourDigitsAmPm() throws Exception {
		design("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", ":", "am", "pm");
		int[][] cases = { { 0, 1, 2, 0 }, { 12, 1, 2, 1 }, { 9, -1, 9, 0 }, { 22, 1, 0, 1 }, { 13, -1, 1, 1 } };
		for (int[] c : cases) {
			clock(false, c[0]);
			add(ClockWidgetProvider.class, R.layout.widget12);
			assertEquals(c[1] < 0 ? View.GONE : View.VISIBLE, visibility(R.id.ImageHour122));
			if (c[1] >= 0)
				assertEquals(Utility.getImagePath(app, "mine", "" + c[1]), shows(R.id.ImageHour122));
			assertEquals(Utility.getImagePath(app, "mine", "" + c[2]), shows(R.id.ImageHour12));
			assertEquals(Utility.getImagePath(app, "mine", c[3] == 0 ? "am" : "pm"), shows(R.id.Image_ampm1));
		}
	}

	@Test
	public void clock12DefaultDesign() {
		clock(false, 23);
		add(ClockWidgetProvider.class, R.layout.widget12);
		assertEquals(res(P[1]), shows(R.id.ImageHour122));
		assertEquals(res(P[1]), shows(R.id.ImageHour12));
		assertEquals(res(R.drawable.default_pm), shows(R.id.Image_ampm1));
	}

	@Test
	public void batterySlots() {
		clock(true, 10);
		int[][] cases = { { 100, View.VISIBLE, View.VISIBLE }, { 57, View.GONE, View.VISIBLE }, { 10, View.GONE, View.VISIBLE }, { 9, View.GONE, View.GONE }, { 5, View.GONE, View.GONE } };
		for (int[] c : cases) {
			add(ClockBatteryDateWidgetProvider.class, R.layout.widget24datebatt, c[0]);
			assertEquals(c[1], visibility(R.id.fullbatt));
			assertEquals(c[2], visibility(R.id.bigbatt));
			assertEquals(res(P[c[0] % 10]), shows(R.id.smallbatt));
			assertEquals(res(R.drawable.default_percent), shows(R.id.percent));
		}
		assertEquals(res(P[1]), shows(R.id.bigbatt));
	}

	@Test
	public void dateOrderSwapsPairs() throws Exception {
		design("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", ":", "%", ".");
		Calendar now = Calendar.getInstance();
		int day = now.get(Calendar.DAY_OF_MONTH), month = now.get(Calendar.MONTH) + 1;
		add(ClockBatteryDateWidgetProvider.class, R.layout.widget24datebatt);
		assertEquals(Utility.getImagePath(app, "mine", "" + day / 10), shows(R.id.bigdays));
		assertEquals(Utility.getImagePath(app, "mine", "" + month % 10), shows(R.id.smallmonth));
		assertEquals(Utility.getImagePath(app, "mine", "."), shows(R.id.secondseperator));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("day_before_month", false).commit();
		add(ClockBatteryDateWidgetProvider.class, R.layout.widget24datebatt);
		assertEquals(Utility.getImagePath(app, "mine", "" + month / 10), shows(R.id.bigdays));
		assertEquals(Utility.getImagePath(app, "mine", "" + day % 10), shows(R.id.smallmonth));
	}

	@Test
	public void batteryAndDateOffHidden() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_battery", false).putBoolean("show_date", false).commit();
		add(ClockBatteryDateWidgetProvider.class, R.layout.widget24datebatt);
		assertEquals(View.INVISIBLE, visibility(R.id.bigbatt));
		assertEquals(View.INVISIBLE, visibility(R.id.percent));
		assertEquals(View.INVISIBLE, visibility(R.id.bigdays));
		assertEquals(View.VISIBLE, visibility(R.id.ImageHour));
	}

	@Test
	public void sameBatteryLevelNoRedraw() {
		add(ClockBatteryDateWidgetProvider.class, R.layout.widget24datebatt, 40);
		broadcast(57);
		assertEquals(res(P[5]), shows(R.id.bigbatt));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_date", false).commit();
		broadcast(57);
		assertEquals(View.VISIBLE, visibility(R.id.bigdays));
		broadcast(58);
		assertEquals(View.INVISIBLE, visibility(R.id.bigdays));
	}

	@Test
	public void backgroundFollowsPreference() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("color_list_preference", "4").commit();
		add(ClockWidgetProvider.class, R.layout.widget24);
		assertEquals(R.drawable.widget_shape_green, (int) ReflectionHelpers.getField(view, "mBackgroundResource"));
	}

	@Test
	public void tapOpensChosenAppOrGrid() {
		ComponentName other = new ComponentName("org.other", "org.other.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, launcher);
		app.getSharedPreferences("CustomPrefs", 0).edit().putString("chosenAppPkg", "org.other").commit();
		add(ClockWidgetProvider.class, R.layout.widget24);
		view.performClick();
		assertEquals(other, shadowOf(app).getNextStartedActivity().getComponent());

		app.getSharedPreferences("CustomPrefs", 0).edit().putString("chosenAppPkg", "org.gone").commit();
		add(ClockWidgetProvider.class, R.layout.widget24);
		view.performClick();
		assertEquals(DigitsGridActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", app.getSharedPreferences("CustomPrefs", 0).getString("chosenAppPkg", null));
		assertEquals(app.getString(R.string.choose_app_desc), app.getSharedPreferences("CustomPrefs", 0).getString("chosenAppName", null));
	}
}
