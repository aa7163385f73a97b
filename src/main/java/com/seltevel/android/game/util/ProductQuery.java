/*
 * Fetches the purchasable product list for a payment gateway and hands it to a listener. execute
 * first loads the cached list and its timestamp from DataStore and shows a progress dialog. It
 * then runs AsyncProductQueryTask when the cache is empty or older than the configured interval,
 * or otherwise just posts the cached list back. In both paths the listener is called and the
 * dialog is hidden on the caller's thread once the work finishes.
 */
package com.seltevel.android.game.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;

import com.google.api.client.util.Key;
import com.seltevel.android.game.GameConfig;
import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.sso.AsyncCallBack;
import com.seltevel.util.Util;
import com.valroren.android.game.vo.OnlineGameUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ProductQuery {
	private ProgressDialog dialog;
	/**
	 * Time of the last server query; it is only reloaded from DataStore while the list is empty.
	 */
	private Calendar lastQueryTime = null;
	private Activity activity;
	private ProductList prodList;
	private ProductQueryListener listener;
	
	private void onProductUpdate() {
		if(listener != null) {
			listener.onProductUpdate(prodList);
		}
	}
	
	public ProductQuery(Activity activity, ProductQueryListener listener) {
		this.activity = activity;
		this.listener = listener;
		this.prodList = new ProductList();
	}
	
	public void execute(int paymentGateway) {
		try {
			Calendar now = Calendar.getInstance();
			// DataStore fills prodList in place and returns its save time, which may be null when
			// nothing is stored.
			if(lastQueryTime == null || prodList.size() == 0) {
				lastQueryTime = DataStore.loadProductInfo(prodList);
			}
			
			dialog = ResourceHelper.showProgressDialog(activity, R.string.Processing);
	
			// Query the server only when there is no cached list or the cache has expired
			if(lastQueryTime == null || prodList.size() == 0 
					|| now.getTimeInMillis() - lastQueryTime.getTimeInMillis() >= GameConfig.PRODUCT_QUERY_INTERVAL * 60 * 1000) {
				// The query start time, not the reply time, is what gets saved with the list.
				lastQueryTime = now;
			    new AsyncProductQueryTask(new AsyncCallBack(null) {
					@Override
					public void run(HashMap<String, Object> map) {
						ProductQueryResult result = (ProductQueryResult)map.get("result");
						// A failed query yields null, keeping the previous list; the listener is
						// still notified and the dialog still closed.
						if(result != null) {
							prodList.clear();
							prodList.addAll(result.prodList);
							DataStore.saveProductInfo(lastQueryTime, prodList);
						}
						onProductUpdate();
						ResourceHelper.hideProgressDialog(dialog);
						dialog = null;
					}
			    }).execute(OnlineGameUser.getInstance().getUserId(), String.valueOf(paymentGateway));
			} else {
				// The Handler binds to the calling thread, so the listener runs after execute
				// returns, the same as in the network path.
				final Handler handler = new Handler();
				new Thread(new Runnable() {
					public void run() {
						handler.post(new Runnable() {
							public void run() {
								onProductUpdate();
								ResourceHelper.hideProgressDialog(dialog);
								dialog = null;
							}
						});
					}
				}).start();
			}
		} catch(Exception ex) {
			Util.loge(ex);
		}
	}

	private class AsyncProductQueryTask extends AsyncTask<String, Void, ProductQueryResult> {
		private AsyncCallBack callback;

		private AsyncProductQueryTask(AsyncCallBack callback) {
			this.callback = callback;
		}
		
		@Override
		protected ProductQueryResult doInBackground(String... params) {
			// Stays null on any request or parse failure, which the callback treats as no update.
			ProductQueryResult response = null;
			try {
				String userId = params[0];
				String paymentGateway = params[1];
				QiyoServerRequest qiyoService = new QiyoServerRequest(GameConfig.SERVER_SERVICE_PATH_PRODUCT_QUERY);
				// Parameters are sent in the order user id then gateway, matching the execute
				// call.
				response = qiyoService.getResponse(new String[]{
						Util.NonNullBase64String(userId),
						Util.NonNullBase64String(paymentGateway),
					}, ProductQueryResult.class);
			} catch (Exception ex) {
				Util.loge(ex);
			}
			return response;
		}

		@Override
		protected void onPostExecute(ProductQueryResult result) {
			// onPostExecute runs on the UI thread, so the callback may touch the dialog and the
			// listener directly.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("result", result);
			callback.run(map);
		}
	}

	public static class ProductQueryResult {
		@Key("errorCode") public int errorCode;
		@Key("error") public String error;
		@Key("prodList") public List<ProductInfo> prodList;
		@Override
		public String toString() {
			return "ProductQueryResult [errorCode=" + errorCode + ", error="
					+ error + ", prodList=" + prodList + "]";
		}
	}
	
	public static class ProductInfo {
		public static final String PRODUCT_CODE_FOR_TAPJOY = "TapJoy";
		
		@Key("prodcode") public String prodcode;
		@Key("prodtype") public String prodtype;
		@Key("price") public float price;
		@Key("price_twd") public int price_twd;
		@Key("product_name") public String product_name;
		@Key("product_desp") public String product_desp;
		@Key("chips") public int chips;
		/**
		 * Not part of the reply; it is filled lazily by getPriceStr.
		 */
		public String priceStr;
		
		public String getPriceStr() {
			// Formatted once and cached, so a later change to price is not reflected: price 1.99
			// gives "$ 1.99".
			if(priceStr == null) {
				priceStr = "$ " + price;
			}
			return priceStr;
		}
		
		public int getProductImage() {
			try {
				// Type checks come before chip amounts, so a function product always gets the ad
				// image whatever its chips value. An unlisted amount returns 0, meaning no image.
				if(isFunction()) {
					return R.drawable.product_ad;
				} else if(isFree()) {
					return R.drawable.free;
				} else if(chips == 450000) {
					return R.drawable.product_450k;
				} else if(chips == 320000) {
					return R.drawable.product_320k;
				} else if(chips == 200000) {
					return R.drawable.product_200k;
				} else if(chips == 98000) {
					return R.drawable.product_98k;
				} else if(chips == 38000) {
					return R.drawable.product_38k;
				} else if(chips == 18000) {
					return R.drawable.product_18k;
				} else if(chips == 3000) {
					return R.drawable.product_3k;
				} else {
					return 0;
				}
			} catch(Exception ex) {
				return 0;
			}
			
		}
		
		public boolean isChip() {
			return "C".equalsIgnoreCase(prodtype);
		}

		public boolean isFunction() {
			return "F".equalsIgnoreCase(prodtype);
		}

		public boolean isSubscription() {
			return "S".equalsIgnoreCase(prodtype);
		}
		
		public boolean isTapJoy() {
			return PRODUCT_CODE_FOR_TAPJOY.equalsIgnoreCase(prodcode);
		}
		
		public boolean isFree() {
			return "FREE".equalsIgnoreCase(prodtype);
		}

		@Override
		public String toString() {
			return "ProductInfo [productCode=" + prodcode + ", productType="
					+ prodtype + ", price=" + price + ", price_twd=" + price_twd
					+ ", productName=" + product_name + ", productDesp="
					+ product_desp + ", chips=" + chips + ", priceStr=" + priceStr + "]";
		}
	}
	
	public static class ProductList extends ArrayList<ProductInfo> {
		private static final long serialVersionUID = 6915019442362249542L;
		
		public String[] getProductNames() {
			String[] names = new String[size()];
			for(int i = 0; i < size(); i++) {
				names[i] = get(i).product_name;
			}
			return names;
		}
		
		public ProductList getListByType(String prodType) {
			ProductList list = new ProductList();
			for( ProductInfo product : this) {
				// Each product must have a non-null prodtype, and matching ignores case.
				if(product.prodtype.equalsIgnoreCase(prodType)) {
					list.add(product);
				}
			}
			return list;
		}
		
		public void sort() {
			Collections.sort(this, new Comparator<ProductInfo>() {
				@Override
				public int compare(ProductInfo p1, ProductInfo p2) {
					// String order, so "10" sorts before "9".
					return p1.prodcode.compareTo(p2.prodcode);
				}} );
		}
		
		public ProductInfo findProduct(String prodCode) {
			try {
				for(ProductInfo info : this) {
					// A null prodCode throws here, which is logged and gives null, the same as not
					// found.
					if(prodCode.equals(info.prodcode)) {
						return info;
					}
				}
			} catch(Exception ex) {
				Util.loge(ex);
			}
			return null;
		}
	}

	public interface ProductQueryListener {
		public void onProductUpdate(ProductList products);
	}
}
