/*
 * Picks the interface language code from the saved choice, then the device language, then English,
 * in that order.
 */
package ru.pelvaFen.helpers;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.helpers.prefs.PrefHelper;

public class LangHelper {

    private static final List<String> LANGS = Arrays.asList(FonApplication.LANG_EN, FonApplication.LANG_DE,
            FonApplication.LANG_FR, FonApplication.LANG_RU, FonApplication.LANG_UA, FonApplication.LANG_IT,
            FonApplication.LANG_ES, FonApplication.LANG_TR, FonApplication.LANG_PT, FonApplication.LANG_ZH,
            FonApplication.LANG_PL);

    /**
     * The saved language, else the device language when the app has it, else English.
     */
    public static String getLang(Context context, String deviceLang) {
        String lang = new PrefHelper(context, "main").getString("lang", null);
        // A saved choice wins even when it isn't in LANGS; null or empty means nothing was saved.
        if (!TextUtils.isEmpty(lang))
            return lang;
        // A device language outside the list, or a null one, falls through to English.
        if (LANGS.contains(deviceLang))
            return deviceLang;
        return FonApplication.LANG_EN;
    }
}
