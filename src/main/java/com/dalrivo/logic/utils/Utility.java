/*
 * Static helpers for the whole app. They lay out a design's files (a folder under files/designs
 * with a PNG and a JSON for each sign), keep design lists in CustomPrefs, and split time, date and
 * battery level into digits keyed by widget slot, then map those digits to design image paths or
 * to bundled drawables. They also create and find users in the Parse tables, run the Facebook
 * login, and zip, unzip and compose design images. Slot keys come in pairs: getCurrentHour,
 * getCurrentDate and parseBatteryLevel write the keys that the path and default-image methods
 * read.
 */
package com.dalrivo.logic.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;

import com.dalrivo.R;
import com.dalrivo.database.TablePromo;
import com.dalrivo.database.TableUsers;
import com.dalrivo.logic.IFacebookListener;
import com.dalrivo.widget.ClockUpdateService;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Helpers shared by the activities, the widgets and the service.
 */
public class Utility {

	// ---- a design's files: one folder a design, an image and a stroke-data file a sign ----

	/**
	 * The name a sign's files are stored under: ':' '%' '.' are stored as "twoDots",
	 * "percentage" and "dateSeperator"; the other signs under themselves.
	 */
	public static String getSignFileName(String sign) {
		// Example: ':' is stored as twoDots.png and twoDots.json, while '5' and 'am' give 5.png
		// and am.png.
		if (sign.equals(":"))
			return "twoDots";
		if (sign.equals("%"))
			return "percentage";
		if (sign.equals("."))
			return "dateSeperator";
		return sign;
	}

	/** The folder that holds every file of a design. */
	public static File getDesignDir(Context context, String designName) {
		// Example: design "Neon" lives in designs/Neon inside the app's private files folder.
		return new File(new File(context.getFilesDir(), "designs"), designName);
	}

	/** The drawn image of a sign in a design. */
	public static String getImagePath(Context context, String designName, String sign) {
		return new File(getDesignDir(context, designName), getSignFileName(sign) + ".png").getPath();
	}

	/** The stroke data of a sign in a design. */
	public static String getJsonPath(Context context, String designName, String sign) {
		return new File(getDesignDir(context, designName), getSignFileName(sign) + ".json").getPath();
	}

	/** Writes the bitmap to the file; false when it cannot be written. */
	public static boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Quality 100 matters only for JPEG; PNG ignores it.
			bitmap.compress(format, 100, out);
			out.close();
			// The compress result is not checked, so true means only that the stream opened and
			// closed.
			return true;
		} catch (IOException e) {
			Log.d("saveBitmap", "can't write " + file + ": " + e);
			return false;
		}
	}

	// ---- drawing ----

	/** The size of a drawn sign's image, the size the app draws (portrait, so the widgets can show it). */
	public static final int DIGIT_IMAGE_WIDTH = 200;
	public static final int DIGIT_IMAGE_HEIGHT = 300;

	public static float convertDpToPixels(int dp) {
		// Uses the system display density; for example, 10 dp at density 2.0 gives 20.0 pixels.
		return dp * Resources.getSystem().getDisplayMetrics().density;
	}

	/** A dialog with a yes and a no button; a null listener just closes it. */
	public static void showYesNoDialog(Context context, String title, String message, String yes,
			DialogInterface.OnClickListener yesListener, String no,
			DialogInterface.OnClickListener noListener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(yes, yesListener).setNegativeButton(no, noListener).show();
	}

	// ---- designs grid ----

	/**
	 * The design names kept comma-joined under key ("designs" or "downloadedDesignName") in
	 * CustomPrefs, as a list the callers may change; empty when there are none.
	 */
	public static List<String> getDesigns(Context context, String key) {
		String joined = context.getSharedPreferences("CustomPrefs", Context.MODE_PRIVATE).getString(key, "");
		List<String> designs = new ArrayList<String>();
		// Without this check an unset key would give a list holding one empty name.
		if (!joined.equals(""))
			designs.addAll(Arrays.asList(joined.split(",")));
		return designs;
	}

	/** Adds name at the end of the list under key. */
	public static void addDesignToSharedPref(Context context, String name, String key) {
		// Read, append and write back: a name already present is listed twice. commit writes
		// synchronously before returning.
		List<String> designs = getDesigns(context, key);
		designs.add(name);
		context.getSharedPreferences("CustomPrefs", Context.MODE_PRIVATE).edit()
				.putString(key, TextUtils.join(",", designs)).commit();
	}

	/** True when every sign of the list has its image in the design. */
	public static boolean checkIfAllDigitsWereDrawn(Context context, String design, List<String> signs) {
		for (String sign : signs) {
			// Only images are checked, so stroke-data files may be missing; an empty sign list
			// gives true.
			if (!new File(getImagePath(context, design, sign)).exists())
				return false;
		}
		return true;
	}

	/** Every file of the signs in the design: image and stroke data. */
	public static List<String> getAllPaths(Context context, String design, List<String> signs) {
		// All image paths come first, then all stroke-data paths, each in sign order; paths are
		// listed whether or not the files exist.
		List<String> paths = getAllImagesPaths(context, design, signs);
		paths.addAll(getAllJsonPaths(context, design, signs));
		return paths;
	}

	/** All 15 signs: 0-9, ':', am, pm, '%' and '.'. */
	public static List<String> getAllAvailableDigitsAndSigns() {
		// The order matches DEFAULT_IMAGES, so a sign's index here is its bundled image's index
		// there; each call returns a new list.
		return new ArrayList<String>(Arrays.asList(
				"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", ":", "am", "pm", "%", "."));
	}

	/** Brings the design's drawn images to the size the app draws now. */
	public static void resizeDesignOnInternalStorage(Context context, String design) {
		// Each existing image is decoded, scaled to 200 by 300 and written back over itself;
		// missing or undecodable images are skipped.
		for (String sign : getAllAvailableDigitsAndSigns()) {
			String path = getImagePath(context, design, sign);
			Bitmap image = new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
			if (image == null)
				continue;
			saveBitmap(Bitmap.createScaledBitmap(image, DIGIT_IMAGE_WIDTH, DIGIT_IMAGE_HEIGHT, true),
					new File(path), Bitmap.CompressFormat.PNG);
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network, or one not yet connected, counts as unavailable.
		return info != null && info.isConnected();
	}

	/** Has ClockUpdateService redraw every widget (the action its manifest entry answers). */
	public static void updateAllWidgets(Context context) {
		// setPackage keeps the intent inside this app, so only its own service can receive it.
		context.startService(new Intent(ClockUpdateService.ACTION_UPDATE).setPackage(context.getPackageName()));
	}

	// ---- widgets, preview and settings ----

	/** The bundled images of the "default" design: 0-9, then ':', am, pm, '%' and the date separator. */
	private static final int[] DEFAULT_IMAGES = { R.drawable.pattern0, R.drawable.pattern1, R.drawable.pattern2,
			R.drawable.pattern3, R.drawable.pattern4, R.drawable.pattern5, R.drawable.pattern6, R.drawable.pattern7,
			R.drawable.pattern8, R.drawable.pattern9, R.drawable.patterndots, R.drawable.default_am,
			R.drawable.default_pm, R.drawable.default_percent, R.drawable.default_date_sep };

	/** The phone's 12/24-hour setting. */
	public static boolean is24clock(Context context) {
		return DateFormat.is24HourFormat(context);
	}

	public static boolean isBatteryPercentageShown(Context context) {
		// Unset preferences count as true, so battery, date and day-first order are shown until
		// the user turns them off.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_battery", true);
	}

	public static boolean isDateShown(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_date", true);
	}

	/** True when the day comes before the month. */
	public static boolean isRegularDateFormat(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("day_before_month", true);
	}

	/** The design the widgets show, or "default" (the bundled images) when none is set. */
	public static String getDefaultDesignName(Context context) {
		String name = context.getSharedPreferences("CustomPrefs", Context.MODE_PRIVATE).getString("designNameDisply", "");
		return name.equals("") ? "default" : name;
	}

	public static int getLayoutByType(Context context) {
		// The layout follows the phone's 12/24-hour setting, not an app preference.
		return is24clock(context) ? R.layout.widget24 : R.layout.widget12;
	}

	/** Puts a two-digit value's tens under key and its units under key - 1. */
	private static void putPair(HashMap<Integer, Integer> map, int key, int value) {
		// Example: value 7 puts 0 under key and 7 under key - 1; only values 0 to 99 fit in two
		// digits.
		map.put(key, value / 10);
		map.put(key - 1, value % 10);
	}

	/** The time's digits: 8 and 7 the hour (0-23), 6 and 5 the minutes. */
	public static HashMap<Integer, Integer> getCurrentHour() {
		Calendar c = Calendar.getInstance();
		HashMap<Integer, Integer> time = new HashMap<Integer, Integer>();
		// HOUR_OF_DAY runs 0 to 23 and the leading zero is kept, so 9:05 gives 8=0, 7=9, 6=0, 5=5.
		putPair(time, 8, c.get(Calendar.HOUR_OF_DAY));
		putPair(time, 6, c.get(Calendar.MINUTE));
		return time;
	}

	/**
	 * The 12-hour time: 8 the hour's tens (only for 10-12), 7 its units, 6 and 5 the minutes, 10 the
	 * am/pm image's index in DEFAULT_IMAGES.
	 */
	private static HashMap<Integer, Integer> getCurrent12Hour() {
		Calendar c = Calendar.getInstance();
		// Calendar.HOUR is 0 to 11, with 0 for both midnight and noon, and 0 is shown as 12.
		int hour = c.get(Calendar.HOUR) == 0 ? 12 : c.get(Calendar.HOUR);
		HashMap<Integer, Integer> time = new HashMap<Integer, Integer>();
		putPair(time, 8, hour);
		// Example: 9:05 pm leaves 7=9, 6=0, 5=5 and 10=12 with no key 8; hour 11 keeps 8=1 and
		// 7=1.
		if (hour < 10)
			time.remove(8);
		putPair(time, 6, c.get(Calendar.MINUTE));
		// 11 and 12 are the positions of am and pm both in DEFAULT_IMAGES and in
		// getAllAvailableDigitsAndSigns.
		time.put(10, c.get(Calendar.AM_PM) == Calendar.AM ? 11 : 12);
		return time;
	}

	/** The design's images of the given keys' digits in that order, then of the sign. */
	private static ArrayList<String> getPaths(Context context, String design, HashMap<Integer, Integer> digits,
			int[] keys, String sign) {
		ArrayList<String> paths = new ArrayList<String>();
		// Missing keys are skipped; that is how a one-digit 12-hour hour or a short battery level
		// yields fewer paths.
		for (int key : keys)
			if (digits.containsKey(key))
				paths.add(getImagePath(context, design, digits.get(key).toString()));
		paths.add(getImagePath(context, design, sign));
		return paths;
	}

	/** Hour tens, hour units, minute tens, minute units, ':'. */
	public static ArrayList<String> get24DigitsPaths(Context context, String design, HashMap<Integer, Integer> time) {
		// Reads keys 8, 7, 6, 5 as getCurrentHour or getCurrent12Hour set them; extra keys such as
		// 10 are ignored.
		return getPaths(context, design, time, new int[] { 8, 7, 6, 5 }, ":");
	}

	/** The widget design's images of the 12-hour time: [hour tens,] hour units, minute tens and units, ':', am/pm. */
	public static ArrayList<String> get12DigitsPaths(Context context) {
		HashMap<Integer, Integer> time = getCurrent12Hour();
		// Uses the widgets' current design, whereas get24DigitsPaths is given one; key 10 then
		// picks the am or pm file.
		String design = getDefaultDesignName(context);
		ArrayList<String> paths = get24DigitsPaths(context, design, time);
		paths.add(getImagePath(context, design, time.get(10) == 11 ? "am" : "pm"));
		return paths;
	}

	/** The bundled image of each key's digit, and DEFAULT_IMAGES[signIndex] under signKey. */
	private static HashMap<Integer, Integer> getDefaultImages(HashMap<Integer, Integer> digits, int signKey, int signIndex) {
		HashMap<Integer, Integer> images = new HashMap<Integer, Integer>();
		for (Integer key : digits.keySet())
			images.put(key, DEFAULT_IMAGES[digits.get(key)]);
		images.put(signKey, DEFAULT_IMAGES[signIndex]);
		return images;
	}

	/** Keys 8, 7, 6, 5 the time's digits, 9 the ':'. */
	public static HashMap<Integer, Integer> getDefaultImageFromHour(Context context, HashMap<Integer, Integer> time) {
		return getDefaultImages(time, 9, 10);
	}

	/** As getDefaultImageFromHour for the 12-hour time (8 only for a two-digit hour), 10 the am/pm. */
	public static HashMap<Integer, Integer> get12DigitsDefaultPaths(Context context) {
		HashMap<Integer, Integer> time = getCurrent12Hour();
		// Key 10 holds an image index, 11 or 12, not a digit, so it is taken out and its image is
		// put back under 10. Example: 9:05 am gives images for 7, 6 and 5, the ':' under 9, and am
		// under 10.
		int amPm = time.remove(10);
		HashMap<Integer, Integer> images = getDefaultImages(time, 9, 10);
		images.put(10, DEFAULT_IMAGES[amPm]);
		return images;
	}

	/** The date's digits: 12 and 11 the day, 10 and 9 the month, 8 and 7 the year. */
	public static HashMap<Integer, Integer> getCurrentDate() {
		Calendar c = Calendar.getInstance();
		HashMap<Integer, Integer> date = new HashMap<Integer, Integer>();
		// Example: day 7 gives 12=0 and 11=7; MONTH is 0-based, hence the + 1, and the year keeps
		// only its last two digits.
		putPair(date, 12, c.get(Calendar.DAY_OF_MONTH));
		putPair(date, 10, c.get(Calendar.MONTH) + 1);
		putPair(date, 8, c.get(Calendar.YEAR) % 100);
		return date;
	}

	/** Day tens and units, month tens and units, year tens and units, the separator. */
	public static ArrayList<String> get24DateDigitsPaths(Context context, String design, HashMap<Integer, Integer> date) {
		// The separator is the '.' sign, whose files are named dateSeperator.
		return getPaths(context, design, date, new int[] { 12, 11, 10, 9, 8, 7 }, ".");
	}

	/** Keys 12 to 7 the date's digits, 13 the separator. */
	public static HashMap<Integer, Integer> getDefaultImageFromDate(Context context, HashMap<Integer, Integer> date) {
		// Index 14 is the date separator in DEFAULT_IMAGES.
		return getDefaultImages(date, 13, 14);
	}

	/** The charge in percent, or -1 when level or scale is unknown. */
	public static float getBatteryLevel(int level, int scale) {
		if (level < 0 || scale <= 0)
			return -1;
		// Example: level 45 on scale 50 gives 90.0, while scale 0 gives -1 instead of a division
		// by zero.
		return level * 100f / scale;
	}

	/** The level's digits: 4 the hundreds, 5 the tens, 6 the units, each only when the level has it. */
	public static HashMap<Integer, Integer> parseBatteryLevel(int level) {
		HashMap<Integer, Integer> levels = new HashMap<Integer, Integer>();
		// Example: 100 gives 4=1, 5=0, 6=0; 57 gives 5=5, 6=7; 7 gives only 6=7. A negative level
		// gives an empty map, so getBattDigitsPaths returns only the '%' path.
		if (level >= 100)
			levels.put(4, level / 100);
		if (level >= 10)
			levels.put(5, level / 10 % 10);
		if (level >= 0)
			levels.put(6, level % 10);
		return levels;
	}

	/** The level's digits (4, 3 or 2 paths with the '%'), the '%' last. */
	public static ArrayList<String> getBattDigitsPaths(Context context, String design, HashMap<Integer, Integer> levels) {
		return getPaths(context, design, levels, new int[] { 4, 5, 6 }, "%");
	}

	/** Keys 4, 5, 6 the level's digits, 7 the '%'. */
	public static HashMap<Integer, Integer> getDefaultImageFromBattery(Context context, HashMap<Integer, Integer> levels) {
		// 13 is the percent image's index in DEFAULT_IMAGES, and key 7 follows the digit slots 4
		// to 6.
		return getDefaultImages(levels, 7, 13);
	}

	/** What the view shows, drawn into a new bitmap. */
	public static Bitmap getBitmapFromView(View view) {
		// The view must be laid out first, because a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Writes the bitmap as 'name' in the files directory (JPEG or PNG); recycle frees it afterwards. */
	public static void storeBitmapToPrivateStorage(Bitmap bitmap, String name, Context context, boolean recycle,
			boolean jpeg) {
		// Overwrites any file of that name; a failed write is only logged by saveBitmap.
		saveBitmap(bitmap, new File(context.getFilesDir(), name),
				jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG);
		// Recycled even when saving failed, so a caller passing true must not use the bitmap
		// afterwards.
		if (recycle)
			bitmap.recycle();
	}

	public static void deleteShareImage(Context context) {
		// The result of delete is ignored, so a missing file is not an error.
		new File(context.getFilesDir(), "share.png").delete();
	}

	// ---- store ----

	/** The guest's user row (id made once, kept under "g_I"); null when the server cannot be reached. */
	public static ParseObject storeGuestUserOnOurDB(Context context) {
		SharedPreferences settings = context.getSharedPreferences("CustomPrefs", Context.MODE_PRIVATE);
		String id = settings.getString("g_I", "");
		// Made on the first call only: "guest" plus the first 12 hex digits of a random UUID,
		// stored so later calls find the same row.
		if (id.length() == 0) {
			id = "guest" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
			settings.edit().putString("g_I", id).commit();
		}
		// Guest rows keep the guest id in FACEBOOK_ID, so findOrCreateUser looks up both kinds the
		// same way.
		return findOrCreateUser(id, getGuestChars(id), "");
	}

	/** A guest's short display name from its id. */
	public static String getGuestChars(String id) {
		// Example: an id ending in "a1b2" gives "Guest A1B2"; an id shorter than four characters
		// is used whole, and Locale.US keeps the upper-casing the same on every device language.
		return "Guest " + id.substring(Math.max(0, id.length() - 4)).toUpperCase(Locale.US);
	}

	/** The Facebook user's row; a former guest's id goes in OldGuestId. */
	public static ParseObject storeUserOnOurDB(GraphUser user, Context context) {
		// The guest id, if this device ever had one, is stored only when a new row is made; an
		// existing row is returned unchanged.
		String guestId = context.getSharedPreferences("CustomPrefs", Context.MODE_PRIVATE).getString("g_I", "");
		return findOrCreateUser(user.getId(), user.getName(), guestId);
	}

	private static ParseObject findOrCreateUser(String id, String name, String oldGuestId) {
		try {
			// An existing row is returned as found, so its name and credit are never updated here.
			List<ParseObject> found = new TableUsers(false).makeQueryWhere(TableUsers.FACEBOOK_ID, id);
			if (!found.isEmpty())
				return found.get(0);
			// a new user's credit comes from the promo row that gives one
			int credit = 0;
			// Query with no conditions: the first returned row that has INITIAL_CREDIT wins, and
			// without one the new user starts at 0.
			for (ParseObject promo : new TablePromo(false).makeQueryMultipleWhere(new HashMap<String, Object>())) {
				if (promo.has(TablePromo.INITIAL_CREDIT)) {
					credit = promo.getInt(TablePromo.INITIAL_CREDIT);
					break;
				}
			}
			TableUsers row = new TableUsers(true);
			row.addValue(TableUsers.FACEBOOK_ID, id);
			row.addValue(TableUsers.USERNAME, name);
			row.addValue(TableUsers.TOTAL_MY_DRAW_DOWNLOAD, 0);
			row.addValue(TableUsers.DOWNLOAD_CREDIT, credit);
			row.addValue(TableUsers.OLD_GUEST_ID, oldGuestId);
			row.addValue(TableUsers.BLOCKED_USER, false);
			row.addValue(TableUsers.BLOCKED_USER_DOWNLOAD, false);
			row.addValue(TableUsers.VIDEOES_COMPLETED, 0);
			return row.saveDataToDb();
		} catch (ParseException e) {
			// A ParseException from the lookup, the promo query or the save gives null, so callers
			// must handle a missing user.
			return null;
		}
	}

	/** Opens a Facebook session and tells the activity (an IFacebookListener) the user or the failure. */
	public static void facebookLogin(Activity activity) {
		// The activity must implement IFacebookListener, or this cast throws ClassCastException
		// before any login starts.
		final IFacebookListener listener = (IFacebookListener) activity;
		// true lets the SDK show its login screen when no cached session can be opened.
		Session.openActiveSession(activity, true, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (state == SessionState.OPENED) {
					// Once the session is open, the current user is fetched asynchronously; a null
					// user is reported as a failure with a message.
					Request.newMeRequest(session, new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {
							if (user != null)
								listener.onLoginSucceed(user);
							else
								listener.onLoginFailed(true);
						}
					}).executeAsync();
				} else if (state.isClosed()) {
					// A closed session reports failure, with withMessage true only when an
					// exception came with it; other states, such as opening, call nothing.
					listener.onLoginFailed(exception != null);
				}
			}
		});
	}

	public static List<String> getAllImagesPaths(Context context, String designName, List<String> signs) {
		// One image path per sign, in list order; whether the files exist is not checked.
		List<String> paths = new ArrayList<String>();
		for (String sign : signs)
			paths.add(getImagePath(context, designName, sign));
		return paths;
	}

	public static List<String> getAllJsonPaths(Context context, String designName, List<String> signs) {
		List<String> paths = new ArrayList<String>();
		for (String sign : signs)
			paths.add(getJsonPath(context, designName, sign));
		return paths;
	}

	/** Zips the files that exist (by their file names) into the cache folder; returns the zip's path. */
	public static String createZip(Context context, List<String> paths, String name) throws IOException {
		// Overwrites an earlier zip of the same name in the cache folder.
		File zip = new File(context.getCacheDir(), name + ".zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		try {
			for (String path : paths) {
				File file = new File(path);
				// Missing files are skipped, so a design with undrawn signs can still be zipped.
				if (!file.exists())
					continue;
				// Entries carry only the file name, so the files must come from one folder; two
				// equal names would make ZipOutputStream throw on the duplicate entry.
				out.putNextEntry(new ZipEntry(file.getName()));
				out.write(readBytesFromFile(file));
				out.closeEntry();
			}
		} finally {
			// Closed in finally so a failed read does not leave the stream open; a partial zip
			// stays on disk.
			out.close();
		}
		return zip.getPath();
	}

	/**
	 * Installs the zipped files as a new design under drawName or, when that is taken, drawName
	 * with a number; returns that name. destDir is the files folder, where getDesignDir puts designs.
	 */
	public static String unzip(Context context, String zip, String destDir, String drawName) throws IOException {
		List<String> designs = getDesigns(context, "designs");
		String name = drawName;
		// Example: with "Neon" taken, the loop tries "Neon 2", then "Neon 3", until neither the
		// designs list nor the folders have the name; the name is not added to the list here.
		for (int i = 2; designs.contains(name) || getDesignDir(context, name).exists(); i++)
			name = drawName + " " + i;
		File dir = getDesignDir(context, name);
		dir.mkdirs();
		ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
		try {
			byte[] buffer = new byte[8192];
			// Directory entries are skipped and each entry keeps only its last name part, so every
			// file lands directly in the new design folder.
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				if (entry.isDirectory())
					continue;
				FileOutputStream out = new FileOutputStream(new File(dir, new File(entry.getName()).getName()));
				// read returns -1 at the end of the current entry, which ends the copy for that
				// file.
				for (int n; (n = in.read(buffer)) > 0;)
					out.write(buffer, 0, n);
				out.close();
			}
		} finally {
			in.close();
		}
		// The name actually used, which may differ from drawName, so callers should store this
		// one.
		return name;
	}

	public static byte[] readBytesFromFile(File file) throws IOException {
		// Reads the whole file into memory at once.
		return Files.readAllBytes(file.toPath());
	}

	/** One image of the design's cells, five a row; returns its path. */
	public static String createImageOfAllDigits(Context context, String designName, List<String> signs) {
		// Example: 15 signs give 3 rows of 5 cells, an image of 1000 by 900.
		int w = DIGIT_IMAGE_WIDTH, h = DIGIT_IMAGE_HEIGHT, columns = 5, rows = (signs.size() + columns - 1) / columns;
		Bitmap image = Bitmap.createBitmap(w * columns, h * rows, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		canvas.drawColor(Color.WHITE);
		for (int i = 0; i < signs.size(); i++) {
			Bitmap digit = BitmapFactory.decodeFile(getImagePath(context, designName, signs.get(i)));
			// A sign with no image, or one that cannot be decoded, leaves its cell white.
			if (digit == null)
				continue;
			int x = (i % columns) * w, y = (i / columns) * h;
			// Each image is stretched into its 200 by 300 cell, whatever its own size.
			canvas.drawBitmap(digit, null, new Rect(x, y, x + w, y + h), null);
			digit.recycle();
		}
		File file = new File(context.getCacheDir(), "allDigits.png");
		// Saved as allDigits.png in the cache folder, replacing an earlier one; null when the
		// write fails.
		return saveBitmap(image, file, Bitmap.CompressFormat.PNG) ? file.getPath() : null;
	}

	/** The bitmap scaled so that its longer side is max. */
	public static Bitmap getResizedBitmap(Bitmap bmp, int max) {
		// Example: 400 by 300 with max 100 gives scale 0.25 and a 100 by 75 bitmap; smaller images
		// are enlarged the same way, and no side drops below 1.
		float scale = (float) max / Math.max(bmp.getWidth(), bmp.getHeight());
		return Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
				Math.max(1, Math.round(bmp.getHeight() * scale)), true);
	}
}
