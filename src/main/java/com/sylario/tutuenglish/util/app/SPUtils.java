/*
 * Typed getters and setters for app settings kept in shared preferences. Most go through the
 * inherited SharedPreferencesUtils helpers. The token, tutuId, login image and permission date
 * instead use the "PrefsFile" file directly in private mode (0), so keep each key on the path it
 * already uses. Objects such as Album and Song are stored as Gson JSON strings. The direct calls
 * need the application instance to exist, because the result of getInstanceOrNull is dereferenced
 * at once.
 */
package com.sylario.tutuenglish.util.app;

import com.sylario.common_library.base.BaseApplication;
import com.sylario.common_library.utils.SharedPreferencesUtils;
import com.sylario.tutuenglish.data.mine.UserInfo;
import com.sylario.tutuenglish.view.music.album.Album;
import com.sylario.tutuenglish.view.music.song.Song;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Calendar;
import java.util.List;

public class SPUtils extends SharedPreferencesUtils {

    public static void clearTutuId() {
        BaseApplication.Companion.getInstanceOrNull().getSharedPreferences("PrefsFile", 0)
                .edit()
                .remove("tutuId")
                .apply();
    }

    public static void clearToken() {
        // Removal through apply() takes effect in memory immediately, so getToken called right
        // afterwards returns the "" default.
        BaseApplication.Companion.getInstanceOrNull().getSharedPreferences("PrefsFile", 0)
                .edit()
                .remove("token")
                .apply();
    }

    public static boolean isTeaching() {
        return SharedPreferencesUtils.getBoolean("teaching", false);
    }

    public static void setTeaching(boolean teaching) {
        SharedPreferencesUtils.putBoolean("teaching", teaching);
    }

    public static boolean isPrivacyPolicyAgreeable() {
        return SharedPreferencesUtils.getBoolean("last_privacy_policy_agreeable", false);
    }

    public static void setLastPrivacyPolicyAgreeable(boolean agreed) {
        putBoolean("last_privacy_policy_agreeable", agreed);
    }

    public static boolean isJgState() {
        return SharedPreferencesUtils.getBoolean("jgState", false);
    }

    public static void setFirstInstall(boolean firstInstall) {
        SharedPreferencesUtils.putBoolean("is_first_install", firstInstall);
    }

    public static boolean isShowLearnGuide() {
        // The learn and study guides default to true, so they show until set to false; the other
        // flags here default to false.
        return SharedPreferencesUtils.getBoolean("showLearnGuide", true);
    }

    public static void setShowLearnGuide(boolean showLearnGuide) {
        putBoolean("showLearnGuide", showLearnGuide);
    }

    public static boolean isShowStudyGuide() {
        return SharedPreferencesUtils.getBoolean("showStudyGuide", true);
    }

    public static void setShowStudyGuide(boolean showStudyGuide) {
        putBoolean("showStudyGuide", showStudyGuide);
    }

    public static boolean isShowFlag() {
        return SharedPreferencesUtils.getBoolean("iShow", false);
    }

    public static void setShowFlag(boolean flag) {
        putBoolean("iShow", flag);
    }

    public static void setPromotion(boolean isPromotion) {
        putBoolean("promotion", isPromotion);
    }

    public static void setPromotionType(String type) {
        putString("promotionType", type);
    }

    public static void setSchoolAreaId(int id) {
        SharedPreferencesUtils.putInt("schoolAreaId", id);
    }

    public static Album getAlbum() {
        String string = SharedPreferencesUtils.getString("album", "");
        // An empty string means nothing was stored and yields null; setAlbum(null) stores Gson's
        // "null", which also reads back as null.
        return string.isEmpty() ? null : new Gson().fromJson(string, Album.class);
    }

    public static void setAlbum(Album album) {
        SharedPreferencesUtils.putString("album", new Gson().toJson(album));
    }

    public static int getBookBindId() {
        // Returns 0 when no id has been stored.
        return SharedPreferencesUtils.getInt("bookBindId", 0);
    }

    public static void setBookBindId(int id) {
        SharedPreferencesUtils.putInt("bookBindId", id);
    }

    public static String getBookBindName() {
        return SharedPreferencesUtils.getString("bookBindName", "");
    }

    public static void setBookBindName(String name) {
        SharedPreferencesUtils.putString("bookBindName", name);
    }

    public static List<String> getTips() {
        // The anonymous TypeToken subclass keeps the generic List<String> type, so the stored list
        // deserialises as strings.
        return SharedPreferencesUtils.getList("tips", new TypeToken<List<String>>() {
        }.getType());
    }

    public static void setTips(List<String> tips) {
        SharedPreferencesUtils.putList("tips", tips);
    }

    public static String getToken() {
        // A missing token gives "", not null.
        return BaseApplication.Companion.getInstanceOrNull().getSharedPreferences("PrefsFile", 0)
                .getString("token", "");
    }

    public static void setToken(String token) {
        BaseApplication.Companion.getInstanceOrNull().getSharedPreferences("PrefsFile", 0)
                .edit()
                .putString("token", token)
                .apply();
    }

    public static UserInfo getUserInfo() {
        // Stored through putObject and read back as a UserInfo; clearUserInfo removes the same
        // key.
        return SharedPreferencesUtils.getObject("user_info", UserInfo.class);
    }

    public static void setUserInfo(UserInfo userInfo) {
        SharedPreferencesUtils.putObject("user_info", userInfo);
    }

    public static void clearUserInfo() {
        remove("user_info");
    }

    public static Song getSong() {
        String songString = SharedPreferencesUtils.getString("song", "");
        // Follows the same rule as getAlbum: an empty stored string gives null.
        return songString.isEmpty() ? null : new Gson().fromJson(songString, Song.class);
    }

    public static void setSong(Song song) {
        SharedPreferencesUtils.putString("song", new Gson().toJson(song));
    }

    public static void recordPermissionAlterTime() {
        BaseApplication.Companion.getInstanceOrNull().getSharedPreferences("PrefsFile", 0)
                .edit()
                .putInt("last_permission_alter_time", Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
                .apply();
    }

    public static String getLoginImg() {
        return BaseApplication.Companion.getInstanceOrNull().getSharedPreferences("PrefsFile", 0)
                .getString("login_img", "");
    }


    public static void setLoginImg(String loginImg) {
        BaseApplication.Companion.getInstanceOrNull().getSharedPreferences("PrefsFile", 0)
                .edit()
                .putString("login_img", loginImg)
                .apply();
    }

    public static int getSystemCourseState() {
        return SharedPreferencesUtils.getInt("systemCourseState", 0);
    }

    public static void setSystemCourseState(int state) {
        SharedPreferencesUtils.putInt("systemCourseState", state);
    }
}
