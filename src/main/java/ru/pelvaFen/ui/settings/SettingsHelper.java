/*
 * Reads flags from the "main" preferences and maps resolution ids to "WxH" strings.
 */
package ru.pelvaFen.ui.settings;

import android.content.Context;

import ru.pelvaFen.helpers.prefs.PrefHelper;

/**
 * Settings that requests and the wallpaper screen read.
 */
public class SettingsHelper {

    /**
     * Resolution ids start at 1; id 0 means no resolution was chosen.
     */
    private static final String[] RESOLUTIONS = {"480x800", "540x960", "720x1280", "1080x1920", "1440x2560", "2160x3840"};

    public static String getResolution(int id) {
        // For example, id 3 gives "720x1280", while 0, negatives or 7 give null.
        if (id < 1 || id > RESOLUTIONS.length)
            return null;
        return RESOLUTIONS[id - 1];
    }

    /**
     * Whether only highly rated images are asked for.
     */
    public static boolean isHRate(Context context) {
        return new PrefHelper(context, "main").getInt("hrate", 0) == 1;
    }

    public static boolean isSaveFile(Context context) {
        // The defaults differ: save_file counts as on until it is set to another value, while
        // hrate counts as off until it is set to 1.
        return new PrefHelper(context, "main").getInt("save_file", 1) == 1;
    }
}
