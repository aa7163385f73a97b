/*
 * Runs a QiyoServerRequest for the configured service path on a background thread. All execute
 * arguments go to getResponse, which parses them into a QiyoServerRequestResult, and the result is
 * handed to a callback on the UI thread.
 */
package com.seltevel.android.game.util;

import android.os.AsyncTask;

import com.seltevel.android.sso.AsyncCallBack;
import com.seltevel.util.Util;

import java.util.HashMap;

public class AsyncQiyoServerTask extends AsyncTask<String, Void, QiyoServerRequestResult> {
	private String servicePath = null;
	private AsyncCallBack callback = null;
	
	public AsyncQiyoServerTask(String servicePath, AsyncCallBack callback) {
		this.servicePath = servicePath;
		this.callback = callback;
	}

	@Override
	protected QiyoServerRequestResult doInBackground(String... params) {
		QiyoServerRequestResult result = null;
		
		try {
			QiyoServerRequest req = new QiyoServerRequest(servicePath);
			result = req.getResponse(params, QiyoServerRequestResult.class);
		} catch(Exception e) {
			Util.loge(e);
			// Any exception is logged and becomes a null result, which the callback receives under
			// the "result" key.
			result = null;
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(QiyoServerRequestResult result) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		map.put("result", result);
		
		callback.run(map);
	}
}
