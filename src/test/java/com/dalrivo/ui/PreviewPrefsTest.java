package com.dalrivo.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.GridView;

import com.dalrivo.R;
import com.dalrivo.logic.utils.Utility;
import com.dalrivo.widget.WidgetsTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.TimeZone;

/** The widget preview and the settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { WidgetsTest.HostShadow.class, WidgetsTest.OldTargetShadow.class })
public class PreviewPrefsTest {

	final Application app = RuntimeEnvironment.getApplication();
	final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void previewShowsTimeAndShares() throws Exception {
		WidgetsTest.design("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", ":");
		WidgetsTest.clock(true, 15);
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
		assertEquals(Utility.getImagePath(app, "mine", "1"), ReflectionHelpers.getField(preview.findViewById(R.id.ImageHour), "mUri").toString());
		assertEquals(Utility.getImagePath(app, "mine", "5"), ReflectionHelpers.getField(preview.findViewById(R.id.imageHour2), "mUri").toString());
		assertEquals(R.drawable.widget_shape_blue, (int) ReflectionHelpers.getField(preview.findViewById(R.id.widget24PrevLayout), "mBackgroundResource"));

		shadowOf(preview).clickMenuItem(R.id.action_share);
		assertTrue(new File(app.getFilesDir(), "share.png").length() > 0);
		Intent chooser = shadowOf(preview).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	@Test
	public void settingsChangeGridWidgetsAndPreview() throws Exception {
		WidgetsTest.design("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", ":");
		WidgetsTest.clock(true, 8);
		app.getSharedPreferences("CustomPrefs", 0).edit().putString("designs", "mine").commit();
		ActivityController<PrefsActivity> settings = Robolectric.buildActivity(PrefsActivity.class).setup();
		PrefsActivity prefs = settings.get();
		((ListPreference) prefs.findPreference("color_list_preference")).setValue("3");
		((CheckBoxPreference) prefs.findPreference("show_battery")).setChecked(false);
		((CheckBoxPreference) prefs.findPreference("show_date")).setChecked(false);
		((CheckBoxPreference) prefs.findPreference("day_before_month")).setChecked(false);
		assertFalse(Utility.isRegularDateFormat(app));

		// the app a widget tap opens: this one, from the launchable apps
		Preference choose = prefs.findPreference("choose_app");
		choose.getOnPreferenceClickListener().onPreferenceClick(choose);
		AlertDialog apps = ShadowAlertDialog.getLatestAlertDialog();
		int item = Arrays.asList(shadowOf(apps).getItems()).indexOf(app.getString(R.string.app_name));
		shadowOf(apps).clickOnItem(item);
		assertEquals("com.dalrivo", app.getSharedPreferences("CustomPrefs", 0).getString("chosenAppPkg", ""));
		assertEquals(app.getString(R.string.app_name), choose.getSummary());

		Intent help = prefs.findPreference("widget_help").getIntent();
		assertEquals(WidgetHelpActivity.class.getName(), help.getComponent().getClassName());
		Robolectric.buildActivity(WidgetHelpActivity.class, help).setup();

		// leaving the settings redraws the widgets
		settings.pause();
		assertEquals("dalrivo.action.UPDATE", shadowOf(app).getNextStartedService().getAction());

		DigitsGridActivity grid = Robolectric.buildActivity(DigitsGridActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(11, ((GridView) grid.findViewById(R.id.gridView1)).getCount());
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
		assertEquals(R.drawable.widget_shape_whitish, (int) ReflectionHelpers.getField(preview.findViewById(R.id.widget24PrevLayout), "mBackgroundResource"));
	}
}
