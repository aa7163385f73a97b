/*
 * Asks the server for the details of one payment order off the main thread and hands them to a
 * listener. execute records the state, shows a progress dialog and starts an AsyncTask whose
 * background step calls the trx-query service through QiyoServerRequest. onPostExecute passes the
 * result back on the main thread inside an AsyncCallBack map, and onTrxUpdate closes the dialog
 * and notifies the listener. A failed query reaches the listener as a null TrxInfo.
 */
package com.seltevel.android.game.util;

import android.app.Activity;
import android.os.AsyncTask;

import com.seltevel.android.game.GameConfig;
import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.sso.AsyncCallBack;
import com.seltevel.util.Util;
import com.valroren.android.game.vo.OnlineGameUser;

import java.util.HashMap;

public class TrxQuery {
	private Activity activity;

	private TrxQueryListener listener;
	/**
	 * Stored only to be echoed back. A second execute before the first finishes replaces it, so
	 * both callbacks report the newer state.
	 */
	private int trxState;

	public static interface TrxQueryListener {
		void onTrxUpdate(TrxInfo trxInfo, int trxState);
	}

	public TrxQuery(Activity activity, TrxQueryListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	private void onTrxUpdate(TrxInfo trxInfo) {
		// Runs on every path (success, failure or a synchronous exception), so the dialog is
		// closed whether the query worked or not.
		ResourceHelper.hideProgressDialog(null);
		if (this.listener != null)
			this.listener.onTrxUpdate(trxInfo, this.trxState);
	}

	public void execute(String orderId, int trxState, int paymentGateway) {
		try {
			this.trxState = trxState;
			ResourceHelper.showProgressDialog(activity, R.string.loadingTrxDetail);
			// The three strings are userId, orderId and gateway in that order; doInBackground
			// reads them back by index 0 to 2.
			new AsyncTrxQueryTask(new AsyncCallBack(null) {

				@Override
				public void run(HashMap<String, Object> queryMap) {
					TrxInfo resultData = (TrxInfo) queryMap.get("result");
					TrxQuery.this.onTrxUpdate(resultData);
				}

			}).execute(OnlineGameUser.getInstance().getUserId(), orderId, String.valueOf(paymentGateway));
		} catch (Exception e) {
			// If starting the task throws, the listener is told at once with null, on the calling
			// thread.
			Util.loge(e);
			onTrxUpdate(null);
		}
	}

	public static class TrxInfo {
		@com.google.api.client.util.Key("prodcode")
		public String prodcode;
		
		@com.google.api.client.util.Key("prodtype")
		public String prodtype;
		
		@com.google.api.client.util.Key("price")
		public float price;
		
		@com.google.api.client.util.Key("product_name")
		public String product_name;
		
		@com.google.api.client.util.Key("product_desp")
		public String product_desp;
		
		@com.google.api.client.util.Key("refund")
		public boolean refund;
		
		@com.google.api.client.util.Key("amt_buy")
		public long amt_buy;
		
		@com.google.api.client.util.Key("amt_bonus")
		public long amt_bonus;

		@com.google.api.client.util.Key("amt_before")
		public long amt_before;

		@com.google.api.client.util.Key("amt_after")
		public long amt_after;

		@Override
		public String toString() {
			return "TrxInfo [productCode=" + prodcode + ", productType="
					+ prodtype + ", price=" + price + ", productName="
					+ product_name + ", productDesp=" + product_desp
					+ ", refund=" + refund + ", amt_buy=" + amt_buy
					+ ", amt_bonus=" + amt_bonus + ", amt_before=" + amt_before
					+ ", amt_after=" + amt_after + "]";
		}
	}

	private class AsyncTrxQueryTask extends AsyncTask<String, Void, TrxInfo> {
		private AsyncCallBack callback;

		private AsyncTrxQueryTask(AsyncCallBack callback) {
			this.callback = callback;
		}

		@Override
		protected TrxInfo doInBackground(String... params) {
			TrxInfo result = null;
			try {
				String userId = params[0];
				String orderId = params[1];
				String paymentGateway = params[2];
				// Each value passes through Util.NonNullBase64String and is sent as a0 to a2 in
				// the form.
				QiyoServerRequest request = new QiyoServerRequest(GameConfig.SERVER_SERVICE_PATH_TRX_QUERY);
				result = request.getResponse(new String[] { Util.NonNullBase64String(userId), Util.NonNullBase64String(orderId),
						Util.NonNullBase64String(paymentGateway) }, TrxInfo.class);
			} catch (Exception e) {
				Util.loge(e);
			}

			// Null when the request or the JSON mapping failed.
			return result;
		}

		@Override
		protected void onPostExecute(TrxInfo result) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Keyed "result" because the callback in execute reads that same key and casts the
			// value back to TrxInfo.
			map.put("result", result);
			callback.run(map);
		}
	}
}
