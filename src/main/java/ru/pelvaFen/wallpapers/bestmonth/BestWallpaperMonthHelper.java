/*
 * Reuses BestWallpaperHelper's arm-or-cancel logic with its own pref key and a 30-day period,
 * which is also its alarm request code.
 */
package ru.pelvaFen.wallpapers.bestmonth;

import android.content.Context;

import ru.pelvaFen.wallpapers.best.BestWallpaperHelper;

/** The monthly (30 days) best-wallpaper alarm, on while "best_wall_month" is 1. */
public class BestWallpaperMonthHelper extends BestWallpaperHelper {

    public BestWallpaperMonthHelper(Context context) {
        super(context, "best_wall_month", MONTH);
    }
}
