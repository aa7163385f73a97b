/*
 * Wraps an IabHelper for Google Play in-app billing behind one shared instance, and keeps a
 * product list used to describe purchases. init creates the helper and starts its asynchronous
 * setup. On success it registers a receiver for purchase-update broadcasts and queries the
 * inventory. Later broadcasts, and queries made without a listener, feed the same inventory
 * listener, which checks the signature of each owned purchase. Once a purchase is verified, the
 * listener refreshes user data and sends an analytics event built from the product list. end
 * disposes the helper and unregisters the receiver.
 */
package com.valroren.android.util;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;

import com.seltevel.android.billing.googleplay.IabBroadcastReceiver;
import com.seltevel.android.billing.googleplay.IabHelper;
import com.seltevel.android.billing.googleplay.IabResult;
import com.seltevel.android.billing.googleplay.Inventory;
import com.seltevel.android.billing.googleplay.Purchase;
import com.seltevel.android.billing.googleplay.Security;
import com.seltevel.android.billing.googleplay.SkuDetails;
import com.seltevel.android.game.GameConfig;
import com.seltevel.android.game.util.ProductQuery;
import com.seltevel.util.Util;

import java.util.ArrayList;

public class GooglePaymentHelper implements IabBroadcastReceiver.IabBroadcastListener {

	private static GooglePaymentHelper globalHelper = null;

	/**
	 * Created lazily on the first call; the class lock keeps two threads from each creating an
	 * instance.
	 */
	public static synchronized GooglePaymentHelper getInstance() {
		if (globalHelper == null) {
			globalHelper = new GooglePaymentHelper();
		}
		return globalHelper;
	}

	// The helper object
	private IabHelper mHelper;

	// Provides purchase notification while this app is running
	IabBroadcastReceiver mBroadcastReceiver;

	/**
	 * Set only in the successful setup callback, together with the receiver, so end has an
	 * activity to unregister from whenever mBroadcastReceiver is non-null.
	 */
	Activity mActivity;

	/**
	 * Filled by updateProductList. updatePurchaseAnalytics reports only purchases whose SKU is
	 * found here, so the list must be loaded before purchases are verified or their events are not
	 * sent.
	 */
	private ProductQuery.ProductList allProducts = new ProductQuery.ProductList();

	public void updateProductList(ProductQuery.ProductList prodList) {
		try {
			// clear runs first, so if copying fails the error is logged and the list may be left
			// empty or partial rather than keeping its old contents.
			this.allProducts.clear();
			this.allProducts.addAll(prodList);
		} catch (Exception ex) {
			Util.loge(ex);
		}
	}

	/**
	 * Returns null both when no product matches and when the lookup throws.
	 */
	public ProductQuery.ProductInfo findProduct(String prodCode) {
		ProductQuery.ProductInfo productInfo = null;
		try {
			productInfo = this.allProducts.findProduct(prodCode);
		} catch (Exception ex) {
			Util.loge(ex);
		}
		return productInfo;
	}

	public void end() {
		// Each teardown step has its own try, so a failing dispose still lets the receiver be
		// unregistered; a field is cleared only after its step succeeds.
		try {
			if (mHelper != null) {
				mHelper.dispose();
				mHelper = null;
			}
		} catch (Exception ex) {
			Util.loge(ex);
		}
		try {
			if (mBroadcastReceiver != null) {
				mActivity.unregisterReceiver(mBroadcastReceiver);
				mBroadcastReceiver = null;
			}
		} catch (Exception ex) {
			Util.loge(ex);
		}
	}

	public void init(final Activity act) {
		// end runs first, so calling init again disposes the previous helper and unregisters its
		// receiver before a new helper is made.
		try {
			// Create the helper, passing it our context and the public key to
			// verify signatures with
			end();
			mHelper = new IabHelper(act, GameConfig.IN_APP_BILLING_PUBLIC_KEY);

			// Start setup. This is asynchronous and the specified listener
			// will be called once setup completes.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					// After a failed setup the helper is disposed, so inAppSupported turns false
					// and no receiver is registered.
					if (!result.isSuccess()) {
						end();
						return;
					}

					mBroadcastReceiver = new IabBroadcastReceiver(
							GooglePaymentHelper.this);
					mActivity = act;
					IntentFilter broadcastFilter = new IntentFilter(
							"com.android.vending.billing.PURCHASES_UPDATED");
					// The receiver was built with this instance as its listener, so matching
					// broadcasts arrive at receivedBroadcast.
					act.registerReceiver(mBroadcastReceiver, broadcastFilter);

					// IAB is fully set up. Now, let's get an inventory of
					// stuff we own.
					logDebug("Setup successful. Querying inventory.");
					try {
						// If another inventory query is already running, the exception is dropped
						// and this query is skipped.
						mHelper.queryInventoryAsync(mGotInventoryListener);
					} catch (IabHelper.IabAsyncInProgressException e) {
					}
				}

			});
		} catch (Exception ex) {
			Util.loge(ex);
		}
	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Because the listener is a field initializer, it exists from construction, so init and
		// receivedBroadcast can pass it at any time. It returns early once end has cleared the
		// helper, or when the query failed.
		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			try {
				logDebug("Query inventory finished.");

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null || result.isFailure()) {
					return;
				}

				logDebug("Query inventory was successful.");

				// Walks each SKU that has details in the inventory; only SKUs that also have a
				// purchase are verified, and nothing is consumed here.
				for (SkuDetails sd : inventory.getSkuDetails()) {
					final String sku = sd.getSku();

					final Purchase info = inventory.getPurchase(sku);
					if (info != null) {
						logDebug("We have purchase info. Consuming it.");

						// Verification reports its outcome later through the listener. A false
						// return means it could not start, and that is logged the same way as a
						// failed verification.
						if (!Security.asyncVerifyPurchase(info.getItemType(),
								GameConfig.IN_APP_BILLING_PUBLIC_KEY, info
										.getOriginalJson(),
								info.getSignature(),
								new Security.VerifyPurchaseFinishedListener() {
									@Override
									public void onVerifyPurchaseFinished(
											boolean result) {
										if (result) {
											logDebug("Purchase signature successfully verified.");
											// Only a verified purchase refreshes user data and
											// reaches analytics.
											GameAccountUtil.refreshUserData(false);
											updatePurchaseAnalytics(info);
										} else {
											logError("Purchase signature verification FAILED for sku "
													+ sku);
										}
									}
								})) {
							logError("Purchase signature verification FAILED for sku "
									+ sku);
						}
					}
				}

				logDebug("Initial inventory query finished; enabling main UI.");
			} catch (Exception ex) {
				Util.loge(ex);
			}
		}
	};

	@Override
	public void receivedBroadcast() {
		// Received a broadcast notification that the inventory of items has
		// changed
		logDebug("Received broadcast notification. Querying inventory.");
		try {
			// Re-runs the same inventory pass, so purchases announced by broadcast go through the
			// same verification.
			mHelper.queryInventoryAsync(mGotInventoryListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
		}
	}

	public boolean subscriptionsSupported() {
		boolean supported = false;
		try {
			// Returns false when the helper is missing or the check throws.
			supported = mHelper.subscriptionsSupported();
		} catch (Exception ex) {
			Util.loge(ex);
		}
		return supported;
	}

	public boolean inAppSupported() {
		// True from the moment init creates the helper, even before its asynchronous setup
		// finishes, and false again after end or a failed setup.
		return mHelper != null;
	}

	public void queryInventoryAsync(ArrayList<String> additionalSkuList,
			IabHelper.QueryInventoryFinishedListener listener) {
		try {
			// The query after login passes no listener: its owned purchases go to the same
			// verification as at start.
			mHelper.queryInventoryAsync(true, additionalSkuList, null, listener != null ? listener : mGotInventoryListener);
		} catch (Exception ex) {
			// Any failure, including a query already in progress, is logged and this query is
			// dropped.
			Util.loge(ex);
		}
	}

	public void launchPurchaseFlow(Activity act, String sku,
			int requestCode, IabHelper.OnIabPurchaseFinishedListener listener,
			String extraData) {
		try {
			mHelper.launchPurchaseFlow(act, sku, requestCode, listener,
					extraData);
		} catch (Exception ex) {
			Util.loge(ex);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		boolean ret = false;
		try {
			// Returns false when the helper is missing or throws, as well as when the helper does
			// not handle the result.
			ret = mHelper.handleActivityResult(requestCode, resultCode, data);
		} catch (Exception ex) {
			Util.loge(ex);
		}
		return ret;
	}

	public void consume(Purchase purchase) {
		try {
			mHelper.consume(purchase);
		} catch (Exception ex) {
			Util.loge(ex);
		}
	}

	public void updatePurchaseAnalytics(Purchase purchase) {
		try {
			// A purchase whose SKU is absent from the product list sends no event.
			ProductQuery.ProductInfo prodInfo = findProduct(purchase.getSku());
			if (prodInfo != null) {
				GoogleAnalyticsUtil.sendPurchased(prodInfo.prodcode,
						prodInfo.product_name, prodInfo.price,
						purchase.getOrderId());
			}
		} catch (Exception ex) {
			Util.loge(ex);
		}
	}

	/**
	 * Discards its message, so every logDebug call has no effect.
	 */
	private void logDebug(String msg) {
	}

	/**
	 * Also discards its message, so failed verifications are not recorded anywhere.
	 */
	private void logError(String msg) {
	}
}
