/*
 * Pages a list of LeaderboardInfo score items from the server, reusing LeaderboardData's counters,
 * handler and PAGESIZE but keeping its own list. loadMore, reset, getCount and getItem are
 * overridden so they run this class's private task and list instead of the parent's. Each finished
 * page sends the same 0/1/2 status to the handler and reports the server's total count to the
 * LeaderboardListDataListener.
 */
package com.seltevel.android.game.adapter;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.api.client.util.Key;
import com.seltevel.android.game.GameConfig;
import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.util.QiyoServerRequest;
import com.seltevel.util.Util;
import com.valroren.android.game.vo.OnlineGameUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LeaderboardListData extends LeaderboardData {

	public static class LeaderboardInfoPage {
		@Key("errorCode")
		public int errorCode;

		@Key("error")
		public String error;

		@Key("fromIndex")
		public long fromIndex;

		@Key("rowCount")
		public int rowCount;

		@Key("totalCount")
		public long totalCount;

		@Key("scoreItemList")
		public List<LeaderboardInfo> scoreItemList;

		@Override
		public String toString() {
			return "LeaderboardInfoPage [errorCode=" + errorCode + ", error="
					+ error + ", fromIndex=" + fromIndex + ", pageSize="
					+ rowCount + ", totalCount=" + totalCount
					+ ", scoreItemList=" + scoreItemList + "]";
		}
	}

	/**
	 * One score item with its code, display name, player count and the user's rank, all as
	 * strings; getRank and getPlayerCount convert them with Util.getLong.
	 */
	public static class LeaderboardInfo implements Serializable {

		private static final long serialVersionUID = 6562895073611030406L;

		@Key("itemcode")
		public String itemcode;

		@Key("itemname")
		public String itemname;

		@Key("playercount")
		public String playercount;

		@Key("rank")
		public String rank;
		
		public long getRank(){
			return Util.getLong(rank);
		}
		
		public long getPlayerCount(){
			return Util.getLong(playercount);
		}

		/**
		 * Returns the scoreboard drawable for itemcode "WinScore" or any code containing
		 * "_WinScore" after its first character, else 0. Example: "Daily_WinScore" matches at
		 * index 5 and gets the drawable, while "_WinScore" matches at index 0 and gets 0.
		 */
		public int getImage() {
			if (!TextUtils.isEmpty(itemcode)
					&& ("WinScore".equals(itemcode) 
							|| itemcode.indexOf("_WinScore") > 0)) {
				return R.drawable.rank_scoreboard;
			} else {
				return 0;
			}
		}

		@Override
		public String toString() {
			return "LeaderboardInfo [scoreCategory=" + itemcode
					+ ", scoreName=" + itemname + ", playerCountStr="
					+ playercount + ", rankStr=" + rank + "]";
		}
	}

	public static interface LeaderboardListDataListener {
		
		void onTotalCountReady(long totalCount);
	}

	private LeaderboardListDataListener listener;
	/**
	 * This list shadows the parent's list, so getCount, getItem and reset must be overridden to use
	 * it.
	 */
	private ArrayList<LeaderboardInfo> dataList = new ArrayList<LeaderboardInfo>();

	public LeaderboardListData(LeaderboardListDataListener listener) {
		// The parent's score category, rank type and listener are unused here, so all three are
		// null.
		super(null, null, null);
		this.listener = listener;
	}

	public void setListener(LeaderboardListDataListener listener) {
		this.listener = listener;
	}

	@Override
	public synchronized void loadMore() {
		// Must be overridden: the parent's loadMore would start the parent's task, which fills the
		// parent's list, not this one.
		new AsyncLoadDataTask().execute(loadedCount, PAGESIZE);
	}

	@Override
	public synchronized void reset() {
		// super.reset zeroes the shared counters; this class's list must be cleared separately.
		super.reset();
		dataList.clear();
	}

	@Override
	public synchronized long getCount() {
		return dataList.size();
	}

	@Override
	public synchronized Object getItem(int position) {
		Object ret = null;
		try {
			ret = dataList.get(position);
		} catch (Exception e) {
		}
		return ret;
	}

	private class AsyncLoadDataTask extends AsyncTask<Long, Void, Long> {

		boolean errorHappen = false;

		@Override
		protected Long doInBackground(Long... params) {
			try {
				String fromIndex = String.valueOf(params[0]);
				String pageSize = String.valueOf(params[1]);

				QiyoServerRequest serverRequest = new QiyoServerRequest(
						GameConfig.SERVER_SERVICE_PATH_LOAD_LEADERBOARD_LIST);
				
				// Only user id, start index and page size are sent, each through
				// Util.NonNullBase64String.
				LeaderboardInfoPage ret = serverRequest
						.getResponse(
								new String[] { Util
										.NonNullBase64String(OnlineGameUser
												.getInstance().getUserId()),
										Util.NonNullBase64String(fromIndex),
										Util.NonNullBase64String(pageSize) },
								LeaderboardInfoPage.class);

				errorHappen = ret == null;
				synchronized (LeaderboardListData.this) {
					if (ret != null) {
						totalCountOnServer = ret.totalCount;				
						loadedCount += ret.rowCount;
						dataList.addAll(ret.scoreItemList);
					} else {
						// Same skip-ahead and clamp as the parent: a failed page still advances
						// loadedCount, capped at totalCountOnServer.
						loadedCount += Long.valueOf(pageSize);
					}

					if (loadedCount > totalCountOnServer)
						loadedCount = totalCountOnServer;
				}

			} catch (Exception e) {
				errorHappen = true;
			}

			return loadedCount;
		}

		@Override
		protected void onPostExecute(Long result) {

			if (loadCompleteHandler != null)
				loadCompleteHandler.sendEmptyMessage(errorHappen
						&& dataList.size() == 0 ? 2 : (dataList.size() == 0 ? 1 : 0));

			// Called after every page, failed ones included, with the total as last set; that is 0
			// if no page has succeeded since reset.
			if (listener != null) {
				listener.onTotalCountReady(totalCountOnServer);
			} 
		}
	}
}
