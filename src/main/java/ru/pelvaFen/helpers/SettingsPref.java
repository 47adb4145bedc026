/*
 * Wraps the "main" preferences for flags, stored screen sizes and the wallpaper mode, and measures
 * the display through WindowManager. Every call opens the preferences anew.
 */
package ru.pelvaFen.helpers;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

import ru.pelvaFen.helpers.prefs.PrefHelper;

/**
 * User settings kept in the "main" preferences, and the real size of the screen.
 */
public class SettingsPref {

    private static PrefHelper prefs(Context context) {
        return new PrefHelper(context, "main");
    }

    public static boolean isTrackLog(Context context) {
        // Only a stored 1 enables logging; the default 0 and any other value disable it.
        return prefs(context).getInt("track_log", 0) == 1;
    }

    public static void saveDeveloperLink(Context context, String link) {
        prefs(context).saveString("developer", link);
    }

    public static void setScreenWidth(Context context, int width) {
        prefs(context).saveInt("screen_width", width);
    }

    public static void setScreenHeight(Context context, int height) {
        prefs(context).saveInt("screen_height", height);
    }

    public static int getScreenWidthForSearch(Context context) {
        // Returns 0 until setScreenWidth has stored a value; setScreenHeight pairs with the height
        // getter in the same way.
        return prefs(context).getInt("screen_width", 0);
    }

    public static int getScreenHeightForSearch(Context context) {
        return prefs(context).getInt("screen_height", 0);
    }

    /**
     * The shorter side of the whole display, system bars included.
     */
    public static int getRealScreenWidth(Context context) {
        Point size = getRealSize(context);
        // The result doesn't depend on orientation: a 2340x1080 landscape reading and a 1080x2340
        // portrait one both give width 1080 and height 2340.
        return Math.min(size.x, size.y);
    }

    public static int getRealScreenHeight(Context context) {
        Point size = getRealSize(context);
        return Math.max(size.x, size.y);
    }

    private static Point getRealSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // getRealSize counts the system bars, unlike getSize, so the result covers the full panel.
        wm.getDefaultDisplay().getRealSize(size);
        return size;
    }

    /**
     * 0 sets a fixed wallpaper, 1 a scrolling one.
     */
    public static int getSetWallType(Context context) {
        return prefs(context).getInt("set_wall_type", 0);
    }

    public static boolean isXiaomi(Context context) {
        // Depends only on the build's manufacturer string, compared without regard to case.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
