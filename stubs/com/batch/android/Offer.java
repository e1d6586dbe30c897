// Stand-in for the Batch SDK's Offer (com.batch.android): the features and resources an offer gives.
package com.batch.android;

import java.util.List;
import java.util.Map;

public class Offer {

	private final List<Feature> mFeatures;
	private final List<Resource> mResources;
	private final Map<String, Object> mAdditionalParameters;

	public Offer(List<Feature> features, List<Resource> resources, Map<String, Object> additionalParameters) {
		mFeatures = features;
		mResources = resources;
		mAdditionalParameters = additionalParameters;
	}

	public List<Feature> getFeatures() {
		return mFeatures;
	}

	public List<Resource> getResources() {
		return mResources;
	}

	public Map<String, Object> getOfferAdditionalParameters() {
		return mAdditionalParameters;
	}
}
