package com.dalrivo.billingutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.BillingServiceStandIn;
import com.dalrivo.ui.StorePreviewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPairGenerator;
import java.util.Arrays;

/** Rules of the purchase check and of the stand-in's answers. */
@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final String appKey = new StorePreviewsActivity().generateKey();
	private final IabResult[] last = new IabResult[1];
	private final Purchase[] bought = new Purchase[1];

	/** Runs the buy screen of the stand-in (paid or not) and returns its answer after the helper took it. */
	private Intent purchase(boolean paid) {
		BillingServiceStandIn billing = new BillingServiceStandIn(app);
		billing.setPaid(paid);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(IabHelper.BIND_ACTION).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "Billing"), billing);
		IabHelper helper = new IabHelper(app, appKey);
		helper.startSetup(result -> last[0] = result);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(IabHelper.RESPONSE_OK, last[0].getResponse());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		helper.launchPurchaseFlow(activity, "three_credits_purchase", 7, (result, purchase) -> {
			last[0] = result;
			bought[0] = purchase;
		}, null);
		Intent screen = shadowOf(app).getNextStartedActivity();
		BillingServiceStandIn.BuyActivity buy = Robolectric.buildActivity(BillingServiceStandIn.BuyActivity.class, screen).setup().get();
		helper.handleActivityResult(7, shadowOf(buy).getResultCode(), shadowOf(buy).getResultIntent());
		return shadowOf(buy).getResultIntent();
	}

	@Test
	public void unpaidAnswerIsACancelledPurchase() {
		purchase(false);
		assertEquals(IabHelper.RESPONSE_USER_CANCELED, last[0].getResponse());
		assertNull(bought[0]);
	}

	@Test
	public void signatureCheckRefusesBadKeyAndBadSignature() throws Exception {
		Intent answer = purchase(true);
		assertEquals(IabHelper.ERROR_VERIFICATION, last[0].getResponse());
		assertNull(bought[0]);
		String data = answer.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = answer.getStringExtra("INAPP_DATA_SIGNATURE");
		// a well-formed key that did not sign it
		String otherKey = Base64.encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), 0);
		assertFalse(IabHelper.verifyPurchase(appKey, data, signature));
		assertFalse(IabHelper.verifyPurchase(otherKey, data, signature));
		// bad signatures (empty, not base64, tampered) are refused, nothing throws
		byte[] tampered = Base64.decode(signature, 0);
		tampered[0] ^= 1;
		for (String bad : Arrays.asList("", "%%", Base64.encodeToString(tampered, 0)))
			assertFalse(IabHelper.verifyPurchase(otherKey, data, bad));
	}

	@Test
	public void noBillingServiceFailsSetupAndQueries() {
		shadowOf(app).declareActionUnbindable(IabHelper.BIND_ACTION);
		IabHelper helper = new IabHelper(app, appKey);
		helper.startSetup(result -> last[0] = result);
		assertEquals(IabHelper.RESPONSE_BILLING_UNAVAILABLE, last[0].getResponse());
		last[0] = null;
		helper.queryInventoryAsync(true, Arrays.asList("three_credits_purchase"), (result, inventory) -> last[0] = result);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(IabHelper.RESPONSE_BILLING_UNAVAILABLE, last[0].getResponse());
	}
}
