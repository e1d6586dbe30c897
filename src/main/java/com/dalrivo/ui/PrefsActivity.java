/*
 * Loads the preference screen from XML and adds a custom entry for choosing an app. That entry
 * lists every launcher activity by label and stores the chosen package and label in the
 * "CustomPrefs" file. Whenever the screen is paused, all widgets are refreshed so that they pick
 * up the current settings.
 */
package com.dalrivo.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.dalrivo.R;
import com.dalrivo.logic.utils.Utility;

import java.util.Collections;
import java.util.List;

/**
 * The settings: widget background, battery and date shown, date order, the app a widget tap
 * opens (chosenAppPkg/chosenAppName in CustomPrefs) and the widget help.
 */
public class PrefsActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		final Preference chooseApp = findPreference("choose_app");
		// The summary shows the stored app label, or the choose_app_desc text while no app has
		// been chosen.
		chooseApp.setSummary(getSharedPreferences("CustomPrefs", MODE_PRIVATE).getString("chosenAppName", getString(R.string.choose_app_desc)));
		chooseApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				showAppPicker(chooseApp);
				return true;
			}
		});
	}

	/** Lists the launchable apps; the one picked opens on a widget tap. */
	private void showAppPicker(final Preference chooseApp) {
		PackageManager pm = getPackageManager();
		// Only activities that answer MAIN with the LAUNCHER category are offered.
		final List<ResolveInfo> apps = pm.queryIntentActivities(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
		// The list is sorted in place by display label, before the names array is built from it.
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));
		// names[i] is the label of apps.get(i), so the dialog's index which selects the same entry
		// in both arrays.
		final String[] names = new String[apps.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = apps.get(i).loadLabel(pm).toString();

		new AlertDialog.Builder(this).setTitle(R.string.pref_choose_app)
				.setItems(names, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor edit = getSharedPreferences("CustomPrefs", MODE_PRIVATE).edit();
						edit.putString("chosenAppPkg", apps.get(which).activityInfo.packageName);
						edit.putString("chosenAppName", names[which]);
						// commit writes synchronously, so the package and label are stored before
						// the summary is updated.
						edit.commit();
						chooseApp.setSummary(names[which]);
					}
				}).show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// the widgets show the new settings at once
		Utility.updateAllWidgets(getApplicationContext());
	}
}
