/* Stand-in for the Google Play store's in-app billing v3 service (the store app's side of
 * com.android.vending.billing.IInAppBillingService, which runs only on a device with the store),
 * for runs under Robolectric. It answers: billing supported; product details from a catalogue
 * that a run sets (empty by default); no purchases owned; a purchase ends unpaid (user cancel).
 * Only a test's own call to paidAnswer makes a purchase paid, signed with whatever signature the
 * test gives (there is no valid key for the app; Security keeps rejecting it).
 *
 * Run-facing API (static):
 *   install(Application)          binds this service to the store's BIND intent (call before the
 *                                 app's IabHelper.startSetup); a fresh store each time
 *   addProduct(sku, type, price, title, description), clearCatalogue()
 *   answer()                      the store's answer to the last buy intent: user cancel
 *   paidAnswer(signature)         test only: the last buy request paid (now owned until consumed)
 *   deliver(activity, answer)     hands an answer to the activity that started the purchase
 *                                 screen, through its onActivityResult with the request code it
 *                                 used (RESULT_OK for a paid answer, else RESULT_CANCELED)
 * The buy intent is a PendingIntent for the store's purchase screen; under Robolectric starting
 * it only records it, so a run ends the purchase with deliver(activity, answer()) (or
 * paidAnswer), then idles the main looper. */
package com.seltevel.android.game.host;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class StoreBillingService extends IInAppBillingService.Stub {
	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String STORE_PACKAGE = "com.android.vending";
	public static final String PURCHASE_SCREEN_ACTION = "com.android.vending.billing.PURCHASE";

	private static final int OK = 0;
	private static final int USER_CANCELED = 1;
	private static final int BILLING_UNAVAILABLE = 3;
	private static final int ITEM_UNAVAILABLE = 4;
	private static final int DEVELOPER_ERROR = 5;
	private static final int ITEM_ALREADY_OWNED = 7;
	private static final int ITEM_NOT_OWNED = 8;

	private static StoreBillingService current;

	private final Context context;
	/** sku -> details JSON */
	private final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
	/** purchase token -> {type, sku, purchase data, signature} */
	private final Map<String, String[]> owned = new LinkedHashMap<>();
	/** {type, sku, package name, developer payload} of the buy intent not yet answered */
	private String[] pendingBuy;
	private int orders;

	private StoreBillingService(Context context) {
		this.context = context;
	}

	public static StoreBillingService install(Application app) {
		current = new StoreBillingService(app);
		Intent bind = new Intent(BIND_ACTION).setPackage(STORE_PACKAGE);
		Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(STORE_PACKAGE, StoreBillingService.class.getName()), current);
		return current;
	}

	public static void addProduct(String sku, String type, String price, String title, String description) {
		try {
			JSONObject details = new JSONObject().put("productId", sku).put("type", type).put("price", price)
					.put("title", title).put("description", description);
			synchronized (store()) {
				store().catalogue.put(sku, details);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static void clearCatalogue() {
		synchronized (store()) {
			store().catalogue.clear();
		}
	}

	/** The store's answer to the last buy intent: the user cancelled, nothing is paid. */
	public static Intent answer() {
		synchronized (store()) {
			store().pendingBuy = null;
		}
		return new Intent().putExtra("RESPONSE_CODE", USER_CANCELED);
	}

	/**
	 * For a test's own use only: the last buy request ends paid. The purchase data carries the
	 * signature exactly as given; the purchase is owned until consumed.
	 */
	public static Intent paidAnswer(String signature) {
		StoreBillingService store = store();
		synchronized (store) {
			String[] buy = store.pendingBuy;
			if (buy == null) {
				throw new IllegalStateException("No buy intent is waiting for an answer.");
			}
			store.pendingBuy = null;
			String token = UUID.randomUUID().toString();
			String data;
			try {
				data = new JSONObject().put("orderId", "GPA.0000-" + (++store.orders)).put("packageName", buy[2])
						.put("productId", buy[1]).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
						.put("developerPayload", buy[3]).put("purchaseToken", token).toString();
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			store.owned.put(token, new String[] {buy[0], buy[1], data, signature});
			return new Intent().putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", data)
					.putExtra("INAPP_DATA_SIGNATURE", signature);
		}
	}

	/** Hands the answer to the activity that started the purchase screen. */
	public static void deliver(Activity activity, Intent answer) {
		ShadowActivity shadow = Shadows.shadowOf(activity);
		ShadowActivity.IntentSenderRequest request = shadow.getLastIntentSenderRequest();
		if (request == null) {
			throw new IllegalStateException("No purchase screen was started from " + activity);
		}
		int resultCode = answer.getIntExtra("RESPONSE_CODE", OK) == OK ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		shadow.callOnActivityResult(request.requestCode, resultCode, answer);
	}

	private static StoreBillingService store() {
		if (current == null) {
			throw new IllegalStateException("StoreBillingService.install(app) was not called.");
		}
		return current;
	}

	@Override
	public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
		// Only the API version is checked here, and the package name and type are ignored, so
		// subscriptions always count as supported, whereas the real store can answer
		// BILLING_UNAVAILABLE for a type it does not support.
		return apiVersion >= 3 ? OK : BILLING_UNAVAILABLE;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle reply = new Bundle();
		ArrayList<String> skus = (skusBundle == null) ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (skus == null) {
			reply.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
			return reply;
		}
		ArrayList<String> details = new ArrayList<>();
		for (String sku : skus) {
			JSONObject d = catalogue.get(sku);
			if (d != null && type.equals(d.optString("type"))) {
				details.add(d.toString());
			}
		}
		reply.putInt("RESPONSE_CODE", OK);
		reply.putStringArrayList("DETAILS_LIST", details);
		return reply;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle reply = new Bundle();
		JSONObject d = catalogue.get(sku);
		if (d == null || !type.equals(d.optString("type"))) {
			reply.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
			return reply;
		}
		for (String[] p : owned.values()) {
			if (p[1].equals(sku)) {
				reply.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
				return reply;
			}
		}
		pendingBuy = new String[] {type, sku, packageName, developerPayload};
		Intent screen = new Intent(PURCHASE_SCREEN_ACTION).setPackage(STORE_PACKAGE).putExtra("sku", sku);
		reply.putInt("RESPONSE_CODE", OK);
		reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return reply;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		// Every owned purchase of the type comes back in one reply with no
		// INAPP_CONTINUATION_TOKEN, and the continuation token given is ignored, whereas the real
		// store can split a long list into pages.
		ArrayList<String> skus = new ArrayList<>();
		ArrayList<String> data = new ArrayList<>();
		ArrayList<String> signatures = new ArrayList<>();
		for (String[] p : owned.values()) {
			if (p[0].equals(type)) {
				skus.add(p[1]);
				data.add(p[2]);
				signatures.add(p[3]);
			}
		}
		Bundle reply = new Bundle();
		reply.putInt("RESPONSE_CODE", OK);
		reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return reply;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		// Any owned token is consumed here, subscriptions included, whereas the real store
		// consumes only in-app products.
		return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
	}
}
