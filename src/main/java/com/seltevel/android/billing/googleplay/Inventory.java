/*
 * Collects the purchases and product details that IabHelper's background query fills in, keyed by
 * SKU in insertion order, for callers to read through the public getters.
 */
package com.seltevel.android.billing.googleplay;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What an inventory query found: the owned purchases and the store details of products, by SKU.
 */
public class Inventory {
	private final Map<String, SkuDetails> mSkuMap = new LinkedHashMap<>();
	private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<>();

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public List<SkuDetails> getSkuDetails() {
		// Returns a new list, so changes to it do not touch the map.
		return new ArrayList<>(mSkuMap.values());
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	List<String> getOwnedSkus(String itemType) {
		List<String> skus = new ArrayList<>();
		for (Purchase p : mPurchaseMap.values()) {
			if (p.getItemType().equals(itemType)) {
				skus.add(p.getSku());
			}
		}
		return skus;
	}

	void addSkuDetails(SkuDetails d) {
		mSkuMap.put(d.getSku(), d);
	}

	void addPurchase(Purchase p) {
		// A second purchase with the same SKU replaces the first.
		mPurchaseMap.put(p.getSku(), p);
	}
}
