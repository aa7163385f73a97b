/*
 * Acts as a static hub between the game's Java side and its native code. It keeps the application
 * context, the main activity, one tracked progress dialog and a key-value cache in static fields,
 * and most methods read those fields instead of taking them as arguments. Requests from any thread
 * are posted to the UI thread through the main activity or a given activity. Events for the native
 * side are posted to the GL thread and passed to native methods. setApplicationContext and
 * setMainActivity must run first; until then lookups return null and UI requests either do nothing
 * or log a caught exception.
 */
package com.seltevel.android.game.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.seltevel.android.game.GameConfig;
import com.seltevel.android.game.LoginActivity;
import com.seltevel.android.game.MainActivity;
import com.seltevel.android.game.RegisterActivity;
import com.seltevel.android.game.TrxResultActivity;
import com.seltevel.android.game.ad.AdController;
import com.seltevel.android.game.pontoon21.R;
import com.seltevel.util.Util;
import com.valroren.android.game.vo.OnlineGameUser;
import com.valroren.android.util.GameAccountUtil;
import com.valroren.android.util.GiftCardHelper;

import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class ResourceHelper {

	/**
	 * Public flag that only setGameServerReady sets to true; nothing here sets it back to false.
	 */
	public static boolean isGameServerReady = false; 
	/**
	 * Null until setApplicationContext runs. getString, getSpecialString, isValidForRequired's
	 * toast and the image loader setup all read it.
	 */
	private static Context applicationContext = null;
	/**
	 * Read and written only inside getImageLoader's class-locked block, so the loader is
	 * initialised at most once.
	 */
	private static Boolean isImageLoaderReady = false;

	private static ProductQuery.ProductInfo selectedProduct = null;
	private static MainActivity mainActivity = null;
	/**
	 * Activity whose UI thread shows and hides the progress dialog. Each show overwrites it, so
	 * the next hide runs on that same activity.
	 */
	private static Activity dialogActivity = null;
	/**
	 * The single dialog tracked by the progress methods. It is reset to null only when that same
	 * dialog is dismissed.
	 */
	private static ProgressDialog currentDialog = null;
	
	/**
	 * Plain HashMap with no locking. Entries stay until removed, and a second put with the same
	 * key replaces the first value.
	 */
	private static HashMap<String, Object> globalCache = new HashMap<String, Object>();
	/**
	 * Created lazily on the first call to getTimeAtLocalTimeZone, fixed to UTC and reused by later
	 * calls.
	 */
	private static SimpleDateFormat simpleDateFormat = null;
	
	/**
	 * Records whether ads were on when the latest progress dialog was shown. hideProgressDialog
	 * turns ads back on only if this is true.
	 */
	private static boolean isAdEnabledBeforeShowProgress = false;
	/**
	 * Set by showTapJoyOffer, read through isForceCheckStatus and reset only by
	 * clearForceCheckStatus.
	 */
	private static boolean forceCheckStatus = false;

	public static native String getMd5(String... strings);
	public static native String nativeGetConfig(int configNo);
	public static native void takeScreenshot(String path);

    /**
     * These native callbacks are private and called only from the on... wrappers below, which post
     * them to the GL thread.
     */
    private static native void nativeOnAmountChanged(long[] props);
    private static native void nativeOnGameScoresReceived(long[] props);
	private static native void nativeOnChangePlayer(int newUserType);
	private static native void nativeHideProcessingCircle();

	/**
	 * Returns null when no context is set yet or when the lookup throws, for example for an
	 * unknown id; that exception is logged.
	 */
	public static String getString(int id) {
		String str = null;
		try {
			if (applicationContext != null) { 
				str = applicationContext.getString(id);
			}
		} catch (Exception e) {
			Util.loge(e);
		}
		return str;
	}
	
	// Looks up the R.string field by the name as given, then with spaces as underscores, then with spaces removed
	public static Field getResourceStringField(String fieldName) {
		Field field = null;
		Class<R.string> stringResourceClass = R.string.class;
		try {
			field =  stringResourceClass.getField(fieldName);
		} catch (NoSuchFieldException nsfe) { 
		}
		
		// For "Try Again", the first lookup fails and this underscore form finds Try_Again.
		if (field == null) {
			String underlineStr = fieldName.replace(" ", "_");
			try {
				field =  stringResourceClass.getField(underlineStr);
			} catch (NoSuchFieldException nsfe) { 
			}
		}
		
		if (field == null) {
			String filterStr = fieldName.replace(" ", "");
			try {
				field =  stringResourceClass.getField(filterStr);
			} catch (NoSuchFieldException nsfe) { 
			}
		}
		return field;
	}
	
	public static String getResourceString(String resName) {
		String resStr = null;
		// Trimming means " Sign in " is looked up as "Sign in". A null or blank name returns null
		// without any reflection.
		resName = resName != null ? resName.trim() : resName;
		if (!TextUtils.isEmpty(resName)) {
			// If nothing matches, the lower-cased name is tried next, so "Welcome" can still find
			// a field named welcome.
			Field field = getResourceStringField(resName);
			if (field == null)
				field = getResourceStringField(resName.toLowerCase());
			
			if (field != null) { 
				try {
					// getInt(null) reads the static int id. An access or argument error leaves the
					// result null.
					int resId =  field.getInt(null);
					resStr = getString(resId);
				} catch (IllegalAccessException e) {
				} catch (IllegalArgumentException e) {
				}
			}
		}
		return resStr;
	}
	
	/**
	 * Each index fills a format argument of one string with the text of a second resource. For
	 * example, index 3 puts the Try_Again text into no_connection. An index outside 0 to 9, or a
	 * missing context, gives null.
	 */
	public static String getSpecialString(int idx) {
		try {
			if (applicationContext == null)
				return null;
			
			switch (idx) {
			case 0:
				return applicationContext.getString(R.string.welcome,applicationContext.getString(R.string.app_name));
			case 1:
				return applicationContext.getString(R.string.loginFailInvalidPassword,applicationContext.getString(R.string.Send_Password));
			case 2:
				return applicationContext.getString(R.string.uploadRegistrationFailEmailRegistered,applicationContext.getString(R.string.Send_Password));
			case 3:
				return applicationContext.getString(R.string.no_connection,applicationContext.getString(R.string.Try_Again));
				
			case 4:
				return applicationContext.getString(R.string.loginFailLocalError,applicationContext.getString(R.string.Try_Again));
			case 5:
				return applicationContext.getString(R.string.uploadRegistrationFailLocalError,applicationContext.getString(R.string.Try_Again));
				
			case 6:
				return applicationContext.getString(R.string.requestPasswordEmailFail,applicationContext.getString(R.string.Check_Email));
			case 7:
				return applicationContext.getString(R.string.uploadRegistrationFailServerError,applicationContext.getString(R.string.Check_Email));
				
			case 8:
				return applicationContext.getString(R.string.doLogin,applicationContext.getString(R.string.Sign_in));
			case 9:
				return applicationContext.getString(R.string.doChangeNickname,applicationContext.getString(R.string.changeNickname));
			}
		}
		catch (Exception e) {
			Util.loge(e);
		}

		return null;
	}
	
	public static Context getApplicationContext() {
		return applicationContext;
	}
	
	public static void setApplicationContext(Context ctx) {
		applicationContext = ctx;
	}

	public static MainActivity getMainActivity() {
		return mainActivity;
	}
	
	/**
	 * Synchronized on the class lock, the same lock used by getImageLoader's block and by the
	 * on... methods; getMainActivity itself takes no lock.
	 */
	public synchronized static void setMainActivity(MainActivity ma) {
		mainActivity = ma;
	}
	
	public static String getDefinedLanguage() {
		return GameUtil.getDefinedLanguage(getApplicationContext());
	}
	
	/**
	 * Uses the default locale's grouping, so in an English locale 1500 with numberSign gives
	 * "+1,500". Zero also gets a "+", and negative numbers keep only their own minus sign.
	 */
	public static String getNumberString(long number, boolean numberSign) {
		String numStr = "";
		try {
			NumberFormat fmt = NumberFormat.getInstance();
			if (numberSign && number >= 0) {
				numStr = "+"+fmt.format(number);
			}
			else {
				numStr = fmt.format(number);
			}
		}
		catch (Exception e) {
			Util.loge(e);
		}
		return numStr;
	}

	/**
	 * This method and the other show... methods that use mainActivity post to the UI thread. If
	 * mainActivity is still null, the NullPointerException is caught and logged, so nothing
	 * appears.
	 */
	public static void showProducts() {
		try {
			mainActivity.runOnUiThread(new Runnable(){
		        public void run(){
		        	mainActivity.showProductsByMessage();
		        }
		    });
		}
		catch (Exception e) {
			Util.loge(e);
		}
	}
	
	public static void showGiftCard() {
		try {
			mainActivity.runOnUiThread(new Runnable(){
		        public void run(){
		        	mainActivity.showGiftCardByMessage();
		        }
		    });
		}
		catch (Exception e) {
			Util.loge(e);
		}
	}
	
	public static boolean isTapJoyConnected() {
		return false;
	}
	
	public static void showTapJoyOffer() {
		try {
			// The flag is set before posting, so it is already true when the UI-thread request
			// runs.
			forceCheckStatus = true;
			mainActivity.runOnUiThread(new Runnable(){
		        public void run(){
		        	mainActivity.showTapJoyOfferByMessage();
		        }
		    });
		}
		catch (Exception e) {
			Util.loge(e);
		}
	}
	
	public static void showLeaderboard() {
		try {
			mainActivity.runOnUiThread(new Runnable(){
		        public void run(){
		        	mainActivity.showLeaderboardByMessage();
		        }
		    });
		}
		catch (Exception e) {
			Util.loge(e);
		}
	}
	
	/**
	 * The flag is set before the callback so onGameServerReady sees it as true. Without a main
	 * activity, only the flag is recorded.
	 */
	public static void setGameServerReady() {
		isGameServerReady = true;
		if (mainActivity != null)
			mainActivity.onGameServerReady();
	}

	public static String getConfig(int configNo) {
		return nativeGetConfig(configNo);
	}
	
	/**
	 * ImageLoader.getInstance returns the library's shared loader, and the check under the class
	 * lock makes init run once. The settings are: memory-cached images capped at 320x320, 10
	 * worker threads, thread priority 4, and a 5000 ms connect timeout with a 20000 ms read
	 * timeout.
	 */
	public static ImageLoader getImageLoader() {
		ImageLoader imageLoader = ImageLoader.getInstance();
		synchronized(ResourceHelper.class) {
			if (!isImageLoaderReady) {
				isImageLoaderReady = true;

				StorageUtils.getOwnCacheDirectory(applicationContext, "ImageLoader/Cache");
				DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		        .cacheInMemory()
		        .cacheOnDisc()
		        .build();

				ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(applicationContext)
		        .memoryCacheExtraOptions(320, 320) 
		        .threadPoolSize(10)
		        .threadPriority(4)
		        .imageDownloader(new BaseImageDownloader(applicationContext, 5*1000, 20*1000))
		        .defaultDisplayImageOptions(defaultOptions)
		        .build();

				imageLoader.init(config);
			}
			
			return imageLoader;
		}
	}
	
	/**
	 * A null or empty URL leaves the ImageView unchanged. Otherwise the image loads on the
	 * loader's worker threads through its caches.
	 */
	public static void loadUserPhoto(String photoUrl, ImageView headImage) {
		try {
			if (!TextUtils.isEmpty(photoUrl)) {
				ImageLoader imageLoader = getImageLoader();
				imageLoader.displayImage(photoUrl, headImage); 
			}
		}
		catch (Exception e) {
			Util.loge(e);
		}
	}
	
	/**
	 * The cache is shared by every caller in the process. A key stays until removeCacheObject is
	 * called, and getCacheObject returns null for a missing key.
	 */
	public static void keepCacheObject(String key, Object value) {
		globalCache.put(key, value);
	}
	
	public static void removeCacheObject(String key) {
		globalCache.remove(key);
	}
	
	public static Object getCacheObject(String key) {
		return globalCache.get(key);
	}
	
	/**
	 * Parses text in the form yyyy-MM-dd HH:mm:ss as UTC and returns a Calendar in the device's
	 * default time zone. Only ParseException is caught, so unparseable text is logged and returns
	 * null.
	 */
	public static Calendar getTimeAtLocalTimeZone(String utcTimeStr) {
		try {
			Date localTime = null;
			if (simpleDateFormat == null) {
				simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			}
			localTime = simpleDateFormat.parse(utcTimeStr);
			Calendar calendar = Calendar.getInstance();  
			calendar.setTime(localTime);
			return calendar;
		}
		catch (ParseException pe) {
			Util.loge(pe);
		}
		return null;
	}

	/**
	 * Builds a new formatter on every call, using the default locale and time zone. An invalid
	 * pattern or a null calendar is logged and returns null.
	 */
	public static String getSimpleTimeStr(Calendar calendar, String format) {
		String timeStr = null;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			timeStr = formatter.format(calendar.getTime());
		}
		catch (Exception e) {
			Util.loge(e);
		}
		return timeStr;
	}
	
	/**
	 * Formats the current time as 24-hour HH:mm:ss in the device's default time zone.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
	public static String getNowTimeString() {
		String timeStr = null;
		try {
			timeStr = sdf.format(new Date());
		}
		catch (Exception e) {
			Util.loge(e);
		}
		return timeStr;
	}
	
	/**
	 * argsText is a comma-separated argument list for the format string template, and "[@]" marks
	 * a literal comma inside one argument. Whole numbers get locale grouping: argsText "1500,a[@]b"
	 * with "%s won %s" gives "1,500 won a,b" in an English locale. An empty template returns
	 * argsText as is, or "" if argsText is null. Any formatting failure returns "".
	 */
	public static String getTemplatedString(String argsText, String template) {
		if (TextUtils.isEmpty(template)) {
			if (argsText == null) {
				argsText = "";
			}
		}
		else {
			try {
				// split drops trailing empty parts, so "a,b," yields two arguments rather than
				// three.
				String[] args = argsText.split(",");
				if (args != null) {
					for (int i = 0; i < args.length; i++) {
						args[i] = args[i].replace("[@]", ",");
						try {
							// Parts that are not whole numbers make parseLong throw and keep their
							// text. Numeric parts are regrouped, so "1500" becomes "1,500".
							args[i] = ResourceHelper.getNumberString(Long.parseLong(args[i]), false);
						}
						catch (Exception e) { }
					}
				}
				// Extra arguments are ignored, but too few throw. For example, template "%s %s"
				// with argsText "5" returns "". A null argsText with a non-empty template also
				// ends up as "".
				argsText = String.format(template, (Object[])args);
			}
			catch (Exception e) {
				argsText = "";
			}
		}
		return argsText;
	}

	/**
	 * A null activity falls back to the main activity. If that fallback or the resource lookup
	 * fails, the error is logged and the dialog tracked before the call is returned.
	 */
	public static ProgressDialog showProgressDialog(Activity parentActivity, int resId) {
		try {
			parentActivity = parentActivity != null ? parentActivity : ResourceHelper.getMainActivity();
			String msg = parentActivity.getString(resId);
			return showProgressDialog(parentActivity, msg);
		}
		catch (Exception e) {
			Util.loge(e);
		}
		return currentDialog;
	}
	
	/**
	 * On the UI thread, runOnUiThread runs the block at once and the new dialog is returned. From
	 * another thread the block is queued, so the return value is whatever dialog was tracked
	 * before, possibly null.
	 */
	public static ProgressDialog showProgressDialog(Activity parentActivity, final String msg) {
		try {
			dialogActivity = parentActivity;
			if (dialogActivity == null)
				dialogActivity = ResourceHelper.getMainActivity();
			if (dialogActivity != null ) {
				dialogActivity.runOnUiThread(new Runnable(){
			        public void run(){
				        // The ad state is captured before this block changes it, so the matching
				        // hide can restore it.
				        isAdEnabledBeforeShowProgress = !AdController.getInstance().isAdDisabled();
			        	// Only one progress dialog is tracked; any earlier one is dismissed before
			        	// it is replaced. That hide runs at once here and may turn ads back on, so
			        	// ads are turned off after it.
			        	hideProgressDialog(currentDialog);
				        setAdDisabled(true);
			        	currentDialog = new ProgressDialog(dialogActivity);
			        	currentDialog.setMessage(msg);
			        	currentDialog.show();
			        }
			    });
			}
		}
		catch (Exception e) {
			Util.loge(e);
		}
		return currentDialog;
	}
	
	/**
	 * A null dialog means currentDialog, resolved when the UI-thread block runs rather than at
	 * call time. Dismissing any other dialog leaves currentDialog as it is. Ads come back on
	 * whenever they were on before the latest show, even if nothing was dismissed.
	 */
	public static void hideProgressDialog(final ProgressDialog dialog) {
		try {
			if (dialogActivity == null)
				dialogActivity = ResourceHelper.getMainActivity();
			if (dialogActivity != null ) {
				dialogActivity.runOnUiThread(new Runnable(){
			        public void run(){
			        	ProgressDialog pd = dialog != null ? dialog : currentDialog;
			        	if (pd != null) {
				        	pd.dismiss();
				        	if (pd == currentDialog)
				        		currentDialog = null;
			        	}
			        	if (isAdEnabledBeforeShowProgress) {
			        		setAdDisabled(false);
			        	}
			        }
			    });
			}
		}
		catch (Exception e) {
			Util.loge(e);
		}
	}
	
	public static void hideProgressDialog() {
		hideProgressDialog(null);
	}

	public static ProductQuery.ProductInfo getSelectedProduct() {
		return selectedProduct;
	}

	public static void setSelectedProduct(ProductQuery.ProductInfo selectedProduct) {
		ResourceHelper.selectedProduct = selectedProduct;
	}
	
	/**
	 * Gives text such as "1080 x 1920" from the default display; any failure returns "".
	 */
	public static String getScreenResolutionStr(Activity act) {
		String screenStr = "";
		try {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = act.getWindowManager();
			wm.getDefaultDisplay().getMetrics(dm);
			screenStr = dm.widthPixels+" x " +dm.heightPixels;
		}
		catch (Exception e) { }
		return screenStr;
	}
	
	public static void checkUser(Activity act) {
	}

	public static String getEditTextTrimString(EditText editText) {
		return editText.getText().toString().trim();
	}
	
	/**
	 * Whitespace-only input is cleared and given focus. A hint id of zero or less skips the toast.
	 */
	public static boolean isValidForRequired(EditText editText, int resIdHintId) {
		String txt = getEditTextTrimString(editText);

		if (txt.length() == 0) {
			editText.setText("");
			editText.requestFocus();
			if (resIdHintId > 0)
				Toast.makeText(getApplicationContext(), resIdHintId, Toast.LENGTH_SHORT).show();
			return false;
		}
		else {
			return true;
		}
	}
	
	/**
	 * A null activity falls back to the main activity. The result comes back to that activity's
	 * onActivityResult with request code ACTIVITY_TRX_RESULT, and the extras use the keys orderId,
	 * state and payment.
	 */
	public static void showTransactionResult(Activity activity, final int state, String id, int payment) {
		try {
			activity = activity != null ? activity : ResourceHelper.getMainActivity();
			Intent intent = new Intent(activity.getApplicationContext(), TrxResultActivity.class);
			intent.putExtra("orderId", id);
			intent.putExtra("state", state);
			intent.putExtra("payment", payment);
			activity.startActivityForResult(intent, MainActivity.ACTIVITY_TRX_RESULT);
		}
		catch (Exception e) {
			Util.loge(e);
		}
	}
	
	/**
	 * Fails quietly with a log entry when no main activity is set.
	 */
	public static void setAdDisabled(boolean adDisabled) {
		try {
			getMainActivity().setAdDisabled(adDisabled);
		}
		catch (Exception e) {
			Util.loge(e);
		}
	}

	public static void setCurrentUser(String userEmail) {
	}

	public static void showUserRecord() {
		try {
			getMainActivity().showUserRecordByMessage();
		}
		catch (Exception e) {
			Util.loge(e);
		}
	}

	/**
	 * The subTitle extra carries the string resource id as an int, not the text. The register and
	 * login screens report back through the request codes from GameAccountUtil.
	 */
	public static void registerAccount(Activity parentActivity) {
		try {
			Intent intent = new Intent(parentActivity, RegisterActivity.class);
			intent.putExtra("subTitle", R.string.Create_Account);
    	    parentActivity.startActivityForResult(intent, GameAccountUtil.ACTIVITY_REGISTER);
		}
		catch (Exception e) {
			Util.loge(e);
		}
	}

	public static void loginAccount(Activity parentActivity) {
		try {
			Intent intent = new Intent(parentActivity, LoginActivity.class);
			intent.putExtra("subTitle", R.string.Sign_in);
    	    parentActivity.startActivityForResult(intent, GameAccountUtil.ACTIVITY_LOGIN);
		}
		catch (Exception e) {
			Util.loge(e);
		}
	}
	
	/**
	 * Shows special string 3 in a dialog. A null activity falls back to the main activity, and
	 * with neither, nothing is shown.
	 */
	public static void showNetworkError(Activity act)  {
		try {
			act = act != null ? act : ResourceHelper.getMainActivity();
			if (act != null) {
				final Activity tmpAct = act;
				act.runOnUiThread(new Runnable(){
				    public void run(){
				    	new AlertDialog.Builder(tmpAct)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(ResourceHelper.getString(R.string.app_name))
						.setMessage(ResourceHelper.getSpecialString(3))
						.setPositiveButton(android.R.string.ok, 
							new DialogInterface.OnClickListener() {
									// Empty listener: the OK button only closes the dialog.
									public void onClick(DialogInterface dialog, int whichButton) {
							}
					    }).create().show();
				    }
				});
			}
		}
		catch (Exception e) {
			Util.loge(e);
		}
	}

	/**
	 * Both showToast overloads post to the activity's UI thread, so they can be called from any
	 * thread. With no activity available, no toast appears.
	 */
	public static void showToast(Activity act, final CharSequence text, final int duration)  {
		try {
			act = act != null ? act : ResourceHelper.getMainActivity();
			if (act != null) {
				final Activity tmpAct = act;
				act.runOnUiThread(new Runnable(){
				    public void run(){
				    	Toast.makeText(tmpAct, text, duration).show();
				    }
				});
			}
		}
		catch (Exception e) {
			Util.loge(e);
		}
	}

	public static void showToast(Activity act, final int text, final int duration)  {
		try {
			act = act != null ? act : ResourceHelper.getMainActivity();
			if (act != null) {
				final Activity tmpAct = act;
				act.runOnUiThread(new Runnable(){
				    public void run(){
				    	Toast.makeText(tmpAct, text, duration).show();
				    }
				});
			}
		}
		catch (Exception e) {
			Util.loge(e);
		}
	}

	/**
	 * Matches language zh with country tw regardless of case.
	 */
	public static boolean isTaiwanLocale() {
		boolean isTaiwanLocale = false;
		try {
			Locale locale = Locale.getDefault();
			String language = locale.getLanguage().toLowerCase();
			String country = locale.getCountry().toLowerCase();
			if ("zh".equals(language) && "tw".equals(country)) {
				isTaiwanLocale = true;
			}
		}
		catch (Exception e) {
			Util.loge(e);
		}
		return isTaiwanLocale;
	}

	/**
	 * Gives language and country in lower case, such as "en_us". A locale without a country gives
	 * "en_".
	 */
	public static String getLocaleStr() {
		String localeStr = null;
		try {
			Locale locale = Locale.getDefault();
			String language = locale.getLanguage().toLowerCase();
			String country = locale.getCountry().toLowerCase();
			localeStr = language+"_" + country;
		}
		catch (Exception e) {
			Util.loge(e);
		}
		return localeStr;
	}

	/**
	 * For {1, 2, 3} with "," the result is "1,2,3". An empty array gives "".
	 */
	public static String mergeToString(long[] groups, String delimiter) {
		StringBuffer sb = new StringBuffer();
		int i = 0;
		for (long value : groups) {
			if (i > 0)
				sb.append(delimiter);
			
			sb.append(String.valueOf(value));
			i++;
		}
		return sb.toString();
	}
	
	/**
	 * Copies the values in order. A null list or any null element makes the whole result null.
	 */
	public static long[] convert(ArrayList<Long> list) {
		long[] array = null;
		try {
			array = new long[list.size()];
			for (int idx = 0; idx < array.length; idx++)
				array[idx] = list.get(idx).longValue();
		}
		catch (Exception e) {
			array = null;
		}
		return array;
	}

	public static boolean isForceCheckStatus() {
		return forceCheckStatus;
	}

	public static void clearForceCheckStatus() {
		ResourceHelper.forceCheckStatus = false;
	}

	/**
	 * The runnable hands over the caller's array itself, so it sees any change made before it runs
	 * on the GL thread. A missing main activity is logged and the event is dropped.
	 */
	public static synchronized void onAmountChanged(final long[] props) {
		try {
			getMainActivity().runOnGLThread(new Runnable(){
		        public void run(){
		        	nativeOnAmountChanged(props);
		        }
		    });
		}
		catch (Exception ae) {
			Util.loge(ae);
		}
	}
	
	public static synchronized void onGameScoresReceived(final long[] props) {
		try {
			getMainActivity().runOnGLThread(new Runnable(){
		        public void run(){
		        	nativeOnGameScoresReceived(props);
		        }
		    });
		}
		catch (Exception ae) {
			Util.loge(ae);
		}
	}
	
	public static synchronized void onChangePlayer(final int newUserType) {
		try {
			getMainActivity().runOnGLThread(new Runnable(){
		        public void run(){
		        	nativeOnChangePlayer(newUserType);
		        }
		    });
		}
		catch (Exception ae) {
			Util.loge(ae);
		}
	}
	
    /**
     * Unlike the show... methods above, these ad calls reach the main activity on the caller's
     * thread without posting.
     */
    public static void showInterstitialAd() {
        try {
        	getMainActivity().showInterstitialAd();
        }
		catch (Exception e) {
			Util.loge(e);
		}
    }
    
    public static void showRewardedAd() {
        try {
        	getMainActivity().showRewardedAd();
        }
		catch (Exception e) {
			Util.loge(e);
		}
    }
    
    /**
     * Situations 1 to 5 take their percentage from GameConfig, and any other situation uses 100.
     * rand ranges from 0 to 99, so a value of 30 shows the ad when rand is 0 to 29, which is 30
     * percent of calls; 0 never shows it and 100 always does.
     */
    public static void showInterstitialAdForSituation(int situationType) {
        try {
        	int adProbability = 100;
        	switch (situationType) {
        	case 1: adProbability = GameConfig.PROB_S1; break;
        	case 2: adProbability = GameConfig.PROB_S2; break;
        	case 3: adProbability = GameConfig.PROB_S3; break;
        	case 4: adProbability = GameConfig.PROB_S4; break;
        	case 5: adProbability = GameConfig.PROB_S5; break;
        	}
        	int rand = (int)(100.0*Math.random());
        	if (rand < adProbability)
        		getMainActivity().showInterstitialAd();
        }
		catch (Exception e) {
			Util.loge(e);
		}
    }

	/**
	 * With the template "%lang%-%region%", a zh_HK device gives "zh-Hant-hk", zh_CN gives
	 * "zh-Hans-cn" and en_US gives "en-us". A URL with neither placeholder is returned unchanged.
	 */
	public static String replaceLanguageAndRegion(String url) {
		if (url.contains("%lang%") || url.contains("%region%")) {
			Locale locale = Locale.getDefault();
			String language = locale.getLanguage().toLowerCase();
			String country = locale.getCountry().toLowerCase();
			if ("zh".equals(language)) {
				if ("tw".equals(country) || "hk".equals(country)) {
					language = "zh-Hant";
				}
				else {
					language = "zh-Hans";
				}
			}
			url = url.replace("%lang%", language);
			url = url.replace("%region%", country);
		}
		return url;
	}
	
	public static boolean isAmazonLoginAvail() {
		return false;
	}
	
	public static boolean isPaymentAvail() {
		return true;
	}
	
	/**
	 * This check and the ad checks below return false when the underlying call throws, after
	 * logging it.
	 */
	public static boolean isGiftCardAvail() {
		boolean avail = false;
		try {
			avail = GiftCardHelper.getInstance().isAvailable();
		}
		catch (Exception e) {
			Util.loge(e);
		}
		return avail;
	}

	public static void showInviteFriends() {
		try {
			mainActivity.runOnUiThread(new Runnable(){
		        public void run(){
		        	mainActivity.showInviteFriendsByMessage();
		        }
		    });
		}
		catch (Exception e) {
			Util.loge(e);
		}
	}

	public static void showShareBonus() {
		try {
			mainActivity.runOnUiThread(new Runnable(){
		        public void run(){
		        	mainActivity.showShareBonusByMessage();
		        }
		    });
		}
		catch (Exception e) {
			Util.loge(e);
		}
	}
	
	public static boolean isWatchToEarnEnabled() {
		boolean enabled = false;
		try {
			enabled = AdController.getInstance().isWatchToEarnEnabled();
		}
		catch (Exception e) {
			Util.loge(e);
		}
		return enabled;
	}

	public static boolean isAdNeedConsent() {
		boolean need = false;
		try {
			need = AdController.getInstance().isAdNeedConsent();
		}
		catch (Exception e) {
			Util.loge(e);
		}
		return need;
	}
	
	public static boolean isAdConsentAllowed() {
		boolean allowed = false;
		try {
			allowed = AdController.getInstance().isAdConsentAllowed();
		}
		catch (Exception e) {
			Util.loge(e);
		}
		return allowed;
	}
	
	public static void showAdConsentForm() {
		try {
        	getMainActivity().showAdConsentForm();
        }
		catch (Exception e) {
			Util.loge(e);
		}
	}

	/**
	 * Any exception from the server check is logged, not rethrown.
	 */
	public static void checkServer() {
		try {
			OnlineGameUser.getInstance().checkServer(true);
		}
		catch (Exception e) {
			Util.loge(e);
		}
	}

	public static void showConfirmExit() {
		try {
			mainActivity.runOnUiThread(new Runnable(){
		        public void run(){
		        	mainActivity.showConfirmExit();
		        }
		    });
		}
		catch (Exception e) {
			Util.loge(e);
		}
	}

	/**
	 * Yes starts the server installation check again, and No only closes the dialog. The inner try
	 * matters because the runnable runs later on the UI thread, outside the outer try.
	 */
	public static void confirmCheckServerInstallationAgain() {
		try {
			final MainActivity activity = getMainActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable(){
			        public void run(){
				    	try {
					    	new AlertDialog.Builder(activity)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setTitle(ResourceHelper.getString(R.string.app_name))
							.setMessage(ResourceHelper.getString(R.string.unable_to_connect_server))
							.setPositiveButton(android.R.string.yes, 
								new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											OnlineGameUser.getInstance().checkServerInstallation();
								}
						    })
							.setNegativeButton(android.R.string.no, 
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
								}
						    })
					    .create().show();
			        	}
			        	catch (Exception e) {
			        		Util.loge(e);
			        	}
			        }
			    });

			}
		}
		catch (Exception e) {
			Util.loge(e);
		}
	}
}
