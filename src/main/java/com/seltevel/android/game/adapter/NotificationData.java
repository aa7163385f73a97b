/*
 * Pages the user's notifications from the server and lets the user delete them, reusing
 * LeaderboardData's counters, handler and PAGESIZE with its own list. deletedMap holds ids waiting
 * for server deletion: it is restored from DataStore in the constructor, sent with every page
 * request, stripped from loaded pages by doFilter, and saved back to DataStore whenever it
 * changes. delete adds ids, hides them at once and starts an AsyncDeleteDataTask. Only when the
 * server answers with errorCode 0 are the sent ids dropped, so ids whose deletion failed stay
 * stored and are sent again.
 */
package com.seltevel.android.game.adapter;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.api.client.util.Key;
import com.seltevel.android.game.GameConfig;
import com.seltevel.android.game.util.DataStore;
import com.seltevel.android.game.util.GameUser;
import com.seltevel.android.game.util.QiyoServerRequest;
import com.seltevel.android.game.util.ResourceHelper;
import com.seltevel.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class NotificationData extends LeaderboardData {

	public static class NotificationInfoPage {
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

		@Key("notificationList")
		public List<NotificationInfo> notificationList;

		@Override
		public String toString() {
			return "NotificationInfoPage [errorCode=" + errorCode + ", error="
					+ error + ", fromIndex=" + fromIndex + ", pageSize="
					+ rowCount + ", totalCount=" + totalCount
					+ ", notificationList=" + notificationList + "]";
		}
	}

	/**
	 * One notification. Title and content are combined with their templates by
	 * ResourceHelper.getTemplatedString, and recordtime is converted to the local time zone for
	 * display.
	 */
	public static class NotificationInfo {
		@Key("ntfid")
		public String ntfid;

		@Key("title")
		public String title;

		@Key("ttemplate")
		public String ttemplate;

		@Key("content")
		public String content;

		@Key("ctemplate")
		public String ctemplate;

		@Key("isread")
		public String isread;

		@Key("recordtime")
		public String recordtime;

		Calendar getRecordTimeAtLocalTimeZone() {
			return ResourceHelper.getTimeAtLocalTimeZone(recordtime);
		}

		/**
		 * Formats the local record time as yyyy-MM-dd HH:mm:ss; toString calls this as well.
		 */
		String getLocalRecordTimeStr() {
			return ResourceHelper.getSimpleTimeStr(
					getRecordTimeAtLocalTimeZone(), "yyyy-MM-dd HH:mm:ss");
		}

		public String getFullTitle() {
			return ResourceHelper.getTemplatedString(title, ttemplate);
		}

		public String getFullContent() {
			return ResourceHelper.getTemplatedString(content, ctemplate);
		}

		@Override
		public String toString() {
			return "NotificationInfo [notificationId=" + ntfid + ", title="
					+ title + ", titleTemplate=" + ttemplate + ", content="
					+ content + ", contentTemplate=" + ctemplate
					+ ", isreadStr=" + isread + ", recordtimeStr=" + recordtime
					+ ", getLocalRecordTimeStr()=" + getLocalRecordTimeStr()
					+ "]";
		}
	}

	/**
	 * Reply to a delete request; only errorCode 0 counts as success.
	 */
	public static class NotificationDeleteResult {
		@Key("errorCode")
		public int errorCode;

		@Key("error")
		public String error;
	}

	public static interface NotificationDataListener {
	}

	private NotificationDataListener listener;
	private ArrayList<NotificationInfo> dataList = new ArrayList<NotificationInfo>();
	/**
	 * Keyed by notification id. The values are never read, so placeholders are stored for ids
	 * restored from DataStore.
	 */
	private HashMap<String, NotificationInfo> deletedMap = new HashMap<String, NotificationInfo>();

	public NotificationData(NotificationDataListener listener) {
		super(null, null, null);

		this.listener = listener;

		try {
			// The stored value is a comma-joined id list, and empty pieces are skipped. An
			// exception while reading leaves the map empty or partly filled.
			String[] ids = DataStore.getDeleteNotificationIds().split(",");
			for (String id : ids) {
				if (!TextUtils.isEmpty(id)) {
					deletedMap.put(id, new NotificationInfo());
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public synchronized void loadMore() {
		new AsyncLoadDataTask().execute(loadedCount, PAGESIZE);
	}

	@Override
	public synchronized void reset() {
		super.reset();
		// Only the loaded list and counters are cleared; pending deletion ids in deletedMap are
		// kept.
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
						GameConfig.SERVER_SERVICE_PATH_LOAD_NOTIFICATION_LIST);
				// The pending delete ids are sent as a fourth argument, after user id, start index
				// and page size.
				NotificationInfoPage ret = serverRequest
						.getResponse(
								new String[] {
										Util.NonNullBase64String(GameUser
												.getGlobalGameUser(null)
												.getUserId()),
										Util.NonNullBase64String(fromIndex),
										Util.NonNullBase64String(pageSize),
										Util.NonNullBase64String(getDeleteIds()) },
								NotificationInfoPage.class);

				errorHappen = ret == null;
				synchronized (NotificationData.this) {
					if (ret != null) {
						totalCountOnServer = ret.totalCount;

						loadedCount += ret.rowCount;

						dataList.addAll(ret.notificationList);
					} else {
						// A failed page is skipped ahead and loadedCount is clamped, as in the
						// parent.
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

			// Filtering runs before the status is chosen, so a page made up only of pending
			// deletions can report the list as empty (1).
			doFilter();

			if (loadCompleteHandler != null)
				loadCompleteHandler.sendEmptyMessage(errorHappen
						&& dataList.size() == 0 ? 2 : (dataList.size() == 0 ? 1 : 0));

			if (listener != null) {
			}
		}
	}

	private class AsyncDeleteDataTask extends
			AsyncTask<String, Void, Boolean> {

		/**
		 * Kept for onPostExecute, which removes exactly these ids on success.
		 */
		private String deleteIds;

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean ret = false;
			try {
				deleteIds = params[0];
				QiyoServerRequest serverRequest = new QiyoServerRequest(
						GameConfig.SERVER_SERVICE_PATH_DELETE_NOTIFICATION_LIST);
				NotificationDeleteResult result = serverRequest.getResponse(
						new String[] {
								Util.NonNullBase64String(GameUser
										.getGlobalGameUser(null).getUserId()),
								Util.NonNullBase64String(deleteIds) },
						NotificationDeleteResult.class);

				// Success only when a reply came back with errorCode 0; any exception leaves it
				// false.
				ret = result != null && result.errorCode == 0;
			} catch (Exception e) {
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				// On failure nothing changes, so the ids remain in deletedMap and in DataStore for
				// the next attempt.
				if (result) {
					String[] ids = deleteIds.split(",");
					synchronized (NotificationData.this) {
						for (String id : ids) {
							if (!TextUtils.isEmpty(id)) {
								deletedMap.remove(id);
							}
						}
					}
					
					// Saves what is left, including ids added by a delete call while this request
					// was running.
					DataStore.setDeleteNotificationIds(getDeleteIds());
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Adds the checked ids and hides them from the list right away. It then persists and sends the
	 * whole pending set, not just the new ids.
	 */
	public synchronized void delete(HashMap<String, NotificationInfo> checkedMap) {
		deletedMap.putAll(checkedMap);

		doFilter();

		doDelete();
	}

	private synchronized void doFilter() {
		// Walks backward so that removing an entry does not shift the indexes still to be visited.
		for (int idx = dataList.size() - 1; idx >= 0; idx--) {
			NotificationInfo info = dataList.get(idx);
			if (deletedMap.containsKey(info.ntfid)) {
				dataList.remove(idx);
			}
		}
	}

	private synchronized String getDeleteIds() {
		// Joins keys with commas in HashMap iteration order; for example, keys a and b give "a,b"
		// or "b,a".
		StringBuffer ids = new StringBuffer();
		for (String key : deletedMap.keySet()) {
			if (ids.length() > 0) {
				ids.append(",");
			}
			ids.append(key);
		}
		return ids.toString();
	}

	private void doDelete() {
		String allDeleteIds = getDeleteIds();
		// Written to DataStore before the request starts, so the ids survive if the app stops
		// before the server answers.
		DataStore.setDeleteNotificationIds(allDeleteIds);
		
		new AsyncDeleteDataTask().execute(allDeleteIds);
	}
}
