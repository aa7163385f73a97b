/*
 * Holds the product details the inventory query gets for each SKU, read once from the JSON, with
 * absent fields read as empty strings.
 */
package com.seltevel.android.billing.googleplay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store details of one product (SKU), read from the store's details JSON.
 */
public class SkuDetails {
	private final String mSku;
	private final String mPrice;
	private final String mTitle;
	private final String mDescription;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		JSONObject o = new JSONObject(jsonSkuDetails);
		mSku = o.optString("productId");
		mPrice = o.optString("price");
		mTitle = o.optString("title");
		mDescription = o.optString("description");
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getDescription() {
		return mDescription;
	}

	/**
	 * The store's title ends with the app's name in parentheses, "Title (App)"; this drops it.
	 */
	public String getShortTitle() {
		int cut = mTitle.lastIndexOf(" (");
		// For "Coins (App)" cut is 5 and the result is "Coins". A title with no " (", or one that
		// starts with it, or one that doesn't end in ")" comes back whole.
		return (cut > 0 && mTitle.endsWith(")")) ? mTitle.substring(0, cut) : mTitle;
	}
}
