/*
 * Robolectric creates the application before each test, so these tests check what startup wrote,
 * then walk the first-run screens against TestServer and run onCreate again with saved settings.
 */
package ru.pelvaFen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelvaFen.TestServer.waitUntil;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.job.JobManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.pelvaFen.helpers.LangHelper;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.ui.activities.DeviceActivity;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.events.UpdateMenu;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Every UpdateMenu answer received while this test is registered on EventBus, oldest first.
     */
    private final List<Boolean> updates = new ArrayList<>();
    private final FonApplication app = FonApplication.getInstance();
    private final PrefHelper prefs = new PrefHelper(app, "main");

    @Subscribe
    public void on(UpdateMenu event) {
        updates.add(event.isNewVersion());
    }

    @Test
    public void firstStartThenSkipReachesMenu() throws Exception {
        // Waiting for the install id means startup's first-run work has been written before
        // anything is asserted.
        waitUntil(() -> prefs.getString("install_id", null) != null);
        // A fresh id is 32 lowercase hex characters and is also what is stored as install_id.
        assertTrue(app.getIdentificator().matches("[0-9a-f]{32}"));
        assertEquals(app.getIdentificator(), prefs.getString("install_id", null));
        assertEquals(1, prefs.getInt("app_session", 0));
        assertEquals("en", FonApplication.Lang);
        // LangHelper keeps a supported code and falls back to "en" for an unknown one like "xx".
        assertEquals("de", LangHelper.getLang(app, "de"));
        assertEquals("en", LangHelper.getLang(app, "xx"));
        assertEquals(0, FonApplication.SUBSCRIBED_STATUS);
        // With every schedule pref at its default, startup arms no alarm and schedules no
        // auto_wall job.
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        assertTrue(JobManager.instance().getAllJobRequestsForTag("auto_wall").isEmpty());

        TestServer.start();
        EventBus.getDefault().register(this);
        DeviceActivity device = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        // Skipping the device screen still opens MainActivity, with a snackbar message carried in
        // the intent.
        device.findViewById(R.id.btnSkip).performClick();
        Intent next = shadowOf(device).getNextStartedActivity();
        assertNotNull(next.getStringExtra(DeviceActivity.EXTRA_SNACKBAR));
        // Built from the captured intent, so MainActivity sees the same extras.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // the server's sections fill the menu, and its version 298 is newer than this 297
        waitUntil(() -> ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 5
                && !updates.isEmpty());
        // the last answer is this start's UpdateHelper (earlier tests' ones stay registered)
        assertEquals(true, updates.get(updates.size() - 1));
        // Leaves no subscriber from this test on the shared default bus.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void laterStartKeepsIdAndAppliesSettings() throws Exception {
        waitUntil(() -> prefs.getString("install_id", null) != null);
        // These prefs model a returning user; the onCreate below must keep the id and apply each
        // setting.
        prefs.saveString("install_id", "kept");
        prefs.saveString("lang", "ru");
        prefs.saveInt("best_wall_week", 1);
        prefs.saveInt("auto_wall", 1);
        new PrefHelper(app, "ads").saveString("full", "ad-1");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // onCreate's AsyncTask runs at once
        app.onCreate();
        assertEquals("kept", app.getIdentificator());
        assertEquals("kept", prefs.getString("install_id", null));
        // A second onCreate raises the session count from 1 to 2.
        assertEquals(2, prefs.getInt("app_session", 0));
        assertEquals("ru", FonApplication.Lang);
        assertEquals("ru", app.getResources().getConfiguration().locale.getLanguage());
        // a rotation hands the system's language back; the chosen one is applied again
        Configuration rotated = new Configuration(app.getResources().getConfiguration());
        rotated.setLocale(Locale.ENGLISH);
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Updating the resources first mimics the system's own change before the callback runs.
        app.getResources().updateConfiguration(rotated, null);
        app.onConfigurationChanged(rotated);
        assertEquals("ru", app.getResources().getConfiguration().locale.getLanguage());
        // The ad id saved in the "ads" prefs under "full" is copied into the static banner field.
        assertEquals("ad-1", FonApplication.BANNER_CODE_FULL_ID);
        // best_wall_week arms exactly one alarm, and auto_wall schedules exactly one job.
        assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("auto_wall").size());
    }
}
