// Stand-in for the Supersonic mediation SDK's Placement (com.supersonic.mediationsdk): a video's reward.
package com.supersonic.mediationsdk.model;

public class Placement {

	private final String mRewardName;
	private final int mRewardAmount;

	public Placement(String rewardName, int rewardAmount) {
		mRewardName = rewardName;
		mRewardAmount = rewardAmount;
	}

	@Override
	public String toString() {
		return mRewardAmount + " " + mRewardName;
	}
}
