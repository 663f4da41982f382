/*
 * Wraps the app-private preference file "sharedPrefs" with typed getters and setters. Getters
 * return fixed defaults for missing keys (false, 0, 0 or ""). Setters reject a null key, and
 * putString also rejects a null value, before committing with apply.
 */
package app.companion;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes to shared preferences.
 */
public class SharedPrefsHelper {

    private final SharedPreferences prefs;
    private final Context context;
    /**
     * Set only by the constructor, so getString returns "" for a missing key; callers cannot tell
     * an absent key from a stored empty string.
     */
    private String defaultValue;

    public SharedPrefsHelper(final Context context) {
        this.defaultValue = "";
        // Every instance opens the same file name, so all helpers in the app read and write one
        // shared store.
        this.prefs = context.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        this.context = context;
    }

    // Throws NullPointerException on a null key
    private void requireKey(String key) {
        key.getClass();
    }

    // Throws NullPointerException on a null value
    private void requireValue(String value) {
        value.getClass();
    }

    public boolean getBoolean(final String key) {
        return this.prefs.getBoolean(key, false);
    }

    public int getInt(final String key) {
        return this.prefs.getInt(key, 0);
    }

    public long getLong(final String key) {
        return this.prefs.getLong(key, 0);
    }

    public String getString(final String key) {
        return this.prefs.getString(key, this.defaultValue);
    }

    public void putBoolean(final String key, final boolean value) {
        requireKey(key);
        // apply updates the in-memory store at once and writes to disk asynchronously, so a
        // following get sees the new value.
        this.prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(final String key, final int value) {
        requireKey(key);
        this.prefs.edit().putInt(key, value).apply();
    }

    public void putLong(final String key, final long value) {
        requireKey(key);
        this.prefs.edit().putLong(key, value).apply();
    }

    public void putString(final String key, final String value) {
        requireKey(key);
        // Rejecting null matters because a null value passed to SharedPreferences.Editor.putString
        // removes the key instead of storing a value.
        requireValue(value);
        this.prefs.edit().putString(key, value).apply();
    }
}
