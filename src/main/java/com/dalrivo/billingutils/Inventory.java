/*
 * Holds the SkuDetails found by a query, keyed by product id; IabHelper fills it and callers only
 * read it.
 */
package com.dalrivo.billingutils;

import java.util.HashMap;
import java.util.Map;

/**
 * The products on sale found by a query, by product id.
 */
public class Inventory {

	private final Map<String, SkuDetails> mDetails = new HashMap<String, SkuDetails>();

	void addSkuDetails(SkuDetails details) {
		// A later entry with the same id replaces the earlier one.
		mDetails.put(details.getSku(), details);
	}

	public boolean hasDetails(String sku) {
		return mDetails.containsKey(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return mDetails.get(sku);
	}
}
