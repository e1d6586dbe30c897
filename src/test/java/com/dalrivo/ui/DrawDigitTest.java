/*
 * Robolectric tests for the drawing screen, MainActivity. It is opened with "location" (the sign)
 * and "designName" extras, just as a grid cell tap opens it. Strokes are sent as touch events to
 * the DigitView, colours are set through the picker view, pens are chosen from the arc menu, and
 * undo, clear, erase and save come from the options menu. The tests check the view's stroke list,
 * the PNG and stroke file saved for the sign, the values kept in "CustomPrefs", and how the
 * activity finishes. Each open() replaces ac, a and dv, so helpers always act on the most recently
 * opened screen.
 */
package com.dalrivo.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import afzkl.development.colorpickerview.view.ColorPickerView;

import com.dalrivo.R;
import com.dalrivo.data.DrawData;
import com.dalrivo.logic.LoadAndSaveExistingDraw;
import com.dalrivo.logic.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawDigitTest {

	Context ctx = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = ctx.getSharedPreferences("CustomPrefs", 0);
	/**
	 * Reassigned by every open(); earlier activities are left as they were.
	 */
	ActivityController<MainActivity> ac;
	MainActivity a;
	DigitView dv;

	/** Opens the drawing of a sign of design "mine" as the grid's cell tap does. */
	void open(String sign) {
		// Stores "designName" in prefs as well as in the extra, so both sources agree on "mine".
		prefs.edit().putString("designName", "mine").commit();
		open(new Intent(ctx, MainActivity.class).putExtra("location", sign).putExtra("designName", "mine"));
	}

	void open(Intent i) {
		// setup() brings the activity to resumed. Idling runs any posted loading of saved strokes
		// before dv is looked up.
		ac = Robolectric.buildActivity(MainActivity.class, i).setup();
		a = ac.get();
		shadowOf(Looper.getMainLooper()).idle();
		dv = (DigitView) a.findViewById(R.id.digit_draw);
	}

	/**
	 * One down, one move and one up event share the down time t, 10 ms apart. The move goes to the
	 * midpoint: for (20,20) to (100,100) it is (60,60). Meta state is 0.
	 */
	void stroke(float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		dv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		dv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		dv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	void menu(int id) {
		shadowOf(a).clickMenuItem(id);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Passing true makes the picker report the change, so it reaches the pen as a user pick would.
	 * Later strokes take this colour.
	 */
	void pick(int color) {
		((ColorPickerView) a.findViewById(R.id.colorPickerView)).setColor(color, true);
	}

	/**
	 * Child 0 opens the arc menu and child item+1 is the item-th pen. As the tests assert, pen 3
	 * gives 20 dp and pen 4 gives 25 dp.
	 */
	void pen(int item) {
		ViewGroup arc = (ViewGroup) a.findViewById(R.id.arc_menu1);
		arc.getChildAt(0).performClick();
		arc.getChildAt(item + 1).performClick();
	}

	/**
	 * Presses the positive button of the latest dialog, then idles so its result takes effect.
	 */
	void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	int color(int stroke) {
		return dv.getDrawData().get(stroke).getColorsAndWidth().getColor();
	}

	Bitmap png(String sign) {
		return BitmapFactory.decodeFile(Utility.getImagePath(ctx, "mine", sign));
	}

	void drawTwoAndSave() {
		open("7");
		drawTwo();
		menu(R.id.action_save);
	}

	/**
	 * Draws a red stroke with pen 0 corner to corner, then a blue one with pen 4 across it, giving
	 * two strokes in that order.
	 */
	void drawTwo() {
		pick(Color.RED);
		pen(0);
		stroke(20, 20, 100, 100);
		pick(Color.BLUE);
		pen(4);
		stroke(20, 100, 100, 20);
	}

	@Test
	public void saveFromTheGridCellWritesImageAndStrokes() {
		// Opens the drawing screen with the Intent the grid itself starts for cell 7, so the
		// extras are the grid's own. Saving writes an image of digit width and a stroke file,
		// raises "refresh_digits" and finishes with RESULT_OK. Feeding that result back makes the
		// grid show an image in cell 7.
		prefs.edit().putString("designs", "mine").putString("designName", "mine").commit();
		DigitsGridActivity g = Robolectric.buildActivity(DigitsGridActivity.class).setup().get();
		GridView grid = (GridView) g.findViewById(R.id.gridView1);
		grid.performItemClick(null, 7, 7);
		Intent i = shadowOf(g).getNextStartedActivity();
		open(i);
		drawTwo();
		menu(R.id.action_save);
		Bitmap png = png("7");
		assertEquals(Utility.DIGIT_IMAGE_WIDTH, png.getWidth());
		assertEquals(0, Color.alpha(png.getPixel(1, 1)));	// the background is left see-through
		assertTrue(new File(Utility.getJsonPath(ctx, "mine", "7")).exists());
		assertTrue(prefs.getBoolean("refresh_digits", false));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		shadowOf(g).receiveResult(i, Activity.RESULT_OK, null);
		View cell = grid.getAdapter().getView(7, null, grid);
		assertNotNull(((ImageView) cell.findViewById(R.id.grid_item_image)).getDrawable());
	}

	@Test
	public void reopenReplaysThenUndoAndClear() {
		// Reopening replays both saved strokes with their colour and width. Undo drops the last,
		// blue stroke and leaves the red one. Clear changes nothing until its dialog is confirmed.
		drawTwoAndSave();
		open("7");
		assertEquals(2, dv.getDrawData().size());
		assertEquals(Color.BLUE, color(1));
		assertEquals(Utility.convertDpToPixels(25), dv.getDrawData().get(1).getColorsAndWidth().getWidth(), 0.01);
		menu(R.id.action_undo);
		assertEquals(1, dv.getDrawData().size());
		assertEquals(Color.RED, color(0));
		menu(R.id.action_clear);
		assertEquals(1, dv.getDrawData().size());	// asks first
		confirm();
		assertEquals(0, dv.getDrawData().size());
	}

	@Test
	public void eraserPaintsBackgroundUntilAColourIsPicked() {
		// Erase mode makes the next stroke use the background colour resource. Picking green
		// leaves erase mode, so the second stroke is green.
		open("1");
		pick(Color.RED);
		menu(R.id.action_erase);
		stroke(10, 10, 50, 50);
		pick(Color.GREEN);
		stroke(10, 50, 50, 10);
		assertEquals(ctx.getResources().getInteger(R.integer.background_color), color(0));
		assertEquals(Color.GREEN, color(1));
	}

	@Test
	public void patternShowsAndHides() {
		// Each press of the pattern item toggles the pattern view between visible and gone.
		open("2");
		View pattern = a.findViewById(R.id.digit_pattern);
		menu(R.id.action_show_pattern);
		assertEquals(View.VISIBLE, pattern.getVisibility());
		menu(R.id.action_show_pattern);
		assertEquals(View.GONE, pattern.getVisibility());
	}

	@Test
	public void recentColoursNewestFirst() {
		// Red is picked, then green. The "colorpicker" dialog fragment gets them newest first in
		// its "colors" argument, and its dialog is showing.
		open("3");
		pick(Color.RED);
		pick(Color.GREEN);
		menu(R.id.action_recent);
		android.support.v4.app.DialogFragment d = (android.support.v4.app.DialogFragment) a.getSupportFragmentManager().findFragmentByTag("colorpicker");
		assertArrayEquals(new int[] {Color.GREEN, Color.RED}, d.getArguments().getIntArray("colors"));
		assertTrue(d.getDialog().isShowing());
	}

	@Test
	public void backAsksOnlyWithUnsavedStrokes() {
		// With no strokes, back finishes at once. After a stroke, back first asks, and only
		// confirming finishes.
		open("4");
		menu(R.id.action_undo);	// undo on an empty view changes nothing
		a.onBackPressed();
		assertTrue(a.isFinishing());
		open("4");
		stroke(10, 10, 50, 50);
		a.onBackPressed();
		assertFalse(a.isFinishing());
		confirm();
		assertTrue(a.isFinishing());
	}

	@Test
	public void lastColoursAndWidthComeBackAndNodsHidesAds() {
		// Destroying the screen writes the recent colours newest first as a list string. -65536 is
		// Color.RED. Reopening restores them and the 20 dp width of pen 3. "nods" set to true
		// hides the ad view.
		open("5");
		pick(Color.WHITE);	// white is kept as -2, apart from the background
		pick(Color.RED);
		pen(3);
		ac.pause().stop().destroy();
		assertEquals("[-65536, -2]", prefs.getString("last_used_colors", ""));
		prefs.edit().putBoolean("nods", true).commit();
		open("5");
		assertEquals(Arrays.asList(Color.RED, -2), dv.getLastColors());
		assertEquals(Utility.convertDpToPixels(20), dv.getPenWidth(), 0.01);
		assertEquals(View.GONE, a.findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void pickedWhiteStaysInTheImageAndTheEraserDoesNot() {
		// The ":" sign is saved under the file name "twoDots". A white stroke runs across the
		// centre, and an erased one 60 px lower.
		open(":");
		pick(Color.WHITE);
		float cx = dv.getWidth() / 2f, cy = dv.getHeight() / 2f;
		stroke(0, cy, 2 * cx, cy);
		menu(R.id.action_erase);
		stroke(0, cy + 60, 2 * cx, cy + 60);
		menu(R.id.action_save);
		Bitmap png = png("twoDots");
		// Maps view pixels to image pixels with the smaller of the two ratios. For example, an
		// image half the view's size turns the 60 px offset into 30.
		float scale = Math.min((float) png.getWidth() / dv.getWidth(), (float) png.getHeight() / dv.getHeight());
		// 0xFFFFFFFE is -2 as an int, the stored form of picked white. It is opaque, whereas
		// erased pixels come out see-through.
		assertEquals(0xFFFFFFFE, png.getPixel(png.getWidth() / 2, png.getHeight() / 2));
		assertEquals(0, Color.alpha(png.getPixel(png.getWidth() / 2, (int) (png.getHeight() / 2 + 60 * scale))));
	}

	@Test
	public void signWithoutStrokeFileLoadsNothing() {
		// With no stroke file for sign 8, the loader returns null rather than an empty list. The
		// screen then opens empty and reports no changes.
		List<DrawData> none = new LoadAndSaveExistingDraw("mine", "8").setExistingDrawData(ctx);
		assertNull(none);
		open("8");
		assertEquals(0, dv.getDrawData().size());
		assertFalse(dv.isHaveChanges());
	}
}
