/*
 * Tests of the store, run against the Parse backend the app is set up with. Rows and designs carry
 * a random eight-character uid in their names and ids, so a test can find its own rows among
 * others on a shared server. The tests log in as a guest from the grid and browse pages of cards
 * in the store's list. They also sort, search and filter, upload the selected design, and download
 * designs against the user's credit. Parse work finishes on background threads and posts back to
 * the main looper, so waitFor, query and loaded poll and idle instead of asserting at once.
 */
package com.dalrivo.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivo.R;
import com.dalrivo.database.TableDraws;
import com.dalrivo.database.TableUsers;
import com.dalrivo.database.TableUsersAndDraws;
import com.dalrivo.logic.utils.Utility;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.parse.Parse;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseTestReset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * The first eight characters of a random UUID; each test instance gets its own.
	 */
	String uid = UUID.randomUUID().toString().substring(0, 8);
	/**
	 * A single preview file, saved the first time draw() runs and shared by every draw row of this
	 * test instance.
	 */
	ParseFile img;
	StorePreviewsActivity store;

	/**
	 * Polls up to 400 times, 50 ms apart, about 20 seconds, and fails the test when time runs out.
	 * Each round idles the main looper so posted Parse callbacks can run.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; !done.call(); i++) {
			assertTrue(i < 400);
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * A 200x300 solid red PNG, used both for design images and for preview files.
	 */
	static byte[] png() {
		Bitmap b = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Draws every sign of a new design at the scheme's paths and selects it. */
	void drawDesign(String design) throws Exception {
		// Writes an image for every available sign, so the design counts as complete for upload
		// and zipping. It then lists the design under "designs" and selects it.
		for (String sign : Utility.getAllAvailableDigitsAndSigns()) {
			File f = new File(Utility.getImagePath(ctx, design, sign));
			f.getParentFile().mkdirs();
			new FileOutputStream(f).write(png());
		}
		Utility.addDesignToSharedPref(ctx, design, "designs");
		ctx.getSharedPreferences("CustomPrefs", 0).edit().putString("designName", design).commit();
	}

	/** A draw row as an upload makes it, with a zip of the design's images when design is given. */
	ParseObject draw(String fbId, String name, String design) throws Exception {
		// Builds a draws row with the same fields an upload sets. kv holds keys at even indexes
		// and their values at the next odd index, so the loop steps by two. A null design leaves
		// out the "UploadedDraws" zip.
		if (img == null)
			(img = new ParseFile("p.png", png())).save();
		TableDraws td = new TableDraws(false);
		Object[] kv = {"PreviewImage", img, "PreviewThumbnail", img, "FacebookId", fbId, "Drawname", name, "downloadCount", 0,
				"username", "u" + fbId, "IsFeatured", true, "Clock24", false, "HaveBattery", true, "HaveDate", true};
		for (int i = 0; i < kv.length; i += 2)
			td.addValue((String) kv[i], kv[i + 1]);
		if (design != null)
			td.addValue("UploadedDraws", new ParseFile("draws.zip", Utility.readBytesFromFile(new File(Utility.createZip(ctx,
					Utility.getAllImagesPaths(ctx, design, Utility.getAllAvailableDigitsAndSigns()), "t")))));
		return td.saveDataToDb();
	}

	/**
	 * Saves a row joining a user and a draw; upload tells whether the user uploaded the draw or
	 * only has it.
	 */
	static void link(ParseObject user, ParseObject draw, boolean upload) throws Exception {
		TableUsersAndDraws link = new TableUsersAndDraws(true);
		link.addValue("FacebookId", user.getString("FacebookId"));
		link.addValue("DrawId", draw.getObjectId());
		link.addValue("IsUpload", upload);
		link.addValue("UserObjectId", user);
		link.saveDataToDb();
	}

	/** From the launcher: store menu, guest login; opens the store. */
	void enterAsGuest(DigitsGridActivity grid) throws Exception {
		shadowOf(grid).clickMenuItem(R.id.action_store);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> shadowOf(grid).peekNextStartedActivityForResult() != null);
		Intent intent = shadowOf(grid).getNextStartedActivityForResult().intent;
		store = Robolectric.buildActivity(StorePreviewsActivity.class, intent).setup().get();
	}

	ListView list() {
		return (ListView) store.findViewById(R.id.cardGrid);
	}

	/**
	 * Gives -1 before the first result sets an adapter. A ListView with footers wraps its adapter,
	 * and the count then includes the loading footer, so footers are subtracted.
	 */
	int cards() {
		return list().getAdapter() == null ? -1 : list().getAdapter().getCount() - list().getFooterViewsCount();
	}

	StoreCard card(int i) {
		return (StoreCard) list().getAdapter().getItem(i);
	}

	/**
	 * Builds the card's view from the adapter to read its title text.
	 */
	String title(int i) {
		return ((TextView) list().getAdapter().getView(i, null, list()).findViewById(R.id.carddemo_gplay_main_inner_title)).getText().toString();
	}

	/** Taps a card's content area, which opens its options. */
	void tap(int i) {
		((ViewGroup) ((ViewGroup) list().getAdapter().getView(i, null, list())).getChildAt(1)).getChildAt(0).performClick();
	}

	/**
	 * True once the latest dialog, the progress dialog of a query, is gone or hidden.
	 */
	static boolean loaded() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing();
	}

	/** Runs a store action and waits for the cards it queries; expected -1 for any number. */
	void query(Runnable action, int expected) throws Exception {
		Object old = list().getAdapter();
		action.run();
		waitFor(() -> list().getAdapter() != old && loaded());
		if (expected >= 0)
			assertEquals(expected, cards());
	}

	/**
	 * A direct synchronous query, used to check server rows without going through the app.
	 */
	static List<ParseObject> rows(String table, String key, Object value) throws Exception {
		return com.parse.ParseQuery.getQuery(table).whereEqualTo(key, value).find();
	}

	@Test
	public void enterStoreAsGuestAndBrowse() throws Exception {
		// Creates 21 draws for the guest. Draw 3 is also linked to the user as a non-upload. Draw
		// 5 loses its name and thumbnail and points to the uploader instead.
		drawDesign("g" + uid);
		ParseObject user = Utility.storeGuestUserOnOurDB(ctx);
		String gid = user.getString("FacebookId");
		for (int i = 0; i < 21; i++) {
			ParseObject draw = draw(gid, "d" + uid + i, null);
			if (i == 3)
				link(user, draw, false);
			if (i == 5) { // its card fetches the uploader's name and shows the app's icon
				draw.remove("username");
				draw.remove("PreviewThumbnail");
				draw.put("UploadUserObjectId", user);
				draw.save();
			}
		}

		enterAsGuest(Robolectric.buildActivity(DigitsGridActivity.class).setup().get());
		// Entering the store stores exactly one users row for the guest's id.
		assertEquals(1, rows(TableUsers.TABLE_NAME, "FacebookId", gid).size());
		// 21 rows exist but 20 cards show, so a page holds 20.
		waitFor(() -> cards() == 20 && loaded());
		query(() -> shadowOf(store).clickMenuItem(R.id.my_uploads), 20);
		int nameless = 0;
		while (!card(nameless)._drawObject.getString("Drawname").equals("d" + uid + 5))
			nameless++;
		StoreCard fetched = card(nameless);
		waitFor(() -> fetched.getUsername().equals(user.getString("UserName")));
		// First visible 0, 21 visible out of 21 puts the last item on screen, which asks for the
		// next page; it adds the 21st card.
		store._gridScrollListener.onScroll(list(), 0, 21, 21);
		waitFor(() -> cards() == 21);
		// The "more" option of card 0's context menu runs a new query that shows a page of 20.
		query(() -> {
			tap(0);
			store.onContextItemSelected(new RoboMenuItem(StorePreviewsActivity.CONTEXT_MENU_MORE));
		}, 20);
		query(() -> { // new queries before the earlier ones' pages arrive: only the last one's page is shown
			for (int sort : new int[] {1, 0, 1}) {
				shadowOf(store).clickMenuItem(R.id.sort_draws);
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(sort);
			}
		}, 20);
		// After the last sort, item 1, the cards are numbered from "1." in order and their
		// creation times fall or hold from card 0 to card 1.
		for (int i = 0; i < 20; i++)
			assertTrue(title(i).startsWith((i + 1) + "."));
		assertFalse(card(0)._drawObject.getCreatedAt().before(card(1)._drawObject.getCreatedAt()));

		// Only one card matches the free filter, so the next page is empty and the loading footer
		// is removed.
		query(() -> shadowOf(store).clickMenuItem(R.id.all_my_free), 1);
		waitFor(() -> list().getFooterViewsCount() == 0); // its last page came back empty
		query(() -> { // the old, short list's next layout reaches its end
			store.onBackPressed();
			store._gridScrollListener.onScroll(list(), 0, 2, 2);
		}, -1);
		// Scrolling to the end loads more than one page. The extra sleep lets any late page
		// arrive, and the set check then proves no card appears twice.
		store._gridScrollListener.onScroll(list(), 0, cards() + 1, cards() + 1);
		waitFor(() -> cards() > 20 && loaded());
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		Set<String> shown = new HashSet<>();
		for (int i = 0; i < cards(); i++)
			assertTrue(shown.add(card(i)._drawObject.getObjectId()));
		// A search matching nothing gives zero cards and shows the no-draws view; back returns to
		// the previous list.
		query(() -> store._searchView.setQuery("none" + uid, true), 0);
		assertEquals(View.VISIBLE, store.findViewById(R.id.no_draws_found).getVisibility());
		query(() -> store.onBackPressed(), -1);
		query(() -> shadowOf(store).clickMenuItem(R.id.featured_draws), -1);
		assertTrue(card(0)._drawObject.getBoolean("IsFeatured"));

		((ViewGroup) list().getAdapter().getView(0, null, list())).getChildAt(0).performClick();
		// A one-slot array lets the lambda keep the started Intent. Each poll takes the next
		// started activity until the full-size preview activity is found.
		Intent[] preview = new Intent[1];
		waitFor(() -> (preview[0] = shadowOf(store).getNextStartedActivity()) != null
				&& preview[0].getComponent().getClassName().equals(StoreDrawImagePreviewActivity.class.getName()));
		StoreDrawImagePreviewActivity full = Robolectric.buildActivity(StoreDrawImagePreviewActivity.class, preview[0]).setup().get();
		assertNotNull(((ImageView) full.findViewById(R.id.preview_image)).getDrawable());
	}

	@Test
	public void aLoginTheServerRefusesEndsItsWait() throws Exception {
		// Re-initialising Parse with an unknown application id makes storing the guest fail during
		// upload. The failure toast shows and the progress dialog closes.
		drawDesign("r" + uid);
		ParseTestReset.reset(); // a server that knows no such app: storing the user fails
		Parse.initialize(new Parse.Configuration.Builder(ctx).applicationId("none").server(ctx.getString(R.string.parse_server_url)).build());
		DigitsGridActivity grid = Robolectric.buildActivity(DigitsGridActivity.class).setup().get();
		upload(grid);
		waitFor(() -> ShadowToast.showedToast(ctx.getString(R.string.failed_create_account)) && loaded());

		shadowOf(grid).clickMenuItem(R.id.action_store);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Item 0 starts the Facebook SDK's login screen. Its Intent is taken here so the later
		// null check covers only what happens after onLoginSucceed.
		shadowOf(grid).getNextStartedActivityForResult(); // the SDK's login screen
		GraphUser user = GraphObject.Factory.create(GraphUser.class);
		user.setId("f" + uid);
		// A login that fails to store the user shows a second toast and starts nothing more.
		grid.onLoginSucceed(user);
		waitFor(() -> ShadowToast.shownToastCount() == 2 && loaded());
		assertNull(shadowOf(grid).getNextStartedActivityForResult());
	}

	@Test
	public void facebookLoginLeavesForItsSdk() throws Exception {
		drawDesign("f" + uid);
		DigitsGridActivity grid = Robolectric.buildActivity(DigitsGridActivity.class).setup().get();
		shadowOf(grid).clickMenuItem(R.id.action_store);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		// The Facebook choice goes to the SDK's LoginActivity for a result rather than straight to
		// the store.
		assertEquals("com.facebook.LoginActivity", shadowOf(grid).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void uploadFromTheGrid() throws Exception {
		// Uploading with the guest choice stores the guest, whose id is kept under "g_I". It
		// creates one draw named "Sunrise" with all four files, plus a link row marking it as an
		// upload of that draw.
		drawDesign("u" + uid);
		DigitsGridActivity grid = Robolectric.buildActivity(DigitsGridActivity.class).setup().get();
		upload(grid);
		String gid = ctx.getSharedPreferences("CustomPrefs", 0).getString("g_I", "");
		waitFor(() -> rows(TableUsersAndDraws.TABLE_NAME, "FacebookId", gid).size() == 1);
		ParseObject link = rows(TableUsersAndDraws.TABLE_NAME, "FacebookId", gid).get(0);
		List<ParseObject> draws = rows(TableDraws.TABLE_NAME, "FacebookId", gid);
		assertEquals(1, draws.size());
		assertEquals("Sunrise", draws.get(0).getString("Drawname"));
		for (String file : new String[] {"PreviewImage", "PreviewThumbnail", "UploadedDraws", "UploadedJson"})
			assertNotNull(draws.get(0).getParseFile(file).getData());
		assertEquals(draws.get(0).getObjectId(), link.getString("DrawId"));
		assertTrue(link.getBoolean("IsUpload"));

		ParseObject user = rows(TableUsers.TABLE_NAME, "FacebookId", gid).get(0);
		// A blocked user's upload only toasts. Without the image of sign 0, upload refuses before
		// any dialog. A design listed as downloaded cannot be uploaded.
		user.put("Blocked", true);
		user.save();
		upload(grid);
		waitFor(() -> ShadowToast.showedToast(ctx.getString(R.string.blocked_user_msg)));
		new File(Utility.getImagePath(ctx, "u" + uid, "0")).delete();
		shadowOf(grid).clickMenuItem(R.id.action_upload);
		assertTrue(ShadowToast.showedToast(ctx.getString(R.string.cant_upload_not_all_digit)));
		Utility.addDesignToSharedPref(ctx, "u" + uid, "downloadedDesignName");
		// A new grid activity is built so it reads the design freshly marked as downloaded.
		shadowOf(Robolectric.buildActivity(DigitsGridActivity.class).setup().get()).clickMenuItem(R.id.action_upload);
		assertTrue(ShadowToast.showedToast(ctx.getString(R.string.cannot_upload_downloaded)));
		// Only the first upload created a draw row.
		assertEquals(1, rows(TableDraws.TABLE_NAME, "FacebookId", gid).size());
	}

	void upload(DigitsGridActivity grid) {
		// Names the upload "Sunrise" and then picks item 1, the guest login, in the dialog that
		// follows.
		shadowOf(grid).clickMenuItem(R.id.action_upload);
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(name).getView()).setText("Sunrise");
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
	}

	@Test
	public void downloadFromTheStore() throws Exception {
		// The guest starts with 1 credit. Draws with zips are made for another uploader and for
		// the guest, whose draw is linked as its upload, plus a draw without a zip. A third zipped
		// draw then loses its zip on both sides, leaving four cards that match the name.
		String name = "n" + uid;
		drawDesign(name);
		ParseObject user = Utility.storeGuestUserOnOurDB(ctx);
		user.put("DownloadCredit", 1);
		user.save();
		ParseObject other = draw("o" + uid, name, name), own = draw(user.getString("FacebookId"), name, name);
		draw("o" + uid, name, null);
		link(user, own, true);
		ParseObject gone = draw("o" + uid, name, name); // its design's file is gone: from the server's files and Parse's cache
		ParseFile zip = gone.getParseFile("UploadedDraws");
		assertTrue(zip.getFile().delete() && new File("target/parse-files", zip.getName()).delete());

		DigitsGridActivity grid = Robolectric.buildActivity(DigitsGridActivity.class).setup().get();
		enterAsGuest(grid);
		waitFor(() -> store.getCurrentUser() != null && loaded());
		query(() -> store._searchView.setQuery(name, true), 4);
		// A failed download toasts the error and leaves the credit at 1.
		download(gone.getObjectId());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.showedToast(ctx.getString(R.string.download_img_err)) && loaded());
		assertEquals(1, user.fetch().getInt("DownloadCredit"));
		// A good download is saved as name + " 2", because the local design already uses the name.
		// It costs the one credit, raises the draw's download count to 1 and adds a link row for
		// that draw.
		download(other.getObjectId());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> Utility.getDesigns(ctx, "downloadedDesignName").contains(name + " 2")
				&& user.fetch().getInt("DownloadCredit") == 0 && other.fetch().getInt("downloadCount") == 1);
		assertTrue(new File(Utility.getImagePath(ctx, name + " 2", ":")).exists());
		waitFor(() -> rows(TableUsersAndDraws.TABLE_NAME, "DrawId", other.getObjectId()).size() == 1);

		// The guest's own upload downloads as " 3" without a confirm dialog and costs no credit.
		// With 0 credit, the first card not owned by the guest is refused with "No Credit".
		download(own.getObjectId());
		waitFor(() -> Utility.getDesigns(ctx, "downloadedDesignName").contains(name + " 3"));
		assertEquals(0, user.fetch().getInt("DownloadCredit"));
		download(null);
		assertTrue(ShadowToast.showedToast("No Credit"));

		// Two backs finish the store. Handing its result to the grid lists three designs, the
		// local one and both downloads, with the last one selected and not editable.
		store.onBackPressed();
		store.onBackPressed();
		shadowOf(grid).receiveResult(new Intent(grid, StorePreviewsActivity.class), Activity.RESULT_OK, shadowOf(store).getResultIntent());
		ShadowLooper.idleMainLooper();
		assertEquals(3, grid.getSupportActionBar().getNavigationItemCount());
		assertEquals(2, grid.getSupportActionBar().getSelectedNavigationIndex());
		((GridView) grid.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
		assertTrue(ShadowToast.showedToast(ctx.getString(R.string.cannot_edit_downloaded)));
	}

	/** Taps a card's content and picks download; a null id picks the one not downloaded yet. */
	void download(String drawId) throws Exception {
		// Picks the first card whose draw id matches, or with a null id the first card not owned
		// by the user. The test fails if no card qualifies.
		for (int i = 0; i < cards(); i++) {
			if (drawId == null ? !card(i).getOwnership() : card(i)._drawObject.getObjectId().equals(drawId)) {
				tap(i);
				store.onContextItemSelected(new RoboMenuItem(StorePreviewsActivity.CONTEXT_MENU_DOWNLOAD));
				return;
			}
		}
		fail();
	}

	@Test
	public void downloadCountRanges() {
		// Upper bounds belong to the lower range: 5 gives "0-5", 6 gives "5-10", 1000 gives
		// "500-1K" and 1001 gives "1K-5K". 5000001 gives an empty string, which is why the
		// expected text ends in a space.
		StoreCard card = new StoreCard(ctx, R.layout.store_card_inner_layout, null);
		assertEquals("0-5 5-10 500-1K 1K-5K 1M-5M ", card.getCountRange(5) + " " + card.getCountRange(6) + " "
				+ card.getCountRange(1000) + " " + card.getCountRange(1001) + " " + card.getCountRange(5000000) + " " + card.getCountRange(5000001));
	}

	@Test
	public void unzipNeverOverwritesADesign() throws Exception {
		String name = "z" + uid;
		drawDesign(name);
		// Creates the directory for name + " 2". With name and name + " 2" both taken, unzip picks
		// name + " 3" and puts all 15 images there.
		new File(Utility.getDesignDir(ctx, name + " 2"), "x").getParentFile().mkdirs();
		String zip = Utility.createZip(ctx, Utility.getAllImagesPaths(ctx, name, Utility.getAllAvailableDigitsAndSigns()), "z");
		assertEquals(name + " 3", Utility.unzip(ctx, zip, ctx.getFilesDir() + "/", name));
		assertEquals(15, Utility.getDesignDir(ctx, name + " 3").list().length);
	}

	@Test
	public void guestIdIsKeptAcrossStarts() throws Exception {
		// The first guest store saves the id under "g_I" and a user name derived from it. A second
		// call finds the same row instead of adding one.
		ParseObject first = Utility.storeGuestUserOnOurDB(ctx);
		String gid = ctx.getSharedPreferences("CustomPrefs", 0).getString("g_I", "");
		assertEquals(gid, first.getString("FacebookId"));
		assertEquals(Utility.getGuestChars(gid), first.getString("UserName"));
		assertEquals(first.getObjectId(), Utility.storeGuestUserOnOurDB(ctx).getObjectId());
		assertEquals(1, rows(TableUsers.TABLE_NAME, "FacebookId", gid).size());
	}
}
