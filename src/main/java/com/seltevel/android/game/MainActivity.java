/*
 * The activity hosts the Cocos2d-x GL surface for the game and connects it to Android screens,
 * dialogs, billing, social login and ads. Public methods such as showProductsByMessage only post a
 * fixed integer code through the static handler, and HandlerExtension.handleMessage turns each
 * code into a private call that shows a dialog, starts a sub-activity or switches ads on or off.
 * onCreate builds the GL view, the handler, billing and login connectors, then asks the consent
 * library whether ad consent is needed; the answer decides whether StartAd runs at once or
 * CollectConsent shows a form first. Lifecycle callbacks forward to AdController and the login
 * connectors, and onActivityResult routes each result by its request code.
 */
package com.seltevel.android.game;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.seltevel.android.game.ad.AdController;
import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.util.ResourceHelper;
import com.seltevel.android.sso.AuthorizerType;
import com.seltevel.util.Util;
import com.valroren.android.game.vo.OnlineGameUser;
import com.valroren.android.sns.FacebookLoginConnector;
import com.valroren.android.sns.GoogleAuthConnector;
import com.valroren.android.util.FirebaseConnector;
import com.valroren.android.util.GameAccountUtil;
import com.valroren.android.util.GooglePaymentHelper;
import com.valroren.android.util.NativeUtil;

import java.io.File;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class MainActivity extends Cocos2dxActivity {
	/**
	 * Request codes for startActivityForResult span 880 to 891. ACTIVITY_SSO shares its value with
	 * ACTIVITY_MIN, and ACTIVITY_MAX aliases ACTIVITY_GIFT_CARD (891), so the two bounds are the
	 * first and last codes of the range.
	 */
	private static final int ACTIVITY_MIN = 880;
	public static final int ACTIVITY_SSO = 880;
	private static final int ACTIVITY_SETTINGS = 881;
	private static final int ACTIVITY_USER_RECORD = 882;
	private static final int ACTIVITY_LEADERBOARD = 883;
	private static final int ACTIVITY_PRODUCT = 885;
	public static final int ACTIVITY_TRX_RESULT = 887;
	private static final int ACTIVITY_INVITE_FRIENDS = 888;
	private static final int ACTIVITY_SHARE_BONUS = 889;
	private static final int ACTIVITY_GIFT_CARD_LIST = 890;
	public static final int ACTIVITY_GIFT_CARD = 891;
	private static final int ACTIVITY_MAX = ACTIVITY_GIFT_CARD;

	private LayoutInflater inflater;
	/**
	 * Static, and replaced by initHandler on every onCreate, so it always points at a handler
	 * bound to the most recently created activity instance; sendHandlerMessage depends on it being
	 * set.
	 */
	private static Handler mHandler;
	/**
	 * Inflated on the first prepareToEditNickname and reused afterwards, because the nickname
	 * dialog built from it is created once and then kept for that id.
	 */
	private View nicknameEditView;
	private EditText nicknameEditText;
	/**
	 * Opened with ACTION_VIEW by the app-update dialog's button labelled with the platform's yes
	 * string.
	 */
	private String appUpdateUrl;

	private FrameLayout rootLayout;
	private Cocos2dxGLSurfaceView mGLView;
	/**
	 * Kept because the consent callbacks run after onCreate has returned and still need the
	 * original bundle to pass to StartAd.
	 */
	Bundle savedState;
	private boolean newlyStart = true;
	private boolean isChangeUser = false;

	/**
	 * These ids must stay distinct from each other and from GameAccountUtil.DIALOG_ID_ENTER_NICKNAME
	 * (10021).
	 */
	private static final int DIALOG_ID_EXIT_CONFIRM = 1;
	private static final int DIALOG_ID_APP_UPDATE = 2;
	private static final int DIALOG_ID_ASK_LOGIN_FOR_AMAZON = 4;

	/**
	 * Each setup stage sits in its own try block, so a failure in one stage is logged and the
	 * later stages still run.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		savedState = savedInstanceState;

		try {
			// Registers this activity with ResourceHelper; onDestroy sets it back to null.
			ResourceHelper.setMainActivity(this);
			super.onCreate(savedInstanceState);
		} catch (Exception e) {
			Util.loge(e);
		}

		// Stays null if getApplication fails, in which case the signature lookup below throws and
		// is logged.
		String packageName = null;
		try {
			packageName = getApplication().getPackageName();
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			setContentView(R.layout.main);
			rootLayout = (FrameLayout) findViewById(R.id.rootLayout);
			mGLView = (Cocos2dxGLSurfaceView) findViewById(R.id.game_gl_surfaceview);
			// The ES 2 context version is set before the renderer is handed over, because
			// GLSurfaceView accepts setEGLContextClientVersion only before a renderer is attached.
			mGLView.setEGLContextClientVersion(2);
			mGLView.setCocos2dxRenderer(new Cocos2dxRenderer());
			setGLSurfaceView(mGLView);
		} catch (Exception e) {
			Util.loge(e);
		}

		try {
			// GET_SIGNATURES makes PackageManager fill info.signatures, and each certificate's
			// bytes go into a new SHA MessageDigest.
			PackageInfo info = getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
			}
		} catch (Exception e) {
			Util.loge(e);
		}

		try {
			// Must run before anything calls sendHandlerMessage; until then mHandler is null and
			// posted codes are dropped.
			initHandler();
		} catch (Exception e) {
			Util.loge(e);
		}

		try {
			initGooglePlayBilling();

			GoogleAuthConnector.getInstance().onCreate(this, savedInstanceState);
			FirebaseConnector.getInstance().onCreate(this);
			FacebookLoginConnector.getInstance().onCreate(this, savedInstanceState);
		} catch (Exception e) {
			Util.loge(e);
		}

		try {
			ResourceHelper.setApplicationContext(getApplicationContext());
			OnlineGameUser.getInstance().checkLocalInstallation();
		} catch (Exception e) {
			Util.loge(e);
		}

		// Starts from personalized ads; the consent callbacks below overwrite the flag once the
		// user's choice is known.
		GameConfig.NON_PERSONALIZED_AD = false;
		(ConsentInformation.getInstance(this)).requestConsentInfoUpdate(new String[]{"pub-0000000000000000"},
				new ConsentInfoUpdateListener() {
					@Override
					public void onConsentInfoUpdated(ConsentStatus consentStatus) {
						// Inside the EEA or an unknown region, a PERSONALIZED or NON_PERSONALIZED
						// status starts ads with the matching flag, and any other status blocks
						// ads and opens the consent form. Outside that region, ads start without
						// asking.
						if (ConsentInformation.getInstance(MainActivity.this).isRequestLocationInEeaOrUnknown()) {
							AdController.getInstance().setAdNeedConsent(true);
							if (consentStatus == ConsentStatus.PERSONALIZED || consentStatus == ConsentStatus.NON_PERSONALIZED) {
								GameConfig.NON_PERSONALIZED_AD = consentStatus == ConsentStatus.NON_PERSONALIZED;
								AdController.getInstance().setAdConsentAllowed(true);
								StartAd(savedState);
							} else {
								AdController.getInstance().setAdConsentAllowed(false);
								CollectConsent();
							}
						} else {
							AdController.getInstance().setAdNeedConsent(false);
							StartAd(savedState);
						}
					}

					@Override
					public void onFailedToUpdateConsentInfo(String errorDescription) {
						// When the update fails inside the EEA or an unknown region, ads stay
						// blocked and no form is shown; a later showAdConsentForm call, code 28,
						// can still reach ShowConsentForm.
						if (ConsentInformation.getInstance(MainActivity.this).isRequestLocationInEeaOrUnknown()) {
							AdController.getInstance().setAdNeedConsent(true);
							AdController.getInstance().setAdConsentAllowed(false);
						} else {
							AdController.getInstance().setAdNeedConsent(false);
							StartAd(savedState);
						}
					}
				});
	}

	/**
	 * Shared by CollectConsent's listener and ShowConsentForm. The ready flag is true only between
	 * onConsentFormLoaded and onConsentFormOpened.
	 */
	ConsentForm consentForm = null;
	boolean isReadyToShowConsentForm = false;

	private void CollectConsent() {
		URL privacyUrl = null;
		try {
			privacyUrl = new URL("https://www.gamestudio.example/app_privacy.html");
		} catch (Exception e) {
			Util.loge(e);
		}

		consentForm = new ConsentForm.Builder(this, privacyUrl)
				.withListener(new ConsentFormListener() {
					@Override
					public void onConsentFormLoaded() {
						// Loading is asynchronous, so the form is shown from here rather than
						// right after load().
						isReadyToShowConsentForm = true;
						ShowConsentForm();
					}

					@Override
					public void onConsentFormOpened() {
						isReadyToShowConsentForm = false;
						// Ads are switched off under the "Main" tag while the form is open; the
						// accepting branch of onConsentFormClosed switches them on again under the
						// same tag.
						AdController.getInstance().setAdDisabled(true, "Main");
					}

					@Override
					public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
						// Either ad option turns ads back on and starts them. Any other result,
						// such as a preference for ad-free, leaves ads disabled through
						// ResourceHelper and marks consent as not allowed.
						if (consentStatus == ConsentStatus.PERSONALIZED || consentStatus == ConsentStatus.NON_PERSONALIZED) {
							GameConfig.NON_PERSONALIZED_AD = consentStatus == ConsentStatus.NON_PERSONALIZED;
							AdController.getInstance().setAdConsentAllowed(true);
							AdController.getInstance().setAdDisabled(false, "Main");
							StartAd(savedState);
						} else {
							ResourceHelper.setAdDisabled(true);
							AdController.getInstance().setAdConsentAllowed(false);
						}
					}

					@Override
					public void onConsentFormError(String errorDescription) {
					}
				})
				.withPersonalizedAdsOption()
				.withNonPersonalizedAdsOption()
				.withAdFreeOption()
				.build();

		consentForm.load();
	}

	/**
	 * Handles three cases. A form that has loaded but not yet opened is shown. An existing form
	 * that is not ready, either still loading or already opened, is loaded again and then shown by
	 * onConsentFormLoaded. With no form yet, CollectConsent builds and loads one.
	 */
	private void ShowConsentForm() {
		try {
			if (isReadyToShowConsentForm)
				consentForm.show();
			else
				if (consentForm != null) consentForm.load();
				else CollectConsent();
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	/**
	 * Reached from the consent-info callback and from the consent form's close handler; both pass
	 * the bundle saved in onCreate.
	 */
	private void StartAd(Bundle savedInstanceState) {
		try {
			AdController.getInstance().onCreate(this, savedInstanceState);
		} catch (Exception e) {
			Util.loge(e);
		}
	}


	private void initGooglePlayBilling() {
		try {
			GooglePaymentHelper.getInstance().init(this);
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			super.onSaveInstanceState(outState);
			AdController.getInstance().onSaveInstanceState(outState);
		} catch (Exception e) {
			Util.loge(e);
		}
		try {
			GoogleAuthConnector.getInstance().onSaveInstanceState(outState);
			FacebookLoginConnector.getInstance().onSaveInstanceState(outState);
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	@Override
	protected void onPause() {
		try {
			super.onPause();
			AdController.getInstance().onPause();
			FacebookLoginConnector.getInstance().onPause();
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	@Override
	protected void onStart() {
		try {
			super.onStart();
			AdController.getInstance().onStart();
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	/**
	 * The application context is refreshed before super.onResume. doInitialCheck runs on every
	 * resume, and its body is empty.
	 */
	@Override
	protected void onResume() {
		try {
			ResourceHelper.setApplicationContext(getApplicationContext());
			super.onResume();
			AdController.getInstance().onResume();
			FacebookLoginConnector.getInstance().onResume();

			doInitialCheck();
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	@Override
	public void onBackPressed() {
		// AdController is asked first. Only if it does not consume the key does the game get asked
		// on the GL thread through nativeOnBackKey. When that also returns false, showConfirmExit
		// posts code 12, which disables ads and opens the exit dialog on the handler's thread.
		if (!AdController.getInstance().onBackPressed())
			this.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					if (!NativeUtil.nativeOnBackKey())
						showConfirmExit();
				}
			});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The menu key goes to NativeUtil, and super still receives the event afterwards.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			try {
				NativeUtil.onMenuKey();
			} catch (Exception e) {
				Util.loge(e);
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onStop() {
		try {
			super.onStop();
			AdController.getInstance().onStop();
		} catch (Exception e) {
			Util.loge(e);
		}
	}


	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			AdController.getInstance().onDestroy();
			// Billing teardown has its own try block, so if it fails the login connector and the
			// ResourceHelper cleanup below still run.
			try {
				GooglePaymentHelper.getInstance().end();
			} catch (Exception e) {
				Util.loge(e);
			}

			FacebookLoginConnector.getInstance().onDestroy();

			ResourceHelper.setMainActivity(null);
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	/**
	 * Called through showDialog, which creates the dialog for each id once and reuses it. An
	 * unknown id, or an exception while building a dialog, falls through to super.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		try {
			switch (id) {
				// The exit dialog cannot be cancelled, so the user must pick a button. The no
				// button switches ads back on after handler code 12 switched them off.
				case DIALOG_ID_EXIT_CONFIRM:
					return new AlertDialog.Builder(this)
							.setTitle(String.format(getString(R.string.exitQuestion), getString(R.string.app_name)))
							.setCancelable(false)
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									MainActivity.this.finish();
								}
							})
							.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									ResourceHelper.setAdDisabled(false);
								}
							})
							.create();

				// The button labelled with the platform's yes string opens appUpdateUrl in a
				// viewer, and the other button only closes the dialog.
				case DIALOG_ID_APP_UPDATE:
					return new AlertDialog.Builder(this)
							.setTitle(String.format(getString(R.string.appUpdateQuestion), getString(R.string.app_name)))
							.setPositiveButton(android.R.string.no, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							})
							.setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setData(Uri.parse(appUpdateUrl));
									startActivity(intent);
								}
							})
							.create();

				// The dialog cannot be cancelled, so one of its two buttons always runs, and both
				// re-enable the ads that prepareToEditNickname switched off. Only the OK button
				// uploads the text typed into nicknameEditText.
				case GameAccountUtil.DIALOG_ID_ENTER_NICKNAME:
					return new AlertDialog.Builder(this)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setTitle(String.format("%s: %s", getString(R.string.app_name), getString(R.string.changeNickname)))
							.setView(nicknameEditView)
							.setCancelable(false)
							.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									ResourceHelper.setAdDisabled(false);
								}
							})
							.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									ResourceHelper.setAdDisabled(false);
									GameAccountUtil.uploadNickname(MainActivity.this, nicknameEditText.getText().toString());
								}
							})
							.create();

				// Its only button finishes the activity.
				case DIALOG_ID_ASK_LOGIN_FOR_AMAZON:
					return new AlertDialog.Builder(this)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setTitle(String.format("%s", getString(R.string.app_name)))
							.setMessage(getString(R.string.login_amazon))
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									MainActivity.this.finish();
								}
							})
							.create();

				default:
			}
		} catch (Exception e) {
			Util.loge(e);
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Always passes null, so the mail goes out through the mailto SENDTO branch without an
	 * attachment.
	 */
	private void sendEmail() {
		boolean flag = false;
		if (flag)
			sendEmailWithAttachment(null);
		else {
			sendEmailWithAttachment(null);
		}
	}

	/**
	 * With no file, ACTION_SENDTO with a mailto URI limits the chooser to mail apps. With a file,
	 * ACTION_SEND_MULTIPLE carries a one-element list of file URIs. The subject reads as "app name
	 * (version name)", and the body lists the device model, OS release, screen resolution and
	 * ticket number, then an empty feedback heading.
	 */
	private void sendEmailWithAttachment(File attachFile) {
		boolean isSuccess = true;

		try {
			Intent intent;
			if (attachFile == null) {
				intent = new Intent(Intent.ACTION_SENDTO);
				intent.setType("message/rfc822");
				intent.setData(Uri.parse("mailto:service@gamestudio.example"));
			} else {
				intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				intent.setType("message/rfc822");
				ArrayList<Uri> uris = new ArrayList<Uri>();

				//convert from paths to Android friendly Parcelable Uri's
				String[] filePaths = {attachFile.getAbsolutePath()};
				for (final String file : filePaths) {
					File fileIn = new File(file);
					uris.add(Uri.fromFile(fileIn));
				}
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"service@gamestudio.example"});
			}

			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			String versionName = info.versionName;

			intent.putExtra(Intent.EXTRA_SUBJECT, String.format("%s (%s)", getString(R.string.app_name), versionName));

			OnlineGameUser gameUser = OnlineGameUser.getInstance();
			String tickNo = gameUser.getTicketNo();

			intent.putExtra(Intent.EXTRA_TEXT, String.format("%s: %s %s\n%s: %s\n%s: %s\n%s: %s\n\n%s: \n\n",
					getString(R.string.deviceModel), Build.MANUFACTURER, Build.MODEL,
					getString(R.string.osVersion), Build.VERSION.RELEASE,
					getString(R.string.screenResolution), ResourceHelper.getScreenResolutionStr(this),
					getString(R.string.customerServiceTicketNo), tickNo,
					getString(R.string.feedbackTitle)));

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (ActivityNotFoundException activityNotFoundError) {
			// A missing mail app only shows a toast when there is no attachment. Any other
			// exception returns silently.
			isSuccess = false;
		} catch (Exception error) {
			return;
		}

		if (!isSuccess && attachFile == null)
			Toast.makeText(this, R.string.noEmailClient, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The helpUri format string is filled with game code, platform, language and billing system,
	 * and the page opens in the in-app WebViewActivity with titleId as its subtitle.
	 */
	private void showHelp(int titleId) {
		try {
			String url =
					getString(R.string.helpUri,
							GameConfig.GAME_CODE,
							String.valueOf(GameConfig.PLATFORM),
							ResourceHelper.getDefinedLanguage(),
							String.valueOf(GameConfig.BILLING_SYSTEM));
			Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
			intent.setData(Uri.parse(url));
			intent.putExtra("subTitle", titleId);
			startActivity(intent);
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	/**
	 * Fills the same four parameters as showHelp, but opens the page outside the app with
	 * ACTION_VIEW, and titleId is not forwarded.
	 */
	private void showMoreGames(int titleId) {
		try {
			String url =
					getString(R.string.moreGamesUri,
							GameConfig.GAME_CODE,
							String.valueOf(GameConfig.PLATFORM),
							ResourceHelper.getDefinedLanguage(),
							String.valueOf(GameConfig.BILLING_SYSTEM));
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	/**
	 * Ads are switched off before the sub-activity starts, as in the other show methods that use
	 * startActivityForResult.
	 */
	private void showUserRecord(int titleId) {
		try {
			ResourceHelper.setAdDisabled(true);
			Intent intent = new Intent(getApplicationContext(), UserRecordActivity.class);
			intent.putExtra("subTitle", titleId);
			startActivityForResult(intent, ACTIVITY_USER_RECORD);
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	private void showProducts() {
		showProducts(R.string.Buy_Chips);
	}

	private void showLeaderboard(int titleId) {
		try {
			ResourceHelper.setAdDisabled(true);
			Intent intent = new Intent(getApplicationContext(), LeaderboardActivity.class);
			intent.putExtra("subTitle", titleId);
			startActivityForResult(intent, ACTIVITY_LEADERBOARD);
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	/**
	 * Tells the product list whether the billing helper reports subscriptions and in-app purchases
	 * as supported.
	 */
	private void showProducts(int titleId) {
		Intent intent;
		try {
			intent = new Intent(getApplicationContext(), GoogleProductListActivity.class);
			intent.putExtra("isSubscriptionAvailable", GooglePaymentHelper.getInstance().subscriptionsSupported());
			intent.putExtra("isInAppAvailable", GooglePaymentHelper.getInstance().inAppSupported());

			if (intent != null) {
				ResourceHelper.setAdDisabled(true);
				intent.putExtra("subTitle", titleId);
				startActivityForResult(intent, ACTIVITY_PRODUCT);
			}
		} catch (Exception e) {
			Util.loge(e);
		}
	}


	/**
	 * For ACTIVITY_SSO, a RESULT_OK intent supplies the vendor, id, names and avatar for the
	 * social login. Otherwise an authState of LOGIN_STATE_FAIL reports a failure, and anything
	 * else counts as a cancel, including a null intent. Register and login codes are ignored. The
	 * avatar code re-enables ads and uploads the image on success. Google codes go to
	 * GoogleAuthConnector, and any code not matched above goes to the Facebook connector.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);

			switch (requestCode) {
				case ACTIVITY_SSO:
					String authVendor;
					String authId;
					String authName;
					String authFirstname;
					String authLastname;
					String authPic;
					if (RESULT_OK == resultCode) try {
						authVendor = data.getStringExtra("authUserVendor");
						authId = data.getStringExtra("authUserId");
						authName = data.getStringExtra("authUserNickname");
						authFirstname = data.getStringExtra("authUserFirstname");
						authLastname = data.getStringExtra("authUserLastname");
						authPic = data.getStringExtra("authUserAvatar");
						GameAccountUtil.doLoginWithSocialAccount(authVendor, authId, authName, authFirstname, authLastname, authPic);

					} catch (Exception e) {
						Util.loge(e);
					}
					else try {
						// auth state 2 means the authorization failed
						if (data != null && data.getIntExtra("authState", 0) == LoginSocialActivity.LOGIN_STATE_FAIL)
							GameAccountUtil.onLoginFail();
						else
							GameAccountUtil.onLoginCancel();
					} catch (Exception e) {
						Util.loge(e);
					}
					break;

				case GameAccountUtil.ACTIVITY_REGISTER:
				case GameAccountUtil.ACTIVITY_LOGIN:
					break;

				case GameAccountUtil.ACTIVITY_AVATAR:
					ResourceHelper.setAdDisabled(false);
					if (resultCode == RESULT_OK)
						GameAccountUtil.uploadAvatarImage(this);
					break;

				// request codes handled by the Google sign-in connector
				case GameAccountUtil.ACTIVITY_GOOGLE_PLUS_SIGN_IN:
				case GameAccountUtil.ACTIVITY_GET_GOOGLE_PLAY_SERVICES:
				case GoogleAuthConnector.REQUEST_RESOLVE_ERROR:
				case GoogleAuthConnector.RC_SIGN_IN:
					GoogleAuthConnector.getInstance().onActivityResult(requestCode, resultCode, data);
					break;

				default:
					FacebookLoginConnector.getInstance().onActivityResult(requestCode, resultCode, data);
					break;
			}
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	/**
	 * Created through Handler() inside onCreate, so it binds to that thread's looper and every
	 * posted code runs there. Codes 2, 4, 8 and 22 do nothing, unknown codes go to super, and
	 * exceptions are logged.
	 */
	protected static final class HandlerExtension extends Handler {
		private MainActivity activity;

		private HandlerExtension(MainActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case 1:
						activity.showProducts();
						break;
					case 2:
						break;
					case 3:
						activity.showLeaderboard(R.string.leaderboard);
						break;
					case 4:
					case 22:
						break;
					case 5:
						OnlineGameUser.updateGameStatus(false);
						break;
					case 6:
						OnlineGameUser.updateGameScore(false);
						break;
					case 7:
						activity.showUserRecord(R.string.My_Statistics);
						break;
					case 8:
						break;
					case 9:
						activity.showHelp(R.string.help);
						break;
					case 10:
						activity.showMoreGames(R.string.More_Games);
						break;
					case 11:
						activity.sendEmail();
						break;
					case 12:
						ResourceHelper.setAdDisabled(true);
						activity.showDialog(DIALOG_ID_EXIT_CONFIRM);
						break;
					case 13:
						AdController.getInstance().setAdDisabled(true, "MainH");
						break;
					case 14:
						AdController.getInstance().setAdDisabled(false, "MainH");
						break;
					case 23:
						activity.displayInterstitial();
						break;
					case 15:
						ResourceHelper.registerAccount(activity);
						break;
					case 16:
						ResourceHelper.loginAccount(activity);
						break;
					case 24:
						activity.showInviteFriends();
						break;
					case 25:
						activity.showShareBonus();
						break;
					case 26:
						activity.showGiftCard();
						break;
					case 17:
						activity.prepareToEditNickname();
						break;
					case 27:
						activity.displayRewardedAd();
						break;
					case 18:
						activity.prepareToEditAvatarImage();
						break;
					case 19:
						activity.doLoginTwitter();
						break;
					case 20:
						activity.doLoginFacebook();
						break;
					case 21:
						activity.doLoginGooglePlus();
						break;
					case 28:
						activity.ShowConsentForm();
						break;
					default:
						super.handleMessage(msg);
				}
			} catch (Exception e) {
				Util.loge(e);
			}
		}
	}

	/**
	 * Each public method below posts one fixed code, so it can be called from any thread while the
	 * work runs on the handler's thread. The codes must stay in step with the cases in
	 * handleMessage.
	 */
	public void showProductsByMessage() {
		sendHandlerMessage(1);
	}

	public void showLeaderboardByMessage() {
		sendHandlerMessage(3);
	}

	public void onGameServerReady() {
		sendHandlerMessage(4);
	}

	public void onUpdateGameStatus() {
		sendHandlerMessage(5);
	}

	public void onUpdateGameScore() {
		sendHandlerMessage(6);
	}

	public void showUserRecordByMessage() {
		sendHandlerMessage(7);
	}

	public void showTapJoyOfferByMessage() {
		sendHandlerMessage(8);
	}

	public void showHelp() {
		sendHandlerMessage(9);
	}

	public void showMoreGame() {
		sendHandlerMessage(10);
	}

	public void showContact() {
		sendHandlerMessage(11);
	}

	public void showConfirmExit() {
		sendHandlerMessage(12);
	}

	/**
	 * true posts 13, which disables ads under the "MainH" tag; false posts 14, which enables them
	 * again.
	 */
	public void setAdDisabled(boolean isDisable) {
		sendHandlerMessage(isDisable ? 13
				: 14);
	}

	public void createAccount() {
		sendHandlerMessage(15);
	}

	public void signInAccount() {
		sendHandlerMessage(16);
	}

	public void editNickname() {
		sendHandlerMessage(17);
	}

	public void editAvatarImage() {
		sendHandlerMessage(18);
	}

	public void loginTwitter() {
		sendHandlerMessage(19);
	}

	public void loginFacebook() {
		sendHandlerMessage(20);
	}

	public void loginGooglePlus() {
		sendHandlerMessage(21);
	}

	public void showInterstitialAd() {
		sendHandlerMessage(23);
	}

	public void showInviteFriendsByMessage() {
		sendHandlerMessage(24);
	}

	public void showShareBonusByMessage() {
		sendHandlerMessage(25);
	}

	public void showGiftCardByMessage() {
		sendHandlerMessage(26);
	}

	public void showRewardedAd() {
		sendHandlerMessage(27);
	}

	public void showAdConsentForm() {
		sendHandlerMessage(28);
	}

	private void displayInterstitial() {

		try {
			// The handler already runs on the main thread, where runOnUiThread executes the
			// runnable immediately rather than queuing it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						AdController.getInstance().showInterstitialAd();
					} catch (Exception e) {
						Util.loge(e);
					}
				}
			});
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	private void displayRewardedAd() {

		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						AdController.getInstance().showRewardedAd();
					} catch (Exception e) {
						Util.loge(e);
					}
				}
			});
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	/**
	 * If mHandler is still null, the send throws, the exception is logged and the code is lost.
	 */
	private void sendHandlerMessage(int message) {
		try {
			Message msg = new Message();
			msg.what = message;
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	/**
	 * The view is inflated only once because the cached dialog keeps that same view. The text
	 * field is refreshed with the current nickname before every showDialog, so the reused dialog
	 * shows fresh text.
	 */
	private void prepareToEditNickname() {
		try {
			if (nicknameEditView == null) {
				nicknameEditView = inflater.inflate(R.layout.enter_nickname, null);
				nicknameEditText = (EditText) nicknameEditView.findViewById(R.id.editText);
			}
			if (nicknameEditText != null)
				nicknameEditText.setText(OnlineGameUser.getInstance().getNickname());
			ResourceHelper.setAdDisabled(true);
			showDialog(GameAccountUtil.DIALOG_ID_ENTER_NICKNAME);
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	private void prepareToEditAvatarImage() {
		try {
			ResourceHelper.setAdDisabled(true);
			Intent intent = new Intent(this, AvatarImageActivity.class);
			startActivityForResult(intent, GameAccountUtil.ACTIVITY_AVATAR);
		} catch (Exception e) {
			Util.loge(e);
		}
	}


	/**
	 * The login screen returns under ACTIVITY_SSO, where onActivityResult reads the auth extras.
	 */
	private void doLoginTwitter() {
		try {
			ResourceHelper.setAdDisabled(true);
			Intent intent = new Intent(getApplicationContext(), LoginSocialActivity.class);
			intent.putExtra("authType", AuthorizerType.AUTHORIZER_TYPE_TWITTER);

			startActivityForResult(intent, ACTIVITY_SSO);
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	/**
	 * Has no try block of its own, so any exception reaches handleMessage's catch.
	 */
	private void doLoginFacebook() {
		FacebookLoginConnector.getInstance().doLogin();
	}

	private void doLoginGooglePlus() {
		try {
			GoogleAuthConnector.getInstance().doLogin();
		} catch (Exception e) {
			Util.loge(e);
		}
	}


	private void showInviteFriends() {
		try {
			ResourceHelper.setAdDisabled(true);
			Intent intent = new Intent(getApplicationContext(), InviteFriendsActivity.class);
			intent.putExtra("subTitle", R.string.Invite_Friends);
			startActivityForResult(intent, ACTIVITY_INVITE_FRIENDS);
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	private void showShareBonus() {
		try {
			ResourceHelper.setAdDisabled(true);
			Intent intent = new Intent(getApplicationContext(), ShareBonusActivity.class);
			intent.putExtra("subTitle", R.string.Share_Bonus);
			startActivityForResult(intent, ACTIVITY_SHARE_BONUS);
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	private void showGiftCard() {
		try {
			ResourceHelper.setAdDisabled(true);
			Intent intent = new Intent(getApplicationContext(), GiftCardListActivity.class);
			intent.putExtra("subTitle", R.string.Gift_Card);
			startActivityForResult(intent, ACTIVITY_GIFT_CARD_LIST);
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	private void doInitialCheck() {
	}

	public void setCurrentUser(String newUser) {
	}

	private void initHandler() {
		mHandler = new HandlerExtension(this);
	}

	/**
	 * reqGlEsVersion holds the major version in its high 16 bits, so 0x20000 means ES 2.0 and
	 * 0x30000 (ES 3.0) also passes. Fingerprints starting with "generic" pass whatever they
	 * report.
	 */
	private boolean detectOpenGLES20() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		return (info.reqGlEsVersion >= 0x20000 || android.os.Build.FINGERPRINT.startsWith("generic"));
	}
}
