/*
 * Robolectric tests that run the real widget providers, ClockUpdateService, PreviewActivity and
 * PrefsActivity, and check which image each digit slot shows. clock() fixes the 12/24-hour setting
 * and sets the hour through the default time zone. design() writes a drawn design and selects it.
 * add() creates a widget, runs the service and keeps the resulting view in view. shows(), res()
 * and file() turn an image view and an expected image into strings that can be compared.
 */
package com.dalrivo.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import com.dalrivo.R;
import com.dalrivo.logic.utils.Utility;
import com.dalrivo.ui.DigitsGridActivity;
import com.dalrivo.ui.PrefsActivity;
import com.dalrivo.ui.PreviewActivity;
import com.dalrivo.ui.WidgetHelpActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/** The widgets as the home screen shows them (drawn by ClockUpdateService), the preview and the settings. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	/** The media store of the manifest's era, which took a file's path (_data) from any app. */
	static class OldMediaStore extends ContentProvider {
		ContentValues inserted;
		Uri uri;
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		/**
		 * Keeps the values and returns the table uri with id 1 appended, which the app then puts
		 * in its share intent.
		 */
		public Uri insert(Uri u, ContentValues v) { inserted = v; return uri = ContentUris.withAppendedId(u, 1); }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	final Application app = RuntimeEnvironment.getApplication();
	final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Mode 0 is MODE_PRIVATE; this file holds the selected design name and the app that a tap
	 * opens.
	 */
	final SharedPreferences custom = app.getSharedPreferences("CustomPrefs", 0);
	/**
	 * Taken before any clock() call changes the default, so restoreZone can put it back.
	 */
	final TimeZone zone = TimeZone.getDefault();
	ServiceController<ClockUpdateService> service;
	View view;

	@After
	public void restoreZone() {
		// TimeZone.setDefault is JVM-wide, so without this the zone from clock() would shift the
		// hour in later tests.
		TimeZone.setDefault(zone);
	}

	static Object field(View v, String name) {
		// ImageView and View expose no getter for the uri, resource id or background resource they
		// were given, so the private field is read instead.
		return ReflectionHelpers.getField(v, name);
	}

	/** The phone's clock format and a time zone in which the hour is now 'hour'. */
	void clock(boolean is24, int hour) {
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, is24 ? "24" : "12");
		// Hours to add to the UTC hour to reach 'hour', kept in 0..23. The double modulo is needed
		// because Java's % keeps the sign: hour 13 at 20 UTC gives (13 - 20) % 24 = -7, then (-7 +
		// 24) % 24 = 17.
		int offset = ((hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) % 24 + 24) % 24;
		// Offsets above 12 are made negative so the id stays in GMT-11..GMT+12: 17 becomes GMT-7,
		// where 20 UTC is 13. Whole-hour offsets leave the minute as it is in UTC.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 12 ? offset - 24 : offset)));
	}

	/** Draws every sign of the design "mine" and sets it on the widgets. */
	void design() throws Exception {
		Utility.getDesignDir(app, "mine").mkdirs();
		// Every sign gets a file so that no slot falls back to a bundled image; the 2x2 content
		// never matters, because the tests compare paths.
		for (String sign : Utility.getAllAvailableDigitsAndSigns()) {
			FileOutputStream out = new FileOutputStream(Utility.getImagePath(app, "mine", sign));
			Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		// With this name stored, the widgets and the preview draw from the files of mine, so tests
		// that call design() expect file(...) instead of res(...).
		custom.edit().putString("designNameDisply", "mine").commit();
	}

	/** Adds the widget and runs the service its provider starts (created once, as the system keeps it). */
	void add(Class<? extends WidgetProvider> provider, int battery) {
		ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
		// createWidget builds the provider and calls its onUpdate; the clock widget gets widget24,
		// and the battery-and-date widget gets widget24datebatt.
		int id = host.createWidget(provider, provider == ClockWidgetProvider.class ? R.layout.widget24 : R.layout.widget24datebatt);
		// Takes the intent that onUpdate started, so the next add() sees only its own.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(ClockUpdateService.ACTION_UPDATE, start.getAction());
		if (service == null)
			service = Robolectric.buildService(ClockUpdateService.class, start).create();
		// Sticky, so the level also reaches a receiver that the service registers after the
		// broadcast is sent.
		app.sendStickyBroadcast(battery(battery));
		service.startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		view = host.getViewFor(id);
	}

	void add(Class<? extends WidgetProvider> provider) {
		add(provider, 50);
	}

	static Intent battery(int level) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100);
	}

	void broadcast(int level) {
		app.sendBroadcast(battery(level));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What an image view shows: its drawable ("res" + id) or its file. */
	String shows(int id) {
		// setImageViewUri leaves the uri in mUri, while setImageViewResource leaves mUri null and
		// sets mResource. A uri made from a plain path prints as that path, so it equals
		// file(...).
		Object uri = field(view.findViewById(id), "mUri");
		return uri != null ? uri.toString() : "res" + field(view.findViewById(id), "mResource");
	}

	/** The bundled image of a digit, or another drawable. */
	String res(int digitOrDrawable) {
		// Values above 9 are taken as resource ids, which are far larger; 0..9 name the bundled
		// drawable pattern<digit>, so res(7) is "res" plus the id of pattern7.
		return "res" + (digitOrDrawable > 9 ? digitOrDrawable : app.getResources().getIdentifier("pattern" + digitOrDrawable, "drawable", app.getPackageName()));
	}

	String file(Object sign) {
		return Utility.getImagePath(app, "mine", sign.toString());
	}

	int visibility(int id) {
		return view.findViewById(id).getVisibility();
	}

	@Test
	public void clockDefaultDesignAndBackground() {
		clock(true, 13);
		settings.edit().putString("color_list_preference", "4").commit();
		add(ClockWidgetProvider.class);
		assertEquals(R.drawable.widget_shape_green, field(view, "mBackgroundResource"));
		assertEquals(res(1), shows(R.id.ImageHour));
		assertEquals(res(3), shows(R.id.imageHour2));
		assertEquals(res(Calendar.getInstance().get(Calendar.MINUTE) % 10), shows(R.id.ImageMinutes2));
		assertEquals(res(R.drawable.patterndots), shows(R.id.imageDotaim));
		clock(false, 23);
		add(ClockWidgetProvider.class);
		assertEquals(res(1), shows(R.id.ImageHour122));
		assertEquals(res(1), shows(R.id.ImageHour12));
		assertEquals(res(R.drawable.default_pm), shows(R.id.Image_ampm1));
	}

	@Test
	public void clockDrawnDesign12And24Hour() throws Exception {
		design();
		// hour, its two digits on screen (-1: one digit), am or pm
		int[][] cases = { { 0, 1, 2, 0 }, { 12, 1, 2, 1 }, { 9, -1, 9, 0 }, { 22, 1, 0, 1 }, { 13, -1, 1, 1 } };
		// Each case adds a widget at a new hour in 12-hour format: 0 shows 12 am, 12 shows 12 pm
		// and 22 shows 10 pm, while 9 and 13 show one digit (9 and 1) with the tens image gone.
		for (int[] c : cases) {
			clock(false, c[0]);
			add(ClockWidgetProvider.class);
			// A one-digit hour is expected to use GONE, not INVISIBLE; the hidden image's content
			// is then not checked.
			assertEquals(c[1] < 0 ? View.GONE : View.VISIBLE, visibility(R.id.ImageHour122));
			if (c[1] >= 0)
				assertEquals(file(c[1]), shows(R.id.ImageHour122));
			assertEquals(file(c[2]), shows(R.id.ImageHour12));
			assertEquals(file(c[3] == 0 ? "am" : "pm"), shows(R.id.Image_ampm1));
		}
		// In 24-hour format 7 keeps its leading zero, and the separator is the design's ":" image.
		clock(true, 7);
		add(ClockWidgetProvider.class);
		assertEquals(file(0), shows(R.id.ImageHour));
		assertEquals(file(7), shows(R.id.imageHour2));
		assertEquals(file(":"), shows(R.id.imageDotaim));
	}

	@Test
	public void batterySlots() {
		clock(true, 10);
		// Each add() sends its level as a sticky broadcast before the service runs. 100 also needs
		// the fullbatt slot, 57 shows 5 and 7, 9 and 5 lose the tens slot, and 10 shows 1 and 0,
		// which the check after the loop reads.
		for (int level : new int[] { 100, 57, 9, 5, 10 }) {
			add(ClockBatteryDateWidgetProvider.class, level);
			assertEquals(level == 100 ? View.VISIBLE : View.GONE, visibility(R.id.fullbatt));
			assertEquals(level >= 10 ? View.VISIBLE : View.GONE, visibility(R.id.bigbatt));
			assertEquals(res(level % 10), shows(R.id.smallbatt));
			assertEquals(res(R.drawable.default_percent), shows(R.id.percent));
		}
		assertEquals(res(1), shows(R.id.bigbatt));
	}

	@Test
	public void dateOrderSwapsPairs() throws Exception {
		design();
		Calendar now = Calendar.getInstance();
		int day = now.get(Calendar.DAY_OF_MONTH), month = now.get(Calendar.MONTH) + 1;
		// Day comes first by default: on day 25 of month 3 the bigdays slot shows 2, the tens of
		// the day, and smallmonth shows 3, the ones of the month.
		add(ClockBatteryDateWidgetProvider.class);
		assertEquals(file(day / 10), shows(R.id.bigdays));
		assertEquals(file(month % 10), shows(R.id.smallmonth));
		assertEquals(file("."), shows(R.id.secondseperator));
		// Month first swaps the pairs: the same day 25 of month 3 shows 0, the tens of the month,
		// and then 5, the ones of the day.
		settings.edit().putBoolean("day_before_month", false).commit();
		add(ClockBatteryDateWidgetProvider.class);
		assertEquals(file(month / 10), shows(R.id.bigdays));
		assertEquals(file(day % 10), shows(R.id.smallmonth));
	}

	@Test
	public void sameBatteryLevelNoRedrawAndHiding() {
		add(ClockBatteryDateWidgetProvider.class, 40);
		broadcast(57);
		assertEquals(res(5), shows(R.id.bigbatt));
		settings.edit().putBoolean("show_date", false).putBoolean("show_battery", false).commit();
		// The same level again is expected to redraw nothing, so the date that the settings now
		// hide is still shown.
		broadcast(57);
		assertEquals(View.VISIBLE, visibility(R.id.bigdays));
		// A changed level redraws, and the new settings then hide date and battery with INVISIBLE.
		broadcast(58);
		assertEquals(View.INVISIBLE, visibility(R.id.bigdays));
		assertEquals(View.INVISIBLE, visibility(R.id.bigbatt));
	}

	@Test
	public void tapOpensChosenAppOrGrid() {
		// An app with a launcher activity, so the package manager finds a launch intent for
		// org.other.
		ComponentName other = new ComponentName("org.other", "org.other.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, launcher);
		custom.edit().putString("chosenAppPkg", "org.other").commit();
		add(ClockWidgetProvider.class);
		view.performClick();
		assertEquals(other, shadowOf(app).getNextStartedActivity().getComponent());

		custom.edit().putString("chosenAppPkg", "org.gone").commit();
		add(ClockWidgetProvider.class);
		view.performClick();
		// org.gone is not installed, so the tap falls back to DigitsGridActivity, and the stored
		// choice is reset to an empty package with the choose_app_desc text as its name.
		assertEquals(DigitsGridActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", custom.getString("chosenAppPkg", null));
		assertEquals(app.getString(R.string.choose_app_desc), custom.getString("chosenAppName", null));
	}

	@Test
	public void previewShowsTimeAndShares() throws Exception {
		design();
		clock(true, 15);
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
		assertEquals(file(1), field(preview.findViewById(R.id.ImageHour), "mUri").toString());
		assertEquals(file(5), field(preview.findViewById(R.id.imageHour2), "mUri").toString());
		assertEquals(R.drawable.widget_shape_blue, field(preview.findViewById(R.id.widget24PrevLayout), "mBackgroundResource"));

		OldMediaStore media = new OldMediaStore();
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
		// Sharing writes share.png into the files folder, inserts its path into the media store
		// registered above and starts an activity whose EXTRA_INTENT holds the send intent.
		shadowOf(preview).clickMenuItem(R.id.action_share);
		File share = new File(app.getFilesDir(), "share.png");
		assertTrue(share.length() > 0);
		assertEquals(share.getPath(), media.inserted.getAsString(MediaStore.Images.Media.DATA));
		Intent send = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(media.uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void settingsStoredWhereRead() throws Exception {
		design();
		clock(true, 8);
		ActivityController<PrefsActivity> controller = Robolectric.buildActivity(PrefsActivity.class).setup();
		PrefsActivity prefs = controller.get();
		((ListPreference) prefs.findPreference("color_list_preference")).setValue("3");
		((CheckBoxPreference) prefs.findPreference("show_battery")).setChecked(false);
		((CheckBoxPreference) prefs.findPreference("show_date")).setChecked(false);
		((CheckBoxPreference) prefs.findPreference("day_before_month")).setChecked(false);
		// All three read false through Utility, so the keys the settings screen writes are the
		// ones Utility reads.
		assertFalse(Utility.isRegularDateFormat(app) || Utility.isBatteryPercentageShown(app) || Utility.isDateShown(app));

		// the app a widget tap opens: this one, from the launchable apps
		Preference choose = prefs.findPreference("choose_app");
		choose.getOnPreferenceClickListener().onPreferenceClick(choose);
		AlertDialog apps = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog lists launchable apps by label; picking this app's label stores its package.
		shadowOf(apps).clickOnItem(Arrays.asList(shadowOf(apps).getItems()).indexOf(app.getString(R.string.app_name)));
		assertEquals("com.dalrivo", custom.getString("chosenAppPkg", ""));
		assertEquals(WidgetHelpActivity.class.getName(), prefs.findPreference("widget_help").getIntent().getComponent().getClassName());

		// leaving the settings redraws the widgets
		controller.pause();
		// Pausing the settings screen asks ClockUpdateService to redraw.
		assertEquals(ClockUpdateService.ACTION_UPDATE, shadowOf(app).getNextStartedService().getAction());
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
		// A new preview reads the stored colour "3" and shows the whitish background.
		assertEquals(R.drawable.widget_shape_whitish, field(preview.findViewById(R.id.widget24PrevLayout), "mBackgroundResource"));
	}
}
