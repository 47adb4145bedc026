/*
 * Gives typed access to one private SharedPreferences file; the helpers open it by name ("main",
 * "config", "rate") on each use.
 */
package ru.pelvaFen.helpers.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one SharedPreferences file, named by the caller.
 */
public class PrefHelper {

    private final SharedPreferences mPrefs;

    public PrefHelper(Context context, String name) {
        // MODE_PRIVATE keeps the file readable by this app only.
        mPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int def) {
        return mPrefs.getInt(key, def);
    }

    public void saveInt(String key, int value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a get
        // that follows sees the new value.
        mPrefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long def) {
        return mPrefs.getLong(key, def);
    }

    public void saveLong(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }

    public String getString(String key, String def) {
        return mPrefs.getString(key, def);
    }

    public void saveString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }
}
