// Stand-in for the Batch SDK's Feature (com.batch.android): a feature an offer unlocks.
package com.batch.android;

public class Feature {

	private final String mReference;
	private final String mValue;

	public Feature(String reference, String value) {
		mReference = reference;
		mValue = value;
	}

	public String getReference() {
		return mReference;
	}

	public String getValue() {
		return mValue;
	}
}
