/*
 * Uploads a stored avatar image. The background step reads avatar_upload.png from app-private
 * storage, re-encodes it as PNG and Base64, posts it with a user id as a form body, and parses the
 * JSON reply into UploadAvatarResult. That file must exist before execute, which takes the upload
 * URL and the user id as its two arguments. The result, or null on any failure, reaches the
 * callback on the UI thread under "result".
 */
package com.seltevel.android.game.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.Key;
import com.seltevel.android.sso.AsyncCallBack;
import com.seltevel.util.Base64;
import com.seltevel.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class AsyncUploadAvatarTask extends AsyncTask<String, Void, AsyncUploadAvatarTask.UploadAvatarResult> {
	
	public static class UploadAvatarResult {
		@Key("errorCode")
		public int errorCode;
		
		@Key("error") 
		public String error;
		
		@Key("avatarUrl") 
		public String avatarUrl;
		
		@Override
		public String toString() {
			return "UploadAvatarResult [errorCode=" + errorCode + ", error=" + error + ", avatarUrl=" + avatarUrl + "]";
		}
	}
	
	private AsyncCallBack callback = null;
	
	public AsyncUploadAvatarTask(AsyncCallBack callback) {
		this.callback = callback;
	}
	
	/**
	 * Sends a POST, because setDoOutput switches HttpURLConnection to POST. Its form-encoded body
	 * carries image and a0. Returns the reply body with its line breaks dropped, or an empty
	 * string for any status other than 200.
	 */
	private String postImageV2(String urlString, String imageString, String userId) throws IOException {
		URL url = new URL(urlString);
	    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	    String response = "";
		
		try {
		    urlConnection.setDoInput(true);
		    urlConnection.setDoOutput(true);
		    // Zero selects the default chunk size, so the large Base64 body is streamed without a
		    // Content-Length.
		    urlConnection.setChunkedStreamingMode(0);

		    Uri.Builder builder = new Uri.Builder()
		    		.appendQueryParameter("image", imageString)
		    		.appendQueryParameter("a0", userId);
		    
		    // getEncodedQuery percent-encodes the values, so Base64 characters such as + and /
		    // arrive intact as form data.
		    String query = builder.build().getEncodedQuery();

		    OutputStream os = urlConnection.getOutputStream();
		    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
		    writer.write(query);
		    writer.flush();
		    writer.close();
		    os.close();

		    if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
		    	BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
		    	String line = null;
		    	
		    	while((line = br.readLine()) != null) {
		    		response += line;
		    	}
		    } else {
		    	response = "";
		    }
		    
		} finally {
			urlConnection.disconnect();
		}
	    
		return response;
	}
	
	@Override
	protected UploadAvatarResult doInBackground(String... params) {
		UploadAvatarResult avatarResult = null;
		
		try {
			String url = params[0];
			String userId = params[1];
			
			Bitmap bitmap;
			try (InputStream in = ResourceHelper.getApplicationContext().openFileInput("avatar_upload.png")) {
				bitmap = BitmapFactory.decodeStream(in);
			}
			ByteArrayOutputStream pngOut = new ByteArrayOutputStream();
			
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, pngOut);
			String imageBase64 = Base64.encode(pngOut.toByteArray());
			
			String result = postImageV2(url, imageBase64, userId);
			avatarResult = new GsonFactory().fromString(result, UploadAvatarResult.class);
			
		} catch (Exception e) {
			Util.loge(e);
			
			// On failure the stored upload file is deleted, so a later attempt needs a fresh one,
			// and any error while deleting is ignored. On success the file is kept.
			try {
				Context context = ResourceHelper.getApplicationContext();
				context.deleteFile("avatar_upload.png");
			} catch(Exception e1) {
				
			}
			
			avatarResult = null;
		}
		
		return avatarResult;
	}
	
	@Override
	protected void onPostExecute(UploadAvatarResult result) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		map.put("result", result);
		
		callback.run(map);
	}
}
