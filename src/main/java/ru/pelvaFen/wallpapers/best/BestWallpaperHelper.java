/*
 * One instance per period reads its on/off pref and either arms or cancels an inexact repeating
 * alarm aimed at BestWallpaperAlarmReceiver.
 */
package ru.pelvaFen.wallpapers.best;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import ru.pelvaFen.helpers.prefs.PrefHelper;

/**
 * Keeps the alarm that sets the best wallpaper of the period: set while the pref is 1 in the
 * "main" prefs (off by default), cancelled otherwise. This class handles the daily one.
 */
public class BestWallpaperHelper {

    /**
     * Periods in days; each one is also the alarm's request code, so the three alarms never
     * replace one another.
     */
    public static final int DAY = 1;
    public static final int WEEK = 7;
    public static final int MONTH = 30;

    private final Context mContext;
    /**
     * Pref key in "main" that holds 1 while this period's alarm is wanted.
     */
    private final String mPref;
    private final int mPeriod;

    public BestWallpaperHelper(Context context) {
        this(context, "best_wall", DAY);
    }

    protected BestWallpaperHelper(Context context, String pref, int periodDays) {
        mContext = context.getApplicationContext();
        mPref = pref;
        mPeriod = periodDays;
    }

    public boolean isEnabled(Context context) {
        return new PrefHelper(context, "main").getInt(mPref, 0) == 1;
    }

    public void start() {
        if (isEnabled(mContext)) {
            setAlarm(mContext, mPeriod);
        } else {
            AlarmManager manager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            // Rebuilds a PendingIntent matching the one setAlarm used (same receiver and request
            // code), which cancel needs in order to find the alarm.
            PendingIntent intent = pendingIntent(mContext, mPeriod);
            manager.cancel(intent);
            // Also voids the PendingIntent itself, so a later getBroadcast makes a fresh one.
            intent.cancel();
        }
    }

    /** A repeating alarm every periodDays days, the first one period from now. */
    static void setAlarm(Context context, int periodDays) {
        // The product is computed as a long: WEEK gives 7 × 86,400,000 = 604,800,000 ms.
        long interval = periodDays * AlarmManager.INTERVAL_DAY;
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first alarm comes a whole period from now, not at once.
        manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval,
                pendingIntent(context, periodDays));
    }

    private static PendingIntent pendingIntent(Context context, int periodDays) {
        Intent intent = new Intent(context, BestWallpaperAlarmReceiver.class);
        intent.putExtra(BestWallpaperAlarmReceiver.EXTRA_PERIOD, periodDays);
        return PendingIntent.getBroadcast(context, periodDays, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
