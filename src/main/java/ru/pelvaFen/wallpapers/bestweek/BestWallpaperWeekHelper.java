/*
 * Reuses BestWallpaperHelper's arm-or-cancel logic with its own pref key and a 7-day period, which
 * is also its alarm request code.
 */
package ru.pelvaFen.wallpapers.bestweek;

import android.content.Context;

import ru.pelvaFen.wallpapers.best.BestWallpaperHelper;

/** The weekly best-wallpaper alarm, on while "best_wall_week" is 1. */
public class BestWallpaperWeekHelper extends BestWallpaperHelper {

    public BestWallpaperWeekHelper(Context context) {
        super(context, "best_wall_week", WEEK);
    }
}
