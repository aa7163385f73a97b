/*
 * Static helpers for the language resource, the app version code, a cached local OAuth user backed
 * by DataStore, and dp/pixel conversion using the display density.
 */
package com.seltevel.android.game.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.sso.OAuthUser;
import com.seltevel.util.Util;

public class GameUtil {

	private static OAuthUser localUser;

	public static String getDefinedLanguage(Context context) {
		String language = "";
		try {
			// Stays an empty string if the resource lookup fails.
			language = context.getString(R.string.defined_lang);
		} catch(Exception ex) {
		}
		return language;
	}
	
	public static int getVersionCode(Context context) {
		int ret = 0;
		try {
			// Returns 0 when the package info lookup fails.
			ret = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (Exception ex) {
			Util.loge(ex);
		}
		return ret;
	}
	
	public static OAuthUser getLocalUser(boolean forceCreate) {
		// Passing true forces a reload from DataStore, replacing any in-memory user.
		if(localUser == null || forceCreate) {
			localUser = DataStore.loadOAuthUser();
		}
		return localUser;
	}

	public static void setLocalUser(OAuthUser localUser) {
		// The in-memory copy and the stored copy are updated together so a later forced reload
		// returns the same user.
		GameUtil.localUser = localUser;
		DataStore.saveOAuthUser(localUser);
	}
	
	public static float convertDp2Pixel(Context applicationContext, float dp) {
		Resources resources = applicationContext.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	}

	public static float convertPixel2Dp(Context applicationContext, float px) {
		// Divides by the size of one dp in pixels: at density 2.0, 30 px gives 15 dp.
		return px / convertDp2Pixel(applicationContext, 1);
	}
	
}
