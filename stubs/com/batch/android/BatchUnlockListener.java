// Stand-in for the Batch SDK's BatchUnlockListener (com.batch.android).
package com.batch.android;

public interface BatchUnlockListener {
	void onRedeemAutomaticOffer(Offer offer);
}
