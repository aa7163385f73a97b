/*
 * Lazily created singleton holding the gift card list returned by the game server. The first
 * getInstance call creates the helper and starts an AsyncTask that sends the user id, passed
 * through Util.NonNullBase64String, to the gift-card query path. In onPostExecute a callback
 * replaces the list contents with the returned cardList. A null result or null list leaves the
 * previous contents in place. Until a query completes the list is empty, so isAvailable returns
 * false and getGiftCard returns null. The nested classes map the response's JSON keys through @Key
 * annotations.
 */
package com.valroren.android.util;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.api.client.util.Key;
import com.seltevel.android.game.GameConfig;
import com.seltevel.android.game.util.QiyoServerRequest;
import com.seltevel.android.sso.AsyncCallBack;
import com.seltevel.util.Util;
import com.valroren.android.game.vo.OnlineGameUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GiftCardHelper {
	private static GiftCardHelper globalHelper = null;
	private GiftCardList giftCardList = new GiftCardList();

	public GiftCardList getGiftCardList() {
		return giftCardList;
	}

	/**
	 * Synchronized, so concurrent first calls create one instance and start one query.
	 */
	public synchronized static GiftCardHelper getInstance() {
		try {
			if (globalHelper == null) {
				globalHelper = new GiftCardHelper();
				globalHelper.getList();
			}
		} catch (Exception e) {
			Util.loge(e);
		}
		return globalHelper;
	}

	/**
	 * Calling this starts another query; the list is refreshed when that query finishes.
	 */
	public static void getCardList() {
		try {
			getInstance().getList();
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	public static GiftCardInfo getGiftCard(String vendorCode) {
		GiftCardInfo gc = null;
		try {
			// Returns null when no card matches, when the list has not loaded yet, or on any
			// exception.
			gc = getInstance().getGiftCardList().getGiftCard(vendorCode);
		} catch (Exception e) {
			Util.loge(e);
		}
		return gc;
	}

	public boolean isAvailable() {
		return giftCardList != null && giftCardList.size() > 0;
	}

	private void getList() {
		try {
			new AsyncGiftCardQueryTask(new AsyncCallBack(null) {
				// The callback runs from onPostExecute on the main thread, so the list is changed
				// only on that thread.
				public void run(HashMap<String, Object> params) {
					GiftCardQueryResult result = (GiftCardQueryResult) params.get("result");
					// A failed request gives a null result, which keeps the entries already
					// loaded.
					if (result != null && result.cardList != null) {
						// Clearing before addAll replaces the whole list, so cards missing from
						// the new response disappear.
						giftCardList.clear();
						giftCardList.addAll(result.cardList);
					}
				}
			}).execute(OnlineGameUser.getInstance().getUserId());
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	private class AsyncGiftCardQueryTask extends AsyncTask<String, Void, GiftCardQueryResult> {		//userId
		private AsyncCallBack callback;

		private AsyncGiftCardQueryTask(AsyncCallBack callback) {
			this.callback = callback;
		}

		/**
		 * The request runs on a background thread. Any exception is logged and null is handed to
		 * onPostExecute.
		 */
		protected GiftCardQueryResult doInBackground(String... params) {
			GiftCardQueryResult result = null;
			try {
				String userId = params[0];

		        QiyoServerRequest request = new QiyoServerRequest(GameConfig.SERVER_SERVICE_PATH_GIFT_CARD_QUERY);
				result = request.getResponse(new String[] { Util.NonNullBase64String(userId) }, GiftCardQueryResult.class);
			} catch (Exception e) {
				Util.loge(e);
			}
			return result;
		}

		protected void onPostExecute(GiftCardQueryResult result) {
			HashMap<String, Object> resultValues = new HashMap<String, Object>();
			resultValues.put("result", result);
			// The callback receives the result under the key "result", which may be null.
			callback.run(resultValues);
		}
	}

	public static class GiftCardList extends ArrayList<GiftCardInfo> {
		private static final long serialVersionUID = -2919781818590462807L;

		public GiftCardList() {
			super();
		}

		public GiftCardInfo getGiftCard(String vendorCode) {
			try {
				for (GiftCardInfo gc : this) {
					// The match ignores case and the first matching card wins. A null vendorCode
					// throws inside the try, which is logged, and null is returned.
					if (vendorCode.equalsIgnoreCase(gc.vcode)) {
						return gc;
					}
				}
			} catch (Exception e) {
				Util.loge(e);
			}
			return null;
		}
	}

	public static class GiftCardQueryResult {
		@Key("errorCode")
		public int errorCode;

		@Key("error")
		public String error;

		@Key("cardList")
		public List<GiftCardInfo> cardList;

		@Override
		public String toString() {
			return "GiftCardQueryResult [errorCode=" + errorCode + ", error=" + error + ", cardList=" + cardList + "]";
		}
	}

	public static class GiftCardInfo {
		@Key("vcode")
		public String vcode;

		@Key("cname")
		public String cname;

		@Key("cdesp")
		public String cdesp;

		@Key("chome")
		public String chome;

		@Key("ciurl")
		public String ciurl;

		@Key("cturl")
		public String cturl;

		@Key("etitle")
		public String etitle;

		@Key("eurl")
		public String eurl;

		@Key("rates")
		public List<GiftCardRate> rates;

		@Override
		public String toString() {
			return "GiftCardInfo [vcode=" + vcode + ", cname=" + cname + ", cdesp=" + cdesp + ", chome=" + chome + ", ciurl=" + ciurl + ", cturl=" + cturl + ", etitle=" + etitle + ", eurl=" + eurl + ", rates=" + rates + "]";
		}

		public String getImageCacheFilename() {
			// For vcode "AB" this gives "giftcard_AB.png". An empty or null vcode gives null.
			return !TextUtils.isEmpty(vcode)? "giftcard_" + vcode + ".png": null;
		}
		public String getImageCacheFilename2() {
			// Same naming rule with a "_t" suffix, for example "giftcard_AB_t.png".
			return !TextUtils.isEmpty(vcode)? "giftcard_" + vcode + "_t.png": null;
		}
	}

	public static class GiftCardRate {
		@Key("rate")
		public String rate;

		@Key("note")
		public String note;

		@Override
		public String toString() {
			return "GiftCardRate [rate=" + rate + ", note=" + note + "]";
		}
	}
}
