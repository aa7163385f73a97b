/*
 * Downloads an image from a URL on a background thread and passes the open stream, target size,
 * cache filename and local-player flag to BitmapUtil.makeAvatarCache. The bitmap it returns goes
 * to a callback on the UI thread. Set everything in the constructor, then execute with the URL as
 * the first argument.
 */
package com.seltevel.android.game.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.seltevel.android.sso.AsyncCallBack;
import com.seltevel.util.Util;
import com.valroren.android.util.BitmapUtil;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class AsyncDownloadBitmapTask extends AsyncTask<String, Void, Bitmap> {
	private AsyncCallBack callback = null;
	private String cacheFilename = null;
	private boolean isLocalPlayer = false;
	private int targetW = 0;
	private int targetH = 0;
	
	public AsyncDownloadBitmapTask(int targetW, int targetH, String cacheFilename,
			boolean isLocalPlayer, AsyncCallBack callback) {
		this.targetW = targetW;
		this.targetH = targetH;
		this.cacheFilename = cacheFilename;
		this.isLocalPlayer = isLocalPlayer;
		this.callback = callback;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bitmap = null;
		
		try
		{
			String strUrl = params[0];
			// A null or empty URL skips the download and yields a null bitmap. Any exception does
			// the same and is only logged.
			if(TextUtils.isEmpty(strUrl) == false)
			{
				URL url = new URL(strUrl);
				
				URLConnection con = url.openConnection();

				InputStream in = con.getInputStream();
				
				bitmap = BitmapUtil.makeAvatarCache(in, targetW, targetH, cacheFilename, isLocalPlayer);
			}
		}
		catch(Exception e)
		{
			Util.loge(e);
		}
		
		return bitmap;
	}
	
	@Override
	protected void onPostExecute(Bitmap result)
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		map.put("result", result);
		
		// The callback gets a map whose only key is "result", and its value may be null, so
		// callers must check it.
		callback.run(map);
	}
}
