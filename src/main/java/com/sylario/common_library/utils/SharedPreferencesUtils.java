package com.sylario.common_library.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.sylario.common_library.base.BaseApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Preference helpers over the app's "PrefsFile" (the file SPUtils also opens by name), plus two
 * helpers for the default preferences file.
 */
public class SharedPreferencesUtils {

    private static SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public static List<String> getList(String key, Type type) {
        String json = prefs().getString(key, null);
        List<String> list = json == null ? null : new Gson().<List<String>>fromJson(json, type);
        return list == null ? new ArrayList<String>() : list;
    }

    public static void putList(String key, List<String> list) {
        putString(key, new Gson().toJson(list));
    }

    /** The stored object; an empty one (all fields unset) when none is stored under the key. */
    public static <T> T getObject(String key, Class<T> cls) {
        return new Gson().fromJson(prefs().getString(key, "{}"), cls);
    }

    public static void putObject(String key, Object obj) {
        putString(key, new Gson().toJson(obj));
    }

    public static void remove(String key) {
        prefs().edit().remove(key).commit();
    }

    /** Writes to the default preferences file in the background; read it with getStringFromDefaultPrefs. */
    public static void putStringAsync(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance()).edit().putString(key, value).apply();
    }

    public static String getStringFromDefaultPrefs(String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance()).getString(key, defValue);
    }
}
