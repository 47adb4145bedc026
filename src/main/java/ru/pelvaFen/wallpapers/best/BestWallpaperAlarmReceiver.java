/*
 * Runs the network fetch and the wallpaper change off the main thread, holding the broadcast open
 * until both finish.
 */
package ru.pelvaFen.wallpapers.best;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.WallpaperHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.RequestHelper;

/**
 * Fired by the best-wallpaper alarms: sets the best rated image (search "new", top 1) as the
 * wallpaper of both screens.
 */
public class BestWallpaperAlarmReceiver extends BroadcastReceiver {

    /**
     * Key under which BestWallpaperHelper stores the alarm's period in days.
     */
    public static final String EXTRA_PERIOD = "period";

    public void setAlarm(Context context) {
        BestWallpaperHelper.setAlarm(context, BestWallpaperHelper.WEEK);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context outlives this receiver call, so the worker thread can use it.
        final Context appContext = context.getApplicationContext();
        // goAsync keeps the broadcast alive past onReceive; finish in the finally block releases
        // it on success, on an empty answer and on an exception alike.
        final PendingResult result = goAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<ImgObj> list = HttpHelper.getInstance().getHttpService().getSearchSync(
                            RequestHelper.getSearchData("new", 1, "", 0, "new", "", 0, "0", "0", "0"));
                    // A null or empty answer leaves the current wallpaper unchanged.
                    if (list != null && !list.isEmpty()) {
                        WallpaperHelper.setFromUrl(appContext, list.get(0).getImg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    result.finish();
                }
            }
        }).start();
    }
}
