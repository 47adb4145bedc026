/*
 * Answers build-wide questions with fixed values and keeps the server-sent app names in the
 * "config" preferences. The preferences are opened anew on every call through ActiveAndroid's
 * cached context, so ActiveAndroid must be initialised first.
 */
package ru.pelvaFen.helpers;

import android.text.TextUtils;

import com.activeandroid.Cache;

import ru.pelvaFen.helpers.prefs.PrefHelper;

/**
 * What this build offers, and the app names the server sent last (kept in the "config" preferences).
 */
public class ConfigHelper {

    private static PrefHelper prefs() {
        return new PrefHelper(Cache.getContext(), "config");
    }

    /**
     * Null or empty values are dropped, so a blank server answer keeps the previously saved name.
     */
    private static void save(String key, String value) {
        if (!TextUtils.isEmpty(value))
            prefs().saveString(key, value);
    }

    public static String getMarket() {
        return "google";
    }

    public static String getAppRequest() {
        // Falls back to this app's package name until the server has sent a name.
        return prefs().getString("app", Cache.getContext().getPackageName());
    }

    public static void setAppRequest(String app) {
        save("app", app);
    }

    public static void setNewAppRequest(String app) {
        save("newapp", app);
    }

    public static String getPro() {
        // Stays null until setPro has stored a non-empty value.
        return prefs().getString("pro", null);
    }

    public static void setPro(String pro) {
        save("pro", pro);
    }

    public static boolean isProVersion() {
        return false;
    }

    /**
     * This build shows no PRO offers: no PRO row in the menu, locked filters hidden.
     */
    public static boolean isShowPRO() {
        return false;
    }

    public static boolean isShowSubscribe() {
        return false;
    }

    public static boolean isShowPremiumItemMenu() {
        return true;
    }

    public static boolean isEnableSettingsMenu() {
        return true;
    }
}
