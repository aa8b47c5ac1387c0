package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

/**
 * Stand-in for Tencent's MMKV (its native store cannot load on a JVM): the members the app calls,
 * kept in SharedPreferences named by the MMKV id.
 */
public class MMKV {
    private final SharedPreferences preferences;

    private MMKV(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static MMKV mmkvWithID(String mmapID) {
        return new MMKV(Utils.getApp().getSharedPreferences(mmapID, Context.MODE_PRIVATE));
    }

    public boolean putString(String key, String value) {
        return preferences.edit().putString(key, value).commit();
    }

    public void remove(String key) {
        preferences.edit().remove(key).commit();
    }

    public void clearAll() {
        preferences.edit().clear().commit();
    }

    /** SharedPreferences keeps no memory cache apart from its contents, so there is nothing to drop. */
    public void clearMemoryCache() {
    }
}
