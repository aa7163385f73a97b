/*
 * Fetches an image from a URL in the background. On the UI thread it then shows the image in the
 * given ImageView and saves a PNG copy to app-private storage under the cache filename.
 */
package com.seltevel.android.game.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.seltevel.util.Util;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class AsyncDownloadImageTask extends AsyncTask<String, Void, Bitmap>  {
	private ImageView bmImage = null;
	private Context context = null;
	private String cacheFilename = null;
	
	public AsyncDownloadImageTask(Context context, ImageView bmImage, String cacheFilename)
	{
		this.bmImage = bmImage;
		this.cacheFilename = cacheFilename;
		this.context = context;
	}
	
	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bitmap = null;
		
		try
		{
			String url = params[0];
			
			if(TextUtils.isEmpty(url) == false)
			{
				// try-with-resources closes the stream even when decoding fails. A response that
				// cannot be decoded leaves the bitmap null.
				try (InputStream in = new URL(url).openStream())
				{
					bitmap = BitmapFactory.decodeStream(in);
				}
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
		// The view is made visible and given the result even when it is null, which clears any
		// previous image.
		bmImage.setVisibility(View.VISIBLE);
		bmImage.setImageBitmap(result);
		
		if(result != null)
		{
			// MODE_PRIVATE overwrites any file of that name. A failed write is ignored, so the
			// image still shows but no usable cache file may remain.
			try (FileOutputStream out = context.openFileOutput(cacheFilename, Context.MODE_PRIVATE))
			{
				result.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			catch(Exception e)
			{
				
			}
		}
	}
}
