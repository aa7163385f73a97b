/*
 * Shows the store's products in an expandable list and hands a tapped product to the purchase flow
 * that each subclass implements. onCreate builds the list view and a ProductQuery that uses the
 * listener the subclass supplies. onStart then takes one of two paths: it looks up a pending
 * payment if lastPaymentLog is set, or else it runs the product query for getPaymentGateway().
 * prepareProductList resets the shared static stProdList, and showProductList posts
 * ON_PRODUCT_LIST_READY to the handler. HandlerExtension passes that list to onProductListReady,
 * which builds the adapter and then hides the progress dialog.
 */
package com.seltevel.android.game;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;

import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.util.ProductQuery;
import com.seltevel.android.game.util.ResourceHelper;
import com.seltevel.util.Util;
import com.valroren.android.game.vo.OnlineGameUser;
import com.valroren.android.util.GoogleAnalyticsUtil;

public abstract class BaseProductListActivity extends CustomTitleActivity {
	/**
	 * Message code that showProductList posts and HandlerExtension handles by rendering
	 * stProdList.
	 */
	protected static final int ON_PRODUCT_LIST_READY = 1;

	/**
	 * Dialog ids that showDialog passes to onCreateDialog. Any id handled here takes priority over
	 * a superclass dialog with the same number, because only unmatched ids fall through to
	 * super.onCreateDialog.
	 */
	protected static final int DIALOG_UNABLE_TO_BUY_MORE_CHIPS = 4;
	protected static final int DIALOG_UNABLE_TO_GET_PRODUCT_LIST = 5;
	protected static final int DIALOG_UNABLE_TO_PROCEED_TRX = 8;
	protected static final int DIALOG_UNABLE_TO_INQUIRE_TRX = 9;
	protected static final int DIALOG_LOGIN_AMAZON_FIRST = 10;

	protected ProductQuery productQuery;
	protected ExpandableListView mListView;
	/**
	 * Stays null until onProductListReady receives a non-empty list, and the child click listener
	 * reads the tapped products from it.
	 */
	protected ProductListAdapter adapter;

	/**
	 * Created by initHandler on the thread that runs onCreate, so messages posted through it are
	 * handled on that thread.
	 */
	protected Handler handler;
	/**
	 * Static, so the list is shared by every subclass and instance. HandlerExtension reads it only
	 * when the ready message arrives, not when the message is posted.
	 */
	protected static ProductQuery.ProductList stProdList;

	/**
	 * Id of a pending payment that onStart consumes. It is cleared before the lookup, so the next
	 * onStart loads the product list again instead of repeating the lookup.
	 */
	protected static String lastPaymentLog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is created before the view and the query, so it already exists by the time
		// anything can call showProductList.
		initHandler();
		try {
			mListView = new ExpandableListView(this);
			// The arrow indicators are removed because onProductListReady expands every group
			// itself and the list is never collapsed by the user.
			mListView.setGroupIndicator(null);
			mListView.setChildIndicator(null);
			mListView.setOnChildClickListener(createProductClickListener());
			setContentView(mListView);

			// Built after the list view exists. If anything in this block throws, the error is
			// only logged and the activity stays on screen without a list.
			productQuery = new ProductQuery(this, createProductQueryListener());
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	/**
	 * Builds each warning as a non-cancelable dialog with a single OK button. On OK, the
	 * product-list, transaction and login dialogs finish the activity. The too-many-chips and
	 * inquiry dialogs only dismiss, so the user stays on this screen.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_UNABLE_TO_BUY_MORE_CHIPS:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.trx_too_many_chips_title)
					.setIcon(android.R.drawable.stat_sys_warning)
					.setMessage(R.string.trx_too_many_chips_text)
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok, null).create();
			
			break;
		case DIALOG_UNABLE_TO_GET_PRODUCT_LIST:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.unable_to_get_product_list_title)
					.setIcon(android.R.drawable.stat_sys_warning)
					.setMessage(R.string.unable_to_get_product_list_text)
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).create();
			break;
		case DIALOG_UNABLE_TO_PROCEED_TRX:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.unable_to_proceed_trx_title)
					.setIcon(android.R.drawable.stat_sys_warning)
					.setMessage(R.string.unable_to_proceed_trx_text)
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).create();
			break;
		case DIALOG_UNABLE_TO_INQUIRE_TRX:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.unable_to_inquire_trx_title)
					.setIcon(android.R.drawable.stat_sys_warning)
					.setMessage(R.string.unable_to_inquire_trx_text)
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								// This listener is empty, so OK only closes the dialog. onStart
								// has already hidden the progress dialog before showing it.
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			break;
		case DIALOG_LOGIN_AMAZON_FIRST:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.unable_to_get_product_list_title)
					.setIcon(android.R.drawable.stat_sys_warning)
					.setMessage(R.string.Login_Amazon).setCancelable(false)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Helper that builds a non-cancelable warning from a title resource and a message resource,
	 * with an OK button that has no handler.
	 */
	private Dialog createDialog(int titleId, int messageId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId).setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(messageId).setCancelable(false)
				.setPositiveButton(android.R.string.ok, null);

		return builder.create();
	}

	/**
	 * Takes the tapped child from the adapter and records it with ResourceHelper before choosing a
	 * branch. The click is reported as consumed in every case, including when an exception is
	 * caught and logged.
	 */
	protected ExpandableListView.OnChildClickListener createProductClickListener() {
		return new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				try {
					ProductQuery.ProductInfo product = (ProductQuery.ProductInfo) adapter.getChild(groupPosition, childPosition);

					ResourceHelper.setSelectedProduct(product);
					// isTapJoy is tested first, so such a product never reaches the purchase path
					// even if it is also a subscription. Subscription and function products are
					// selected and logged to analytics but not bought.
					if (product.isTapJoy()) {
						ResourceHelper.showTapJoyOffer();
					} else if (product.isSubscription() || product.isFunction()) {
						// ignore request
					} else {
						OnlineGameUser gameUser = OnlineGameUser.getInstance();
						// The comparison is >=, so with a limit of 1000 a balance of 999 may still
						// buy but a balance of exactly 1000 gets the dialog.
						if (gameUser.getPointamt() >= GameConfig.IAP_UPPER_LIMIT) {
							showDialog(DIALOG_UNABLE_TO_BUY_MORE_CHIPS);
						} else {
							
								// The progress dialog goes up before the request is handed to the
								// platform-specific initiatePurchaseRequest.
								ResourceHelper.showProgressDialog(BaseProductListActivity.this,
										R.string.trx_processing);
								initiatePurchaseRequest(product.prodcode);
							
						}
					}
					
					// Runs after every branch, including ignored and blocked taps, unless an
					// earlier step threw an exception.
					GoogleAnalyticsUtil.sendProductClicked(product.prodcode, product.product_name);
				} catch (Exception e) {
					Util.loge(e);
				}
				return true;
			}
		};
	}

	/**
	 * A null or empty list shows a dialog that closes the activity. Otherwise a fresh adapter
	 * replaces any earlier one and every group is expanded, so all products are visible at once.
	 */
	public void onProductListReady(ProductQuery.ProductList prodList) {
		if (prodList == null || prodList.size() == 0) {
			showDialog(DIALOG_UNABLE_TO_GET_PRODUCT_LIST);
		} else {
			if (prodList != null) {
				adapter = new ProductListAdapter(this, prodList, mListView);
				mListView.setAdapter(adapter);
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					mListView.expandGroup(i);
				}
			}
		}
	}

	/**
	 * Does nothing by default. Subclasses override it to look up a pending payment, and onStart
	 * turns any exception thrown here into the inquiry dialog.
	 */
	protected void inquireTransactionState(String paymentId) {
	}

	/**
	 * Gateway id passed to productQuery.execute. The default is 0, and subclasses can override it
	 * to return one of the GameConfig PAYMENT_GATEWAY_* ids.
	 */
	protected int getPaymentGateway() {
		return 0;
	}

	@Override
	protected void onStart() {
		super.onStart();
		ResourceHelper.checkUser(this);

		// Example: with lastPaymentLog set to "P1", this start clears it, shows progress and looks
		// up "P1". The next start finds null and runs the product query, so the list is re-queried
		// on every start when no payment is pending.
		if (lastPaymentLog != null) {
			String paymentId = lastPaymentLog;
			lastPaymentLog = null;

			ResourceHelper.showProgressDialog(this, R.string.loadingTrxDetail);

			try {
				inquireTransactionState(paymentId);
			} catch (Exception e) {
				Util.loge(e);
				// The progress dialog is hidden before the error dialog appears, so the two are
				// not shown together.
				ResourceHelper.hideProgressDialog(null);
				showDialog(DIALOG_UNABLE_TO_INQUIRE_TRX);
			}
		} else {
			productQuery.execute(getPaymentGateway());
		}
		
		GoogleAnalyticsUtil.sendScreenName(5);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	protected void initHandler() {
		handler = new HandlerExtension(this);
	}

	/**
	 * The first call creates the shared list and later calls empty the same list object in place.
	 * Callers fill the list after this and then call showProductList.
	 */
	protected void prepareProductList() {
		if (stProdList == null) {
			stProdList = new ProductQuery.ProductList();
		} else {
			stProdList.clear();
		}
	}

	/**
	 * Posts a message instead of calling onProductListReady directly, so the list is applied on
	 * the handler's thread whichever thread calls this.
	 */
	protected void showProductList() {
		try {
			Message m = new Message();
			m.what = ON_PRODUCT_LIST_READY;
			handler.sendMessage(m);
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	/**
	 * Routes ON_PRODUCT_LIST_READY to the activity with the static list. The progress dialog is
	 * hidden even if rendering throws, and any other message code goes only to Handler's default
	 * handling.
	 */
	protected static final class HandlerExtension extends Handler {
		private BaseProductListActivity activity;

		private HandlerExtension(BaseProductListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ON_PRODUCT_LIST_READY:
				try {
					activity.onProductListReady(stProdList);
				} catch (Exception e) {
					Util.loge(e);
				}
				ResourceHelper.hideProgressDialog(null);
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Subclass hook whose result is given to ProductQuery in onCreate and receives the query's
	 * results.
	 */
	protected abstract ProductQuery.ProductQueryListener createProductQueryListener();

	/*
	 * Purchasing depends on the platform (Google Play or Amazon Store), so it
	 * is implemented per platform.
	 */
	protected abstract void initiatePurchaseRequest(String prodcode);
}
