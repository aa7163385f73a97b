/*
 * Builds PNG images and writes them to the app's private file storage. createRoundRectBitmap fills
 * a rounded rectangle with one ARGB colour and saves it under a given name. makeAvatarCache
 * decodes a stream and saves the raw image, then scales it to cover the target size, crops the
 * centre, rounds the corners and can save that result too. Both methods get their file context
 * from ResourceHelper.getMainActivity() and log failures through Util.loge instead of throwing.
 */
package com.valroren.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;

import com.seltevel.android.game.util.ResourceHelper;
import com.seltevel.util.Util;

import java.io.FileOutputStream;
import java.io.InputStream;

public class BitmapUtil {
	public static void createRoundRectBitmap(String filename, int nWidth, int nHeight, int alpha, int red, int green, int blue) {
		try {
			// ARGB_8888 keeps an alpha channel, so the area outside the rounded corners stays
			// transparent in the saved PNG.
			Bitmap bitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(bitmap);

			Paint paint = new Paint();
			paint.setARGB(alpha, red, green, blue);

			Path path = new Path();
			RectF r = new RectF(0, 0, nWidth, nHeight);
			// 20 is the corner radius on both the x and the y axis.
			path.addRoundRect(r, 20, 20, Path.Direction.CCW);

			canvas.drawPath(path, paint);

			// MODE_PRIVATE replaces any existing file of that name, and try-with-resources closes
			// the stream even when compress fails. PNG is lossless, so the quality value 100 has
			// no effect.
			try (FileOutputStream out = ResourceHelper.getMainActivity().openFileOutput(filename, Context.MODE_PRIVATE)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (Exception e) {
				Util.loge(e);
			}
		} catch (Exception e) {
			// The outer catch also covers createBitmap rejecting a width or height of zero or
			// less; in that case nothing is written.
			Util.loge(e);
		}
	}

	/**
	 * 缩放图片
	 * 
	 * @param bm
	 * @param newWidth
	 *            新图片的宽
	 * @param newHeight
	 *            新图片的高
	 * @return 缩放后的图片
	 */
	private static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		// Each axis gets its own factor. Shrinking 200x100 to 100x100 gives 0.5 and 1.0, so the
		// aspect ratio is kept only when the caller keeps it, as makeAvatarCache does.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// With the filter flag false, pixels are sampled without smoothing.
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
	}

	public static Bitmap makeAvatarCache(InputStream imgStream, int width, int height, String outputCacheName, boolean isLocalPlayer) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(imgStream);
			// The unscaled decoded image goes to one of two fixed names chosen by isLocalPlayer,
			// so each call replaces the file from the previous call for that kind of player.
			try (FileOutputStream out = ResourceHelper.getMainActivity().openFileOutput(isLocalPlayer? "avatar_local.png": "avatar_tmp.png", Context.MODE_PRIVATE)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (Exception e) {
				Util.loge(e);
			}

			// Scale so that the image covers the target size, then crop the center.
			float multi = Math.max(width * 1.0f / (bitmap.getWidth()), height * 1.0f / (bitmap.getHeight()));
			// Worked example: a 400x200 source and a 100x100 target give multi = max(0.25, 0.5) =
			// 0.5, so the image is scaled to 200x100. Then x = 50 and y = 0, and the crop is the
			// centre 100x100.
			Bitmap scaledBitmap = getResizedBitmap(bitmap, (int) (bitmap.getWidth() * multi), (int) (bitmap.getHeight() * multi));

			int scaledWidth = scaledBitmap.getWidth();
			int scaledHeight = scaledBitmap.getHeight();
			// Halving the excess centres the crop, and Math.max keeps the offset from going
			// negative.
			int x = Math.max(0, (scaledWidth - width) / 2);
			int y = Math.max(0, (scaledHeight - height) / 2);
			Bitmap croped = Bitmap.createBitmap(scaledBitmap, x, y, width, height);

			int w = croped.getWidth();
			int h = croped.getHeight();
			int r = 10;
			Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			// The output has the crop's size, so the shader paints each cropped pixel at the same
			// coordinates. CLAMP only affects sampling outside those bounds.
			BitmapShader shader = new BitmapShader(croped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setShader(shader);
			RectF rect = new RectF(0.0F, 0.0F, width, height);
			canvas.drawRoundRect(rect, r, r, p);
			// bitmap is replaced only after the rounded image is drawn. A failure before this
			// returns the decoded source, or null when decoding failed.
			bitmap = output;

			// A null or empty name skips the second write, but the rounded bitmap is still
			// returned.
			if (!TextUtils.isEmpty(outputCacheName)) {
				try (FileOutputStream out = ResourceHelper.getMainActivity().openFileOutput(outputCacheName, Context.MODE_PRIVATE)) {
					output.compress(Bitmap.CompressFormat.PNG, 100, out);
				} catch (Exception e) {
					Util.loge(e);
				}
			}
		} catch (Exception e) {
			Util.loge(e);
		}
		return bitmap;
	}
}
