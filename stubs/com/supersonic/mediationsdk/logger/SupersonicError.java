// Stand-in for the Supersonic mediation SDK's SupersonicError (com.supersonic.mediationsdk).
package com.supersonic.mediationsdk.logger;

public class SupersonicError {

	public static final int NO_VIDEO = 1;

	private final int mCode;
	private final String mMessage;

	public SupersonicError(int code, String message) {
		mCode = code;
		mMessage = message;
	}

	@Override
	public String toString() {
		return mCode + ": " + mMessage;
	}
}
