/*
 * Wraps the store's in-app billing service in a helper with a strict lifecycle: startSetup binds
 * the service and must report success before any query, purchase or consume works, and dispose
 * ends it. Only one asynchronous operation runs at a time, guarded by mAsyncInProgress.
 * launchPurchaseFlow sets that flag and handleActivityResult clears it. queryInventoryAsync sets
 * it on the caller's thread and clears it on the main thread when its worker ends. Service replies
 * are Bundles whose RESPONSE_CODE getResponseCode normalises, and their JSON becomes Purchase,
 * SkuDetails and Inventory objects.
 */
package com.seltevel.android.billing.googleplay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of the store's in-app billing service (version 3): binds the service, queries owned
 * purchases and product details, runs the purchase flow and consumes purchases. A purchase from
 * the flow is reported as successful only after Security has verified it.
 */
public class IabHelper {
	/**
	 * These are the store codes this class checks by name; any other store code passes unchanged
	 * into IabResult.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	// The helper's own codes, for failures on this side of the service
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_NOT_SET_UP = -1005;
	public static final int IABHELPER_UNKNOWN_RESULT = -1006;

	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	private static final int API_VERSION = 3;
	/**
	 * The most SKUs sent in one getSkuDetails request; querySkuDetails splits longer lists into
	 * slices of this size.
	 */
	private static final int SKU_DETAILS_BATCH = 20;

	// Bundle keys of the billing v3 protocol
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	private static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

	/**
	 * setPackage pins the binding intent to this package, so only the store's own service is
	 * bound.
	 */
	private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	private static final String STORE_PACKAGE = "com.android.vending";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/** Thrown when an asynchronous operation is started while another one is running. */
	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	/** Thrown by a synchronous operation that failed; carries the result. */
	public static class IabException extends Exception {
		public IabException(IabResult result) {
			super(result.toString());
		}
	}

	private Context mContext;
	private final String mSignatureBase64;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	private boolean mBound;
	private boolean mSetupDone;
	private boolean mSubscriptionsSupported;
	/**
	 * Set and cleared only under the helper's lock, by flagStartAsync and flagEndAsync;
	 * mAsyncOperation names the holder for the error message.
	 */
	private boolean mAsyncInProgress;
	private String mAsyncOperation = "";

	/**
	 * Set just before the purchase screen starts; handleActivityResult ignores results that carry
	 * any other request code.
	 */
	private int mRequestCode;
	private String mPurchasingItemType;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	/**
	 * @param base64PublicKey the app's key, given to Security to verify the store's signatures
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context is kept instead of the one given, so the helper does not hold on
		// to an activity.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	/**
	 * Binds the store's billing service and checks that in-app billing is supported; the listener
	 * is called on the main thread with the outcome.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// A second call after a successful setup throws; dispose resets mSetupDone.
		if (mSetupDone) {
			throw new IllegalStateException("IAB helper is already set up.");
		}
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// If dispose has already cleared mContext, the connection is ignored and the
				// listener is never called.
				if (mContext == null) {
					return;
				}
				mService = IInAppBillingService.Stub.asInterface(service);
				if (mService == null) {
					finishSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
							"Billing service unavailable on device."));
					return;
				}
				String packageName = mContext.getPackageName();
				try {
					// In-app support is required. Subscription support is optional and is only
					// recorded, for queryInventoryAsync.
					int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						finishSetup(listener, new IabResult(response, "Billing v3 not supported for in-app items."));
						return;
					}
					mSubscriptionsSupported = mService.isBillingSupported(API_VERSION, packageName,
							ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
					// Set only after both checks, so launchPurchaseFlow, queryInventoryAsync and
					// consume refuse to work until this point.
					mSetupDone = true;
					finishSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
				} catch (RemoteException e) {
					finishSetup(listener, new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up."));
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};

		Intent serviceIntent = new Intent(BIND_ACTION);
		serviceIntent.setPackage(STORE_PACKAGE);
		try {
			// bindService returns false, or throws SecurityException, when the service can't be
			// bound. Both report unavailability at once, so the listener then runs before
			// startSetup returns; otherwise it runs later from onServiceConnected.
			mBound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			mBound = false;
		}
		if (!mBound) {
			finishSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	private void finishSetup(OnIabSetupFinishedListener listener, IabResult result) {
		if (listener != null) {
			listener.onIabSetupFinished(result);
		}
	}

	/**
	 * Unbinds the service and forgets every listener; the helper cannot be used afterwards.
	 */
	public void dispose() {
		// Cleared first, so a purchase, query or consume made after dispose gets the not-set-up
		// result.
		mSetupDone = false;
		// Unbinds only when bindService succeeded, since Android rejects unbinding a connection
		// that was never bound.
		if (mBound && mContext != null) {
			mContext.unbindService(mServiceConn);
		}
		mBound = false;
		mServiceConn = null;
		mService = null;
		mContext = null;
		mPurchaseListener = null;
	}

	public boolean subscriptionsSupported() {
		return mSubscriptionsSupported;
	}

	/**
	 * Starts the store's purchase screen for an in-app item. The store's answer reaches the
	 * activity's onActivityResult, which must pass it to handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) throws IabAsyncInProgressException {
		// Unlike the failures below, this one leaves the async flag alone, because the flag was
		// never set.
		if (!mSetupDone) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up."), null);
			return;
		}
		// Throws while a query or another purchase is still running; the flag stays set until
		// handleActivityResult or a failure below clears it.
		flagStartAsync("launchPurchaseFlow");
		IabResult failure;
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP,
					extraData);
			int response = getResponseCode(buyIntentBundle);
			// The buy intent is read only from an OK reply; a non-OK reply or a missing intent
			// becomes the failure passed on below.
			PendingIntent pendingIntent = (response == BILLING_RESPONSE_RESULT_OK)
					? (PendingIntent) buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT) : null;
			if (response != BILLING_RESPONSE_RESULT_OK) {
				failure = new IabResult(response, "Unable to buy item " + sku);
			} else if (pendingIntent == null) {
				failure = new IabResult(IABHELPER_BAD_RESPONSE, "No buy intent for item " + sku);
			} else {
				// The listener, request code and item type are stored before the screen starts,
				// since the answer comes back later through handleActivityResult.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				mPurchasingItemType = ITEM_TYPE_INAPP;
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
		} catch (IntentSender.SendIntentException e) {
			failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		} catch (RemoteException e) {
			failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
		}
		// Every failure path reaches here: the flag is cleared and the listener hears the failure,
		// with no purchase.
		flagEndAsync();
		mPurchaseListener = null;
		listener.onIabPurchaseFinished(failure, null);
	}

	/**
	 * Reads the store's answer to the purchase flow. A paid answer is handed to Security, and the
	 * listener hears success only when Security verified it.
	 *
	 * @return false when the request code is not the purchase flow's
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Both checks are needed: a matching code with no stored listener means the flow has
		// already finished or was disposed.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		final OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// The listener is taken and cleared first, so a repeated result for the same code is
		// ignored and a new flow can start.
		mPurchaseListener = null;
		flagEndAsync();

		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
			return true;
		}
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// getResponseCode turns missing extras into a bad response and a missing code into OK.
		int response = getResponseCode(data.getExtras());
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			final Purchase purchase;
			try {
				// Missing data or a missing signature is handled like unparsable JSON and gives
				// IABHELPER_BAD_RESPONSE.
				if (purchaseData == null || signature == null) {
					throw new JSONException("Purchase data or signature missing.");
				}
				purchase = new Purchase(mPurchasingItemType, purchaseData, signature);
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				return true;
			}
			// Success reaches the listener only from the verification callback with a true result.
			// A false result, or a verification that did not start, gives
			// IABHELPER_VERIFICATION_FAILED with the purchase attached.
			boolean started = Security.asyncVerifyPurchase(purchase.getItemType(), mSignatureBase64, purchaseData, signature,
					new Security.VerifyPurchaseFinishedListener() {
						@Override
						public void onVerifyPurchaseFinished(boolean result) {
							if (result) {
								listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
							} else {
								listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
										"Signature verification failed for sku " + purchase.getSku()), purchase);
							}
						}
					});
			if (!started) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
						"Signature verification failed for sku " + purchase.getSku()), purchase);
			}
		} else if (resultCode == Activity.RESULT_OK) {
			// The store answered RESULT_OK but with an error code, and that code is passed on as
			// the result.
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
		} else {
			// Any result code other than OK or CANCELED is reported as IABHELPER_UNKNOWN_RESULT.
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_RESULT, "Unknown purchase response."), null);
		}
		return true;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		// Queries purchases and their details, with no extra SKUs.
		queryInventoryAsync(true, null, null, listener);
	}

	/**
	 * Queries owned purchases and, when asked, the details of those products and of the SKUs
	 * given, on a background thread; the listener is called on the main thread.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
			final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
			throws IabAsyncInProgressException {
		if (!mSetupDone) {
			listener.onQueryInventoryFinished(new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up."), null);
			return;
		}
		flagStartAsync("refresh inventory");
		// Read on the calling thread, so the worker keeps these values even if dispose later
		// clears the fields.
		final IInAppBillingService service = mService;
		final String packageName = mContext.getPackageName();
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		// The steps run in order and stop at the first non-OK code: in-app purchases, in-app
		// details, then, if subscriptions are supported, subscription purchases and their details.
		new Thread(new Runnable() {
			public void run() {
				final Inventory inv = new Inventory();
				int response;
				try {
					response = queryPurchases(service, packageName, inv, ITEM_TYPE_INAPP);
					if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
						response = querySkuDetails(service, packageName, inv, ITEM_TYPE_INAPP, moreItemSkus);
					}
					if (response == BILLING_RESPONSE_RESULT_OK && mSubscriptionsSupported) {
						response = queryPurchases(service, packageName, inv, ITEM_TYPE_SUBS);
						if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
							response = querySkuDetails(service, packageName, inv, ITEM_TYPE_SUBS, moreSubsSkus);
						}
					}
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				} catch (JSONException e) {
					response = IABHELPER_BAD_RESPONSE;
				}
				// A failure gives a null inventory, even when some pages were already read into
				// inv.
				final IabResult result = new IabResult(response,
						response == BILLING_RESPONSE_RESULT_OK ? "Inventory refresh successful." : "Error refreshing inventory.");
				mainHandler.post(new Runnable() {
					public void run() {
						// The flag is cleared on the main thread just before the listener runs, so
						// the listener may start another async operation.
						flagEndAsync();
						listener.onQueryInventoryFinished(result, result.isSuccess() ? inv : null);
					}
				});
			}
		}).start();
	}

	/**
	 * Consumes an in-app purchase, so that it can be bought again. Blocking: call it off the main
	 * thread.
	 */
	public void consume(Purchase purchase) throws IabException {
		if (!mSetupDone) {
			throw new IabException(new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up."));
		}
		// Subscriptions can't be consumed; only in-app purchases reach the service.
		if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
			throw new IabException(new IabResult(IABHELPER_BAD_RESPONSE, "Items of type '" + purchase.getItemType()
					+ "' can't be consumed."));
		}
		String token = purchase.getToken();
		// Purchase reads a missing purchaseToken as an empty string, so null and empty both mean
		// no token.
		if (token == null || token.isEmpty()) {
			throw new IabException(new IabResult(IABHELPER_BAD_RESPONSE, "Purchase has no token: " + purchase.getSku()));
		}
		try {
			int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				throw new IabException(new IabResult(response, "Error consuming sku " + purchase.getSku()));
			}
		} catch (RemoteException e) {
			throw new IabException(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming."));
		}
	}

	/**
	 * Reads owned purchases page by page, asking again with each continuation token until none
	 * comes back or an empty one does. Every page is added to inv, and a non-OK page stops the
	 * loop and returns its code.
	 */
	private int queryPurchases(IInAppBillingService service, String packageName, Inventory inv, String itemType)
			throws RemoteException, JSONException {
		String continueToken = null;
		do {
			Bundle owned = service.getPurchases(API_VERSION, packageName, itemType, continueToken);
			int response = getResponseCode(owned);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return response;
			}
			ArrayList<String> skus = owned.getStringArrayList(RESPONSE_INAPP_ITEM_LIST);
			ArrayList<String> data = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			// The data and signature lists must be the same length, because entries are paired by
			// index; the SKU list is only checked for presence.
			if (skus == null || data == null || signatures == null || data.size() != signatures.size()) {
				return IABHELPER_BAD_RESPONSE;
			}
			for (int i = 0; i < data.size(); i++) {
				inv.addPurchase(new Purchase(itemType, data.get(i), signatures.get(i)));
			}
			continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
		} while (continueToken != null && !continueToken.isEmpty());
		return BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * Asks for the details of the owned SKUs of this type plus moreSkus, without duplicates, in
	 * slices of SKU_DETAILS_BATCH. For 45 SKUs the calls cover indexes 0-19, 20-39 and 40-44. An
	 * empty list makes no call and returns OK.
	 */
	private int querySkuDetails(IInAppBillingService service, String packageName, Inventory inv, String itemType,
			List<String> moreSkus) throws RemoteException, JSONException {
		ArrayList<String> skus = new ArrayList<>(inv.getOwnedSkus(itemType));
		if (moreSkus != null) {
			for (String sku : moreSkus) {
				if (!skus.contains(sku)) {
					skus.add(sku);
				}
			}
		}
		for (int from = 0; from < skus.size(); from += SKU_DETAILS_BATCH) {
			Bundle query = new Bundle();
			query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST,
					new ArrayList<>(skus.subList(from, Math.min(from + SKU_DETAILS_BATCH, skus.size()))));
			Bundle details = service.getSkuDetails(API_VERSION, packageName, itemType, query);
			int response = getResponseCode(details);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return response;
			}
			ArrayList<String> list = details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
			if (list == null) {
				return IABHELPER_BAD_RESPONSE;
			}
			for (String json : list) {
				inv.addSkuDetails(new SkuDetails(json));
			}
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * The response code of a reply; a reply without one means OK, as the protocol has it.
	 */
	private static int getResponseCode(Bundle b) {
		if (b == null) {
			return IABHELPER_BAD_RESPONSE;
		}
		Object o = b.get(RESPONSE_CODE);
		if (o == null) {
			return BILLING_RESPONSE_RESULT_OK;
		} else if (o instanceof Integer) {
			return (Integer) o;
		} else if (o instanceof Long) {
			return ((Long) o).intValue();
		}
		return IABHELPER_BAD_RESPONSE;
	}

	/**
	 * Synchronized with flagEndAsync, so a check-and-set here can't interleave with another
	 * thread's start or end.
	 */
	private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
		if (mAsyncInProgress) {
			throw new IabAsyncInProgressException("Can't start async operation (" + operation
					+ ") because another async operation (" + mAsyncOperation + ") is in progress.");
		}
		mAsyncOperation = operation;
		mAsyncInProgress = true;
	}

	private synchronized void flagEndAsync() {
		mAsyncOperation = "";
		mAsyncInProgress = false;
	}
}
