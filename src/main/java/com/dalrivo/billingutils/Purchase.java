/*
 * Parses one purchase's JSON into its product id, order id and the token that consumeAsync sends
 * back.
 */
package com.dalrivo.billingutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, read from the purchase JSON the billing service gives.
 */
public class Purchase {

	private final String mSku;

	private final String mOrderId;

	private final String mToken;

	/**
	 * productId and purchaseToken are required and throw JSONException when absent; a missing
	 * orderId does not fail.
	 */
	public Purchase(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mSku = o.getString("productId");
		mOrderId = o.optString("orderId");
		mToken = o.getString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getToken() {
		return mToken;
	}
}
