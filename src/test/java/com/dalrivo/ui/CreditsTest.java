package com.dalrivo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.vending.billing.BillingServiceStandIn;
import com.batch.android.Batch;
import com.batch.android.Feature;
import com.batch.android.Offer;
import com.batch.android.Resource;
import com.dalrivo.billingutils.IabHelper;
import com.dalrivo.R;
import com.dalrivo.database.TablePurchases;
import com.dalrivo.database.TableUsers;
import com.parse.ParseException;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.Supersonic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** J13-J15 in the store, as the grid opens it for a user row of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class CreditsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private String fbId;
	private BillingServiceStandIn billing;

	private StorePreviewsActivity openStore(int credit, boolean billingService) throws Exception {
		// A random facebook id gives each run its own user row, so server queries never match rows
		// left by earlier runs.
		fbId = "h8-" + UUID.randomUUID();
		TableUsers row = new TableUsers(false);
		row.addValue(TableUsers.FACEBOOK_ID, fbId);
		row.addValue(TableUsers.DOWNLOAD_CREDIT, credit);
		row.addValue(TableUsers.VIDEOES_COMPLETED, 0);
		String objectId = row.saveDataToDb().getObjectId();
		if (billingService) {
			billing = new BillingServiceStandIn(app);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
					new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
					new ComponentName("com.android.vending", "Billing"), billing);
		}
		Intent intent = new Intent(app, StorePreviewsActivity.class).putExtra(DigitsGridActivity.USER_FACEBOOK_ID, fbId)
				.putExtra(DigitsGridActivity.USER_FACEBOOK_NAME, "tester").putExtra(DigitsGridActivity.USER_OBJECT_ID, objectId);
		final StorePreviewsActivity store = Robolectric.buildActivity(StorePreviewsActivity.class, intent).setup().get();
		// The store loads its credit after it starts, so the test waits until that value matches
		// the saved row.
		waitFor(() -> store.getCredit() == credit);
		return store;
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls at most 200 times at 50 ms intervals, about 10 seconds; each round runs queued
		// main-looper tasks before checking again.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// On timeout, this final check fails the test.
		assertTrue(done.getAsBoolean());
	}

	private int onServer(String key) {
		try {
			// Reads the value from the user's first matching row on the server; -1 is returned
			// when the query throws ParseException.
			return new TableUsers(false).makeQueryWhere(TableUsers.FACEBOOK_ID, fbId).get(0).getInt(key);
		} catch (ParseException e) {
			return -1;
		}
	}

	/** Opens buy credit from the menu; returns the list of the dialog it shows. */
	private static ListView buyDialog(StorePreviewsActivity store) throws Exception {
		// The reset clears earlier dialogs, so the dialog found afterwards is the one this click
		// opened.
		ShadowAlertDialog.reset();
		shadowOf(store).clickMenuItem(R.id.buy_credit);
		// The dialog and its list appear only after asynchronous work, so the test waits for both.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		return ShadowAlertDialog.getLatestAlertDialog().getListView();
	}

	/** Chooses a pack in the buy dialog and hands the stand-in's buy screen answer back to the store. */
	private void buy(StorePreviewsActivity store, int pack) throws Exception {
		shadowOf(buyDialog(store)).performItemClick(pack);
		ShadowAlertDialog.reset();
		Intent screen = shadowOf(app).getNextStartedActivity();
		BillingServiceStandIn.BuyActivity buy = Robolectric.buildActivity(BillingServiceStandIn.BuyActivity.class, screen).setup().get();
		// The buy screen's result code and intent are handed to the store under the request code
		// it uses for in-app billing.
		shadowOf(store).callOnActivityResult(StorePreviewsActivity.GOOGLE_IAP_REQUEST_CODE, shadowOf(buy).getResultCode(),
				shadowOf(buy).getResultIntent());
	}

	@Test
	public void buyCreditListsPacksAndNoPurchaseGetsThrough() throws Exception {
		StorePreviewsActivity store = openStore(2, true);
		// Offering a video adds the fourth entry to the buy dialog.
		Supersonic.offerVideoForTest(new Placement("credit", 1));
		ListView list = buyDialog(store);
		assertEquals(4, list.getCount());
		assertEquals("3 credits : $0.99", list.getItemAtPosition(0));
		assertEquals("7 credits : $1.99", list.getItemAtPosition(1));
		assertEquals("Unlimited : $9.99", list.getItemAtPosition(2));
		assertEquals(store.getString(R.string.watch_video_for_credit_menu), list.getItemAtPosition(3));
		ShadowAlertDialog.reset();

		buy(store, 0); // unpaid: cancelled
		billing.setPaid(true);
		buy(store, 1); // paid, but its signature does not verify against the app's key
		List<ShadowLog.LogItem> ends = ShadowLog.getLogsForTag("onIabPurchaseFinished");
		// The first purchase was cancelled with response 1; the second failed signature
		// verification.
		assertTrue(ends.get(0).msg.endsWith("(response 1)")); // user cancelled
		assertTrue(ends.get(1).msg.endsWith("(response " + IabHelper.ERROR_VERIFICATION + ")"));
		// Neither attempt changed the credit, locally or on the server, and no purchase row was
		// written.
		assertEquals(2, store.getCredit());
		assertEquals(2, onServer(TableUsers.DOWNLOAD_CREDIT));
		assertTrue(new TablePurchases(false).makeQueryWhere(TablePurchases.FACEBOOK_ID, fbId).isEmpty());
	}

	@Test
	public void withoutBillingServiceBuyCreditShowsNothing() throws Exception {
		StorePreviewsActivity store = openStore(2, false);
		ShadowAlertDialog.reset();
		shadowOf(store).clickMenuItem(R.id.buy_credit);
		shadowOf(Looper.getMainLooper()).idle();
		android.app.AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// The test passes if no dialog opened, or if the one that did has no pack list.
		assertTrue(shown == null || shown.getListView() == null);
	}

	@Test
	public void videoRewardAddsOneCreditAndCountsIt() throws Exception {
		StorePreviewsActivity store = openStore(2, false);
		View banner = store.findViewById(R.id.play_rewarded_video);
		Supersonic.offerVideoForTest(new Placement("credit", 1));
		shadowOf(Looper.getMainLooper()).idle();
		// An available video makes the reward banner visible once the looper has run.
		assertEquals(View.VISIBLE, banner.getVisibility());
		banner.performClick();
		// One completed video adds one credit, 2 to 3, and raises the completed-video count from 0
		// to 1.
		waitFor(() -> onServer(TableUsers.DOWNLOAD_CREDIT) == 3 && onServer(TableUsers.VIDEOES_COMPLETED) == 1);
	}

	@Test
	public void offerOfThreeCreditsAddsThemAndShowsItsMessage() throws Exception {
		StorePreviewsActivity store = openStore(2, false);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("title", "Gift");
		params.put("reward_message", "Three credits for you");
		// A resource "frcrdt" with quantity 3 takes the credit from 2 to 5.
		Batch.Unlock.redeemOfferForTest(new Offer(Collections.<Feature>emptyList(),
				Collections.singletonList(new Resource("frcrdt", 3)), params));
		waitFor(() -> onServer(TableUsers.DOWNLOAD_CREDIT) == 5);
		ViewGroup content = (ViewGroup) store.findViewById(android.R.id.content);
		// The reward message is read from the last child added to the content view, through
		// private fields reached by reflection.
		Object text = ReflectionHelpers.getField(content.getChildAt(content.getChildCount() - 1), "textDrawer");
		assertEquals("Gift", ReflectionHelpers.getField(text, "titleString").toString());
		assertEquals("Three credits for you", ReflectionHelpers.getField(text, "textString").toString());
	}

	/** Below the unlimited value the credit shows; from it "Unlimited", no buying, no video banner and nods set. */
	@Test
	public void creditMenuUnlimitedThreshold() throws Exception {
		// The loop runs for exactly two credits: one below UNILIMITED_DOWNLOAD_VALUE, then the
		// value itself.
		for (int credit = StorePreviewsActivity.UNILIMITED_DOWNLOAD_VALUE - 1; credit <= StorePreviewsActivity.UNILIMITED_DOWNLOAD_VALUE; credit++) {
			StorePreviewsActivity store = openStore(credit, false);
			Supersonic.offerVideoForTest(new Placement("credit", 1));
			shadowOf(Looper.getMainLooper()).idle();
			boolean unlimited = credit == StorePreviewsActivity.UNILIMITED_DOWNLOAD_VALUE;
			assertEquals(unlimited ? View.GONE : View.VISIBLE, store.findViewById(R.id.play_rewarded_video).getVisibility());
			// The menu is inflated by hand and onPrepareOptionsMenu is called directly, so the
			// titles and visibility it sets can be read back.
			Menu menu = new RoboMenu(store);
			store.getMenuInflater().inflate(R.menu.store_menu, menu);
			store.onPrepareOptionsMenu(menu);
			// On the first pass the credit shown is UNILIMITED_DOWNLOAD_VALUE - 1, written out as
			// "9998".
			assertEquals("Credit: " + (unlimited ? "Unlimited" : "9998"), menu.findItem(R.id.credit_amount).getTitle().toString());
			assertEquals(!unlimited, menu.findItem(R.id.buy_credit).isVisible());
			// The default is the opposite of the expected value, so the assertion passes only if
			// the store actually wrote "nods" in each case.
			assertEquals(unlimited, app.getSharedPreferences("CustomPrefs", 0).getBoolean("nods", !unlimited));
		}
	}
}
