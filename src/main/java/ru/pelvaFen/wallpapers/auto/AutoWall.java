/*
 * Turns the auto-change setting into one periodic job whose tag AutowallJobCreator maps back to
 * AutowallJob when the job fires.
 */
package ru.pelvaFen.wallpapers.auto;

import android.content.Context;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import java.util.concurrent.TimeUnit;

import ru.pelvaFen.helpers.prefs.PrefHelper;

/**
 * Schedules the periodic auto-change job when "auto_wall" is 1 in the "main" prefs (every
 * "auto_wall_interval" minutes, at least 15), else cancels it.
 */
public class AutoWall {

    public static final String TAG = "auto_wall";

    public static void checkNeedTurnWallpaper(Context context) {
        PrefHelper prefs = new PrefHelper(context, "main");
        if (prefs.getInt("auto_wall", 0) == 1) {
            // A stored 5 becomes 15 and an unset value 60, so 60 gives 3,600,000 ms; 15 is the job
            // library's minimum for periodic jobs.
            long minutes = Math.max(15, prefs.getInt("auto_wall_interval", 60));
            new JobRequest.Builder(TAG)
                    .setPeriodic(TimeUnit.MINUTES.toMillis(minutes))
                    .setUpdateCurrent(true)
                    .build()
                    .schedule();
        } else {
            JobManager.instance().cancelAllForTag(TAG);
        }
    }
}
