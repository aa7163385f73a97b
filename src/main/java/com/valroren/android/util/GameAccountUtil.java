/*
 * Drives the player's online account against the game server: email or social login, registration,
 * password reset, nickname and avatar upload, daily, share-code, ad-reward and gift-card bonuses,
 * and caching of avatars and the room list. Most methods show a progress dialog and start an
 * asynchronous server task whose arguments each pass through NonNullBase64String. A callback then
 * reads the "result" entry of its argument map and branches on errorCode. Every successful login
 * ends in onLoginSuccess, which wipes the previous user's cached files, marks the session logged
 * in, loads user data and the room list, and refreshes notifications. Static fields hold the state
 * shared across calls: the login flag, the room list, the daily-bonus handler and the last screen
 * size used for the rank background.
 */
package com.valroren.android.util;

import static com.seltevel.util.Util.NonNullBase64String;
import static com.seltevel.util.Util.getInt;
import static com.seltevel.util.Util.getLong;
import static com.seltevel.util.Util.loge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.google.api.client.util.Key;
import com.seltevel.android.game.GameConfig;
import com.seltevel.android.game.ad.AdController;
import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.util.AsyncDownloadBitmapTask;
import com.seltevel.android.game.util.AsyncQiyoServerTask;
import com.seltevel.android.game.util.AsyncUploadAvatarTask;
import com.seltevel.android.game.util.QiyoServerRequest;
import com.seltevel.android.game.util.QiyoServerRequestResult;
import com.seltevel.android.game.util.QiyoServerRequestResult.GameRoomInfo;
import com.seltevel.android.game.util.QiyoServerRequestResult.PolledNotification;
import com.seltevel.android.game.util.ResourceHelper;
import com.seltevel.android.sso.AsyncCallBack;
import com.seltevel.android.sso.AuthorizerType;
import com.valroren.android.game.vo.GameRoom;
import com.valroren.android.game.vo.OnlineGameUser;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameAccountUtil {
	//core vars
	private static boolean isLogin=false;
	/**
	 * Room table from the last login reply. Only updateGameRooms changes it, by clearing and
	 * refilling it; getGameRoom and getGameRooms only read it, so it stays empty until a login
	 * succeeds.
	 */
	private static ArrayList<GameRoom> gameRooms=new ArrayList<GameRoom>();
	/**
	 * Receives an ON_GET_DAILY_BONUS message after a successful daily bonus claim; while this is
	 * null, no message is sent.
	 */
	private static Handler dailyBonusHandler=null;
	
	/**
	 * Screen size the rank background was last drawn for. Both start at 0, so the first call with
	 * a real size always redraws.
	 */
	private static int oldScreenWidth=0;
	private static int oldScreenHeight=0;
	
	//const vars
	public static final int DIALOG_ID_GAME_ACCOUNT_UTIL_BASE=10000; 
	/**
	 * Each dialog id is the base plus an offset and is passed to Activity.showDialog, so any
	 * activity handed to these methods must be able to build a dialog for these ids.
	 */
	public static final int DIALOG_ID_LOGIN_INVALID_ACCOUNT=DIALOG_ID_GAME_ACCOUNT_UTIL_BASE+2; //dialog: 無效的帳號
	public static final int DIALOG_ID_LOGIN_INVALID_PASSWORD=DIALOG_ID_GAME_ACCOUNT_UTIL_BASE+3; //dialog: 無效的密碼
	public static final int DIALOG_ID_LOGIN_LOCAL_FAIL=DIALOG_ID_GAME_ACCOUNT_UTIL_BASE+4; //dialog: 登入時發生錯誤,請確定你的網路再試
	public static final int DIALOG_ID_REQUEST_PASSWORD_EMAIL_SUCCESS=DIALOG_ID_GAME_ACCOUNT_UTIL_BASE+5; //dialog: 已寄出重設密碼的E-Mail
	public static final int DIALOG_ID_REQUEST_PASSWORD_EMAIL_FAIL=DIALOG_ID_GAME_ACCOUNT_UTIL_BASE+6; //dialog: 無效的E-Mail
	public static final int DIALOG_ID_UPLOAD_SERVER_FAIL=DIALOG_ID_GAME_ACCOUNT_UTIL_BASE+12; //dialog: 伺服器錯誤
	public static final int DIALOG_ID_UPLOAD_LOCAL_FAIL=DIALOG_ID_GAME_ACCOUNT_UTIL_BASE+13; //dialog: 行動設備錯誤
	public static final int DIALOG_ID_UPLOAD_EMAIL_DUPLICATE=DIALOG_ID_GAME_ACCOUNT_UTIL_BASE+14; //dialog: 帳號已重複
	public static final int DIALOG_ID_ENTER_NICKNAME=DIALOG_ID_GAME_ACCOUNT_UTIL_BASE+21; //dialog: 輸入暱稱
	
	//activity vars
	public static final int ACTIVITY_REGISTER=1886;
	/**
	 * Request codes run on consecutively from ACTIVITY_REGISTER.
	 */
	public static final int ACTIVITY_LOGIN=ACTIVITY_REGISTER+1;
	public static final int ACTIVITY_AVATAR=ACTIVITY_REGISTER+2;
	public static final int ACTIVITY_GOOGLE_PLUS_SIGN_IN=ACTIVITY_REGISTER+3;
	public static final int ACTIVITY_GET_GOOGLE_PLAY_SERVICES=ACTIVITY_REGISTER+4;
	
	//private messages:
	public static final int ON_GET_DAILY_BONUS=1;

	//methods to request a password
	public static void requestPasswordEmail(final Activity activity,String email) {
		// The dialog appears before the request starts. Both the callback and the catch below hide
		// it, so it closes whether a reply arrives or starting the task throws.
		ResourceHelper.showProgressDialog(activity, R.string.requestPasswordEmail);
		try {
			new AsyncQiyoServerTask(GameConfig.ONLINE_GAME_SERVICE_PATH_REQUEST_PASSWORD,new AsyncCallBack(null) {
				@Override
				public void run(HashMap<String, Object> args) {
					try {
						QiyoServerRequestResult result=(QiyoServerRequestResult)args.get("result");
						if (result!=null) {
							// Any non-zero errorCode shows the failure dialog. A null result,
							// meaning no reply was parsed, reuses the login network-failure dialog
							// instead.
							switch(result.errorCode) {
							case 0:activity.showDialog(GameAccountUtil.DIALOG_ID_REQUEST_PASSWORD_EMAIL_SUCCESS);break;
							default:activity.showDialog(GameAccountUtil.DIALOG_ID_REQUEST_PASSWORD_EMAIL_FAIL);break;
							}
						} else {
							activity.showDialog(GameAccountUtil.DIALOG_ID_LOGIN_LOCAL_FAIL);
						}
					} catch (Exception e) {loge(e);}
					// Placed outside the inner try so the dialog closes even when showing a result
					// dialog throws.
					ResourceHelper.hideProgressDialog(null);
				}
			}).execute(NonNullBase64String(email));
		} catch (Exception e) {
			ResourceHelper.hideProgressDialog(null);
			loge(e);
		}
	}
	
	//methods for login process
	public static boolean isLogin() {return isLogin;}
	/**
	 * clearUserFootprint already logs its own failures; the extra catch guarantees isLogin is
	 * reset regardless.
	 */
	public static void doLogout() {
		try {clearUserFootprint();} catch (Exception e) {}
		isLogin=false;
	}
	
	/**
	 * Sends vendor code, device id, user id, email, password and current point amount, in that
	 * order.
	 */
	public static void doLogin(final Activity activity,String email,String pwd) {
		ResourceHelper.showProgressDialog(activity, ResourceHelper.getSpecialString(8));
		try {
			new AsyncQiyoServerTask(GameConfig.ONLINE_GAME_SERVICE_PATH_LOGIN_ACCOUNT,new AsyncCallBack(null) {
				@Override
				public void run(HashMap<String, Object> args) {
					try{
						QiyoServerRequestResult result=(QiyoServerRequestResult)args.get("result");
						if (result!=null) {
							// Maps the reply: 0 logs in, 1 means bad account, 2 bad password, and
							// any other code or a missing reply shows the local-failure dialog.
							switch(result.errorCode) {
							// The activity is passed along so onLoginSuccess finishes it with
							// RESULT_OK.
							case 0:onLoginSuccess(activity,result);break;
							case 1:activity.showDialog(GameAccountUtil.DIALOG_ID_LOGIN_INVALID_ACCOUNT);break;
							case 2:activity.showDialog(GameAccountUtil.DIALOG_ID_LOGIN_INVALID_PASSWORD);break;
							default:activity.showDialog(GameAccountUtil.DIALOG_ID_LOGIN_LOCAL_FAIL);break;
							}
						} else {
							activity.showDialog(GameAccountUtil.DIALOG_ID_LOGIN_LOCAL_FAIL);
						}
					} catch (Exception e) {loge(e);}
					ResourceHelper.hideProgressDialog(null);
				}
			}).execute(
					NonNullBase64String(AuthorizerType.AUTHORIZER_TYPE_QIYO.getVendorCode()), 
					NonNullBase64String(OnlineGameUser.getInstance().getDeviceId()), 
					NonNullBase64String(OnlineGameUser.getInstance().getUserId()),
					NonNullBase64String(email),
					NonNullBase64String(pwd),
					NonNullBase64String(Long.toString(OnlineGameUser.getInstance().getPointamt()))
					);
		}catch(Exception e) {ResourceHelper.hideProgressDialog(null);loge(e);}
	}
	
	/**
	 * Arguments go in the order device id, user id, email, password, nickname, point amount.
	 */
	public static void doRegister(final Activity activity, final String nickname, String email, String pwd) {
		ResourceHelper.showProgressDialog(activity, R.string.doRegister);
		try{
			new AsyncQiyoServerTask(GameConfig.ONLINE_GAME_SERVICE_PATH_REGISTER_ACCOUNT,new AsyncCallBack(null) {
				@Override
				public void run(HashMap<String, Object> args) {
					try{
						QiyoServerRequestResult result=(QiyoServerRequestResult)args.get("result");
						if(result!=null) {
							switch(result.errorCode) {
							// Codes 0 and 1 both end in a logged-in session. Code 2 means the
							// email is already registered, other codes mean a server error, and a
							// null result means a device-side failure.
							case 0:onLoginSuccess(activity,result);break;
							case 1:onLoginSuccess(activity,result);break;
							case 2:activity.showDialog(DIALOG_ID_UPLOAD_EMAIL_DUPLICATE);break;
							default:activity.showDialog(DIALOG_ID_UPLOAD_SERVER_FAIL);break;
							}
						} else {
							activity.showDialog(DIALOG_ID_UPLOAD_LOCAL_FAIL);
						}
					} catch (Exception e) {loge(e);}
					ResourceHelper.hideProgressDialog(null);
				}
			}).execute(
					NonNullBase64String(OnlineGameUser.getInstance().getDeviceId()), 
					NonNullBase64String(OnlineGameUser.getInstance().getUserId()), 
					NonNullBase64String(email),
					NonNullBase64String(pwd),
					NonNullBase64String(nickname),
					NonNullBase64String(Long.toString(OnlineGameUser.getInstance().getPointamt()))
					);
		} catch (Exception e) {ResourceHelper.hideProgressDialog(null);loge(e);}
	}
	
	/**
	 * Always uses the main activity for the dialog and reports failure by toast rather than by
	 * dialog id.
	 */
	public static void doLoginWithSocialAccount(final String vendor,final String userId,final String userName, final String firstName, final String lastName,final String avatar) {
		final Activity activity=ResourceHelper.getMainActivity();
		ResourceHelper.showProgressDialog(activity, ResourceHelper.getSpecialString(8));
		try {
			new AsyncQiyoServerTask(GameConfig.ONLINE_GAME_SERVICE_PATH_LOGIN_ACCOUNT,new AsyncCallBack(null) {
				@Override
				public void run(HashMap<String, Object> args) {
					boolean isLoginSuccess=false;
					try{
						QiyoServerRequestResult result=(QiyoServerRequestResult)args.get("result");
						// Only errorCode 0 counts as success; a null result or any other code
						// falls through to the failure toast below.
						isLoginSuccess = result!=null && result.errorCode==0;
						if (isLoginSuccess) onLoginSuccess(null, result); //登入成功後保持activity為null, 因為不想立即結束MainActivity								
					} catch (Exception e) {loge(e);}
					ResourceHelper.hideProgressDialog(null);
					if (!isLoginSuccess) ResourceHelper.showToast(ResourceHelper.getMainActivity(), R.string.signInFail, Toast.LENGTH_LONG);
					else NativeUtil.hideProcessingCircle();  //登入成功後才執行, 不執行hideProcessingCircle在失敗時可以讓它繼續轉
				}
			}).execute(
					NonNullBase64String(vendor),
					NonNullBase64String(OnlineGameUser.getInstance().getDeviceId()), 
					NonNullBase64String(OnlineGameUser.getInstance().getUserId()),
					NonNullBase64String(userId),
					NonNullBase64String(userName),
					NonNullBase64String(firstName),
					NonNullBase64String(lastName),
					NonNullBase64String(avatar),
					NonNullBase64String(Long.toString(OnlineGameUser.getInstance().getPointamt()))
					);
		} catch (Exception e) {onLoginFail();loge(e); }
	}
	
	
	/**
	 * Scans the list in order and returns the first room whose level matches, so with duplicate
	 * levels the earlier room wins. Returns null if the level is absent or the list is empty.
	 */
	public static GameRoom getGameRoom(int level) {
		try{
			for(GameRoom room: gameRooms) {
				if (room.getLevel()==level) return room;
			}
		}catch(Exception e) {loge(e);}
		return null;
	}
	
	public static GameRoom[] getGameRooms() {
		// Returns a fresh array, so callers may reorder it without touching the shared list; the
		// GameRoom objects themselves are still shared.
		return gameRooms.toArray(new GameRoom[gameRooms.size()]);
	}
	
	/**
	 * Resolves a name inside the main activity's private files directory. Any exception, such as
	 * having no main activity, yields null instead.
	 */
	public static String getAbsolutePath(String filename) {
		String absolutePath=null;
		try{
			File f=new File(ResourceHelper.getMainActivity().getFilesDir(),filename);
			absolutePath=f.getAbsolutePath();
		}catch(Exception e){loge(e);}
		return absolutePath;
	}
	
	/**
	 * Unlike getAbsolutePath, these three let exceptions escape, so they need the main activity to
	 * be available.
	 */
	public static File getAvatarFile() {
		return new File(ResourceHelper.getMainActivity().getFilesDir(),GameConfig.AVATAR_CACHE_FILE);
	}

	public static File getAvatarUploadFile() {
		return new File(ResourceHelper.getMainActivity().getFilesDir(),"avatar_upload.png");
	}
	
	public static File getAvatarLocalFile() {
		return new File(ResourceHelper.getMainActivity().getFilesDir(),"avatar_local.png");
	}
	
	
	/**
	 * Matches cached player pictures named "pp_<id>.png", the names loadPlayerAvatarBitmap writes,
	 * plus "avatar_tmp.png". For example "pp_42.png" is deleted and "pp_42.jpg" is kept.
	 */
	public static void clearPlayerCachedPhoto() {
		try{
			FilenameFilter filter=new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					boolean confirm=false;
					try {
						if ((filename.startsWith("pp_") && filename.endsWith(".png")) || filename.equals("avatar_tmp.png")) {
							confirm=true;
						}
					} catch (Exception e) { }
					return confirm;
				}
			};
			// File.list returns null when the directory can't be read, hence the null check before
			// deleting.
			String[] filelist=ResourceHelper.getMainActivity().getFilesDir().list(filter);
			if (filelist!=null) {
				for (int i=0;i<filelist.length;i++) {
					try{		
						// Each delete has its own try, so one failure doesn't stop the rest.
						new File(ResourceHelper.getMainActivity().getFilesDir(),filelist[i]).delete();
					}catch(Exception e){loge(e);}
				}
			}
		}catch(Exception e) {loge(e);}
	}
	
	/**
	 * Removes the account's avatar files and all cached player pictures, then resets the user
	 * object through onLogout. Context.deleteFile simply returns false for a file that is missing.
	 */
	public static void clearUserFootprint() {
		try{
			Context context=ResourceHelper.getApplicationContext();
			context.deleteFile(GameConfig.AVATAR_CACHE_FILE);
			context.deleteFile("avatar_upload.png");
			context.deleteFile("avatar_local.png");
			context.deleteFile("avatar_download.png");
			clearPlayerCachedPhoto();
			OnlineGameUser.getInstance().onLogout();
		}catch(Exception e) {loge(e);}
	}
	
	/**
	 * Undoes the UI state a login attempt sets up: hides the processing circle and the progress
	 * dialog and re-enables ads. onLoginFail does the same and adds a toast.
	 */
	public static void onLoginCancel() {
		try{
			NativeUtil.hideProcessingCircle();
			ResourceHelper.hideProgressDialog(null);
			ResourceHelper.setAdDisabled(false);
		}catch(Exception e) { loge(e); }
	}

	public static void onLoginFail() {
		try{
			ResourceHelper.showToast(ResourceHelper.getMainActivity(), R.string.signInFail, Toast.LENGTH_LONG);
			NativeUtil.hideProcessingCircle();
			ResourceHelper.hideProgressDialog(null);
			ResourceHelper.setAdDisabled(false);
		}catch(Exception e) { loge(e); }
	}
	
	public static void onLoginSuccess(Activity activity, QiyoServerRequestResult result) {
		// Runs first so that files and user state left by any earlier account are gone before the
		// new server data is applied.
		clearUserFootprint();
		
		try{
			// The flag is set before the user update, so a failure in that update still leaves the
			// session marked logged in.
			isLogin=true;
			OnlineGameUser.updateGameUserWithServerData(result,true);
			AdController.getInstance().checkWatchToEarnEnabled();
		}catch(Exception e){loge(e);}
		// updateGameRooms and refreshUserData catch their own errors, so both run even if the user
		// update above threw.
		updateGameRooms(result);
		// notifyOnly is true because the user was just filled from the login reply. The refresh
		// therefore only shows notifications and updates the leaderboard and ad flags.
		refreshUserData(true);
		
		// A null activity leaves the current screen open, as the social login path requires.
		if (activity!=null) {
			Intent data=new Intent();
			activity.setResult(Activity.RESULT_OK, data);
			activity.finish();
		}
		
		try{
			// Its failure is logged and does not block the cleanup below.
			GooglePaymentHelper.getInstance().queryInventoryAsync(null, null);
		}catch(Exception e){loge(e);}
		try{
			NativeUtil.hideProcessingCircle();
			ResourceHelper.hideProgressDialog(null);
			ResourceHelper.setAdDisabled(false);
		}catch(Exception e) { loge(e); }
	}
	
	/**
	 * Returns the trimmed address, or null after focusing the field and showing a toast that
	 * explains the problem.
	 */
	public static String getValidatedEmail(final Activity activity,EditText emailEditText) {
		String email=null;
		try{
			email=ResourceHelper.getEditTextTrimString(emailEditText);
			int atPosition=email.indexOf("@");
			if (atPosition<0) {
				emailEditText.requestFocus();
				Toast.makeText(activity, R.string.emailMustHaveAtSign, Toast.LENGTH_SHORT).show();
				email=null;
			} else {
				String userName=email.substring(0, atPosition);
				Pattern pattern = Pattern.compile("([^@\\s]+)");
				Matcher matcher = pattern.matcher(userName);
				if (!matcher.matches()) {
					emailEditText.requestFocus();
					Toast.makeText(activity, activity.getString(R.string.emailInvalidUsername, userName), Toast.LENGTH_LONG).show();
					email=null;
				} else {
					String domain=email.substring(atPosition+1);
					// The domain must be dot-separated labels of letters, digits or hyphens,
					// ending in a label of at least two letters. "mail.example.com" passes,
					// "localhost" fails for lack of a dot, and "x.c" fails on the one-letter
					// ending.
					pattern=Pattern.compile("([-a-z0-9A-Z]+\\.)+[a-zA-Z]{2,}");
					matcher=pattern.matcher(domain);
					if (!matcher.matches()) {
						emailEditText.requestFocus();
						Toast.makeText(activity, activity.getString(R.string.emailInvalidDomain, domain), Toast.LENGTH_LONG).show();
						email=null;
					}
				}
			}
		}catch(Exception e){
		}
		// A swallowed exception returns whatever email held at that moment, which is null if
		// reading the field failed.
		return email;
	}
	
	/**
	 * Returns the trimmed password if it has at least six characters. Otherwise it focuses the
	 * field, shows a toast and returns null, so "abc12" (five characters) is rejected. An
	 * exception returns whatever pwd held at that moment.
	 */
	public static String getValidatedPassword(Activity activity,EditText editPassword) {
		String pwd=null;
		try{
			pwd=ResourceHelper.getEditTextTrimString(editPassword);
			if (pwd.length()<6) {
				editPassword.requestFocus();
				Toast.makeText(activity, R.string.passwordAtLeast6, Toast.LENGTH_SHORT).show();
				pwd=null;
			}
		}catch(Exception e){
		}
		return pwd;
	}
	

	
	/**
	 * A null or empty nickname returns at once, with no dialog and no request.
	 */
	public static void uploadNickname(final Activity activity, final String nickname) {
		if (TextUtils.isEmpty(nickname)) return;
		ResourceHelper.showProgressDialog(activity, ResourceHelper.getSpecialString(9));
		try {
			new AsyncQiyoServerTask(GameConfig.ONLINE_GAME_SERVICE_PATH_CHANGE_NICKNAME,new AsyncCallBack(null) {
				@Override
				public void run(HashMap<String, Object> args) {
					boolean isSuccess=false;
					try{
						QiyoServerRequestResult result=(QiyoServerRequestResult)args.get("result");
						if (result!=null && result.errorCode==0) {
							// The local nickname changes only after the server accepts it, so a
							// failed request leaves the old name in place.
							OnlineGameUser.getInstance().setNickname(nickname);
							NativeUtil.getGameUser();
							isSuccess=true;
						}
					}catch(Exception e){loge(e);}
					// The dialog is hidden on every path, success or failure, before the outcome
					// toast.
					ResourceHelper.hideProgressDialog(null);
					if(isSuccess) {
						ResourceHelper.showToast(activity, R.string.changeSuccess, Toast.LENGTH_SHORT);
					}else{
						ResourceHelper.showToast(activity, R.string.changeFail, Toast.LENGTH_LONG);
					}
				}
					
			}).execute(
					NonNullBase64String(OnlineGameUser.getInstance().getUserId()),
					NonNullBase64String(nickname)
					);
		}catch(Exception e) { ResourceHelper.hideProgressDialog(null); ResourceHelper.showToast(activity, R.string.changeFail, Toast.LENGTH_LONG);loge(e);}
	}
	
	/**
	 * Sends the upload URL, built from the service root and the avatar path, together with the
	 * user id.
	 */
	public static void uploadAvatarImage(final Activity activity) {
		ResourceHelper.showProgressDialog(activity, R.string.uploadingImage);
		try {
			new AsyncUploadAvatarTask(new AsyncCallBack(null) {
				@Override
				public void run(HashMap<String, Object> args) {
					AsyncUploadAvatarTask.UploadAvatarResult result=(AsyncUploadAvatarTask.UploadAvatarResult)args.get("result");
					ResourceHelper.hideProgressDialog(null);
					// The dialog is hidden before branching, so it closes on success and on
					// failure alike.
					if (result!=null && result.errorCode==0) {
						// The user keeps the uploaded picture's URL from the reply.
						OnlineGameUser.getInstance().setAvatarUrl(result.avatarUrl);
						GameAccountUtil.onAvatarBitmapReady();
						ResourceHelper.showToast(activity, R.string.uploadSuccess, Toast.LENGTH_SHORT);
					} else {
						ResourceHelper.showToast(activity, R.string.uploadFail, Toast.LENGTH_LONG);
					}
				}
			}).execute(
					GameConfig.SERVER_SERVICE_ROOT + GameConfig.ONLINE_GAME_SERVICE_PATH_UPLOAD_AVATAR,
					NonNullBase64String(OnlineGameUser.getInstance().getUserId())
					);
		}catch(Exception e) { ResourceHelper.hideProgressDialog(null); ResourceHelper.showToast(activity, R.string.uploadFail, Toast.LENGTH_LONG);loge(e);}
	}
	
	/**
	 * Logs any exception from NativeUtil instead of letting it reach the async callbacks that call
	 * this.
	 */
	private static void onAvatarBitmapReady() {
		try{
			NativeUtil.onAvatarBitmapReady();
		}catch(Exception e) {loge(e);}
	}
	
	/**
	 * A cached avatar file skips the download and signals readiness at once. Otherwise the picture
	 * at the user's avatar URL is fetched at the cache size into AVATAR_CACHE_FILE.
	 */
	public static void loadAvatarBitmap() {
		try{
			File targetFile=getAvatarFile();
			if (targetFile.exists()) {
				onAvatarBitmapReady();
			} else {
				new AsyncDownloadBitmapTask(GameConfig.AVATAR_CACHE_WIDTH,GameConfig.AVATAR_CACHE_HEIGHT,GameConfig.AVATAR_CACHE_FILE, true, new AsyncCallBack(null) {
					@Override
					public void run(HashMap<String, Object> args) {
						// Fires whether or not the download produced a file, since the callback
						// does not inspect its arguments.
						GameAccountUtil.onAvatarBitmapReady();
					}
				}).execute(OnlineGameUser.getInstance().getAvatarUrl());
			}
		}catch(Exception e) { loge(e);}
	}
	
	/**
	 * Shows one long toast per notification, then reports the shown ids back as a single
	 * comma-joined list; ids 5 and 7 give "5,7". Nothing is sent when there are no notifications.
	 */
	public static void showServerNotification(QiyoServerRequestResult result) {
		try{
			if (result!=null && result.notifications!=null) {
				StringBuffer sids=new StringBuffer();
				for(PolledNotification pe : result.notifications) {
					String message=ResourceHelper.getTemplatedString(pe.msg, pe.template);
					ResourceHelper.showToast(null, message, Toast.LENGTH_LONG);
					// The comma goes before every id except the first, so the list has no leading
					// or trailing separator.
					if (sids.length()>0) sids.append(",");
					sids.append(pe.id);
				}
				if (sids.length()>0) {
					// Fire-and-forget: the task has no callback and ignores the reply.
					new AsyncUpdateNotifyTimeTask().execute(NonNullBase64String(OnlineGameUser.getInstance().getUserId()),NonNullBase64String(sids.toString()));
				}
			}
		}catch(Exception e){loge(e);}
	}

	/**
	 * Fetches fresh account data in the background with no progress dialog. With notifyOnly false,
	 * the user object is also overwritten from the reply; with true, only notifications, the
	 * leaderboard flag and the ad check are applied.
	 */
	public static void refreshUserData(final boolean notifyOnly) {
		try{
			new AsyncQiyoServerTask(GameConfig.ONLINE_GAME_SERVICE_PATH_REFRESH, new AsyncCallBack(null) {
				@Override
				public void run(HashMap<String, Object> args) {
					try {
						QiyoServerRequestResult result=(QiyoServerRequestResult)args.get("result");
						if (result!=null && result.errorCode==0) {
							showServerNotification(result);
							if (!notifyOnly) OnlineGameUser.updateGameUserWithServerData(result,false);
							// Only the value 1 shows the leaderboard; any other value hides it.
							GameConfig.getSharedGameConfig().setShowLeaderboard(result.showLeaderboard==1);
							AdController.getInstance().checkWatchToEarnEnabled();
						}
					} catch (Exception e) {loge(e);}
				}
			}).execute(NonNullBase64String(OnlineGameUser.getInstance().getUserId()));  
		}catch(Exception e){loge(e);}
	}
	
	
	/**
	 * Any exception, including having no main activity, is swallowed without logging.
	 */
	public static void changeNickname() {
		try{
			ResourceHelper.getMainActivity().editNickname();
		}catch(Exception e){}
	}
	
	/**
	 * As in changeNickname, failures are ignored without logging.
	 */
	public static void changeAvatar() {
		try{
			ResourceHelper.getMainActivity().editAvatarImage();
		}catch(Exception e) {}
	}
	
	/**
	 * Posts ON_GET_DAILY_BONUS to the registered handler; with no handler set it does nothing.
	 */
	private static void onGetDailyBonus() {
		try{
			if (dailyBonusHandler!=null) {
				final Message msg=new Message();
				msg.what=GameAccountUtil.ON_GET_DAILY_BONUS;
				dailyBonusHandler.sendMessage(msg);
			}
		}catch(Exception e){loge(e);}
	}
	
	
	/**
	 * Replaces any earlier handler; passing null stops the messages.
	 */
	public static void setDailyBonusHandler(Handler handler) {
		dailyBonusHandler=handler;
	}
	
	/**
	 * On errorCode 0, the reply's points, score, rank, freeroll count and minutes to the next
	 * bonus are copied onto the user before the success toast and the handler message. Any other
	 * code, a null result or an exception while handling shows the failure toast instead.
	 */
	public static void getDailyBonus() {
		try{
			ResourceHelper.showProgressDialog(ResourceHelper.getMainActivity(), R.string.Processing);
			new AsyncQiyoServerTask(GameConfig.ONLINE_GAME_SERVICE_PATH_GETBONUS,new AsyncCallBack(null) {
				@Override
				public void run(HashMap<String, Object> args) {
					try{
						QiyoServerRequestResult result=(QiyoServerRequestResult)args.get("result");
						if (result!=null && result.errorCode==0) {
							OnlineGameUser user=OnlineGameUser.getInstance();
							user.adjustPointAmt(result.getUserPointAmt());
							user.setScore(getLong(result.winScore));
							user.setRank(getLong(result.winScoreRank));
							user.setFreerollCount(getInt(result.getFreeRollCount()));
							user.setNextDailyBonusMinutes(getInt(result.nextDailyBonusTime));
							NativeUtil.getGameUser();
							// The toast's format string is filled with the bonus amount as
							// formatted by getNumberString.
							ResourceHelper.showToast(null, String.format(ResourceHelper.getString(R.string.Daily_Bonus_Success),ResourceHelper.getNumberString(result.bonus, false)), Toast.LENGTH_LONG);
							// The handler is told only after the user fields are updated, so its
							// owner sees the new values.
							GameAccountUtil.onGetDailyBonus();
						} else {
							ResourceHelper.showToast(null, R.string.Daily_Bonus_Fail, Toast.LENGTH_LONG);
						}
					} catch (Exception e) {
						ResourceHelper.showToast(null, R.string.Daily_Bonus_Fail, Toast.LENGTH_LONG);
						loge(e);
					}
					// Placed outside the try so the dialog closes on every path through the
					// callback.
					ResourceHelper.hideProgressDialog(null);
				}				
			}).execute(NonNullBase64String(OnlineGameUser.getInstance().getUserId()));
		}catch(Exception e) {ResourceHelper.hideProgressDialog(null); ResourceHelper.showToast(null, ResourceHelper.getSpecialString(3), Toast.LENGTH_LONG);loge(e);}
	}
	
	private static void onPlayerAvatarBitmapReady() {
		try{
			// 3: player avatar ready notification
			NativeUtil.postNotification(GameConfig.NOTIFY_GAME_PLAYER_AVATAR_READY);
		}catch(Exception e) {loge(e);}
	}
	
	/**
	 * Processes pairs only up to the shorter array, so three ids with two URLs handles just the
	 * first two players. Each picture is cached as "pp_<id>.png", the pattern
	 * clearPlayerCachedPhoto removes.
	 */
	public static void loadPlayerAvatarBitmap(int[] playerIds, String[] avatarUrls) {
		if (playerIds==null || avatarUrls==null) return;
		for (int i=0;i<playerIds.length && i<avatarUrls.length;i++) {
			try{
				String filename="pp_"+playerIds[i]+".png";
				File targetFile=new File(ResourceHelper.getMainActivity().getFilesDir(),filename);
				if (targetFile.exists()) {
					// An already cached picture posts the ready notification at once, so one call
					// can post it several times, once per cached player.
					onPlayerAvatarBitmapReady();
					continue;
				} else {
					new AsyncDownloadBitmapTask(GameConfig.AVATAR_CACHE_WIDTH,GameConfig.AVATAR_CACHE_HEIGHT,filename, false, new AsyncCallBack(null) {
						@Override
						public void run(HashMap<String, Object> args) {
							// Posted after each download finishes, whether or not it succeeded.
							GameAccountUtil.onPlayerAvatarBitmapReady();
						}
					}).execute(avatarUrls[i]);
				}
			}catch(Exception e) { loge(e);}
		}
	}
	
	/**
	 * Redraws the cached background when the file is missing or the size differs from the last one
	 * drawn. The bitmap is 90% of the longer side by 95% of the shorter, so portrait and landscape
	 * give the same image: 800x480 and 480x800 both yield 720x456.
	 */
	public static void createRankLayerBackground(int screenWidth, int screenHeight) {
		try{
			String filename=GameConfig.RANK_BACKGROUND_CACHE_FILE;
			File targetFile=new File(ResourceHelper.getMainActivity().getFilesDir(),filename);
			if (!targetFile.exists() || screenWidth!=oldScreenWidth || screenHeight!=oldScreenHeight) {
				int tmpWidth=Math.max(screenWidth, screenHeight);
				int tmpHeight=Math.min(screenWidth, screenHeight);
				int nWidth=(int)(tmpWidth*0.9);
				int nHeight=(int)(tmpHeight*0.95);
				BitmapUtil.createRoundRectBitmap(filename, nWidth, nHeight, 149, 1,1,1);
				// Stored only after drawing returns normally, so a draw that throws is retried on
				// the next call.
				oldScreenWidth=screenWidth;
				oldScreenHeight=screenHeight;
			}
		}catch(Exception e) { loge(e);}
	}
	
	/**
	 * Same name that getAvatarFile resolves inside the files directory.
	 */
	public static String getAvatarCacheFilename() {
		return GameConfig.AVATAR_CACHE_FILE;
	}
	
	/**
	 * Receives the share-code outcome; resultCode is -1 when no reply was parsed or the task could
	 * not start.
	 */
	public static interface ShareCodeBonusListener {
		public void onGetResult(int resultCode,String shareCode,String friendName);
	}
	
	/**
	 * Sends the user id, the fixed value "2" and the code to the bonus service. On resultCode 0 it
	 * updates the user's points, entered code and friend name, shows a templated toast and
	 * refreshes user data. The listener then gets the code and name from the reply, whatever the
	 * result.
	 */
	public static void getShareCodeBonus(final Activity activity, String shareCode, final ShareCodeBonusListener listener) {
		int resultCode=-1;
		String entershareCode=null;
		String enterfriendName=null;
		try{
			final OnlineGameUser gameUser=OnlineGameUser.getInstance();
			new AsyncGetBonusTask(new AsyncCallBack(null) {
				@Override
				public void run(HashMap<String, Object> args) {
					int resultCode = -1;
					String entershareCode = null;
					String enterfriendName = null;
					try {
						GetBonusResult result = (GetBonusResult) args.get("result");
						if (result != null) {
							resultCode=result.resultCode;
							entershareCode=result.shareCode;
							enterfriendName=result.friendName;
							if (resultCode==0) {  //success use
								// userPointAmt arrives as a long and is passed on as its decimal
								// string.
								gameUser.adjustPointAmt(Long.toString(result.userPointAmt));
								gameUser.setEnterShareCode(entershareCode);
								gameUser.setEnterFriendName(enterfriendName);
								ResourceHelper.showToast(activity, ResourceHelper.getTemplatedString(result.notifyContent, result.notifyTemplate), Toast.LENGTH_LONG);
								refreshUserData(false);
							}
						}
					} catch (Exception e) { loge(e); }
					if (listener!=null) listener.onGetResult(resultCode, entershareCode, enterfriendName);
				}
			}).execute(NonNullBase64String(gameUser.getUserId()),NonNullBase64String("2"), NonNullBase64String(shareCode));
		} catch (Exception e) {
			loge(e);
			// Reached only if starting the task throws, so the listener gets -1 and the null
			// locals above.
			if (listener!=null) listener.onGetResult(resultCode, entershareCode, enterfriendName);
		}
	}
	
	/**
	 * Reply of the gift-card store request; fields missing from the JSON keep their Java defaults
	 * of 0 or null.
	 */
	public static class GiftCardStoreValueResult {
		@Key("errorCode")
		public int errorCode;
		@Key("trxid")
		public String trxid;
		@Key("para")
		public String para;
		@Key("resultCode")
		public int resultCode;
		
		@Override
		public String toString() {
			return "GiftCardStoreValueResult [errorCode=" + errorCode
					+ ", trxid=" + trxid + ", para=" + para + ", resultCode="
					+ resultCode + "]";
		}
		
	}
	
	/**
	 * Reply of the gift-card check request: point amounts before, bought, bonus and after, plus
	 * the price.
	 */
	public static class GiftCardStoreValueCheckResult {
		@Key("errorCode")
		public int errorCode;
		@Key("resultCode")
		public int resultCode;
		@Key("amt_before")
		public long amt_before;
		@Key("amt_buy")
		public long amt_buy;
		@Key("amt_bonus")
		public long amt_bonus;
		@Key("amt_after")
		public long amt_after;
		@Key("price_twd")
		public long price_twd;
		@Key("priceStr")
		public String priceStr;
		@Key("notified")
		public int notified;
		@Key("bonusMsg")
		public String bonusMsg;
		@Key("cardCode")
		public String cardCode;
		
		@Override
		public String toString() {
			return "GiftCardStoreValueCheckResult [errorCode=" + errorCode
					+ ", resultCode=" + resultCode + ", amt_before="
					+ amt_before + ", amt_buy=" + amt_buy + ", amt_bonus="
					+ amt_bonus + ", amt_after=" + amt_after + ", price_twd="
					+ price_twd + ", priceStr=" + priceStr + ", notified="
					+ notified + ", bonusMsg=" + bonusMsg + "]";
		}
		
		
	}
	
	/**
	 * onInitStore reports the store request and onCheckResult a confirmed check.
	 */
	public static interface GiftCardStoreValueListener {
		public void onInitStore(int resultCode,float price,String priceStr,long buy, long bonus, long before, long after, String trxid, String para);
		public void onCheckResult(int resultCode,String cardId,float price,String priceStr,long buy, long bonus, long before, long after, String bonusMsg);
	}
	
	/**
	 * Sends user id, vendor code, card id, PIN and "0". onInitStore takes only resultCode, trxid
	 * and para from the reply; price, amounts and price string are always passed as zero or null
	 * here.
	 */
	public static void getGiftCardStoreValue(final Activity activity, String vendorCode, String cardId, String pin, final GiftCardStoreValueListener listener) {
		try{
			final OnlineGameUser gameUser=OnlineGameUser.getInstance();
			new AsyncGiftCardStoreValueTask(new AsyncCallBack(null) {
				@Override
				public void run(HashMap<String, Object> args) {
					int resultCode = -1;
					String trxid = null;
					String para = null;
					try{
						GiftCardStoreValueResult result=(GiftCardStoreValueResult)args.get("result");
						if (result!=null) {
							resultCode=result.resultCode;
							trxid=result.trxid;
							para=result.para;
						}
					}catch(Exception e) { loge(e);}
					if (listener!=null) {
						float price=0;
						String priceStr=null;
						long buy=0;
						long bonus=0;
						long before=0;
						long after=0;
						listener.onInitStore(resultCode, price, priceStr, buy, bonus, before, after, trxid, para);
					}
				}
			}).execute(NonNullBase64String(gameUser.getUserId()),NonNullBase64String(vendorCode), NonNullBase64String(cardId),NonNullBase64String(pin),NonNullBase64String("0"));
		}catch(Exception e){
			loge(e);
			if (listener!=null) {
				float price=0;
				String priceStr=null;
				long buy=0;
				long bonus=0;
				long before=0;
				long after=0;
				String trxid=null;
				String para=null;
				// Starting the task failed, so -1 is reported with the same zero and null values.
				listener.onInitStore(-1, price, priceStr, buy, bonus, before, after,trxid, para);
			}
		}
	}
	
	/**
	 * Makes its requests on the calling thread and returns only after they finish. Success needs
	 * resultCode 0 and a non-null listener: the listener gets the reply's values, the same request
	 * is repeated with a final "1" instead of "0" and its reply ignored, user data is refreshed,
	 * and true is returned. Otherwise it returns false and never sends the second request.
	 */
	public static boolean checkGiftCardStoreValueResult(Activity activity,String vendorCode,String trxid,String para, final GiftCardStoreValueListener listener) {
		try{
			final OnlineGameUser gameUser=OnlineGameUser.getInstance();
			QiyoServerRequest request = new QiyoServerRequest(GameConfig.SERVER_SERVICE_PATH_GIFT_CARD_CHECK_TRX);
			GiftCardStoreValueCheckResult checkResult=request.getResponse(new String[]{NonNullBase64String(gameUser.getUserId()),NonNullBase64String(vendorCode), NonNullBase64String(trxid),NonNullBase64String(para),NonNullBase64String("0")}, GiftCardStoreValueCheckResult.class);
			if (checkResult!=null && checkResult.resultCode==0 && listener!=null) {
				// price_twd is a long widened to float for the listener.
				float price=checkResult.price_twd;
				String priceStr=checkResult.priceStr;
				long buy=checkResult.amt_buy;
				long bonus=checkResult.amt_bonus;
				long before=checkResult.amt_before;
				long after=checkResult.amt_after;
				listener.onCheckResult(checkResult.resultCode,checkResult.cardCode, price,priceStr,buy,bonus,before,after,checkResult.bonusMsg);

				new QiyoServerRequest(GameConfig.SERVER_SERVICE_PATH_GIFT_CARD_CHECK_TRX).getResponse(new String[]{NonNullBase64String(gameUser.getUserId()),NonNullBase64String(vendorCode), NonNullBase64String(trxid),NonNullBase64String(para),NonNullBase64String("1")}, GiftCardStoreValueCheckResult.class);
				refreshUserData(false);
				return true;
			}
		}catch(IOException e){
			// Only IOException is caught here; other exceptions propagate to the caller.
			loge(e);
		}
		return false;
	}

	/**
	 * Posts its parameters to the bonus service off the main thread. It hands the parsed
	 * GetBonusResult, or null on any error, to the callback under the "result" key.
	 */
	private static class AsyncGetBonusTask extends AsyncTask<String, Void, GetBonusResult> {
		private AsyncCallBack callback;

		private AsyncGetBonusTask(AsyncCallBack callback) {
			this.callback = callback;
		}

		@Override
		protected GetBonusResult doInBackground(String... params) {
			GetBonusResult result=null; 
			try{
				result=new QiyoServerRequest(GameConfig.SERVER_SERVICE_PATH_GET_BONUS).getResponse(params, GetBonusResult.class);
			}catch(Exception e){
				loge(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(GetBonusResult result) {
			HashMap<String,Object> args = new HashMap<String,Object>();
			args.put("result", result);
			// onPostExecute runs on the main thread, so the callback may touch views. The callback
			// must not be null.
			callback.run(args);
		}
	}
	
	/**
	 * Same pattern as AsyncGetBonusTask, but against the gift-card store path.
	 */
	private static class AsyncGiftCardStoreValueTask extends AsyncTask<String, Void, GiftCardStoreValueResult> {
		private AsyncCallBack callback;

		private AsyncGiftCardStoreValueTask(AsyncCallBack callback) {
			this.callback = callback;
		}

		@Override
		protected GiftCardStoreValueResult doInBackground(String... params) {
			GiftCardStoreValueResult result=null; 
			try{
				QiyoServerRequest request=new QiyoServerRequest(GameConfig.SERVER_SERVICE_PATH_GIFT_CARD_SAVE_VALUE);
				result=request.getResponse(params, GiftCardStoreValueResult.class);
			}catch(Exception e){
				loge(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(GiftCardStoreValueResult result) {
			HashMap<String,Object> args = new HashMap<String,Object>();
			args.put("result", result);
			callback.run(args);
		}
	}
	
	/**
	 * Reports notification ids to the server; the reply is discarded and errors are only logged.
	 */
	private static class AsyncUpdateNotifyTimeTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			try {
				QiyoServerRequest request=new QiyoServerRequest(GameConfig.SERVER_SERVICE_PATH_UPDATE_NOTIFY_TIME);
				request.getResponse(params);
			} catch (Exception e) {
				loge(e);
			}
			return null;
		}
		
	}
	
	/**
	 * Reply of the share-code bonus request, mapped from JSON keys of the same names.
	 */
	public static class GetBonusResult {
		@Key("errorCode")
		public int errorCode;
		@Key("error")
		public String error;
		@Key("resultCode")
		public int resultCode;

		@Key("shareCode")
		public String shareCode;
		@Key("friendName")
		public String friendName;
		@Key("notifyContent")
		public String notifyContent;
		@Key("notifyTemplate")
		public String notifyTemplate;
		

		@Key("shareBonus")
		public int shareBonus;
		@Key("userPointAmt")
		public long userPointAmt;
		
		@Override
		public String toString() {
			return "GetBonusResult [errorCode=" + errorCode + ", error="
					+ error + ", resultCode=" + resultCode + ", shareCode="
					+ shareCode + ", friendName=" + friendName
					+ ", notifyContent=" + notifyContent + ", notifyTemplate="
					+ notifyTemplate + ", shareBonus=" + shareBonus
					+ ", userPointAmt=" + userPointAmt + "]";
		}
		

	}
	
	
	/**
	 * Builds a random value and an MD5 over "<", that value, the user point id, its signature and
	 * ">". It then sends user id, bonus amount, the random value and the hash, so the rand in the
	 * hash and the rand in the request must be this same value.
	 */
	public static void getAdRewardedBonus(long bonusAmount) {
		try{
			// Math.random() lies in [0,1), so rand runs from 0 to just under Long.MAX_VALUE and is
			// never negative.
			long rand=(long)(Math.random() * Long.MAX_VALUE);
			String userPointId=OnlineGameUser.getInstance().getUserPointId();
			String signature=OnlineGameUser.getInstance().getUserPointIdSignature();
			String md5Hash=ResourceHelper.getMd5(new String[]{"<",Long.toString(rand),userPointId,signature,">"});
			new AsyncQiyoServerTask(GameConfig.ONLINE_GAME_SERVICE_PATH_GETADREWARD,new AsyncCallBack(null) {
				@Override
				public void run(HashMap<String, Object> args) {
					try{						
						QiyoServerRequestResult result=(QiyoServerRequestResult)args.get("result");
						if (result!=null && result.errorCode==0) {
							// Any positive allowNextReward permits the next reward; the animation
							// plays only for a positive bonus.
							AdController.getInstance().setAllowNextReward(result.allowNextReward>0);
							if (result.bonus>0) {
								NativeUtil.showRewardBonusAnimation(result.bonus);
							}
							showServerNotification(result);
							OnlineGameUser user=OnlineGameUser.getInstance();
							user.adjustPointAmt(result.getUserPointAmt());
							user.setScore(getLong(result.winScore));
							user.setRank(getLong(result.winScoreRank));
							NativeUtil.getGameUser();
							GameConfig.getSharedGameConfig().setShowLeaderboard(result.showLeaderboard==1);
							AdController.getInstance().checkWatchToEarnEnabled();
						}
					}
					catch(Exception e){loge(e);}
				}
			}).execute(NonNullBase64String(OnlineGameUser.getInstance().getUserId()), NonNullBase64String(Long.toString(bonusAmount)),NonNullBase64String(Long.toString(rand)),NonNullBase64String(md5Hash));
		}catch(Exception e) {loge(e);}
	}
	
	/**
	 * Clears the list first, so a null result or room list leaves it empty and skips the
	 * NativeUtil refresh calls. A failure partway leaves only the rooms converted so far.
	 */
	public static void updateGameRooms(QiyoServerRequestResult result) {
		try{
			gameRooms.clear();
			for(GameRoomInfo r: result.gameRooms) {
				GameRoom room=new GameRoom();
				room.setLevel(getInt(r.level));
				room.setEntryFee(getLong(r.entryfee));
				room.setPrize(getLong(r.prize));
				room.setPrizeRatio(getInt(r.prizeratio));
				room.setRaceChips(getLong(r.racechips));
				room.setMinBet(getLong(r.minbet));
				room.setMaxBet(getLong(r.maxbet));
				room.setMinPlayers(getInt(r.minplayers));
				room.setMaxPlayers(getInt(r.maxplayers));
				room.setHandsPerPlayer(getInt(r.handsperplayer));
				room.setScoreFactor(getInt(r.scorefactor));
				gameRooms.add(room);
			}
			// Called only after every room is added, so NativeUtil sees the complete list.
			NativeUtil.getGameRooms();
			NativeUtil.refreshGameRooms();
		}catch(Exception e) { loge(e);}
	}
}
