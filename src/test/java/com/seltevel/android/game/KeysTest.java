/*
 * Checks that the back and menu keys of MainActivity reach the native engine, as recorded by
 * NativeLog, and that back leads to the exit question titled with the app name while the ad banner
 * is hidden.
 */
package com.seltevel.android.game;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.seltevel.android.game.host.Host;
import com.seltevel.android.game.host.NativeLog;
import com.seltevel.android.game.pontoon21.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KeysTest {
	@Test
	public void backAsksTheEngineThenTheExitQuestionWithAdsOff() throws Exception {
		MainActivity activity = Host.launch().get();
		// The first child of adLayout is the banner view.
		View banner = ((ViewGroup) activity.findViewById(R.id.adLayout)).getChildAt(0);

		activity.onBackPressed();
		// The engine handles back asynchronously, so wait for the dialog before checking the log.
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(NativeLog.contains("nativeOnBackKey"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(String.format(activity.getString(R.string.exitQuestion), activity.getString(R.string.app_name)),
				shadowOf(dialog).getTitle().toString());
		assertEquals(View.INVISIBLE, banner.getVisibility());
	}

	@Test
	public void theMenuKeyReachesTheEngine() throws Exception {
		MainActivity activity = Host.launch().get();

		// Only the key-up of the menu key is sent, with no key-down before it.
		activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		Host.await(() -> NativeLog.contains("nativeOnMenuKey"));
	}
}
