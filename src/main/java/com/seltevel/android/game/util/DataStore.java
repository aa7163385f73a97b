/*
 * Persists per-user game state in Android SharedPreferences, using one private preferences file
 * named after the current user; that user name is itself kept in a separate "ds" file and cached
 * in a static field. Every getter and setter goes through getSharedPreferencesForCurrentUser, so
 * after setCurrentUser all later reads and writes go to another file. The user id, user points,
 * bet data, score data, OAuth user and product info are stored next to an MD5 digest built from
 * "<", the value and ">". Their load methods accept a value only when that digest matches;
 * otherwise they leave the target unchanged or return null. Every write ends with commit, so it is
 * persisted synchronously before the method returns.
 */
package com.seltevel.android.game.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.api.client.json.gson.GsonFactory;
import com.seltevel.android.game.GameConfig;
import com.seltevel.android.sso.OAuthUser;
import com.seltevel.util.Util;

import java.util.Calendar;

public class DataStore {

  /**
   * Keys inside the per-user preferences file; a key ending in Sig holds the digest that guards
   * the value stored under its partner key.
   */
  private final static String PREF_KEY_USED_ACCOUNTS = "used_accounts";
  private static final String PREF_KEY_LAST_CHECK_UPDATE_TIME = "LastCheckUpdateTime";
  private static final String PREF_KEY_LAST_UPDATE_SCORE_TIME = "LastUpdateScoreTime";
  private static final String PREF_KEY_USER_ID = "UserId";
  private static final String PREF_KEY_USER_ID_SIGNATURE = "UserIdSig";
  /**
   * Unlike the other Sig keys, this one holds both the value and its digest, as amount=digest.
   */
  private static final String PREF_KEY_USER_POINT_SIGNATURE = "UserPointSig";
  private static final String PREF_KEY_GCM_REG_ID = "GcmRegId";
  private static final String PREF_KEY_RNCODE = "Rncode";
  private static final String PREF_KEY_RNCODE_SIGNATURE = "RncodeSig";
  private static final String PREF_KEY_USER_DATA = "UserData";
  private static final String PREF_KEY_SCORE_DATA = "ScoreData";
  private static final String PREF_KEY_VERSION_CODE = "VersionCode";
  private static final String PREF_KEY_LOCAL_USER = "LocalUser";
  private static final String PREF_KEY_LOCAL_USER_SIGNATURE = "LocalUserSig";
  private static final String PREF_KEY_PRODUCT_INFO = "ProductInfo";
  private static final String PREF_KEY_PRODUCT_INFO_SIGNATURE = "ProductInfoSig";
  private static final String PREF_KEY_PRODUCT_INFO_LAST_QUERY_TIME = "ProductLastQueryTime";
  private static final String PREF_KEY_PRODUCT_INFO_LAST_QUERY_TIME_SIGNATURE = "ProductLastQueryTimeSig";
  private static final String PREF_KEY_BILLING_RESTORE_TRANSACTION = "RestoreTransaction";
  private static final String PREF_KEY_ENTER_SHARECODE = "EnterShareCode";
  private static final String PREF_KEY_ENTER_FRIENDNAME = "EnterFriendName";
  private static final String PREF_KEY_DELETE_NOTIFICATIONS = "DeleteNotifications";
  private static final String PREF_KEY_GAME_USER_DEVICEID = "GameUserDeviceId";
  private static final String PREF_KEY_BUY_AD_CONTROL = "BuyAdControl";

  /**
   * The trailing comments give each config value's type and the default that loadGameConfig
   * applies when the key is absent.
   */
  private static final String PREF_KEY_CONFIG_POKER_CARD = "cfgPokerCard"; // int 2
  private static final String PREF_KEY_CONFIG_SOUND_VOLUME = "cfgSoundVolume"; // float 0.5
  private static final String PREF_KEY_CONFIG_SHOW_RULE_COUNT = "cfgShowPracticeRuleCount"; // int 0
  private static final String PREF_KEY_CONFIG_LOGIN_ACCOUNT = "cfgLoginAccount"; // string ""
  private static final String PREF_KEY_CONFIG_ENTER_LOBBY_COUNT = "cfgEnterLobbyCount"; // int 0

  public static SharedPreferences getSharedPreferencesForCurrentUser() {
    // Because the file name is the user name, switching users switches the whole set of stored
    // values.
    return ResourceHelper.getApplicationContext().getSharedPreferences(getCurrentUser(), Context.MODE_PRIVATE);
  }

  public static SharedPreferences.Editor getSharedPreferencesEditor() {
    // Each call returns a new editor, and nothing it holds is written until commit is called on
    // it.
    return getSharedPreferencesForCurrentUser().edit();
  }

  // current user

  private static final String CURRENT_USER = "CurrentUser";
  private static final String DEFAULT_USER = "DefaultUser";
  /**
   * Null until the first getCurrentUser or setCurrentUser call fills it.
   */
  private static String currentUser = null;

  public static String getCurrentUser() {
    // Reads the "ds" file only once and caches the result; DEFAULT_USER is used when no user was
    // ever set.
    if (currentUser == null) {
      try {
        SharedPreferences sp = ResourceHelper.getApplicationContext().getSharedPreferences("ds", Context.MODE_PRIVATE);
        currentUser = sp.getString(CURRENT_USER, DEFAULT_USER);
      }
      catch (Exception e) {
      }
    }
    return currentUser;
  }

  public static void setCurrentUser(String newUser) {
    // The cache is updated before persisting, so the new user takes effect in this process even if
    // the write below throws.
    currentUser = newUser;
    try {
      SharedPreferences sp = ResourceHelper.getApplicationContext().getSharedPreferences("ds", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sp.edit();
      editor.putString(CURRENT_USER, currentUser);
      editor.commit();
    }
    catch (Exception e) {
    }
  }

  public static boolean isDefaultUser() {
    boolean isDefault = true;
    try {
      // Reads the field directly rather than calling getCurrentUser, so before the cache is filled
      // this throws NullPointerException, which is caught and true is returned.
      isDefault = currentUser.equals(DEFAULT_USER);
    }
    catch (Exception e) {
    }
    return isDefault;
  }

  public static String getUsedAccounts() {
    SharedPreferences sp = getSharedPreferencesForCurrentUser();
    // Returns "" when nothing is stored; the format of the string is left to callers.
    return sp.getString(PREF_KEY_USED_ACCOUNTS, "");
  }

  public static void setUsedAccounts(String usedAccounts) {
    SharedPreferences.Editor editor = getSharedPreferencesEditor();
    editor.putString(PREF_KEY_USED_ACCOUNTS, usedAccounts);
    editor.commit();
  }

  /**
   * get time of last check version update.
   */
  public static long getLastCheckUpdateTimeValue() {
    SharedPreferences sp = getSharedPreferencesForCurrentUser();
    // Returns 0 when no check was ever recorded.
    return sp.getLong(PREF_KEY_LAST_CHECK_UPDATE_TIME, 0);
  }

  public static void setLastCheckUpdateTimeValue(long lastCheckUpdateTimeValue) {
    SharedPreferences.Editor editor = getSharedPreferencesEditor();
    editor.putLong(PREF_KEY_LAST_CHECK_UPDATE_TIME, lastCheckUpdateTimeValue);
    editor.commit();
  }

  /**
   * get time of last score update.
   */
  public static long getLastUpdateScoreTimeValue() {
    SharedPreferences sp = getSharedPreferencesForCurrentUser();
    // Returns 0 when no score update was ever recorded.
    return sp.getLong(PREF_KEY_LAST_UPDATE_SCORE_TIME, 0);
  }

  /**
   * set time of last score update.
   */
  public static void setLastUpdateScoreTimeValue(long updateScoreTimeValue) {
    SharedPreferences.Editor editor = getSharedPreferencesEditor();
    editor.putLong(PREF_KEY_LAST_UPDATE_SCORE_TIME, updateScoreTimeValue);
    editor.commit();
  }

  public static void loadGameUser(GameUser gameUser) {
    try {
      // Fills a caller's GameUser in place; each block has its own try, so a failure in one block
      // does not skip the others.
      String userId = getSharedPreferencesForCurrentUser().getString(PREF_KEY_USER_ID, null);
      String sig = getSharedPreferencesForCurrentUser().getString(PREF_KEY_USER_ID_SIGNATURE, null);
      // The stored id is used only when both keys exist and the stored digest equals a fresh
      // digest of the id.
      if (userId != null && sig != null && sig.equals(ResourceHelper.getMd5("<", userId, ">"))) {
        // The id is applied to a throwaway GameUser so the values it reports can be checked first.
        // The game id and user point id with its signature are copied only when that object's
        // device id equals the caller's, so an id that does not carry the caller's device id is
        // ignored.
        GameUser tmp = new GameUser(null);
        tmp.setUserId(userId);
        String deviceId = gameUser.getDeviceId();
        if (deviceId != null && deviceId.equals(tmp.getDeviceId())) {
          gameUser.setGameId(tmp.getGameId());
          gameUser.setUserPointId(tmp.getUserPointId());
          gameUser.setUserPointIdSignature(tmp.getUserPointIdSignature());
        }
      }
    }
    catch (Exception e) {
      Util.loge(e);
    }

    try {
      String amt = getSharedPreferencesForCurrentUser().getString(PREF_KEY_USER_POINT_SIGNATURE, "");
      // The value has the form amount=digest, for example 1500=digest. With nothing stored, ""
      // splits to [""], Long.valueOf("") throws, and the caller's amount stays unchanged.
      String[] tt = amt.split("=");
      long userPointAmt = Long.valueOf(tt[0]);
      if (tt[1].equals(ResourceHelper.getMd5("<", userPointAmt + "", ">"))) {
        gameUser.setUserPointAmt(userPointAmt);
      }
    }
    catch (Exception e) {
    }

    try {
      gameUser.setGcmRegId(getSharedPreferencesForCurrentUser().getString(PREF_KEY_GCM_REG_ID, ""));
      gameUser.setRncode(getSharedPreferencesForCurrentUser().getString(PREF_KEY_RNCODE, ""));
      gameUser.setRncodeSignature(getSharedPreferencesForCurrentUser().getString(PREF_KEY_RNCODE_SIGNATURE, ""));
      // Share code and friend name default to null, while the strings above default to "".
      gameUser.setEnterShareCode(getSharedPreferencesForCurrentUser().getString(PREF_KEY_ENTER_SHARECODE, null));
      gameUser.setEnterFriendName(getSharedPreferencesForCurrentUser().getString(PREF_KEY_ENTER_FRIENDNAME, null));
    }
    catch (Exception e) {
    }

    // Bet data has its own key and format and is loaded last, matching the order in saveGameUser.
    loadGameUserBetData(gameUser);
  }

  /**
   * Builds a new GameUser. Unlike the overload above, it sets a verified stored id directly,
   * without comparing device ids.
   */
  public static GameUser loadGameUser() {
    GameUser gameUser = new GameUser(null);

    try {
      String userId = getSharedPreferencesForCurrentUser().getString(PREF_KEY_USER_ID, null);
      String sig = getSharedPreferencesForCurrentUser().getString(PREF_KEY_USER_ID_SIGNATURE, null);
      if (userId != null && sig != null && sig.equals(ResourceHelper.getMd5("<", userId, ">"))) {
        gameUser.setUserId(userId);
      }
    }
    catch (Exception e) {
      Util.loge(e);
    }

    try {
      String amt = getSharedPreferencesForCurrentUser().getString(PREF_KEY_USER_POINT_SIGNATURE, "");
      String[] tt = amt.split("=");
      long userPointAmt = Long.valueOf(tt[0]);
      if (tt[1].equals(ResourceHelper.getMd5("<", userPointAmt + "", ">"))) {
        gameUser.setUserPointAmt(userPointAmt);
      }
    }
    catch (Exception e) {
    }

    try {
      gameUser.setGcmRegId(getSharedPreferencesForCurrentUser().getString(PREF_KEY_GCM_REG_ID, ""));
      gameUser.setRncode(getSharedPreferencesForCurrentUser().getString(PREF_KEY_RNCODE, ""));
      gameUser.setRncodeSignature(getSharedPreferencesForCurrentUser().getString(PREF_KEY_RNCODE_SIGNATURE, ""));
      gameUser.setEnterShareCode(getSharedPreferencesForCurrentUser().getString(PREF_KEY_ENTER_SHARECODE, null));
      gameUser.setEnterFriendName(getSharedPreferencesForCurrentUser().getString(PREF_KEY_ENTER_FRIENDNAME, null));
    }
    catch (Exception e) {
    }

    loadGameUserBetData(gameUser);

    return gameUser;
  }

  public static void saveGameUser(GameUser gameUser) {
    try {
      SharedPreferences.Editor editor = getSharedPreferencesEditor();
      // All user fields go into one commit; bet data is saved separately below.
      editor.putString(PREF_KEY_USER_ID, gameUser.getUserId());
      editor.putString(PREF_KEY_USER_ID_SIGNATURE, ResourceHelper.getMd5("<", gameUser.getUserId(), ">"));
      // For example, an amount of 1500 is stored as "1500=" followed by getMd5 of "<", "1500",
      // ">", which is the layout both loadGameUser methods split on "=".
      editor.putString(PREF_KEY_USER_POINT_SIGNATURE, gameUser.getUserPointAmt() + "=" + ResourceHelper.getMd5("<", gameUser.getUserPointAmt() + "", ">"));
      editor.putString(PREF_KEY_GCM_REG_ID, gameUser.getGcmRegId());
      editor.putString(PREF_KEY_RNCODE, gameUser.getRncode());
      editor.putString(PREF_KEY_RNCODE_SIGNATURE, gameUser.getRncodeSignature());
      editor.putString(PREF_KEY_ENTER_SHARECODE, gameUser.getEnterShareCode());
      editor.putString(PREF_KEY_ENTER_FRIENDNAME, gameUser.getEnterFriendName());
      editor.commit();
    }
    catch (Exception e) {
      Util.loge(e);
    }

    // Bet data is written in a separate commit, so it can fail or succeed independently of the
    // fields above.
    saveGameUserBetData(gameUser);
  }

  public static void saveGameUserBetData(GameUser gameUser) {
    try {
      SharedPreferences.Editor editor = getSharedPreferencesEditor();
      String data = gameUser.getUserData();
      // Stored as digest;data so loadGameUserBetData can split on the first ';'.
      editor.putString(DataStore.PREF_KEY_USER_DATA, ResourceHelper.getMd5("<", data, ">") + ";" + data);
      editor.commit();
    }
    catch (Exception e) {
      Util.loge(e);
    }
  }

  public static void loadGameUserBetData(GameUser gameUser) {
    try {
      String data = getSharedPreferencesForCurrentUser().getString(DataStore.PREF_KEY_USER_DATA, "");
      // The digest is checked only against the part between the first and second ';', so data
      // containing ';' will not load back. Empty data is saved as "digest;", which splits to one
      // element; tt[1] then throws and nothing is set.
      String[] tt = data.split(";");
      String sig = tt[0];
      String userData = tt[1];
      if (sig.equals(ResourceHelper.getMd5("<", userData, ">"))) {
        gameUser.setUserData(userData);
      }
    }
    catch (Exception e) {

    }
  }

  public static void saveGameScore(GameScore gameScore) {
    try {
      SharedPreferences.Editor editor = getSharedPreferencesEditor();
      String data = gameScore.getScoreData();
      // Same digest;data layout as the bet data, and the same rules on ';' and empty data apply
      // when loading.
      editor.putString(DataStore.PREF_KEY_SCORE_DATA, ResourceHelper.getMd5("<", data, ">") + ";" + data);
      editor.commit();
    }
    catch (Exception e) {
      Util.loge(e);
    }
  }

  public static void loadGameScore(GameScore gameScore) {
    try {
      String data = getSharedPreferencesForCurrentUser().getString(DataStore.PREF_KEY_SCORE_DATA, "");
      // If the key is missing, "" splits to [""]; tt[1] throws, the exception is swallowed, and
      // gameScore keeps its current data.
      String[] tt = data.split(";");
      String sig = tt[0];
      String userData = tt[1];
      if (sig.equals(ResourceHelper.getMd5("<", userData, ">"))) {
        gameScore.setScoreData(userData);
      }
    }
    catch (Exception e) {
    }
  }

  public static int getVersionCode() {
    SharedPreferences sp = getSharedPreferencesForCurrentUser();
    // Returns -1 when no version code was ever stored.
    return sp.getInt(PREF_KEY_VERSION_CODE, -1);
  }

  public static void setVersionCode(int versionCode) {
    SharedPreferences.Editor editor = getSharedPreferencesEditor();
    editor.putInt(PREF_KEY_VERSION_CODE, versionCode);
    editor.commit();
  }

  public static void saveOAuthUser(OAuthUser user) {
    SharedPreferences.Editor editor = getSharedPreferencesEditor();
    // Passing null clears both the stored user and its digest.
    if (user == null) {
      editor.remove(PREF_KEY_LOCAL_USER);
      editor.remove(PREF_KEY_LOCAL_USER_SIGNATURE);
    }
    else {
      String localUser = null;
      try {
        GsonFactory factory = new GsonFactory();
        // If serialization throws, localUser stays null and is still written below, together with
        // a digest computed from null.
        localUser = factory.toString(user);
      }
      catch (Exception e) {
        Util.loge(e);
      }
      editor.putString(PREF_KEY_LOCAL_USER, localUser);
      editor.putString(PREF_KEY_LOCAL_USER_SIGNATURE, ResourceHelper.getMd5("<", localUser, ">"));
    }
    editor.commit();
  }

  public static OAuthUser loadOAuthUser() {
    try {
      // Both keys default to "", and the JSON is parsed only when the digest matches. Null is
      // returned on a mismatch or on any exception.
      String localUser = getSharedPreferencesForCurrentUser().getString(PREF_KEY_LOCAL_USER, "");
      String sig = getSharedPreferencesForCurrentUser().getString(PREF_KEY_LOCAL_USER_SIGNATURE, "");
      if (sig.equals(ResourceHelper.getMd5("<", localUser, ">"))) {
        GsonFactory factory = new GsonFactory();
        return factory.fromString(localUser, OAuthUser.class);
      }
    }
    catch (Exception e) {
      Util.loge(e);
    }
    return null;
  }

  public static void saveProductInfo(Calendar lastQueryTime, ProductQuery.ProductList prodList) {
    SharedPreferences.Editor editor = getSharedPreferencesEditor();
    // The query time and the product list each get their own digest and are written in one commit.
    editor.putLong(PREF_KEY_PRODUCT_INFO_LAST_QUERY_TIME, lastQueryTime.getTimeInMillis());
    editor.putString(PREF_KEY_PRODUCT_INFO_LAST_QUERY_TIME_SIGNATURE, ResourceHelper.getMd5("<", lastQueryTime.getTimeInMillis() + "", ">"));
    String productInfo = null;
    try {
      GsonFactory factory = new GsonFactory();
      productInfo = factory.toString(prodList);
    }
    catch (Exception e) {
      Util.loge(e);
    }
    editor.putString(PREF_KEY_PRODUCT_INFO, productInfo);
    editor.putString(PREF_KEY_PRODUCT_INFO_SIGNATURE, ResourceHelper.getMd5("<", productInfo, ">"));
    editor.commit();
  }

  public static Calendar loadProductInfo(ProductQuery.ProductList prodList) {
    // The list is cleared first, so the caller never sees old entries mixed with loaded ones, even
    // when loading fails.
    Calendar lastQueryTime = Calendar.getInstance();
    prodList.clear();
    try {
      long lastQueryTimeValue = getSharedPreferencesForCurrentUser().getLong(PREF_KEY_PRODUCT_INFO_LAST_QUERY_TIME, 0L);
      String sig = getSharedPreferencesForCurrentUser().getString(PREF_KEY_PRODUCT_INFO_LAST_QUERY_TIME_SIGNATURE, "");
      // The product list is read only after the query time verifies. If the time verifies but the
      // list does not, the time is returned with an empty list.
      if (sig.equals(ResourceHelper.getMd5("<", lastQueryTimeValue + "", ">"))) {
        lastQueryTime.setTimeInMillis(lastQueryTimeValue);
        String productInfo = getSharedPreferencesForCurrentUser().getString(PREF_KEY_PRODUCT_INFO, "");
        String productInfoSig = getSharedPreferencesForCurrentUser().getString(PREF_KEY_PRODUCT_INFO_SIGNATURE, "");
        if (productInfoSig.equals(ResourceHelper.getMd5("<", productInfo, ">"))) {
          GsonFactory factory = new GsonFactory();
          ProductQuery.ProductList pl = factory.fromString(productInfo, ProductQuery.ProductList.class);
          prodList.addAll(pl);
        }
      }
      else {
        // A time that fails verification yields null, telling the caller that there is no usable
        // earlier query.
        lastQueryTime = null;
      }
    }
    catch (Exception e) {
      Util.loge(e);
      lastQueryTime = null;
    }

    return lastQueryTime;
  }

  public static boolean isRestoreTransactionDone() {
    SharedPreferences sp = getSharedPreferencesForCurrentUser();
    // False until setRestoreTransactionDone is called; nothing here sets it back to false.
    boolean value = sp.getBoolean(PREF_KEY_BILLING_RESTORE_TRANSACTION, false);
    return value;
  }

  public static void setRestoreTransactionDone() {
    SharedPreferences.Editor editor = getSharedPreferencesEditor();
    editor.putBoolean(PREF_KEY_BILLING_RESTORE_TRANSACTION, true);
    editor.commit();
  }

  public static String getDeleteNotificationIds() {
    SharedPreferences sp = getSharedPreferencesForCurrentUser();
    // Returns "" when nothing is stored; callers parse the id list themselves.
    return sp.getString(PREF_KEY_DELETE_NOTIFICATIONS, "");
  }

  public static void setDeleteNotificationIds(String deleteNotificationIds) {
    SharedPreferences.Editor editor = getSharedPreferencesEditor();
    editor.putString(PREF_KEY_DELETE_NOTIFICATIONS, deleteNotificationIds);
    editor.commit();
  }

  public static String getGameUserDeviceId() {
    SharedPreferences sp = getSharedPreferencesForCurrentUser();
    // Returns null, not "", when no device id was ever stored.
    return sp.getString(PREF_KEY_GAME_USER_DEVICEID, null);
  }

  public static void setGameUserDeviceId(String gameUserDeviceId) {
    SharedPreferences.Editor editor = getSharedPreferencesEditor();
    editor.putString(PREF_KEY_GAME_USER_DEVICEID, gameUserDeviceId);
    editor.commit();
  }

  public static boolean isBuyAdControl() {
    SharedPreferences sp = getSharedPreferencesForCurrentUser();
    // False until setBuyAdControl(true) has been called.
    return sp.getBoolean(PREF_KEY_BUY_AD_CONTROL, false);
  }

  public static void setBuyAdControl(boolean isBuy) {
    SharedPreferences.Editor editor = getSharedPreferencesEditor();
    editor.putBoolean(PREF_KEY_BUY_AD_CONTROL, isBuy);
    editor.commit();
  }

  /**
   * save game config.
   * 
   * @param cfg
   */
  public static void saveGameConfig(GameConfig cfg) {
    try {
      // All five config values are written in one commit; a failure is logged and nothing is
      // rethrown.
      SharedPreferences.Editor editor = DataStore.getSharedPreferencesEditor();
      editor.putInt(PREF_KEY_CONFIG_POKER_CARD, cfg.getCfgPokerCard());
      editor.putFloat(PREF_KEY_CONFIG_SOUND_VOLUME, cfg.getCfgSoundVolume());
      editor.putInt(PREF_KEY_CONFIG_SHOW_RULE_COUNT, cfg.getCfgShowPracticeRuleCount());
      editor.putString(PREF_KEY_CONFIG_LOGIN_ACCOUNT, cfg.getCfgLoginAccount());
      editor.putInt(PREF_KEY_CONFIG_ENTER_LOBBY_COUNT, cfg.getCfgEnterLobbyCount());
      editor.commit();
    }
    catch (Exception e) {
      Util.loge(e);
    }
  }

  /**
   * load game config.
   * 
   * @param cfg
   */
  public static void loadGameConfig(GameConfig cfg) {
    try {
      // Missing keys fall back to the defaults listed beside the key constants: poker card 2,
      // volume 0.5, rule count 0, login account "" and lobby count 0.
      SharedPreferences sp = DataStore.getSharedPreferencesForCurrentUser();
      cfg.setCfgPokerCard(sp.getInt(PREF_KEY_CONFIG_POKER_CARD, 2));
      cfg.setCfgSoundVolume(sp.getFloat(PREF_KEY_CONFIG_SOUND_VOLUME, (float) 0.5));
      cfg.setCfgShowPracticeRuleCount(sp.getInt(PREF_KEY_CONFIG_SHOW_RULE_COUNT, 0));
      cfg.setCfgLoginAccount(sp.getString(PREF_KEY_CONFIG_LOGIN_ACCOUNT, ""));
      cfg.setCfgEnterLobbyCount(sp.getInt(PREF_KEY_CONFIG_ENTER_LOBBY_COUNT, 0));
    }
    catch (Exception e) {
      Util.loge(e);
    }
  }

}
