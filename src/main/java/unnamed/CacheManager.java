/*
 * Reads and writes single typed values in a named SharedPreferences file, "wts_cache" by default.
 * Each getInstance call builds a new wrapper, but the platform returns the same preferences object
 * for a given name, so all wrappers of one name see each other's writes.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.briterel.wtsbxw.WtsApp;

/**
 * A named key/value store kept in SharedPreferences.
 */
public class CacheManager {
    public static final String cacheName = "wts_cache";
    public static final String PUSH_COUNT_KEY = "push_count";
    public static final String KEY_ALL_READ = "all_read";
    public static final String KEY_UNREAD = "unread";
    /**
     * Same key as KEY_UNREAD, so both names read and write one stored value.
     */
    public static final String KEY_UNREAD_COUNT = KEY_UNREAD;
    public static final String KEY_UPDATE_FLAG = "update_flag";
    public static final String KEY_UPDATE_COUNT = "update_count";

    private final SharedPreferences preferences;

    private CacheManager(String name) {
        preferences = WtsApp.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static CacheManager getInstance() {
        return getInstance(cacheName);
    }

    public static CacheManager getInstance(String name) {
        return new CacheManager(name);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * A key stored under another type makes the getter throw ClassCastException rather than return
     * the default.
     */
    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
