/*
 * Checks MainActivity's side menu: which sections it lists and in what order, when it refetches
 * them, how the Favorites and Downloaded badges update, and what the content grid shows after a
 * tap or a refetch. store seeds sections into the database, and start writes the last fetch time
 * and language. Together they let each test decide whether a fetch is due. rows and sids flatten
 * the menu and the grid into strings compared with expected text. The 1000dp height leaves room to
 * lay out all nine rows, which matters because the helpers read only laid-out children.
 */
package ru.pelvaFen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;

import ru.pelvaFen.R;
import ru.pelvaFen.TestServer;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.net.entities.Section;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.adapters.ImagesAdapter;
import ru.pelvaFen.ui.events.RefreshMenu;
import ru.pelvaFen.ui.fragments.MenuFragment;
import ru.pelvaFen.wallpapers.update.UpdateHelper;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MenuTest {
    /**
     * The two fixed rows with count 0, then the server's sections in alphabetical order.
     */
    private static final String SERVER_ROWS = "Favorites 0, Downloaded 0, Abstract 6, Animals 6, Best 8, Cities 6, Nature 6, New 10, Space 6";
    /**
     * Every test must assign it, because close() tears it down unconditionally.
     */
    private ActivityController<MainActivity> mController;

    /** EventBus outlives each test's application: drop earlier tests' subscribers, keep this app's one. */
    @Before
    public void dropEarlierSubscribers() throws Exception {
        // Nulling the static defaultInstance makes the next getDefault build a new bus.
        // UpdateHelper is then started on this test's application.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        new UpdateHelper(RuntimeEnvironment.getApplication()).start();
    }

    @After
    public void close() {
        mController.pause().stop().destroy();
    }

    /** A later start: sections stored, the menu fetched `age` ms ago for language `lang`. */
    private MainActivity start(long age, String lang) {
        PrefHelper prefs = new PrefHelper(RuntimeEnvironment.getApplication(), "main");
        // menu_last_updated is a wall-clock time, so age is subtracted from now. For example,
        // 61000 puts the last fetch 61 s back.
        prefs.saveLong("menu_last_updated", System.currentTimeMillis() - age);
        prefs.saveString("menu_last_lang", lang);
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        return mController.get();
    }

    private static void store(String title, int count) {
        Section section = new Section();
        // The section's key is its title in lower case.
        section.setRzr(title.toLowerCase());
        section.setTitle(title);
        section.setCount(count);
        section.save();
    }

    private static View row(MainActivity main, int i) {
        // row reads the first recycler_view in the activity's tree, the menu list. grid looks
        // inside the content pane instead.
        return ((RecyclerView) main.findViewById(R.id.recycler_view)).getChildAt(i);
    }

    private static RecyclerView grid(MainActivity main) {
        return main.findViewById(R.id.content).findViewById(R.id.recycler_view);
    }

    /** The sids of the images in the content pane's grid. */
    private static String sids(MainActivity main) {
        String sids = "";
        for (ImgObj image : ((ImagesAdapter) grid(main).getAdapter()).getItems())
            sids += image.getSid() + " ";
        return sids;
    }

    /** The menu rows as shown: title and count. */
    private static String rows(MainActivity main) {
        String rows = "";
        for (int i = 0; i < ((RecyclerView) main.findViewById(R.id.recycler_view)).getChildCount(); i++)
            rows += (i > 0 ? ", " : "") + ((TextView) row(main, i).findViewById(R.id.title)).getText()
                    + " " + ((TextView) row(main, i).findViewById(R.id.count)).getText();
        return rows;
    }

    /** The user pulls the menu down. */
    private static SwipeRefreshLayout pull(MainActivity main) throws Exception {
        SwipeRefreshLayout swipe = main.findViewById(R.id.menu_container).findViewById(R.id.swipe_refresh);
        // The listener is taken from SwipeRefreshLayout's private mListener and called directly,
        // as a finished pull gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        return swipe;
    }

    @Test
    public void freshStartShowsServerSectionsThenSectionImages() throws Exception {
        String url = TestServer.start();
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = mController.get();
        // before any tap the content pane shows New: the stand-in's 10 newest images
        TestServer.waitUntil(() -> grid(main) != null && grid(main).getAdapter().getItemCount() > 0);
        // The New section's ten newest images, 1030 down to 1021.
        assertEquals("1030 1029 1028 1027 1026 1025 1024 1023 1022 1021 ", sids(main));
        TestServer.waitUntil(() -> rows(main).equals(SERVER_ROWS));
        PrefHelper prefs = new PrefHelper(main, "main");
        // Start-up stores the server domain (the URL TestServer returned), the server's version
        // and the menu language.
        assertEquals(url + " 298 en", prefs.getString("domain", "") + " " + prefs.getInt("current_version", 0)
                + " " + prefs.getString("menu_last_lang", ""));
        // the server's version 298 is newer than the app's 297
        TestServer.waitUntil(() -> row(main, 0).findViewById(R.id.new_version).isShown());
        assertTrue(main.findViewById(R.id.box_login).isShown());

        // Index 6 is Nature: Favorites 0, Downloaded 1, Abstract 2, Animals 3, Best 4, Cities 5,
        // Nature 6. Its six images are every fifth sid from 1026.
        row(main, 6).performClick();
        TestServer.waitUntil(() -> sids(main).equals("1026 1021 1016 1011 1006 1001 "));
        // Only the tapped row is selected.
        assertTrue(row(main, 6).isSelected());
        assertFalse(row(main, 3).isSelected());

        prefs.saveString("auth", "a1b2c3d4");
        // Pausing and resuming rereads the auth preference, which swaps the login box for the
        // logout box.
        mController.pause().resume();
        assertTrue(main.findViewById(R.id.box_logout).isShown());
        assertFalse(main.findViewById(R.id.box_login).isShown());
    }

    @Test
    public void sortButtonsKeepFixedRowsOnTopAndTintTheActiveOne() throws Exception {
        TestServer.start();
        // Stored out of order, so any order asserted later comes from the sort.
        store("Beta", 5);
        store("Alpha", 1);
        store("Gamma", 9);
        final MainActivity main = start(0, "en");
        Button az = main.findViewById(R.id.btn_sort_alphabet);
        Button count = main.findViewById(R.id.btn_sort_count);
        int accent = ContextCompat.getColor(main, R.color.accent);
        int white = ContextCompat.getColor(main, R.color.white);
        // Alphabetical order is the default under the fixed rows, with the A-Z button tinted
        // accent and the count button white.
        TestServer.waitUntil(() -> rows(main).equals("Favorites 0, Downloaded 0, Alpha 1, Beta 5, Gamma 9"));
        assertEquals(accent + " " + white, az.getCurrentTextColor() + " " + count.getCurrentTextColor());
        // Count order is descending, 9, 5, 1. The fixed rows stay on top and the tints swap.
        count.performClick();
        TestServer.waitUntil(() -> rows(main).equals("Favorites 0, Downloaded 0, Gamma 9, Beta 5, Alpha 1"));
        assertEquals(white + " " + accent, az.getCurrentTextColor() + " " + count.getCurrentTextColor());
    }

    @Test
    public void refetchOnlyWhenOlderThanAMinuteOrLanguageChanged() throws Exception {
        TestServer.start();
        store("Old", 99);
        // 30 s old in the same language: only the stored Old section is shown, with no fetch.
        final MainActivity main = start(30000, "en");
        TestServer.waitUntil(() -> rows(main).equals("Favorites 0, Downloaded 0, Old 99"));
        // no request in flight and none answered
        assertFalse(main.findViewById(R.id.rlProgress).isShown());
        // One stored section still, so no answer replaced it.
        assertEquals(1, new Select().from(Section.class).count());
        // RefreshMenu clears and refetches
        EventBus.getDefault().post(new RefreshMenu());
        TestServer.waitUntil(() -> rows(main).equals(SERVER_ROWS));

        // Case 0 is 61 s old in the same language. Case 1 is fresh, but the language changes to
        // ru. Both must refetch and replace Old with the server rows.
        long[] ages = {61000, 0};
        String[] langs = {"en", "ru"};
        for (int i = 0; i < 2; i++) {
            mController.pause().stop().destroy();
            // The store is reset to only Old, so a refetch shows as a change in the rows.
            new Delete().from(Section.class).execute();
            store("Old", 99);
            final MainActivity again = start(ages[i], langs[i]);
            TestServer.waitUntil(() -> rows(again).equals(SERVER_ROWS));
        }
    }

    @Test
    public void badgesCountTheDatabaseOnTheirBroadcast() throws Exception {
        TestServer.start();
        store("Old", 99);
        final MainActivity main = start(0, "en");
        TestServer.waitUntil(() -> rows(main).equals("Favorites 0, Downloaded 0, Old 99"));
        ImgObj liked = new ImgObj();
        liked.setLiked(true);
        liked.save();
        ImgObj downloaded = new ImgObj();
        downloaded.setDownloaded(true);
        downloaded.save();
        // The favorite action recounts only Favorites: Downloaded stays 0 although a downloaded
        // row already exists.
        main.sendBroadcast(new Intent(MenuFragment.ACTION_UPDATED_FAVORITE_BADGE));
        TestServer.waitUntil(() -> rows(main).equals("Favorites 1, Downloaded 0, Old 99"));
        // The downloading action recounts Downloaded from the database in turn.
        main.sendBroadcast(new Intent(MenuFragment.ACTION_UPDATED_DOWNLOADING_BADGE));
        TestServer.waitUntil(() -> rows(main).equals("Favorites 1, Downloaded 1, Old 99"));
    }

    @Test
    public void pullWithNoFetchToRunHidesProgress() throws Exception {
        TestServer.start();
        store("Old", 99);
        final MainActivity main = start(0, "en");
        TestServer.waitUntil(() -> rows(main).equals("Favorites 0, Downloaded 0, Old 99"));
        final View progress = main.findViewById(R.id.rlProgress);
        // the menu is under a minute old, then the device is offline
        final SwipeRefreshLayout swipe = pull(main);
        TestServer.waitUntil(() -> !progress.isShown() && swipe.isEnabled());
        // Time 0 makes the menu stale. With no active network the second pull still has nothing to
        // fetch, and it must likewise hide progress and re-enable the swipe.
        new PrefHelper(main, "main").saveLong("menu_last_updated", 0);
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pull(main);
        TestServer.waitUntil(() -> !progress.isShown() && swipe.isEnabled());
    }

    @Test
    public void laterAnswerWithoutBestOpensNewAndListsNoPremium() throws Exception {
        TestServer.start();
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = mController.get();
        TestServer.waitUntil(() -> rows(main).equals(SERVER_ROWS));
        row(main, 6).performClick();
        TestServer.waitUntil(() -> sids(main).equals("1026 1021 1016 1011 1006 1001 "));
        // the server no longer has a Best section; the menu, over a minute old, is pulled
        Path data = Files.write(Paths.get("target/no-best-data.txt"), Files.readAllLines(Paths.get("stubs/server/data.txt"))
                .stream().filter(line -> !line.startsWith("set|nice_min")).collect(Collectors.toList()));
        HttpServer server = StubServer.start(0, data);
        TestServer.use(server);
        new PrefHelper(main, "main").saveLong("menu_last_updated", 0);
        // Paused AsyncTasks now run on the calling thread instead of a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the menu reads the store at once
        pull(main);
        // the answer's New section is opened, at the row after Downloaded
        TestServer.waitUntil(() -> sids(main).equals("1030 1029 1028 1027 1026 1025 1024 1023 1022 1021 "));
        TestServer.waitUntil(() -> rows(main).equals("Favorites 0, Downloaded 0, Abstract 6, Animals 6, Cities 6, Nature 6, New 10, Space 6"));
        server.stop(0);
    }
}
