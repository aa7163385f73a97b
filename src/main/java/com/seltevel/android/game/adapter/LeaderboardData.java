/*
 * Pages a leaderboard from the game server into memory for list adapters. loadMore starts an
 * AsyncTask that fetches rows from loadedCount onward. Under this object's lock, the task appends
 * them to dataList and updates loadedCount and totalCountOnServer, and getCount, getItem and
 * isMoreToLoad read that state under the same lock. When the task finishes on the UI thread, it
 * posts a status code to the handler given to setLoadCompleted and, for the first page only, hands
 * the score name and the user's own entry to the listener. reset clears the paging state so the
 * next loadMore starts again at index 0.
 */
package com.seltevel.android.game.adapter;

import android.os.AsyncTask;
import android.os.Handler;

import com.google.api.client.util.Key;
import com.seltevel.android.game.GameConfig;
import com.seltevel.android.game.leaderboard.RankType;
import com.seltevel.android.game.util.QiyoServerRequest;
import com.seltevel.android.sso.AuthorizerType;
import com.seltevel.util.Util;
import com.valroren.android.game.vo.OnlineGameUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LeaderboardData{	    	    
	public static class LeaderboardPage {
		@Key("errorCode")
		public int errorCode;

		@Key("error")
		public String error;
		
		@Key("fromIndex")
		public long fromIndex;
		
		@Key("rowCount")
		public int rowCount;
		
		@Key("scoreItemName")
		public String scoreItemName;
		
		@Key("totalCount")
		public long totalCount;
		
		@Key("rankList")
		public List<RankInfo> rankList;
		
		/**
		 * The requesting user's own entry; it is only copied out when it carries a userpointid.
		 */
		@Key("me")
		public RankInfo me;
		
		@Override
		public String toString() {
			return "LeaderboardPage [errorCode=" + errorCode + ", error="
					+ error + ", fromIndex=" + fromIndex + ", pageSize="
					+ rowCount + ", scoreItemName=" + scoreItemName
					+ ", totalCount=" + totalCount + ", rankList=" + rankList
					+ ", me=" + me + "]";
		}
	}
	/**
	 * One ranked player. rank and score arrive as strings, and getRankValue and getScoreValue
	 * convert them with Util.getLong.
	 */
	public static class RankInfo implements Serializable {

		private static final long serialVersionUID = -2470639967117146191L;
	
		@Key("rank")
		public String rank;
		
		@Key("score")
		public String score;
		
		@Key("username")
		public String username;
		
		@Key("photourl")
		public String photourl;

		@Key("vendor")
		public String vendor;
		
		@Key("userpointid")
		public String userpointid;	
		
		/**
		 * Not sent by the server: it is filled in after parsing, from vendor, via
		 * AuthorizerType.getAuthorizerTypeByVendorCode.
		 */
		public AuthorizerType authType;
		
		public long getRankValue(){
			return Util.getLong(rank);
		}
		
		public long getScoreValue() {
			return Util.getLong(score);
		}
		@Override
		public String toString() {
			return "RankInfo [rank=" + rank + ", score=" + score
					+ ", username=" + username + ", photourl=" + photourl
					+ ", vendor=" + vendor + ", userpointid=" + userpointid
					+ ", authType=" + authType + "]";
		}		
	}
		
    private class AsyncLoadDataTask extends AsyncTask<Long, Void, Long> {

    	boolean errorHappen = false;
    	/**
    	 * Index this task started at; it stays -1 until doInBackground runs. onPostExecute only
    	 * notifies the listener when it is 0, so the score name and the user's entry are reported
    	 * once per fresh load.
    	 */
    	private long startIndex  = -1;
    	
        @Override
        protected Long doInBackground(Long... params) {
        	try {
	        	startIndex = params[0];
	        	String fromIndex = String.valueOf(params[0]);
	        	String pageSize = String.valueOf(params[1]);
	        	
	        	QiyoServerRequest serverRequest = new QiyoServerRequest(GameConfig.SERVER_SERVICE_PATH_LOAD_LEADERBOARD);
	        	// Arguments are positional: user id, scoreCategory, rankType value, start index
	        	// and page size, each passed through Util.NonNullBase64String.
	        	LeaderboardPage ret = serverRequest.getResponse( new String[] { Util.NonNullBase64String(OnlineGameUser.getInstance().getUserId()), Util.NonNullBase64String(scoreCategory), Util.NonNullBase64String(String.valueOf(rankType.toValue())), Util.NonNullBase64String(fromIndex), Util.NonNullBase64String(pageSize) }, LeaderboardPage.class);
	        	
	        	errorHappen = ret == null;
	        	// All shared paging state changes under the outer object's lock, the same one the
	        	// synchronized getters use on the UI thread.
	        	synchronized (LeaderboardData.this) {
		        	if( ret != null ){
		        		totalCountOnServer = ret.totalCount;
		        		scoreName = ret.scoreItemName;
		        		loadedCount += ret.rowCount;
	        		
		        		for (RankInfo info : ret.rankList) {
		        			info.authType = AuthorizerType.getAuthorizerTypeByVendorCode(info.vendor);
						}
	        		
		        		dataList.addAll(ret.rankList);
	        		
		        		if(ret.me != null && ret.me.userpointid != null){
		        			meRankInfo = ret.me;
		        			meRankInfo.authType = AuthorizerType.getAuthorizerTypeByVendorCode(meRankInfo.vendor);
		        		}
	        			
		        	}else{	        		
		        		// A failed request still counts its page as loaded, so the next loadMore
		        		// moves past it instead of repeating it.
		        		loadedCount += Long.valueOf(pageSize);
		        	}
	        	
		        	// Clamp so isMoreToLoad turns false. Example: a first request fails with
		        	// totalCountOnServer still 0, loadedCount becomes 100 and is clamped back to
		        	// 0, so no more pages are offered.
		        	if(loadedCount > totalCountOnServer)
		        		loadedCount = totalCountOnServer;
	        	}
            	
        	} catch (Exception e) {
        		errorHappen = true;
			}
        	
            return loadedCount;
        }

        @Override
        protected void onPostExecute(Long result) {

            // Status code: 2 when an error happened and nothing is loaded, 1 when the list is
            // simply empty, 0 otherwise. An error on a later page with 100 rows already held still
            // sends 0.
            if( loadCompleteHandler != null )
            	loadCompleteHandler.sendEmptyMessage(errorHappen && dataList.size() == 0 ? 2 : (dataList.size() == 0 ? 1 : 0));
            
            if(listener != null && startIndex == 0){
            	if(scoreName != null)
            		listener.onScoreNameReady(LeaderboardData.this, scoreName);
            	
            	if(meRankInfo != null)
            		listener.onMeReady(meRankInfo);
            }
        }
    }
    
    protected Handler loadCompleteHandler;    
    /**
     * Rows requested per loadMore call.
     */
    protected final long PAGESIZE = 100;    
    protected long loadedCount = 0;
    protected long totalCountOnServer = 0;
    private String scoreName = null;
    private String scoreCategory;
    private RankType rankType;
    private LeaderboardDataListener listener;   
    
    private ArrayList<RankInfo> dataList = new ArrayList<RankInfo>();
    private RankInfo meRankInfo;

    public LeaderboardData(String scoreCategory, RankType rankType, LeaderboardDataListener listener) {
		super();
		
		this.scoreCategory = scoreCategory;
		this.rankType = rankType;
		this.listener = listener;
	}


	public synchronized void reset() {
		loadedCount = 0;
		totalCountOnServer = 0;
		scoreName = null;
		dataList.clear();
    }
	
	public RankInfo getMe(){
		return meRankInfo;
	}
    
    public synchronized void loadMore(){
        new AsyncLoadDataTask().execute(loadedCount, PAGESIZE);        
    }

	public synchronized long getCount() {		
		return dataList.size();
	}	
	
	public String getScoreName(){
		return scoreName;
	}
	
	public void setScoreCategory(String scoreCategory){
		this.scoreCategory = scoreCategory;
	}
	
	public RankType getRankType(){
		return rankType;
	}
	
	public synchronized long getTotalCountOnServer(){
		return totalCountOnServer;
	}

    /**
     * Returns null instead of throwing for a position outside the list.
     */
    public synchronized Object getItem(int position) {
    	Object ret = null;
    	try{
    		ret = dataList.get(position);
    	} catch (Exception e) {
		}
        return ret;
    }
	
	public static interface LeaderboardDataListener {
		void onScoreNameReady(LeaderboardData source, String scoreName);
		void onMeReady(RankInfo me);
	}

	public void setLoadCompleted(Handler loadCompleted) {
		loadCompleteHandler = loadCompleted;
	}
	
	/**
	 * True while the server reports rows beyond those counted; failed pages count too, because of
	 * the clamp in the task.
	 */
	public synchronized boolean isMoreToLoad(){
		return loadedCount < totalCountOnServer;
	}
}
