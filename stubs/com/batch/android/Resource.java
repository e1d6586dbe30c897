// Stand-in for the Batch SDK's Resource (com.batch.android): a quantity of something an offer gives.
package com.batch.android;

public class Resource {

	private final String mReference;
	private final int mQuantity;

	public Resource(String reference, int quantity) {
		mReference = reference;
		mQuantity = quantity;
	}

	public String getReference() {
		return mReference;
	}

	public int getQuantity() {
		return mQuantity;
	}
}
