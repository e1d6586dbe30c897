// Stand-in for the Supersonic mediation SDK's rewarded-video agent (com.supersonic.mediationsdk).
// There is no ad network here: no video is available until a test offers one with offerVideoForTest.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;

public class Supersonic {

	private RewardedVideoListener mListener;
	private Placement mOffered;	// the video on offer, null when none

	Supersonic() {
	}

	public void setRewardedVideoListener(RewardedVideoListener listener) {
		mListener = listener;
	}

	/** Starts a new session: any video offered before is gone. */
	public void initRewardedVideo(Activity activity, String appKey, String userId) {
		mOffered = null;
		if (mListener != null)
			mListener.onRewardedVideoInitSuccess();
	}

	public boolean isRewardedVideoAvailable() {
		return mOffered != null;
	}

	/** Plays the offered video: it is watched to its end, its reward reported, and it closes. */
	public void showRewardedVideo() {
		if (mListener == null)
			return;
		Placement placement = mOffered;
		if (placement == null) {
			mListener.onRewardedVideoShowFail(new SupersonicError(SupersonicError.NO_VIDEO, "No video available"));
			return;
		}
		mOffered = null;
		// All callbacks run at once on the calling thread in this stub, while the real agent
		// reports them as the video plays and is closed.
		mListener.onRewardedVideoAdOpened();
		mListener.onVideoStart();
		mListener.onVideoEnd();
		mListener.onRewardedVideoAdRewarded(placement);
		mListener.onRewardedVideoAdClosed();
		mListener.onVideoAvailabilityChanged(false);
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	/** Test hook only: offers one video (after initRewardedVideo) and tells the listener. */
	public static void offerVideoForTest(Placement placement) {
		Supersonic agent = SupersonicFactory.getInstance();
		agent.mOffered = placement;
		if (agent.mListener != null)
			agent.mListener.onVideoAvailabilityChanged(true);
	}
}
