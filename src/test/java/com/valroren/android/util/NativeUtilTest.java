/*
 * Opens the exit dialogs through NativeUtil and presses their buttons, then checks through
 * NativeLog which choice posts a notification to the engine. Yes on the practice dialog posts 1
 * and yes on the tournament dialog posts 2. No, or OK on the notice shown while a bet is locked,
 * posts nothing. shown() runs the main thread and checks the latest dialog's message, and press()
 * runs it again after the click so that the click's work is done.
 */
package com.valroren.android.util;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.seltevel.android.game.host.Host;
import com.seltevel.android.game.host.NativeLog;
import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.util.ResourceHelper;
import com.valroren.android.game.vo.OnlineGameUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The confirm-exit dialogs the engine opens through NativeUtil.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeUtilTest {

	private static AlertDialog shown(int message) {
		Host.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(ResourceHelper.getString(message), shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		Host.idle();
	}

	@Test
	public void yesOnAConfirmExitDialogPostsItsNotification() throws Exception {
		Host.launch();
		// The notification waits its turn on the GL thread, here busy with a frame.
		CountDownLatch frame = new CountDownLatch(1);
		// This task blocks the GL thread until the latch counts down, so anything queued after it
		// on that thread cannot run yet.
		ResourceHelper.getMainActivity().runOnGLThread(() -> {
			try {
				frame.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		NativeUtil.confirmExitPractice();
		// The practice dialog shows the same Confirm_Leave_Tournament message as the tournament
		// dialog; only the posted id, 1 or 2, tells them apart.
		press(shown(R.string.Confirm_Leave_Tournament), DialogInterface.BUTTON_POSITIVE);
		// Nothing is logged right after the click, which shows the notification goes through the
		// GL thread rather than straight from the click handler.
		assertFalse(NativeLog.contains("nativePostNotification(1)"));
		// Releasing the latch lets the queued notification run, and the wait then finds it in the
		// log.
		frame.countDown();
		Host.await(() -> NativeLog.contains("nativePostNotification(1)"));

		NativeUtil.confirmExitTournament();
		press(shown(R.string.Confirm_Leave_Tournament), DialogInterface.BUTTON_POSITIVE);
		Host.await(() -> NativeLog.contains("nativePostNotification(2)"));
	}

	@Test
	public void noOrABetInPlayPostsNothing() throws Exception {
		Host.launch();
		NativeUtil.confirmExitPractice();
		press(shown(R.string.Confirm_Leave_Tournament), DialogInterface.BUTTON_NEGATIVE);
		NativeUtil.confirmExitTournament();
		press(shown(R.string.Confirm_Leave_Tournament), DialogInterface.BUTTON_NEGATIVE);

		// With a bet locked the practice dialog is only a notice, with OK alone.
		OnlineGameUser.getInstance().lockBet(100);
		NativeUtil.confirmExitPractice();
		AlertDialog notice = shown(R.string.Confirm_Leave_Single);
		// isShown being false means the negative button is not on screen, so OK is the only
		// choice.
		assertFalse(notice.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
		press(notice, DialogInterface.BUTTON_POSITIVE);
		// Matches on the prefix, so no notification with any id came from the three presses above.
		assertFalse(NativeLog.entries().stream().anyMatch(e -> e.startsWith("nativePostNotification")));
	}
}
