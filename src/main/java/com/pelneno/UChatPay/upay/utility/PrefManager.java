/*
 * Wraps one SharedPreferences file named "upay" in typed getters and setters for tokens, account
 * and country details, tutorial flags, chat theme and wallpaper choices, notification tones and
 * channel ids, privacy settings and assorted status strings. The constructor opens the file into
 * the static pref field and keeps an Editor on the instance, so static getters work only after
 * some PrefManager has been built. Every setter puts one value and calls commit, which writes
 * synchronously before returning. Getters fall back to per-key defaults when nothing is stored,
 * and clearData wipes every key in the file at once.
 */
package com.pelneno.UChatPay.upay.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;

import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.MainActivityChatNew;

/**
 * Each instance holds its own Editor but shares the static pref, so a value committed through one
 * instance is read back through any other instance or through the static getters.
 */
public class PrefManager {

    // Shared Preferences
    static SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Shared preferences file name
    private static final String PREF_NAME = "upay";

    // All Shared Preferences Keys
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    /**
     * These strings are the keys actually stored on disk; changing one leaves data saved under the
     * old key unreachable.
     */
    private static String PASSACCESS_TOKEN = "passAccessToken";
    private static String PASSREFRESH_TOKEN = "passRefreshToken";
    private static String MERCHANT_NAME = "merchantName";
    private static String REFERRAL_CODE = "referral_code";
    private static String TUTORIAL_STATUS = "tutorialStatus";
    private static String SPIN_TUTORIAL_STATUS = "spinTutorialStatus";
    private static String ALLTER_DAY_STATUS = "allterDayStatus";
    private static String MERDAKE_TUTORIAL_STATUS = "merdakaTutorialStatus";
    private static String MERDAKE_TUTORIAL_STATUS_2 = "merdakaTutorialStatus2";
    private static String MERDAKE_TUTORIAL_STATUS_3 = "merdakaTutorialStatus3";
    private static String ACCOUNT_TYPE = "accountType";
    private static String ACTIVE_WALLET = "activeWallet";

    /**
     * Public key read and written as a string by the country-code methods below.
     */
    public static String COUNTRIES_CODE_NUMBER = "countries_code_number";

    public static String COUNTRIES_CODE_NAME = "countries_code_name";
    private static String IS_MALAYSIAN = "isMalaysian";

    public static String ROLE_ID = "role_id";
    public static String PROFILE_LOCATION = "profile_loc";
    public static String URL_BG_OLD = "url_bg_old";
    public static String CHAT_WALLPAPER_PATH = "chatwallpath";
    public static String CHAT_THEME_PATH = "chatthemepath";
    public static String CHAT_CLICKED_TYPE = "chatclicktype";
    /**
     * The three socket keys hold string flags, and their getters return "0" when unset.
     */
    public static String SOCKET_F0A_SUCCESS = "socket_f0a_success";
    public static String SOCKET_F0C_SUCCESS = "socket_f0c_success";
    public static String SOCKET_G3_SUCCESS = "socket_g3_success";
    public static String TIME_DIFF = "time_diff";

    /**
     * Stored as an int, unlike most keys here, and read back as 0 when unset.
     */
    public static String NOTIFICATION_COUNT_TEMP = "notificationCountTemp";


    /**
     * Tone URIs and titles are kept separately for private and group chats; their getters fall
     * back to the system default notification tone when nothing is stored.
     */
    public static String NOTIFICATION_TONE_URI_PRIVATE = "notificationUriPrivate";
    public static String NOTIFICATION_TONE_URI_GROUP = "notificationUriGroup";
    public static String NOTIFICATION_TONE_TITLE_PRIVATE = "notificationNamePrivate";
    public static String NOTIFICATION_TONE_TITLE_GROUP = "notificationNameGroup";
    /**
     * The channel id getters default to "p1", "g1" and "ew1", which are separate from these key
     * names.
     */
    public static String NOTIFICATION_CHANNEL_ID_PRIVATE = "notificationChannelIdPrivate";
    public static String NOTIFICATION_CHANNEL_ID_GROUP = "notificationChannelIdGroup";
    public static String NOTIFICATION_CHANNEL_ID_EWALLET = "notificationChannelIdEwallet";

    public static String SHOW_NOTIFICATION_IN_APP = "showNotificationInApp";
    public static String SHOW_NOTIFICATION_GROUP = "showNotificationGroup";
    public static String SHOW_NOTIFICATION_PRIVATE = "showNotificationPrivate";

    public static String BOOLEAN_CHAT_CLICKED_TYPE = "booleanchatthemepath";
    public static String BOOLEAN_CHAT_THEME_TYPE = "booleanchatclicktype";

    private static String UPGRADE_STATUS = "upgradeStatus";

    public static String NEARBY_LOCATION_PRIVACY = "nearbyLocationPrivacy";

    public static String LAUNCH_HOME_FROM_LOGIN = "launch_hom_from_login";
    public static String LAUNCH_HOME_FROM_SIGNUP = "launch_hom_from_signup";

    public static String REDIRECT_PAGE_ID = "redirect_page_id";

    public static String IN_APP_CATEGORY_RECENT_SEARCH_DATA = "in_app_category_recent_search_data";

    public static String SETTING_WALLPAPER_POSITION = "setting_wallpaper_postion";
    public static String SHARIHA_STATUS = "shariha_status";
    public static String SCRATCH_STATUS = "scratch_status";


    public static String APP_DISCLOSURE = "app_disclosure";

    // Constructor
    public PrefManager(Context context) {
        this._context = context;
        // PRIVATE_MODE is 0, the value of Context.MODE_PRIVATE. Assigning the static pref here is
        // what makes the static getters usable; calling one before any instance exists
        // dereferences a null pref and throws NullPointerException.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // The editor is created once and reused by every setter on this instance.
        editor = pref.edit();
    }

    public void setNotificationCountTemp(int count) {
        editor.putInt(NOTIFICATION_COUNT_TEMP, count);
        // commit returns a success flag, which is not checked here or in the other setters.
        editor.commit();
    }

    public int getNotificationCountTemp() {
        // Returns 0 when no count has been stored or after clearData.
        return (pref.getInt(NOTIFICATION_COUNT_TEMP, 0));
    }



    /**
     * Pairs with isFirstTimeLaunch, which reads true until false is stored here.
     */
    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.commit();
    }

    public void setPassaccessToken(String access_token){
        editor.putString(PASSACCESS_TOKEN, access_token);
        editor.commit();
    }

    public void setMerchantName(String merchantName){
        editor.putString(MERCHANT_NAME,merchantName);
        editor.commit();
    }

    /**
     * This getter is static, so it relies on pref having been set by an earlier constructor call;
     * it returns "" when unset.
     */
    public static String getMerchantName(){
        return pref.getString(MERCHANT_NAME,"");
    }

    public void setReferralCode(String refCode){
        editor.putString(REFERRAL_CODE,refCode);
        editor.commit();
    }

    public static String getReferralCode(){
        return pref.getString(REFERRAL_CODE,"");
    }

    /**
     * The value goes under PASSREFRESH_TOKEN and is read back by getPassrefreshToken.
     */
    public void setPassrefreshToken(String access_token){
        editor.putString(PASSREFRESH_TOKEN, access_token);
        editor.commit();
    }

    public void setUpgradeStatus(boolean isFirstTime) {
        editor.putBoolean(UPGRADE_STATUS, isFirstTime);
        editor.commit();
    }

    public boolean getUpgradeStatus() {
        // Reads false until setUpgradeStatus stores true.
        return pref.getBoolean(UPGRADE_STATUS, false);
    }
    public void setTutorialStatus(boolean isFirstTime) {
        editor.putBoolean(TUTORIAL_STATUS, isFirstTime);
        editor.commit();
    }

    public boolean getTutorialStatus() {
        // Unlike the upgrade flag, the tutorial flags default to true. A fresh install or a
        // cleared file reads true until the matching setter stores false.
        return pref.getBoolean(TUTORIAL_STATUS, true);
    }
    public void setSpinTutorialStatus(boolean isFirstTime) {
        editor.putBoolean(SPIN_TUTORIAL_STATUS, isFirstTime);
        editor.commit();
    }

    public boolean getSpinTutorialStatus() {
        return pref.getBoolean(SPIN_TUTORIAL_STATUS, true);
    }

    public void setMerdakeTutorialStatus(boolean isFirstTime) {
        editor.putBoolean(MERDAKE_TUTORIAL_STATUS, isFirstTime);
        editor.commit();
    }

    /**
     * The getter is spelled Merdaka and the setter Merdake, but both use MERDAKE_TUTORIAL_STATUS.
     */
    public boolean getMerdakaTutorialStatus() {
        return pref.getBoolean(MERDAKE_TUTORIAL_STATUS, true);
    }


    public void setAllTerDayStatus(boolean isFirstTime) {
        editor.putBoolean(ALLTER_DAY_STATUS, isFirstTime);
        editor.commit();
    }

    public boolean getAllTerDayStatus() {
        // Defaults to true, like the tutorial flags.
        return pref.getBoolean(ALLTER_DAY_STATUS, true);
    }

    public void setMerdakeTutorialStatus2(boolean isFirstTime) {
        editor.putBoolean(MERDAKE_TUTORIAL_STATUS_2, isFirstTime);
        editor.commit();
    }

    /**
     * The second and third flags are independent keys with the same true default.
     */
    public boolean getMerdakaTutorialStatus2() {
        return pref.getBoolean(MERDAKE_TUTORIAL_STATUS_2, true);
    }

    public void setMerdakeTutorialStatus3(boolean isFirstTime) {
        editor.putBoolean(MERDAKE_TUTORIAL_STATUS_3, isFirstTime);
        editor.commit();
    }

    public boolean getMerdakaTutorialStatus3() {
        return pref.getBoolean(MERDAKE_TUTORIAL_STATUS_3, true);
    }

    public void setAccountType(String accountType) {
        editor.putString(ACCOUNT_TYPE, accountType);
        editor.commit();
    }
    public String getAccountType() {
        // Returns "" when no account type has been stored.
        return pref.getString(ACCOUNT_TYPE, "");
    }
    public void setActiveWallet(boolean activeWallet) {
        editor.putBoolean(ACTIVE_WALLET, activeWallet);
        editor.commit();
    }
    public boolean getActiveWallet() {
        // Reads false until setActiveWallet stores true.
        return pref.getBoolean(ACTIVE_WALLET, false);
    }

    public boolean getIsMalaysian() {
        // Defaults to false when never set.
        return pref.getBoolean(IS_MALAYSIAN, false);
    }

    public void setIsMalaysian(boolean isMalaysian) {
        editor.putBoolean(IS_MALAYSIAN, isMalaysian);
        editor.commit();
    }

    //get set country code number
    public static String getCountriesCodeNumber(){
        // Returns "" when unset; it needs pref from an earlier constructor call.
        return pref.getString(COUNTRIES_CODE_NUMBER,"");
    }

    public void setCountriesCodeNumber(String country_code_number){
        editor.putString(COUNTRIES_CODE_NUMBER,country_code_number);
        editor.commit();
    }

    public static String getCountriesCodeName(){
        return pref.getString(COUNTRIES_CODE_NAME,"");
    }

    public void setCountriesCodeName(String country_code_name){
        editor.putString(COUNTRIES_CODE_NAME,country_code_name);
        editor.commit();
    }


    public boolean isFirstTimeLaunch() {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    /**
     * getPassaccessToken2 reads the same key through the same static pref, so both methods always
     * return the same string.
     */
    public static String getPassaccessToken(){
        return pref.getString(PASSACCESS_TOKEN,"");
    }

    public String getPassaccessToken2(){
        return pref.getString(PASSACCESS_TOKEN,"");
    }
    public static String getPassrefreshToken(){
        return pref.getString(PASSREFRESH_TOKEN,"");
    }

    public void setRedirectPageId(String redirectPageId) {
        editor.putString(REDIRECT_PAGE_ID, redirectPageId);
        editor.commit();
    }

    public String getRedirectPageId() {
        return pref.getString(REDIRECT_PAGE_ID, "");
    }

    public String getUrlBgOld(){
        return pref.getString(URL_BG_OLD,"");
    }

    public void setUrlBgOld(String url_bg_old){
        editor.putString(URL_BG_OLD,url_bg_old);
        editor.commit();
    }

    /**
     * getRoleId1 reads the same key through the same pref, so it always matches this static
     * version.
     */
    public static String getRoleId(){
        return pref.getString(ROLE_ID,"");
    }

    public String getRoleId1(){
        return pref.getString(ROLE_ID,"");
    }

    public void setRoleId(String role_id){
        editor.putString(ROLE_ID,role_id);
        editor.commit();
    }

    public String getSetSetting_wallpaper_postion() {
        // The default is the string "0", so callers parsing it as a number get 0 when unset.
        return pref.getString(SETTING_WALLPAPER_POSITION, "0");
    }

    public void setSetting_wallpaper_postion(String PostionWallpaper) {
        editor.putString(SETTING_WALLPAPER_POSITION, PostionWallpaper);
        editor.commit();
    }

    public static String getProfileLocation(){
        return pref.getString(PROFILE_LOCATION,"");
    }

    public void setProfileLocation(String profile_loc){
        editor.putString(PROFILE_LOCATION,profile_loc);
        editor.commit();
    }

    public static String getChatWallpaperPath(){
        // Returns the string "0" when no path has been stored, as do getThemeSetting and
        // getClickedType.
        return pref.getString(CHAT_WALLPAPER_PATH,"0");
    }

    public void setChatWallpaperPath(String path){
        editor.putString(CHAT_WALLPAPER_PATH,path);
        editor.commit();
    }

    public static String getThemeSetting(){
        return pref.getString(CHAT_THEME_PATH,"0");
    }

    public void setThemeSetting(String path){
        editor.putString(CHAT_THEME_PATH,path);
        editor.commit();
    }

    /**
     * Commits the theme path before calling changeTheme, so any read of CHAT_THEME_PATH during
     * that call already sees the new value. With a null activity it only stores the path, like
     * setThemeSetting.
     */
    public void setThemeSetting_1(MainActivityChatNew mainActivityChat, String path){
        editor.putString(CHAT_THEME_PATH,path);
        editor.commit();
        if(mainActivityChat != null ){
            mainActivityChat.changeTheme();
        }
    }

    public static String getClickedType(){
        return pref.getString(CHAT_CLICKED_TYPE,"0");
    }

    public void setClickedType(String path){
        editor.putString(CHAT_CLICKED_TYPE,path);
        editor.commit();
    }

    // clearing the data
    public void clearData() {
        // clearing all data from Shared Preferences
        editor.clear();
        // Removes every key in the "upay" file, including tokens, tutorial flags, notification
        // settings and the privacy keys named by BaseActivityChat. Afterwards each getter returns
        // its default, for example isFirstTimeLaunch reads true again.
        editor.commit();
    }

    public boolean getShowNotificationPrivate() {
        // The private, group and in-app notification switches all read true until false is stored.
        return pref.getBoolean(SHOW_NOTIFICATION_PRIVATE, true);
    }

    public void setShowNotificationPrivate(boolean showNotificationPrivate) {
        editor.putBoolean(SHOW_NOTIFICATION_PRIVATE, showNotificationPrivate);
        editor.commit();
    }

    public boolean getShowNotificationGroup() {
        return pref.getBoolean(SHOW_NOTIFICATION_GROUP, true);
    }

    public void setShowNotificationGroup(boolean showNotificationGroup) {
        editor.putBoolean(SHOW_NOTIFICATION_GROUP, showNotificationGroup);
        editor.commit();
    }

    public boolean getShowNotificationInApp() {
        return pref.getBoolean(SHOW_NOTIFICATION_IN_APP, true);
    }

    public void setShowNotificationInApp(boolean showNotificationInApp) {
        editor.putBoolean(SHOW_NOTIFICATION_IN_APP, showNotificationInApp);
        editor.commit();
    }

    public String getNotificationToneUriPrivate() {
        // The default is the system default notification ringtone URI as a string, recomputed on
        // every call while nothing is stored.
        return pref.getString(NOTIFICATION_TONE_URI_PRIVATE, String.valueOf(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)));
    }

    public void setNotificationToneUriPrivate(String notificationUriPrivate) {
        editor.putString(NOTIFICATION_TONE_URI_PRIVATE, notificationUriPrivate);
        editor.commit();
    }

    public String getNotificationToneUriGroup() {
        return pref.getString(NOTIFICATION_TONE_URI_GROUP, String.valueOf(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)));
    }

    public void setNotificationToneUriGroup(String NotificationToneUriGroup) {
        editor.putString(NOTIFICATION_TONE_URI_GROUP, NotificationToneUriGroup);
        editor.commit();
    }

    public String getNotificationToneTitlePrivate() {
        // The ringtone title is looked up only when no title is stored yet.
        String title = pref.getString(NOTIFICATION_TONE_TITLE_PRIVATE, null);
        // Only a missing key counts as unset; a stored empty string is returned as it is.
        return title != null ? title : getDefaultNotificationToneTitle();
    }

    public void setNotificationToneTitlePrivate(String notificationToneTitlePrivate) {
        editor.putString(NOTIFICATION_TONE_TITLE_PRIVATE, notificationToneTitlePrivate);
        editor.commit();
    }

    public String getNotificationToneTitleGroup() {
        // Uses the same fallback as the private title, through getDefaultNotificationToneTitle.
        String title = pref.getString(NOTIFICATION_TONE_TITLE_GROUP, null);
        return title != null ? title : getDefaultNotificationToneTitle();
    }

    public String getDefaultNotificationToneTitle() {
        // RingtoneManager.getRingtone can return null, in which case the title is an empty string.
        Ringtone ringtone = RingtoneManager.getRingtone(_context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        return ringtone != null ? ringtone.getTitle(_context) : "";
    }

    public void setNotificationToneTitleGroup(String notificationToneTitleGroup) {
        editor.putString(NOTIFICATION_TONE_TITLE_GROUP, notificationToneTitleGroup);
        editor.commit();
    }



    public String getNotificationChannelIdPrivate() {
        return pref.getString(NOTIFICATION_CHANNEL_ID_PRIVATE,"p1");
    }

    public void setNotificationChannelIdPrivate(String notificationChannelIdPrivate) {
        // This only stores the id and does not itself create or change a notification channel.
        editor.putString(NOTIFICATION_CHANNEL_ID_PRIVATE, notificationChannelIdPrivate);
        editor.commit();
    }

    public String getNotificationChannelIdGroup() {
        return pref.getString(NOTIFICATION_CHANNEL_ID_GROUP,"g1");
    }

    public void setNotificationChannelIdGroup(String notificationChannelIdGroup) {
        editor.putString(NOTIFICATION_CHANNEL_ID_GROUP, notificationChannelIdGroup);
        editor.commit();
    }

    public String getNotificationChannelIdEwallet() {
        return pref.getString(NOTIFICATION_CHANNEL_ID_EWALLET,"ew1");
    }

    public void setNotificationChannelIdEwallet(String notificationChannelIdEwallet) {
        editor.putString(NOTIFICATION_CHANNEL_ID_EWALLET, notificationChannelIdEwallet);
        editor.commit();
    }

    //Setting values
    public String getLastSeen() {
        // The privacy keys come from BaseActivityChat constants but live in this same file, so
        // clearData resets them too. Last seen, profile photo and status default to "0", and read
        // receipts to "1".
        return pref.getString(BaseActivityChat.setting_accout_privacy_lastseen, "0");
    }

    public void setSetLastSeen(String setLastSeen) {
        editor.putString(BaseActivityChat.setting_accout_privacy_lastseen, setLastSeen);
        editor.commit();
    }

    public String getProfilePhoto() {
        return pref.getString(BaseActivityChat.setting_accout_privacy_profilephoto, "0");
    }

    public void setProfilePhoto(String setProfilePhoto) {
        editor.putString(BaseActivityChat.setting_accout_privacy_profilephoto, setProfilePhoto);
        editor.commit();
    }

    public String getStatusSetting() {
        return pref.getString(BaseActivityChat.setting_accout_privacy_status, "0");
    }

    public void setStatusSetting(String setStatusSetting) {
        editor.putString(BaseActivityChat.setting_accout_privacy_status, setStatusSetting);
        editor.commit();
    }

    public String getReadReceiptStatusSetting() {
        return pref.getString(BaseActivityChat.setting_accout_privacy_readreceipts, "1");
    }

    public void setReadReceiptStatusSetting(String setStatusSetting) {
        editor.putString(BaseActivityChat.setting_accout_privacy_readreceipts, setStatusSetting);
        editor.commit();
    }

    public String getSocketF0aSuccess(){
        // Returns "0" until setSocketF0aSuccess stores another string.
        return pref.getString(SOCKET_F0A_SUCCESS,"0");
    }

    public void setSocketF0aSuccess(String socketF0aSuccess){
        editor.putString(SOCKET_F0A_SUCCESS,socketF0aSuccess);
        editor.commit();
    }

    public String getSocketF0cSuccess(){
        return pref.getString(SOCKET_F0C_SUCCESS,"0");
    }

    public void setSocketF0cSuccess(String socketF0cSuccess){
        editor.putString(SOCKET_F0C_SUCCESS,socketF0cSuccess);
        editor.commit();
    }


    public String getSocketG3Success(){
        return pref.getString(SOCKET_G3_SUCCESS,"0");
    }

    public void setSocketG3Success(String socketG3Success){
        editor.putString(SOCKET_G3_SUCCESS,socketG3Success);
        editor.commit();
    }


    public boolean getImageWallpaperAutomaticCheck() {
        // Stored under BOOLEAN_CHAT_CLICKED_TYPE and defaults to false; the theme check below uses
        // BOOLEAN_CHAT_THEME_TYPE.
        return pref.getBoolean(BOOLEAN_CHAT_CLICKED_TYPE, false);
    }

    public void setImageWallpaperAutomaticCheck(boolean booleanChatCliked) {
        editor.putBoolean(BOOLEAN_CHAT_CLICKED_TYPE, booleanChatCliked);
        editor.commit();
    }

    public boolean getThemeWallpaperAutomaticCheck() {
        return pref.getBoolean(BOOLEAN_CHAT_THEME_TYPE, false);
    }

    public void setThemeWallpaperAutomaticCheck(boolean booleanChatThemed) {
        editor.putBoolean(BOOLEAN_CHAT_THEME_TYPE, booleanChatThemed);
        editor.commit();
    }

    public String getTimeDiff(){
        // The value is kept as a string, so callers get "0" when unset and must parse it
        // themselves.
        return pref.getString(TIME_DIFF,"0");
    }

    public void setTimeDiff(String timeDiff){
        editor.putString(TIME_DIFF,timeDiff);
        editor.commit();
    }

    public void setNearbyLocationPrivacy(String preferred_sale_nearby_location_privacy){
        editor.putString(NEARBY_LOCATION_PRIVACY,preferred_sale_nearby_location_privacy);
        editor.commit();
    }

    public String getNearbyLocationPrivacy(){
        // Defaults to "off" when no privacy choice has been stored.
        return pref.getString(NEARBY_LOCATION_PRIVACY,"off");
    }

    /**
     * Generic boolean setter for any key, paired with getKeyValuePref. If a key holds a
     * non-boolean value, for example a string written by another setter, getBoolean throws
     * ClassCastException.
     */
    public void setKeyValueInPref(String key,boolean value){
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean getKeyValuePref(String key){
        // Unset keys read true, so a key that was never written behaves as if true had been
        // stored.
        return pref.getBoolean(key, true);
    }

    public boolean getLaunchHomeFromSignup() {
        // Both launch-home flags read false until set.
        return pref.getBoolean(LAUNCH_HOME_FROM_SIGNUP, false);
    }

    public void setLaunchHomeFromSignup(boolean launchHomeFromSignup) {
        editor.putBoolean(LAUNCH_HOME_FROM_SIGNUP, launchHomeFromSignup);
        editor.commit();
    }

    public boolean getLaunchHomeFromLogin() {
        return pref.getBoolean(LAUNCH_HOME_FROM_LOGIN, false);
    }

    public void setLaunchHomeFromLogin(boolean launchHomeFromLogin) {
        editor.putBoolean(LAUNCH_HOME_FROM_LOGIN, launchHomeFromLogin);
        editor.commit();
    }

    public String getSharihaStatus() {
        // The Shariha and scratch status strings both return "" when unset.
        return pref.getString(SHARIHA_STATUS, "");
    }

    public void setSharihaStatus(String getShariha_status) {
        editor.putString(SHARIHA_STATUS, getShariha_status);
        editor.commit();
    }

    public boolean getAPP_DISCLOSURE() {
        // Reads false until setAPP_DISCLOSURE stores true.
        return pref.getBoolean(APP_DISCLOSURE, false);
    }

    public void setAPP_DISCLOSURE(boolean getShariha_status) {
        editor.putBoolean(APP_DISCLOSURE, getShariha_status);
        editor.commit();
    }

    public String getScratchStatus() {
        return pref.getString(SCRATCH_STATUS, "");
    }

    public void setScratchStatus(String getScratch_status) {
        editor.putString(SCRATCH_STATUS, getScratch_status);
        editor.commit();
    }

    public String getInAppCategoryRecentSearchData() {
        // The recent search data is held as one string; any structure inside it is up to the
        // caller, and "" means nothing is stored.
        return pref.getString(IN_APP_CATEGORY_RECENT_SEARCH_DATA, "");
    }

    public void setInAppCategoryRecentSearchData(String inAppCategoryRecentSearchData) {
        editor.putString(IN_APP_CATEGORY_RECENT_SEARCH_DATA, inAppCategoryRecentSearchData);
        editor.commit();
    }



}
