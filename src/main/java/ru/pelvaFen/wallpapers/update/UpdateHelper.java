/*
 * Once start registers it on the default EventBus, each version-check request is answered on the
 * main thread by comparing a saved server version with the installed version code.
 */
package ru.pelvaFen.wallpapers.update;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.ui.events.CheckNewVersionMessageEvent;
import ru.pelvaFen.ui.events.UpdateMenu;

/**
 * Answers CheckNewVersionMessageEvent with UpdateMenu: new version when the server's version
 * (saved as "current_version" in the "main" prefs) is above the installed version code.
 */
public class UpdateHelper {

    private final Context mContext;

    public UpdateHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public void start() {
        // EventBus rejects a second registration of the same subscriber, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckNewVersionMessageEvent event) {
        EventBus.getDefault().post(new UpdateMenu(isNewVersion(mContext)));
    }

    public static boolean isNewVersion(Context context) {
        int installed = 0;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With nothing saved, the default 0 never exceeds a real version code; a saved 298 against
        // an installed 297 gives true.
        return new PrefHelper(context, "main").getInt("current_version", 0) > installed;
    }
}
