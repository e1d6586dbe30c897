// Stand-in for the Batch SDK (com.batch.android): no offer server here, so no offer comes
// until a test hands one over with Batch.Unlock.redeemOfferForTest.
package com.batch.android;

import android.app.Activity;
import android.content.Intent;

public final class Batch {

	private static Activity sStarted;	// the activity between onStart and onStop

	private Batch() {
	}

	public static void onStart(Activity activity) {
		sStarted = activity;
		Unlock.deliver();
	}

	public static void onStop(Activity activity) {
		if (sStarted == activity)
			sStarted = null;
	}

	public static void onDestroy(Activity activity) {
		if (Unlock.sListener == activity)
			Unlock.sListener = null;
	}

	/** No push or deep link carries an offer here. */
	public static void onNewIntent(Activity activity, Intent intent) {
	}

	public static final class Unlock {

		private static BatchUnlockListener sListener;
		private static Offer sPending;

		private Unlock() {
		}

		public static void setUnlockListener(BatchUnlockListener listener) {
			sListener = listener;
		}

		/** Test hook only: the listener gets the offer now if an activity is started, else at the next onStart. */
		public static void redeemOfferForTest(Offer offer) {
			sPending = offer;
			deliver();
		}

		static void deliver() {
			if (sPending != null && sStarted != null && sListener != null) {
				Offer offer = sPending;
				sPending = null;
				sListener.onRedeemAutomaticOffer(offer);
			}
		}
	}
}
