/*
 * Parses one product's details JSON from a query into its id and its price text.
 */
package com.dalrivo.billingutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product on sale, read from the JSON the billing service gives.
 */
public class SkuDetails {

	private final String mSku;

	private final String mPrice;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		// productId is required; a missing price does not fail.
		mSku = o.getString("productId");
		mPrice = o.optString("price");
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}
}
