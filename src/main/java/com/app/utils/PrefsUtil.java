/*
 * Static wrappers that store and read string, long and int values in the one private
 * SharedPreferences file named by CACHE_FILE_NAME. Each call opens that file again from the
 * Context it is given.
 */
package com.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {

    static String CACHE_FILE_NAME = "cacheFile";
    /**
     * 写入配置数据
     * @param context
     * @param key
     * @param value
     */
    public static void putString(Context context,String key,String value) {
        SharedPreferences sh = context.getSharedPreferences(CACHE_FILE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sh.edit();
        editor.putString(key, value);
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // later get sees the value but a crash before the write can lose it.
        editor.apply();
    }
    /**
     * 写入配置数据
     * @param context
     * @param key
     * @param value
     */
    public static void putLong(Context context,String key,long value) {
        SharedPreferences sh = context.getSharedPreferences(CACHE_FILE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sh.edit();
        editor.putLong(key, value);
        editor.apply();
    }
    /**
     * 写入配置数据
     * @param context
     * @param key
     * @param value
     */
    public static void putInt(Context context,String key,int value) {
        SharedPreferences sh = context.getSharedPreferences(CACHE_FILE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sh.edit();
        editor.putInt(key, value);
        editor.apply();
    }
    /**
     * 读取配置数据
     * @param context
     * @param key
     * @return
     */
    public static long getLong(Context context,String key) {
        SharedPreferences sh = context.getSharedPreferences(CACHE_FILE_NAME, Activity.MODE_PRIVATE);
        // A missing key yields 0, and a key saved with a different type, for example through
        // putString, makes SharedPreferences throw ClassCastException.
        return sh.getLong(key, 0);
    }
    /**
     * 读取配置数据
     * @param context
     * @param key
     * @return
     */
    public static String getString(Context context,String key) {
        SharedPreferences sh = context.getSharedPreferences(CACHE_FILE_NAME, Activity.MODE_PRIVATE);
        // Returns the empty string, not null, when the key is absent, so callers can't tell an
        // unset key from a saved empty value.
        return sh.getString(key, "");
    }
    /**
     * 读取配置数据
     * @param context
     * @param key
     * @return
     */
    public static int getInt(Context context,String key) {
        SharedPreferences sh = context.getSharedPreferences(CACHE_FILE_NAME, Activity.MODE_PRIVATE);
        return sh.getInt(key, 0);
    }

}
