/*
 * Holds app-wide settings in two layers. Most static constants are read once from
 * ResourceHelper.getConfig by numeric key, in textual order, when the class is initialized. The
 * second layer is a lazily created shared instance whose user-preference fields are filled and
 * stored through DataStore. Callers get the instance from getSharedGameConfig, call loadConfig,
 * change fields with the setters, and call saveConfig to store them. The class extends
 * GameConfigFlavor, so the flavor flags can also be reached as GameConfig members.
 */
package com.seltevel.android.game;

import com.seltevel.android.game.util.DataStore;
import com.seltevel.android.game.util.ResourceHelper;

public class GameConfig extends GameConfigFlavor {

	// ====== Const for User Interface =================================================
	public static final int AVATAR_CACHE_WIDTH = 130;
	public static final int AVATAR_CACHE_HEIGHT = 130;
	public static final String AVATAR_UPLOAD_FILE = "avatar_upload.png";
	public static final String AVATAR_TMP_FILE = "avatar_tmp.png";
	public static final String AVATAR_LOCAL_FILE = "avatar_local.png";
	public static final String AVATAR_DOWNLOAD_FILE = "avatar_download.png";
	/**
	 * Notification codes, unique only within this group.
	 */
	public static final int NOTIFY_EXIT_PRACTICE = 1;
	public static final int NOTIFY_EXIT_TOUR_ROOM = 2;
	public static final int NOTIFY_GAME_PLAYER_AVATAR_READY = 3;
	
	// ====== Game Config ==============================================================
	public static final String GAME_CODE = ResourceHelper.getConfig(4);
	/**
	 * ResourceHelper.getConfig must already be able to answer when GameConfig is first
	 * initialized, because every getConfig-backed field is read in that one step.
	 */
	public static final String LOG_TAG = GAME_CODE;
	/**
	 * A non-numeric or null value makes Integer.valueOf throw NumberFormatException during static
	 * initialization. That surfaces as ExceptionInInitializerError, and later uses of the class
	 * fail with NoClassDefFoundError.
	 */
	public static final int PLATFORM = Integer.valueOf(ResourceHelper.getConfig(5));
	public static final int BILLING_SYSTEM = Integer.valueOf(ResourceHelper.getConfig(6));
	public static final int GAME_TITLE_NO = Integer.valueOf(ResourceHelper.getConfig(8));
	public static final String DEFAULT_SCORE_ITEM_CODE = ResourceHelper.getConfig(9);
	public static final String GOOGLE_PROJECT_SENDER_ID = ResourceHelper.getConfig(7);
	// ====== Payment Gateway Id =======================================================
	public static final int PAYMENT_GATEWAY_GOOGLE = 2;			
	/**
	 * These literal ids are compile-time constants, so code that reads them gets the inlined value
	 * without triggering GameConfig's static initialization.
	 */
	public static final int PAYMENT_GATEWAY_AMAZON = 3;
	public static final int PAYMENT_GATEWAY_PAYPAL = 901;
	
	// flag for showing Admob Ad
	public static final boolean SHOW_AD = true;
	public static final String ADMOB_ID_FOR_GOOGLE_PLAY = ResourceHelper.getConfig(1);
	public static final int AD_INTERVAL = Integer.valueOf(ResourceHelper.getConfig(2));
	
	// ====== Server Config ============================================================
	public static final String SERVER_SERVICE_ROOT = ResourceHelper.getConfig(11);
	/**
	 * Each endpoint is looked up separately by its own key. The keys are not strictly sequential:
	 * key 60 sits in this group and key 61 in the data group.
	 */
	public static final String SERVER_SERVICE_PATH_STATUS_CHECK = ResourceHelper.getConfig(12);
	public static final String SERVER_SERVICE_PATH_REGISTER_GCM = ResourceHelper.getConfig(13);
	public static final String SERVER_SERVICE_PATH_UNREGISTER_GCM = ResourceHelper.getConfig(14);
	public static final String SERVER_SERVICE_PATH_BIND_ACCOUNT = ResourceHelper.getConfig(15);
	public static final String SERVER_SERVICE_PATH_UPDATE_GAME_STATUS = ResourceHelper.getConfig(16);
	public static final String SERVER_SERVICE_PATH_GOOGLE_PLAY_VERIFY = ResourceHelper.getConfig(17);
	public static final String SERVER_SERVICE_PATH_PRODUCT_QUERY = ResourceHelper.getConfig(18);
	public static final String SERVER_SERVICE_PATH_TRX_QUERY = ResourceHelper.getConfig(19);
	public static final String SERVER_SERVICE_PATH_UPDATE_GAME_SCORE = ResourceHelper.getConfig(20);
	public static final String SERVER_SERVICE_PATH_LOAD_LEADERBOARD = ResourceHelper.getConfig(21);
	public static final String SERVER_SERVICE_PATH_LOAD_LEADERBOARD_PLAYER_PROFILE = ResourceHelper.getConfig(22);
	public static final String SERVER_SERVICE_PATH_LOAD_LEADERBOARD_LIST = ResourceHelper.getConfig(23);
	public static final String SERVER_SERVICE_PATH_LOAD_NOTIFICATION_LIST = ResourceHelper.getConfig(24);
	public static final String SERVER_SERVICE_PATH_DELETE_NOTIFICATION_LIST = ResourceHelper.getConfig(25);
	public static final String SERVER_SERVICE_PATH_GET_BONUS = ResourceHelper.getConfig(26);
	public static final String SERVER_SERVICE_PATH_UPDATE_NOTIFY_TIME = ResourceHelper.getConfig(27);
	public static final String SERVER_SERVICE_PATH_AMAZON_VERIFY_RECEIPT = ResourceHelper.getConfig(28);
	public static final String ONLINE_GAME_SERVICE_PATH_UPLOAD_AVATAR = ResourceHelper.getConfig(29);
	public static final String ONLINE_GAME_SERVICE_PATH_REGISTER_ACCOUNT = ResourceHelper.getConfig(30);
	public static final String ONLINE_GAME_SERVICE_PATH_LOGIN_ACCOUNT = ResourceHelper.getConfig(31);
	public static final String ONLINE_GAME_SERVICE_PATH_REQUEST_PASSWORD = ResourceHelper.getConfig(32);
	public static final String ONLINE_GAME_SERVICE_PATH_CHANGE_NICKNAME = ResourceHelper.getConfig(33);
	public static final String SERVER_SERVICE_PATH_PREPARE_FET_PAYMENT = ResourceHelper.getConfig(34);
	public static final String SERVER_SERVICE_PATH_INQUIRE_FET_PAYMENT = ResourceHelper.getConfig(35);
	public static final String SERVER_SERVICE_PATH_CHECK_FET_AD = ResourceHelper.getConfig(36);
	public static final String SERVER_SERVICE_PATH_INQUIRE_CHT_PAYMENT = ResourceHelper.getConfig(37);
	public static final String SERVER_SERVICE_PATH_BOOK_PAYMENT = ResourceHelper.getConfig(38);
	public static final String SERVER_SERVICE_PATH_PAYPAL_AUTH = ResourceHelper.getConfig(39);
	public static final String SERVER_SERVICE_PATH_PAYPAL_RETURN = ResourceHelper.getConfig(40);
	public static final String SERVER_SERVICE_PATH_PAYPAL_CANCEL = ResourceHelper.getConfig(41);
	public static final String SERVER_SERVICE_PATH_PAYPAL_INQUIRE = ResourceHelper.getConfig(42);
	public static final String ONLINE_GAME_SERVICE_PATH_CHECK_JOINGAME = ResourceHelper.getConfig(43);
	public static final String ONLINE_GAME_SERVICE_PATH_FORWARD = ResourceHelper.getConfig(44);
	public static final String ONLINE_GAME_SERVICE_PATH_REFRESH = ResourceHelper.getConfig(45);
	public static final String ONLINE_GAME_SERVICE_PATH_GETBONUS = ResourceHelper.getConfig(46);
	public static final String ONLINE_GAME_SERVICE_PATH_CLIENTALERT = ResourceHelper.getConfig(47);
	public static final String SERVER_SERVICE_PATH_GIFT_CARD_QUERY = ResourceHelper.getConfig(48);
	public static final String SERVER_SERVICE_PATH_GIFT_CARD_SAVE_VALUE = ResourceHelper.getConfig(49);
	public static final String SERVER_SERVICE_PATH_GIFT_CARD_CHECK_TRX = ResourceHelper.getConfig(50);
	public static final String ONLINE_GAME_SERVICE_PATH_GETADREWARD = ResourceHelper.getConfig(60);

	// ====== Data Configuration =======================================================
	public static final int STATUS_CHECK_INTERVAL = Integer.valueOf(ResourceHelper.getConfig(51));
	/**
	 * Each interval is parsed as an int, so the same NumberFormatException rule applies to every
	 * key in this group.
	 */
	public static final int APP_UPDATE_INTERVAL = Integer.valueOf(ResourceHelper.getConfig(52));
	public static final int PRODUCT_QUERY_INTERVAL = Integer.valueOf(ResourceHelper.getConfig(53));
	public static final int UPDATE_SCORE_INTERVAL = Integer.valueOf(ResourceHelper.getConfig(54));
	public static final int UPDATE_STATUS_INTERVAL = Integer.valueOf(ResourceHelper.getConfig(61));
	/**
	 * Parsed as a long. BaseProductListActivity blocks a chip purchase when the user's balance is
	 * greater than or equal to this limit.
	 */
	public static final long IAP_UPPER_LIMIT = Long.valueOf(ResourceHelper.getConfig(55));
	public static final String AVATAR_CACHE_FILE = ResourceHelper.getConfig(56);
	public static final String RANK_BACKGROUND_CACHE_FILE = ResourceHelper.getConfig(57);
	public static final String ADMOB_INTERSTITIAL_ID = ResourceHelper.getConfig(58);
	public static final int INTERSTITIAL_LOAD_INTERVAL = Integer.valueOf(ResourceHelper.getConfig(59));
	/**
	 * Fixed key strings written in the code rather than read from ResourceHelper.
	 */
	public static final String REMOTE_CONFIG_NAME_REWARDED_ADS_DISABLED = "rewarded_ads_disabled";
	public static final String REMOTE_CONFIG_NAME_PROB_S1 = "prob_s1";
	public static final String REMOTE_CONFIG_NAME_PROB_S2 = "prob_s2";
	public static final String REMOTE_CONFIG_NAME_PROB_S3 = "prob_s3";
	public static final String REMOTE_CONFIG_NAME_PROB_S4 = "prob_s4";
	public static final String REMOTE_CONFIG_NAME_PROB_S5 = "prob_s5";
	/**
	 * Mutable and shared across the process, with a default of false. This class does not persist
	 * it through saveConfig.
	 */
	public static boolean NON_PERSONALIZED_AD = false;

	// ====== Server Key & Secret ======================================================
	public static final String ADMOB_PUBLISHER_ID = "pub-XXXXXXXXXXXXXXXX";
	/**
	 * Ids and keys for outside services, kept as strings and never parsed.
	 */
	public static final String ADMOB_APP_ID = ResourceHelper.getConfig(1006);
	public static final String ADMOB_REWARDED_AD_ID = ResourceHelper.getConfig(1007);
	public static final String CHARTBOOST_APP_ID = ResourceHelper.getConfig(1008);
	public static final String CHARTBOOST_APP_SIGNATURE = ResourceHelper.getConfig(1009);
	public static final String LEADBOLT_API_KEY = ResourceHelper.getConfig(1010);
	public static final String VUNGLE_APP_ID = ResourceHelper.getConfig(1011);
	public static final String ADCOLONY_APP_ID = ResourceHelper.getConfig(1013);
	public static final String ADCOLONY_ZONE_INTERSTITIAL = ResourceHelper.getConfig(1014);
	public static final String ADCOLONY_ZONE_REWARD = ResourceHelper.getConfig(1015);
	public static final String PAYPAL_STAGING_APPID = ResourceHelper.getConfig(1000);
	public static final String PAYPAL_LIVE_APPID = ResourceHelper.getConfig(1001);
	public static final String TAPJOY_APPID = ResourceHelper.getConfig(1002);
	public static final String TAPJOY_SECRET_KEY = ResourceHelper.getConfig(1003);
	public static final String TAPJOY_SDK_KEY = ResourceHelper.getConfig(1005);
	public static final String AMAZON_APP_KEY = ResourceHelper.getConfig(1004);
	public static final String IN_APP_BILLING_PUBLIC_KEY = ResourceHelper.getConfig(1012);
	
	// ====== Google Analytics ==========================================================
	public final static String GA_APP_TRACKER_ID = ResourceHelper.getConfig(1100);
	/**
	 * Analytics tracker and screen names come from the config, while the event category, action
	 * and label strings below are literals.
	 */
	public final static String GA_SCREEN_NAME_MAIN = ResourceHelper.getConfig(1101);
	public final static String GA_SCREEN_NAME_PRACTICE_NL = ResourceHelper.getConfig(1102);
	public final static String GA_SCREEN_NAME_LOBBY = ResourceHelper.getConfig(1103);
	public final static String GA_SCREEN_NAME_PRACTICE = ResourceHelper.getConfig(1104);
	public final static String GA_SCREEN_NAME_TOUR = ResourceHelper.getConfig(1105);
	public final static String GA_SCREEN_NAME_PRODUCT = ResourceHelper.getConfig(1106);
	public final static String GA_SCREEN_NAME_EARN_CHIPS= ResourceHelper.getConfig(1107);
	public final static String EVENT_CATEGORY_LOGIN = "Login";
	public final static String EVENT_ACTION_REGISTER_QIYO = "Register Qiyo";
	public final static String EVENT_ACTION_LOGIN_QIYO = "Login Qiyo";
	public final static String EVENT_ACTION_LOGIN_FACEBOOK = "Login Facebook";
	public final static String EVENT_ACTION_LOGIN_GOOGLE = "Login Google+";
	public final static String EVENT_ACTION_LOGIN_TWITTER = "Login Twitter";
	public final static String EVENT_ACTION_LOGIN_AMAZON = "Login Amazon";
	public final static String EVENT_CATEGORY_GAME = "Game";
	public final static String EVENT_ACTION_JOIN = "Join";
	public final static String EVENT_ACTION_PLAY = "Play";
	public final static String EVENT_LABEL_LEVEL = "Level";
	// ---------------------------------------------------------------------------------
	
	// ====== Probability Settings =====================================================
	public static int PROB_S1 = 100;
	/**
	 * Mutable static defaults that other code can overwrite at runtime. Nothing in this class
	 * reads or changes them after initialization.
	 */
	public static int PROB_S2 = 50;
	public static int PROB_S3 = 33;
	public static int PROB_S4 = 60;
	public static int PROB_S5 = 50;
	
	// ====== Singleton ================================================================
	private static GameConfig sharedGameConfig = null;

	/**
	 * Synchronized so that concurrent first calls share a single lazily created instance. The
	 * implicit constructor is still public, so any instance created with new is separate from this
	 * one.
	 */
	public static synchronized GameConfig getSharedGameConfig() {
		if (sharedGameConfig == null) {
			sharedGameConfig = new GameConfig();
		}
		return sharedGameConfig;
	}
	// ---------------------------------------------------------------------------------

	private int cfgPokerCard = 2;
	/**
	 * Instance defaults: poker card 2, volume 0.5F, counts 0, login account null and leaderboard
	 * hidden. These values remain until loadConfig overwrites them.
	 */
	private float cfgSoundVolume = 0.5F;
	private int cfgShowPracticeRuleCount;
	private String cfgLoginAccount;

	public int getCfgEnterLobbyCount() {
		return cfgEnterLobbyCount;
	}

	public void setCfgEnterLobbyCount(int cfgEnterLobbyCount) {
		this.cfgEnterLobbyCount = cfgEnterLobbyCount;
	}

	private int cfgEnterLobbyCount;
	private boolean showLeaderboard = false;

	/**
	 * DataStore writes the stored preferences into this object. The method synchronizes on this
	 * instance while it does so.
	 */
	public synchronized void loadConfig() {
		DataStore.loadGameConfig(this);
	}

	/**
	 * Stores this instance's current field values through DataStore.
	 */
	public void saveConfig() {
		DataStore.saveGameConfig(this);
	}

	public int getCfgPokerCard() {
		return cfgPokerCard;
	}

	public void setCfgPokerCard(int cfgPokerCard) {
		this.cfgPokerCard = cfgPokerCard;
	}

	public float getCfgSoundVolume() {
		return cfgSoundVolume;
	}

	public void setCfgSoundVolume(float cfgSoundVolume) {
		this.cfgSoundVolume = cfgSoundVolume;
	}

	public int getCfgShowPracticeRuleCount() {
		return cfgShowPracticeRuleCount;
	}

	public void setCfgShowPracticeRuleCount(int cfgShowPracticeRuleCount) {
		this.cfgShowPracticeRuleCount = cfgShowPracticeRuleCount;
	}

	public String getCfgLoginAccount() {
		return cfgLoginAccount;
	}

	public void setCfgLoginAccount(String cfgLoginAccount) {
		this.cfgLoginAccount = cfgLoginAccount;
	}

	public boolean isShowLeaderboard() {
		return showLeaderboard;
	}

	public void setShowLeaderboard(boolean showLeaderboard) {
		this.showLeaderboard = showLeaderboard;
	}
	
	/**
	 * Example: a BILLING_SYSTEM of 3 (PAYMENT_GATEWAY_AMAZON) returns that store's label and 1
	 * returns another label. Every other value, including 2 and 901, keeps the default label
	 * assigned first.
	 */
	public static String getPaymentSystemName() {
		String paymentGateway = "Google";
		switch (BILLING_SYSTEM) {
		case 1:
			paymentGateway = "Apple";
			break;
		case PAYMENT_GATEWAY_AMAZON:
			paymentGateway = "Amazon";
			break;
		}
		
		return paymentGateway;
	}

}
