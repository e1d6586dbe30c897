// Stand-in for Google Play's in-app billing service (the binder behind
// "com.android.vending.billing.InAppBillingService.BIND") and its buy screen. It knows the app's three
// credit packs and their prices and answers unpaid (the purchase is cancelled) unless a test's own call
// setPaid(true) says otherwise; a paid purchase is signed with a key this stand-in makes itself.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
	static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, ERROR = 6,
			ITEM_NOT_OWNED = 8;

	/** The products on sale: id to price. */
	private static final Map<String, String> PRICES = new LinkedHashMap<String, String>();
	static {
		PRICES.put("three_credits_purchase", "$0.99");
		PRICES.put("seven_credits_purchase", "$1.99");
		PRICES.put("unlimited_credit_purchase", "$9.99");
	}

	private final Context mContext;
	private boolean mPaid;
	private KeyPair mKeys;
	private final Set<String> mOwnedTokens = new HashSet<String>();

	public BillingServiceStandIn(Context context) {
		mContext = context;
	}

	/** Test hook: whether the buy screen ends paid (true) or cancelled (false, the default). */
	public void setPaid(boolean paid) {
		mPaid = paid;
	}

	private static boolean supported(int apiVersion, String type) {
		// Google Play also accepts the type "subs" where subscriptions are supported; here only
		// "inapp" with API 3 or later counts as supported.
		return apiVersion >= 3 && "inapp".equals(type);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return supported(apiVersion, type) ? OK : BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle answer = new Bundle();
		ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (!supported(apiVersion, type) || skus == null) {
			answer.putInt("RESPONSE_CODE", supported(apiVersion, type) ? ERROR : BILLING_UNAVAILABLE);
			return answer;
		}
		ArrayList<String> details = new ArrayList<String>();
		try {
			for (String sku : skus)
				if (PRICES.containsKey(sku))
					details.add(new JSONObject().put("productId", sku).put("type", type).put("price", PRICES.get(sku))
							.toString());
		} catch (JSONException e) {
			answer.putInt("RESPONSE_CODE", ERROR);
			return answer;
		}
		answer.putInt("RESPONSE_CODE", OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle answer = new Bundle();
		if (!supported(apiVersion, type) || !PRICES.containsKey(sku)) {
			answer.putInt("RESPONSE_CODE", supported(apiVersion, type) ? ITEM_UNAVAILABLE : BILLING_UNAVAILABLE);
			return answer;
		}
		// what the buy screen will hand back to the app
		Intent screen = new Intent(mContext, BuyActivity.class).putExtra("RESPONSE_CODE", USER_CANCELED);
		if (mPaid) {
			try {
				String token = UUID.randomUUID().toString();
				String data = new JSONObject().put("orderId", "GPA." + UUID.randomUUID()).put("packageName", packageName)
						.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
						.put("developerPayload", developerPayload).put("purchaseToken", token).toString();
				if (mKeys == null)
					mKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
				Signature signer = Signature.getInstance("SHA1withRSA");
				signer.initSign(mKeys.getPrivate());
				signer.update(data.getBytes("UTF-8"));
				screen.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", data)
						.putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
				mOwnedTokens.add(token);
			} catch (JSONException | GeneralSecurityException | java.io.UnsupportedEncodingException e) {
				answer.putInt("RESPONSE_CODE", ERROR);
				return answer;
			}
		}
		answer.putInt("RESPONSE_CODE", OK);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_CANCEL_CURRENT));
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		if (apiVersion < 3)
			return BILLING_UNAVAILABLE;
		return mOwnedTokens.remove(purchaseToken) ? OK : ITEM_NOT_OWNED;
	}

	/** The buy screen: ends at once, paid (RESULT_OK with the purchase) or cancelled. */
	public static class BuyActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Intent result = new Intent().putExtras(getIntent());
			setResult(getIntent().getIntExtra("RESPONSE_CODE", USER_CANCELED) == OK ? RESULT_OK : RESULT_CANCELED, result);
			finish();
		}
	}
}
