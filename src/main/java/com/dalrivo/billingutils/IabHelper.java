/*
 * Wraps the in-app billing service behind callbacks. startSetup binds to the service and keeps it
 * only when it supports in-app items. queryInventoryAsync and consumeAsync then run one at a time
 * on a new thread, guarded by mAsyncInProgress, and post their results back to the main thread.
 * launchPurchaseFlow opens the buy screen; the activity must pass its onActivityResult to
 * handleActivityResult, which matches the request code, verifies the signature and builds the
 * Purchase. dispose unbinds and drops the context, so the helper is not used after it.
 */
package com.dalrivo.billingutils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (API 3) as an app does on a phone: binds to it, asks for
 * the products' details, runs the buy screen and consumes purchases. A purchase counts only when its
 * signature verifies against the public key given to the constructor. Every failure goes to the
 * caller's listener as a failed IabResult; nothing throws. Listeners are called on the main thread.
 */
public class IabHelper {

	/**
	 * Response codes as the billing service returns them; IabResult counts only 0 as success, and
	 * the helper's own codes are negative so they never collide with these.
	 */
	public static final int RESPONSE_OK = 0;

	public static final int RESPONSE_USER_CANCELED = 1;

	public static final int RESPONSE_BILLING_UNAVAILABLE = 3;

	/** The helper's own failures. */
	public static final int ERROR_REMOTE = -1001, ERROR_BAD_RESPONSE = -1002, ERROR_VERIFICATION = -1003, ERROR_BUSY = -1004;

	static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

	/**
	 * The only item type ever sent to the service, so every query, buy and consume is about
	 * one-time in-app products.
	 */
	private static final String INAPP = "inapp";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * Application context, so the helper keeps no activity alive; dispose sets it to null, and the
	 * helper is not to be used after that.
	 */
	private Context mContext;

	/**
	 * Base64 X.509 key that handleActivityResult checks every purchase signature against.
	 */
	private final String mPublicKey;

	/**
	 * Posts results and failures to the main thread, whichever thread did the work.
	 */
	private final Handler mMain = new Handler(Looper.getMainLooper());

	/**
	 * Set only after isBillingSupported answered OK; null before setup, after a disconnect or
	 * after dispose, which makes every call report billing unavailable.
	 */
	private IInAppBillingService mService;

	/**
	 * Kept so dispose can unbind; null when binding was never made or failed.
	 */
	private ServiceConnection mConnection;

	/**
	 * True while a background query or consume runs; startAsync sets it on the calling thread, and
	 * it is cleared on the main thread when the result is posted, or by flagEndAsync. A second
	 * call in the meantime gets ERROR_BUSY.
	 */
	private boolean mAsyncInProgress;

	/**
	 * Request code of the last buy screen opened; handleActivityResult ignores results carrying
	 * any other code.
	 */
	private int mRequestCode;

	/**
	 * Listener of the open purchase flow; it is non-null only between a started buy screen and its
	 * answer, and that also marks the answer as expected.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener;

	/**
	 * Only stores the context and key; nothing is bound until startSetup.
	 */
	public IabHelper(Context context, String base64PublicKey) {
		mContext = context.getApplicationContext();
		mPublicKey = base64PublicKey;
	}

	/**
	 * Reports exactly once through listener: from onServiceConnected when binding succeeds, or at
	 * once on this thread when it does not.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// asInterface gives null for a missing binder, which is counted as billing
				// unavailable below.
				IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
				IabResult result;
				try {
					// Asks about API version 3 with in-app items; any nonzero code leaves mService
					// null, so later calls fail as not set up.
					int code = service == null ? RESPONSE_BILLING_UNAVAILABLE
							: service.isBillingSupported(3, mContext.getPackageName(), INAPP);
					result = new IabResult(code, code == RESPONSE_OK ? "Setup done" : "Billing unavailable");
					if (code == RESPONSE_OK)
						mService = service;
				} catch (RemoteException e) {
					result = new IabResult(ERROR_REMOTE, "Billing service failed: " + e);
				}
				if (listener != null)
					listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// While the service is gone, later calls report billing unavailable.
				mService = null;
			}
		};
		// Limited to one package so the bind reaches only the store's billing service and not
		// another app declaring the same action.
		Intent intent = new Intent(BIND_ACTION).setPackage("com.android.vending");
		boolean bound;
		try {
			// bindService can throw, for example a SecurityException; that is handled the same as
			// not being bound.
			bound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		} catch (RuntimeException e) {
			bound = false;
		}
		if (!bound) {
			// Cleared so dispose does not unbind a connection that was never made.
			mConnection = null;
			if (listener != null)
				listener.onIabSetupFinished(new IabResult(RESPONSE_BILLING_UNAVAILABLE, "No billing service on this device"));
		}
	}

	/**
	 * Can be called twice: the second call finds mConnection null and only clears fields again.
	 */
	public void dispose() {
		if (mConnection != null && mContext != null)
			mContext.unbindService(mConnection);
		mConnection = null;
		mService = null;
		mContext = null;
		mPurchaseListener = null;
	}

	/**
	 * Clears the busy flag without waiting, letting a new operation start; the running one still
	 * posts its result later.
	 */
	public void flagEndAsync() {
		mAsyncInProgress = false;
	}

	/** Runs work off the main thread unless billing is unusable or busy, then hands failure to fail. */
	private void startAsync(Runnable work, Runnable fail) {
		// The failure is posted rather than run here, so listeners are called later on the main
		// thread, never inside the call that started the work.
		if (mService == null || mAsyncInProgress) {
			mMain.post(fail);
			return;
		}
		// Set before the thread starts, so a second call from this thread already sees the helper
		// as busy.
		mAsyncInProgress = true;
		new Thread(work).start();
	}

	/**
	 * Picks the reason startAsync will give when it refuses: no service means not set up,
	 * otherwise another operation is running.
	 */
	private static IabResult unusable(IInAppBillingService service) {
		return service == null ? new IabResult(RESPONSE_BILLING_UNAVAILABLE, "Billing not set up")
				: new IabResult(ERROR_BUSY, "Another billing operation is in progress");
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		// Service, refusal result and package name are captured now, on the calling thread, so the
		// worker and the fail path use what held at call time even if dispose runs later.
		final IInAppBillingService service = mService;
		final IabResult busy = unusable(service);
		final String pkg = mContext == null ? null : mContext.getPackageName();
		startAsync(new Runnable() {
			@Override
			public void run() {
				final Inventory inventory = new Inventory();
				IabResult result = new IabResult(RESPONSE_OK, "Inventory done");
				try {
					// Without querySkuDetails, or with a null or empty id list, the service is
					// never asked and the result is success with an empty inventory.
					if (querySkuDetails && moreSkus != null && !moreSkus.isEmpty()) {
						Bundle skus = new Bundle();
						// Copied into an ArrayList because Bundle stores string lists only as that
						// type.
						skus.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
						Bundle answer = service.getSkuDetails(3, pkg, INAPP, skus);
						int code = responseCode(answer);
						ArrayList<String> details = answer == null ? null : answer.getStringArrayList("DETAILS_LIST");
						// A nonzero service code is passed on unchanged; an OK answer without
						// DETAILS_LIST counts as a bad response.
						if (code != RESPONSE_OK)
							result = new IabResult(code, "Product details query failed");
						else if (details == null)
							result = new IabResult(ERROR_BAD_RESPONSE, "No product details in the answer");
						else
							for (String json : details)
								inventory.addSkuDetails(new SkuDetails(json));
					}
				} catch (RemoteException | JSONException e) {
					// One unreadable details entry fails the whole query, and it is reported as
					// ERROR_REMOTE like a remote failure.
					result = new IabResult(ERROR_REMOTE, "Product details query failed: " + e);
				}
				final IabResult done = result;
				mMain.post(new Runnable() {
					@Override
					public void run() {
						// Cleared before the listener runs, so the listener can start the next
						// operation straight away.
						mAsyncInProgress = false;
						// The inventory is handed over only on success; on failure the listener
						// gets null.
						listener.onQueryInventoryFinished(done, done.isSuccess() ? inventory : null);
					}
				});
			}
		}, new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(busy, null);
			}
		});
	}

	/**
	 * Runs on the calling thread and ignores the busy flag; the listener is called here only on
	 * failure, while success goes through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) {
		IabResult result;
		try {
			if (mService == null) {
				result = unusable(null);
			} else {
				Bundle answer = mService.getBuyIntent(3, mContext.getPackageName(), sku, INAPP, extraData);
				int code = responseCode(answer);
				PendingIntent buy = answer == null ? null : (PendingIntent) answer.getParcelable("BUY_INTENT");
				if (code == RESPONSE_OK && buy != null) {
					// Stored before the screen starts so handleActivityResult can match its
					// answer; a failed getBuyIntent leaves earlier values untouched.
					mRequestCode = requestCode;
					mPurchaseListener = listener;
					act.startIntentSenderForResult(buy.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
					return;
				}
				// An OK answer without a BUY_INTENT becomes ERROR_BAD_RESPONSE, so that result
				// never reads as success.
				result = new IabResult(code == RESPONSE_OK ? ERROR_BAD_RESPONSE : code, "Unable to buy " + sku);
			}
		} catch (RemoteException | IntentSender.SendIntentException e) {
			// Cleared because the screen may not have opened, so no later activity result is taken
			// as this flow's answer.
			mPurchaseListener = null;
			result = new IabResult(ERROR_REMOTE, "Unable to start the buy screen: " + e);
		}
		if (listener != null)
			listener.onIabPurchaseFinished(result, null);
	}

	/**
	 * Takes the buy screen's answer. Returns false when it is not the answer to our purchase flow.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Results with another request code, or when no flow is open, are left for the activity to
		// handle.
		if (requestCode != mRequestCode || listener == null)
			return false;
		// Cleared first, so the same answer delivered a second time returns false.
		mPurchaseListener = null;
		int code = data == null ? ERROR_BAD_RESPONSE : responseCode(data.getExtras());
		String json = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
		Purchase purchase = null;
		IabResult result;
		// Example: the user backs out, so resultCode is not RESULT_OK and the data carry no code,
		// which reads as 0; the result is RESPONSE_USER_CANCELED. A nonzero service code is kept
		// as it is.
		if (resultCode != Activity.RESULT_OK || code != RESPONSE_OK) {
			result = new IabResult(code != RESPONSE_OK ? code : RESPONSE_USER_CANCELED, "Purchase not completed");
		} else if (json == null || signature == null) {
			result = new IabResult(ERROR_BAD_RESPONSE, "Purchase data missing");
		} else if (!verifyPurchase(mPublicKey, json, signature)) {
			result = new IabResult(ERROR_VERIFICATION, "Purchase signature does not verify");
		} else {
			try {
				purchase = new Purchase(json);
				result = new IabResult(RESPONSE_OK, "Purchase done");
			} catch (JSONException e) {
				result = new IabResult(ERROR_BAD_RESPONSE, "Purchase data unreadable");
			}
		}
		// Called on the thread that delivered the activity result; purchase is null on every
		// failure.
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/**
	 * Consumes on a worker thread under the same busy rule as queryInventoryAsync; purchase must
	 * be non-null because its token is read on the worker, and listener may be null.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final IInAppBillingService service = mService;
		final IabResult busy = unusable(service);
		final String pkg = mContext == null ? null : mContext.getPackageName();
		startAsync(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				try {
					int code = service.consumePurchase(3, pkg, purchase.getToken());
					// The service's code is passed on unchanged; only 0 counts as consumed.
					result = new IabResult(code, code == RESPONSE_OK ? "Consumed" : "Consume failed");
				} catch (RemoteException e) {
					result = new IabResult(ERROR_REMOTE, "Consume failed: " + e);
				}
				final IabResult done = result;
				mMain.post(new Runnable() {
					@Override
					public void run() {
						mAsyncInProgress = false;
						if (listener != null)
							listener.onConsumeFinished(purchase, done);
					}
				});
			}
		}, new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onConsumeFinished(purchase, busy);
			}
		});
	}

	private static int responseCode(Bundle bundle) {
		if (bundle == null)
			return ERROR_BAD_RESPONSE;
		// the service may leave the code out when all went well
		Object code = bundle.get("RESPONSE_CODE");
		// Example: an Integer or Long of 7 gives 7; a value of any other type gives
		// ERROR_BAD_RESPONSE.
		return code == null ? RESPONSE_OK : code instanceof Number ? ((Number) code).intValue() : ERROR_BAD_RESPONSE;
	}

	/**
	 * True only when signature (base64 SHA1withRSA) is over data and made with the key whose base64
	 * X.509 form is base64PublicKey. Any unreadable key or signature is false.
	 */
	static boolean verifyPurchase(String base64PublicKey, String data, String signature) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			// The signature covers the exact UTF-8 bytes of the JSON string, so the check runs
			// before the JSON is parsed.
			verifier.update(data.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
