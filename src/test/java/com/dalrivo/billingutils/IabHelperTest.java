/*
 * Tests IabHelper's purchase signature check and its behaviour when no billing service can be
 * bound. A real signed purchase comes from BillingServiceStandIn and is then checked against keys
 * that did not sign it. Setup and inventory queries are then run with binding made to fail.
 */
package com.dalrivo.billingutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.BillingServiceStandIn;
import com.dalrivo.ui.StorePreviewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPairGenerator;
import java.util.Arrays;

/** Rules: the purchase signature check; no billing service on the host. */
@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final String appKey = new StorePreviewsActivity().generateKey();
	/**
	 * A one-element array lets the callback lambdas store a result that the test reads afterwards.
	 */
	private final IabResult[] last = new IabResult[1];

	@Test
	public void signatureCheckRefusesBadKeyAndBadSignature() throws Exception {
		BillingServiceStandIn billing = new BillingServiceStandIn(app);
		billing.setPaid(true);
		// a purchase genuinely signed, but by the stand-in's own key
		Bundle buy = billing.getBuyIntent(3, app.getPackageName(), "three_credits_purchase", "inapp", null);
		Intent answer = shadowOf((PendingIntent) buy.getParcelable("BUY_INTENT")).getSavedIntent();
		String data = answer.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = answer.getStringExtra("INAPP_DATA_SIGNATURE");
		// a well-formed key that did not sign it
		String otherKey = Base64.encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), 0);
		assertFalse(IabHelper.verifyPurchase(appKey, data, signature));
		assertFalse(IabHelper.verifyPurchase(otherKey, data, signature));
		// bad signatures (empty, not base64, tampered) are refused, nothing throws
		byte[] tampered = Base64.decode(signature, 0);
		// Flipping the lowest bit of the first byte changes the signature while keeping it valid
		// base64 of the same length.
		tampered[0] ^= 1;
		for (String bad : Arrays.asList("", "%%", Base64.encodeToString(tampered, 0)))
			assertFalse(IabHelper.verifyPurchase(otherKey, data, bad));
	}

	@Test
	public void noBillingServiceFailsSetupAndQueries() {
		// Binding to the billing action now fails, as it would on a device without a billing
		// service.
		shadowOf(app).declareActionUnbindable(IabHelper.BIND_ACTION);
		IabHelper helper = new IabHelper(app, appKey);
		helper.startSetup(result -> last[0] = result);
		// Setup reports its result before the test asserts on it, without the looper being run.
		assertEquals(IabHelper.RESPONSE_BILLING_UNAVAILABLE, last[0].getResponse());
		last[0] = null;
		helper.queryInventoryAsync(true, Arrays.asList("three_credits_purchase"), (result, inventory) -> last[0] = result);
		// The inventory query reports through the main looper, so the looper must be idled before
		// the result is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(IabHelper.RESPONSE_BILLING_UNAVAILABLE, last[0].getResponse());
	}
}
