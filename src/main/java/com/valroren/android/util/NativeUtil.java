/*
 * Bridges Java code to the game's native side and shows confirmation dialogs on the main activity.
 * Each public wrapper except nativeOnBackKey looks up the main activity and posts a Runnable
 * through runOnGLThread, and that Runnable calls the matching native method. This way the native
 * game code is reached through the GL thread. Exceptions are caught at two levels: the wrapper
 * catches failures while posting, and the Runnable catches failures inside the native call, so no
 * wrapper throws to its caller. The confirmation dialogs run on the UI thread and send the user's
 * choice to the native side through postNotification.
 */
package com.valroren.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.seltevel.android.game.GameConfig;
import com.seltevel.android.game.MainActivity;
import com.seltevel.android.game.ad.AdController;
import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.util.ResourceHelper;
import com.seltevel.util.Util;
import com.valroren.android.game.net.SFSGameMessage;
import com.valroren.android.game.vo.OnlineGameUser;

public class NativeUtil {
	
	/**
	 * Public and called directly, unlike the other native methods: it runs on the caller's thread
	 * and returns its boolean at once.
	 */
	public static native boolean nativeOnBackKey();
	
	/**
	 * Private; Java callers reach these through the static wrappers below, which route each call
	 * through runOnGLThread.
	 */
	private static native void nativeOnGameMessage(SFSGameMessage message);
	private static native void nativeOnMenuKey();
	private static native void nativePostNotification(int notificationID);
	
	private static native void nativeShowProcessingCircle();
	private static native void nativeHideProcessingCircle();
	private static native void nativeShowCountDownSeconds(int seconds);
	private static native void nativeRefreshWaitingPlayers();
	private static native void nativeChangeRemotePlayerStatus(int seatIdx, int playerStatus);
	private static native void nativeEnterLobbyRoom();
	private static native void nativeSetGameUser();
	private static native void nativeGetGameUser();
	private static native void nativeGetGameRooms();
	private static native void nativeRefreshGameRooms();
	private static native void nativeOnAvatarBitmapReady();
	private static native void nativeHidePlayer(int userID);
	private static native void nativeEnableWatchToEarn(boolean watchToEarn);
	private static native void nativeShowRewardBonusAnimation(int rewardCoins);
	private static native void nativeEnableAdNeedConsent(boolean adNeedConsentDialog);
	private static native void nativeEnableAdConsentAllowed(boolean adConsentAllowed);
	
	public static void showHelp() {
		try {
			// If there is no main activity, the resulting NullPointerException is logged and
			// nothing is shown; showMoreGame and showContact behave the same way.
			ResourceHelper.getMainActivity().showHelp();
		}
		catch (Exception ex) {
			Util.loge(ex);
		}
	}
	
	public static void showMoreGame() {
		try {
			ResourceHelper.getMainActivity().showMoreGame();
		}
		catch (Exception ex) {
			Util.loge(ex);
		}
	}
	
	public static void showContact() {
		try {
			ResourceHelper.getMainActivity().showContact();
		}
		catch (Exception ex) {
			Util.loge(ex);
		}
	}
	
	public static void confirmExitPractice() {
		try {
			// Unlike the GL wrappers, this method checks for a null activity and silently does
			// nothing.
			final MainActivity activity = ResourceHelper.getMainActivity();
			if (activity != null) {
				// This check chooses between a yes/no dialog that can end the practice game and a
				// dialog with a single OK button that changes nothing.
				if (OnlineGameUser.isAllowLeaveSingleGame()) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
				
								// Ads are suspended while the dialog is up, and every button turns
								// them back on.
								ResourceHelper.setAdDisabled(true);
								// setCancelable(false) stops Back or an outside touch from
								// dismissing the dialog, which would skip the handler that
								// re-enables ads.
								new AlertDialog.Builder(activity)
								.setIcon(android.R.drawable.ic_dialog_info)
								.setTitle(ResourceHelper.getString(R.string.app_name))
								.setMessage(ResourceHelper.getString(R.string.Confirm_Leave_Tournament))
								.setCancelable(false)
								.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										
										// Queued onto the GL thread, where the game state lives.
										NativeUtil.postNotification(GameConfig.NOTIFY_EXIT_PRACTICE);
										// Ads come back as soon as the notification is posted, not
										// after the native side has handled it.
										ResourceHelper.setAdDisabled(false);
									}
								})
								.setNegativeButton(android.R.string.no,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										ResourceHelper.setAdDisabled(false);
									}
								})
								.create()
								.show();
							}
							catch (Exception ex) {
								Util.loge(ex);
							}
						}
					});
				}
				else {
					// Here the only button posts nothing and just re-enables ads, so the game
					// carries on.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								
								ResourceHelper.setAdDisabled(true);
								new AlertDialog.Builder(activity)
								.setIcon(android.R.drawable.ic_dialog_info)
								.setTitle(ResourceHelper.getString(R.string.app_name))
								.setMessage(ResourceHelper.getString(R.string.Confirm_Leave_Single))
								.setCancelable(false)
								.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										ResourceHelper.setAdDisabled(false);
									}
								})
								.create()
								.show();
							}
							catch (Exception ex) {
								Util.loge(ex);
							}
						}	
					});
				}
			}
		}
		catch (Exception ex) {
			Util.loge(ex);
		}
	}
	
	public static void confirmExitTournament() {
		try {
			final Activity activity = ResourceHelper.getMainActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// This dialog leaves ads alone and stays cancelable, so Back dismisses
							// it the same way as pressing no.
							new AlertDialog.Builder(activity)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setTitle(ResourceHelper.getString(R.string.app_name))
							.setMessage(ResourceHelper.getString(R.string.Confirm_Leave_Tournament))
							.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									
									// Choosing yes sends NOTIFY_EXIT_TOUR_ROOM to the native side
									// through the GL thread.
									NativeUtil.postNotification(GameConfig.NOTIFY_EXIT_TOUR_ROOM);
								}
							})
							.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {
								// Pressing no only closes the dialog.
								public void onClick(DialogInterface dialog, int whichButton) {

								}
							})
							.create()
							.show();
						}
						catch (Exception ex) {
							Util.loge(ex);
						}
					}
				});
			}
		}
		catch (Exception ex) {
			Util.loge(ex);
		}
	}
	
	/**
	 * Every GL wrapper is static synchronized, so callers take turns on the NativeUtil class lock
	 * while posting. Arguments are captured as finals so the Runnable can read them when it runs.
	 */
	public static synchronized void showCountDownSeconds(final int seconds) {
		try {
			// If getMainActivity returns null, the NullPointerException raised here is caught by
			// the outer catch and logged, and the update is dropped.
			ResourceHelper.getMainActivity().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					// An exception from the native call is caught here, on the thread that runs
					// the Runnable, and never reaches the wrapper's caller.
					try {
						NativeUtil.nativeShowCountDownSeconds(seconds);
					}
					catch (Exception ex) {
						Util.loge(ex);
					}
				}
			});
		}
		catch (Exception ex) {
			Util.loge(ex);
		}
	}

	public static synchronized void refreshWaitingPlayers() {
		try{
			ResourceHelper.getMainActivity().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					try {
						NativeUtil.nativeRefreshWaitingPlayers();
					}
					catch (Exception ex) {
						Util.loge(ex);
					}
				}
			});
		}
		catch (Exception ex) {
			Util.loge(ex);
		}
	}

	public static synchronized void changeRemotePlayerStatus(final int seatIndex, final int status) {
		try{
			ResourceHelper.getMainActivity().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					try {
						NativeUtil.nativeChangeRemotePlayerStatus(seatIndex, status);
					}
					catch (Exception ex) {
						Util.loge(ex);
					}
				}
			});
		}
		catch (Exception ex) {
			Util.loge(ex);
		}
	}

	/**
	 * The Runnable holds a reference to the message, so the native side reads its contents when
	 * the Runnable runs.
	 */
	public static synchronized void onGameMessage(final SFSGameMessage message) {
		try{
			ResourceHelper.getMainActivity().runOnGLThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						NativeUtil.nativeOnGameMessage(message);
					}
					catch (Exception ex) {
						Util.loge(ex);
					}
				}
			});
		}
		catch (Exception ex) {
			Util.loge(ex);
		}
	}

	public static synchronized void onMenuKey() {
		try{
			ResourceHelper.getMainActivity().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					try {
						NativeUtil.nativeOnMenuKey();
					}
					catch (Exception ex) {
						Util.loge(ex);
					}
				}
			});
		}
		catch (Exception ex) {
			Util.loge(ex);
		}
	}
	
	/**
	 * Also the return path for the dialogs above: each confirmation becomes a GameConfig
	 * notification code that the native side acts on.
	 */
	public static synchronized void postNotification(final int notification) {
		try{
			ResourceHelper.getMainActivity().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					try {
						NativeUtil.nativePostNotification(notification);
					}
					catch (Exception ex) {
						Util.loge(ex);
					}
				}
			});
		}
		catch (Exception ex) {
			Util.loge(ex);
		}
	}

	public static synchronized void enterLobbyRoom() {
		try{
			ResourceHelper.getMainActivity().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					try {
						NativeUtil.nativeEnterLobbyRoom();
					}
					catch (Exception ex) {
						Util.loge(ex);
					}
				}
			});
		}
		catch (Exception ex) {
			Util.loge(ex);
		}
	}
	
	/**
	 * Returns nothing to the Java caller; any user data is handled on the native side.
	 */
	public static synchronized void getGameUser() {
		try{
			ResourceHelper.getMainActivity().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					try {
						NativeUtil.nativeGetGameUser();
					}
					catch (Exception ex) {
						Util.loge(ex);
					}
				}
			});
		}
		catch (Exception ex) {
			Util.loge(ex);
		}
	}

	public static synchronized void getGameRooms() {
		try{
			ResourceHelper.getMainActivity().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					try {
						NativeUtil.nativeGetGameRooms();
					}
					catch (Exception ex) {
						Util.loge(ex);
					}
				}
			});
		}
		catch (Exception ex) {
			Util.loge(ex);
		}
	}

	public static synchronized void refreshGameRooms() {
		try{
			ResourceHelper.getMainActivity().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					try {
						NativeUtil.nativeRefreshGameRooms();
					}
					catch (Exception ex) {
						Util.loge(ex);
					}
				}
			});
		}
		catch (Exception ex) {
			Util.loge(ex);
		}
	}

	public static synchronized void onAvatarBitmapReady() {
		try{
			ResourceHelper.getMainActivity().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					try {
						NativeUtil.nativeOnAvatarBitmapReady();
					}
					catch (Exception ex) {
						Util.loge(ex);
					}
				}
			});
		}
		catch (Exception ex) {
			Util.loge(ex);
		}
	}
	
	public static synchronized void hideProcessingCircle() {
		try {
			ResourceHelper.getMainActivity().runOnGLThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						NativeUtil.nativeHideProcessingCircle();
					}
					catch (Exception ex) {
						Util.loge(ex);
					}
				}
			});
		}
		catch (Exception ex) {
			Util.loge(ex);
		}
	}

	/**
	 * userID is passed to the native side unchanged.
	 */
	public static synchronized void hidePlayer(final int userID) {
		try {
			ResourceHelper.getMainActivity().runOnGLThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						NativeUtil.nativeHidePlayer(userID);
					}
					catch (Exception ex) {
						Util.loge(ex);
					}
				}
			});
		}
		catch (Exception ex) {
			Util.loge(ex);
		}
	}

	/**
	 * The call is dropped unless AdController reports watch-to-earn enabled, so even a request to
	 * turn it off is not forwarded while the feature is disabled.
	 */
	public static synchronized void enableWatchToEarn(final boolean watchToEarn) {
		try {
			if (AdController.getInstance().isWatchToEarnEnabled()) {
				ResourceHelper.getMainActivity().runOnGLThread(new Runnable() {
	
					@Override
					public void run() {
						try {
							NativeUtil.nativeEnableWatchToEarn(watchToEarn);
						}
						catch (Exception ex) {
							Util.loge(ex);
						}
					}
				});
			}
		}
		catch (Exception ex) {
			Util.loge(ex);
		}
	}

	/**
	 * Forwards only the coin count; the native side draws the animation.
	 */
	public static synchronized void showRewardBonusAnimation(final int rewardCoins) {
		try {
			ResourceHelper.getMainActivity().runOnGLThread(new Runnable() {

				@Override
				public void run() {
					try {
						NativeUtil.nativeShowRewardBonusAnimation(rewardCoins);
					}
					catch (Exception ex) {
						Util.loge(ex);
					}
				}
			});
		}
		catch (Exception ex) {
			Util.loge(ex);
		}
	}
	
	/**
	 * This consent flag and the one in enableAdConsentAllowed travel in separate calls, so the
	 * native side may see one of them updated before the other.
	 */
	public static synchronized void enableAdNeedConsent(final boolean adNeedConsentDialog) {
		try {
			ResourceHelper.getMainActivity().runOnGLThread(new Runnable() {

				@Override
				public void run() {
					try {
						NativeUtil.nativeEnableAdNeedConsent(adNeedConsentDialog);
					}
					catch (Exception ex) {
						Util.loge(ex);
					}
				}
			});
		}
		catch (Exception ex) {
			Util.loge(ex);
		}
	}
	
	public static synchronized void enableAdConsentAllowed(final boolean adConsentAllowed) {
		try {
			ResourceHelper.getMainActivity().runOnGLThread(new Runnable() {

				@Override
				public void run() {
					try {
						NativeUtil.nativeEnableAdConsentAllowed(adConsentAllowed);
					}
					catch (Exception ex) {
						Util.loge(ex);
					}
				}
			});
		}
		catch (Exception ex) {
			Util.loge(ex);
		}
	}
	
}
