/*
 * Robolectric tests for the design-grid launcher activity. Each test seeds the "CustomPrefs" store
 * and sometimes the design files, builds the activity with start(), and drives it through its menu
 * items, name dialogs and navigation list. It then checks what the actions leave behind: the
 * comma-separated design lists, the selected and widget design keys, the files under each design's
 * directory, toasts and started services or activities. Prefs must be written before start(),
 * because the activity reads them while it is created. draw() and confirm() stand in for the
 * drawing screen and for a user answering a dialog.
 */
package com.dalrivo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrivo.R;
import com.dalrivo.database.TablePromo;
import com.dalrivo.logic.utils.Utility;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.parse.ParseObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The designs grid, started as the launcher. */
@RunWith(RobolectricTestRunner.class)
public class DigitsGridTest {

	/**
	 * The same preferences file the activity uses; mode 0 is private. The tests write "designs",
	 * "downloadedDesignName" and "designNameDisply" here to set up state.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("CustomPrefs", 0);

	/**
	 * setup() runs create, start, resume and visible. The idle afterwards runs work the activity
	 * posted to the main looper, such as the resize dialog, so assertions see it.
	 */
	private DigitsGridActivity start() {
		DigitsGridActivity a = Robolectric.buildActivity(DigitsGridActivity.class).setup().get();
		idle();
		return a;
	}

	/**
	 * In Robolectric's paused looper mode, posted runnables wait until the main looper is idled.
	 * This runs every task that is due now.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// the signs' images, as the drawing screen saves them
	private void draw(String design, String... signs) throws Exception {
		// For each sign, writes a blank 50x50 PNG and an empty stroke file at the paths the grid
		// checks. 50x50 is smaller than the digit image size, which resizeDialogRunsOnce depends
		// on. mkdirs on an existing directory just returns false, so repeating it per sign is
		// harmless.
		for (String sign : signs) {
			Utility.getDesignDir(app, design).mkdirs();
			try (FileOutputStream out = new FileOutputStream(Utility.getImagePath(app, design, sign))) {
				Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			new File(Utility.getJsonPath(app, design, sign)).createNewFile();
		}
	}

	/**
	 * Answers the most recent alert dialog. With text non-null, its custom view is taken to be the
	 * name field and filled in first. A null text leaves dialogs that have no field untouched.
	 */
	private void confirm(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (text != null)
			((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private DigitsGridAdapter grid(DigitsGridActivity a) {
		return (DigitsGridAdapter) ((GridView) a.findViewById(R.id.gridView1)).getAdapter();
	}

	/**
	 * With no designs stored, the intro shows and the grid and header stay hidden. A fresh
	 * MenuBuilder is passed through both menu callbacks so the visibility set in
	 * onPrepareOptionsMenu can be read: delete and set are hidden.
	 */
	@Test
	public void firstStartShowsIntro() {
		DigitsGridActivity a = start();
		assertEquals(View.VISIBLE, a.findViewById(R.id.intro_wrapper).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.gridView1).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.header).getVisibility());
		MenuBuilder menu = new MenuBuilder(a);
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.action_delete).isVisible());
		assertFalse(menu.findItem(R.id.action_set).isVisible());
	}

	@Test
	public void newDesignIsSelectedAndListed() {
		DigitsGridActivity a = start();
		// Confirming the new-design dialog adds the name, selects it in the adapter, persists it
		// as "designName" and reveals the grid. A second name "a/b" is stored as "a_b", appended
		// after the first.
		shadowOf(a).clickMenuItem(R.id.action_new);
		confirm("Home");
		assertEquals(Arrays.asList("Home"), Utility.getDesigns(app, "designs"));
		assertEquals("Home", grid(a).getDesignName());
		assertEquals("Home", prefs.getString("designName", ""));
		assertEquals(View.VISIBLE, a.findViewById(R.id.gridView1).getVisibility());
		shadowOf(a).clickMenuItem(R.id.action_new);
		confirm("a/b");
		assertEquals(Arrays.asList("Home", "a_b"), Utility.getDesigns(app, "designs"));
	}

	@Test
	public void usedAndEmptyNamesAreRefused() {
		// "Home" is already listed. Reusing it gives a toast formatted with the name, an empty
		// name gives the enter-name toast, and the list stays as it was in both cases.
		prefs.edit().putString("designs", "Home").commit();
		DigitsGridActivity a = start();
		a.newDesign();
		confirm("Home");
		assertEquals(a.getString(R.string.name_already_in_use, "Home"), ShadowToast.getTextOfLatestToast());
		a.newDesign();
		confirm("");
		assertEquals(a.getString(R.string.please_enter_name), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Home"), Utility.getDesigns(app, "designs"));
	}

	@Test
	public void switchingDesignShowsItsCells() throws Exception {
		// The 12-hour system setting with default battery and date prefs gives 15 cells. Selecting
		// navigation item 1 picks B and saves it as "designName". Cell 7 shows the drawn image and
		// cell 6 is labelled "6", so digits sit at their own index.
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
		prefs.edit().putString("designs", "A,B").commit();
		draw("B", "7");
		DigitsGridActivity a = start();
		a.getSupportActionBar().setSelectedNavigationItem(1);
		idle();
		assertEquals("B", prefs.getString("designName", ""));
		GridView gridView = (GridView) a.findViewById(R.id.gridView1);
		assertEquals(15, gridView.getCount());
		assertNotNull(((BitmapDrawable) ((ImageView) gridView.getChildAt(7).findViewById(R.id.grid_item_image)).getDrawable()).getBitmap());
		assertEquals("6", ((TextView) gridView.getChildAt(6).findViewById(R.id.grid_item_sign)).getText().toString());

		// 24-hour clock, no battery, no date: 0-9 and ':'
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
		// A second start() is needed because the cell set is read when the activity is created.
		// Dropping 12-hour mode, battery and date takes the grid from 15 cells to 11.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_battery", false)
				.putBoolean("show_date", false).commit();
		assertEquals(11, grid(start()).getCount());
	}

	@Test
	public void setOnWidgetsNeedsEveryCell() throws Exception {
		// In 24-hour mode, these twelve signs are not enough to set the design on the widgets: the
		// toast appears and no widget design is stored. Drawing "." completes the set. The design
		// is then saved under "designNameDisply" and the widget update service is started.
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
		prefs.edit().putString("designs", "A").commit();
		draw("A", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", ":", "%");
		DigitsGridActivity a = start();
		shadowOf(a).clickMenuItem(R.id.action_set);
		assertEquals(a.getString(R.string.missing_digits_or_signs), ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs.getString("designNameDisply", ""));
		draw("A", ".");
		shadowOf(a).clickMenuItem(R.id.action_set);
		assertEquals("A", prefs.getString("designNameDisply", ""));
		assertEquals("dalrivo.action.UPDATE", shadowOf(a.getApplication()).getNextStartedService().getAction());
	}

	@Test
	public void deleteRemovesFilesAndListEntries() throws Exception {
		// B is both a listed design and a downloaded one, and A is on the widgets. Navigation item
		// 1 selects B before the delete menu item and its plain confirm dialog.
		prefs.edit().putString("designs", "A,B").putString("downloadedDesignName", "B")
				.putString("designNameDisply", "A").commit();
		draw("B", "0", "am");
		DigitsGridActivity a = start();
		a.onNavigationItemSelected(1, 1);
		shadowOf(a).clickMenuItem(R.id.action_delete);
		confirm(null);
		// Checks every possible sign's path, not only the two drawn, so no file of B is left.
		for (String path : Utility.getAllPaths(app, "B", Utility.getAllAvailableDigitsAndSigns()))
			assertFalse(new File(path).exists());
		assertEquals(Arrays.asList("A"), Utility.getDesigns(app, "designs"));
		assertTrue(Utility.getDesigns(app, "downloadedDesignName").isEmpty());
		// B was not on the widgets
		assertEquals("A", prefs.getString("designNameDisply", ""));
	}

	@Test
	public void deletingTheWidgetDesignClearsIt() {
		// Calls delete() directly, without the confirmation dialog. Removing the widget design
		// drops the key entirely rather than blanking it, and starts the update service so widgets
		// redraw.
		prefs.edit().putString("designs", "A,B").putString("designNameDisply", "B").commit();
		DigitsGridActivity a = start();
		a.onNavigationItemSelected(1, 1);
		a.delete();
		assertFalse(prefs.contains("designNameDisply"));
		assertEquals("dalrivo.action.UPDATE", shadowOf(a.getApplication()).getNextStartedService().getAction());
	}

	@Test
	public void resizeDialogRunsOnce() throws Exception {
		prefs.edit().putString("designs", "A").commit();
		draw("A", "3");
		// Makes AsyncTask work run at once on the calling thread, so the resize finishes inside
		// the dialog click and the file can be read straight after.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		start();
		// No "versionName" is stored yet, so the first start shows the resize dialog. Accepting it
		// rescales the 50x50 image to the digit image size, stores a version name and creates no
		// file for the undrawn sign 4.
		confirm(null);
		Bitmap image = BitmapFactory.decodeFile(Utility.getImagePath(app, "A", "3"));
		assertEquals(Utility.DIGIT_IMAGE_WIDTH, image.getWidth());
		assertEquals(Utility.DIGIT_IMAGE_HEIGHT, image.getHeight());
		assertFalse(prefs.getString("versionName", "").isEmpty());
		assertFalse(new File(Utility.getImagePath(app, "A", "4")).exists());
		// Clears the remembered dialog, so a null afterwards shows that the second start, with
		// "versionName" set, asked nothing.
		ShadowAlertDialog.reset();
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Polls 30 times at 100 ms, about three seconds in all, idling the main looper each time. Any
	 * ShowcaseView added to the content root counts as the promo overlay. Real sleeps give
	 * background work time to finish.
	 */
	private boolean promoShown(DigitsGridActivity a) throws InterruptedException {
		ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			idle();
			for (int c = 0; c < content.getChildCount(); c++)
				if (content.getChildAt(c) instanceof ShowcaseView)
					return true;
		}
		return false;
	}

	@Test
	public void validPromoShowsOverlay() throws Exception {
		// A promo row whose window is an hour ago to a minute ago shows nothing. Moving its end an
		// hour ahead makes it show. The finally deletes the saved row so it cannot affect later
		// starts.
		long now = System.currentTimeMillis();
		TablePromo promo = new TablePromo(true);
		promo.addValue(TablePromo.PromoStart, String.valueOf(now - 3600000));
		promo.addValue(TablePromo.PromoEnd, String.valueOf(now - 60000));
		promo.addValue(TablePromo.PromoValid, true);
		promo.addValue(TablePromo.INITIAL_CREDIT, 0);
		ParseObject row = promo.saveDataToDb();
		try {
			assertFalse("expired", promoShown(start()));
			promo.updateValue(row, TablePromo.PromoEnd, String.valueOf(now + 3600000));
			assertTrue(promoShown(start()));
		} finally {
			row.delete();
		}
	}

	@Test
	public void commaStringAndDesignsRoundTrip() {
		// An empty list joins to "". Names are split only on commas, so "b c" keeps its space and
		// the string round-trips unchanged.
		DigitsGridActivity a = start();
		assertTrue(Utility.getDesigns(app, "designs").isEmpty());
		assertEquals("", a.listToCommaString(Utility.getDesigns(app, "designs")));
		prefs.edit().putString("designs", "a,b c,d").commit();
		assertEquals("a,b c,d", a.listToCommaString(Utility.getDesigns(app, "designs")));
	}

	@Test
	public void downloadedDesignCellsAreNotEditable() {
		// D is downloaded and E is not. Tapping cell 2 of D only toasts and starts nothing. The
		// same tap on E opens the drawing screen with "location" set to the cell's sign, "2".
		prefs.edit().putString("designs", "D,E").putString("downloadedDesignName", "D").commit();
		DigitsGridActivity a = start();
		GridView gridView = (GridView) a.findViewById(R.id.gridView1);
		a.onNavigationItemSelected(0, 0);
		gridView.performItemClick(gridView.getChildAt(2), 2, 2);
		assertEquals(a.getString(R.string.cannot_edit_downloaded), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		a.onNavigationItemSelected(1, 1);
		gridView.performItemClick(gridView.getChildAt(2), 2, 2);
		assertEquals("2", shadowOf(a).getNextStartedActivity().getStringExtra("location"));
	}
}
