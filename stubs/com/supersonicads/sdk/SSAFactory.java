// Stand-in for the Supersonic ads SDK's SSAFactory (com.supersonicads.sdk): reports nothing remote.
package com.supersonicads.sdk;

import android.content.Context;

public class SSAFactory {

	private static final Advertiser sAdvertiser = new Advertiser();

	public static Advertiser getAdvertiserInstance() {
		return sAdvertiser;
	}

	public static class Advertiser {
		/** The app start is not reported anywhere. */
		public void reportAppStarted(Context context) {
		}
	}
}
