/*
 * Exercises favorites and downloads end to end under Robolectric. Each test reaches MainActivity
 * through the device screen's Next button, then opens menu sections, previews images, likes,
 * downloads, deletes and syncs them. The checks cover the resulting ImgObj rows, files on disk and
 * grids. The field main is set in the @Before method and used by every helper. open, menuRow and
 * tap read the live view tree, so the rows they name must be laid out. The last test seeds liked
 * rows directly to check order, the scroll bar and the reload after an unlike.
 */
package ru.pelvaFen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelvaFen.TestServer.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.util.JobCat;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.TestServer;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.PathUtils;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.entities.User;
import ru.pelvaFen.ui.activities.DeviceActivity;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.activities.PreviewImageActivity;
import ru.pelvaFen.ui.activities.SetWallActivity;
import ru.pelvaFen.ui.adapters.ImagesAdapter;
import ru.pelvaFen.wallpapers.evernote.favorite.FavoriteJob;

@RunWith(RobolectricTestRunner.class)
public class FavoritesDownloadsTest {
    private MainActivity main;

    @Before
    public void start() throws Exception {
        TestServer.start();
        Activity device = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        device.findViewById(R.id.btnNext).performClick();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(device).getNextStartedActivity()).setup().get();
        RecyclerView menu = main.findViewById(R.id.menu_container).findViewById(R.id.recycler_view);
        // More than two rows means at least one server section is bound after the fixed ones. The
        // app's identifier must also exist, because the sync step sends it as the user.
        waitUntil(() -> menu.getChildCount() > 2 && FonApplication.getInstance().getIdentificator() != null);
    }

    private Fragment content() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Taps the menu row of that title; gives the grid it opens, once loaded. */
    private RecyclerView open(String title) throws Exception {
        Fragment before = content();
        menuRow(title).performClick();
        // A different fragment proves the tap replaced the content. The progress view reaching
        // GONE marks its load as done. Both checks are needed, since the old fragment's progress
        // may already be gone.
        waitUntil(() -> content() != before && content().getView().findViewById(R.id.progress).getVisibility() == View.GONE);
        return content().getView().findViewById(R.id.recycler_view);
    }

    private View menuRow(String title) {
        RecyclerView menu = main.findViewById(R.id.menu_container).findViewById(R.id.recycler_view);
        // The loop has no exit but a match, so the title must be among the bound rows.
        for (int i = 0; ; i++)
            if (title.equals(((TextView) menu.getChildAt(i).findViewById(R.id.title)).getText().toString()))
                return menu.getChildAt(i);
    }

    private PreviewImageActivity tap(RecyclerView grid, int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The Intent started by the grid tap is built into a real PreviewImageActivity, so the
        // pager opens at the tapped position.
        return Robolectric.buildActivity(PreviewImageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static List<String> sids(RecyclerView grid) {
        List<String> sids = new ArrayList<>();
        // Reads the adapter's items, not the laid-out children, so order and count cover the whole
        // list.
        for (ImgObj image : ((ImagesAdapter) grid.getAdapter()).getItems()) sids.add(image.getSid());
        return sids;
    }

    @Test
    public void likeDownloadDeleteAndSync() throws Exception {
        RecyclerView section = open("Abstract");
        List<String> shown = sids(section);
        PreviewImageActivity preview = tap(section, 1);
        ViewPager pager = preview.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        preview.findViewById(R.id.add_favorite).performClick();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.delete_favorite).getVisibility());
        // Advances the paused main looper by one second, so work the first like posted runs before
        // the pager moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.setCurrentItem(0);
        preview.findViewById(R.id.add_favorite).performClick();
        preview.findViewById(R.id.download).performClick();
        // Downloads are stored as <sid>.jpg in the downloaded path. Image 0 is the one both liked
        // and downloaded.
        File file = new File(PathUtils.getDownloadedPath(), shown.get(0) + ".jpg");
        waitUntil(() -> ImgObj.findBySid(shown.get(0)).isDownloaded());
        assertTrue(file.length() > 0);
        preview.findViewById(R.id.ic_set_wallpaper).performClick();
        // Setting the wallpaper starts SetWallActivity asynchronously. The started intent is
        // peeked until it exists, then taken.
        waitUntil(() -> shadowOf(preview).peekNextStartedActivity() != null);
        Intent wall = shadowOf(preview).getNextStartedActivity();
        assertEquals(SetWallActivity.class.getName(), wall.getComponent().getClassName());
        assertTrue(new File(wall.getData().getPath()).length() > 0);
        preview.finish();
        // Two likes so far: position 1 first, then position 0.
        assertEquals("2", ((TextView) menuRow("Favorites").findViewById(R.id.count)).getText().toString());

        // Favorites holds exactly the section's first two sids in that order: shown[0], liked
        // last, ahead of shown[1].
        assertEquals(shown.subList(0, 2), sids(open("Favorites")));

        RecyclerView downloads = open("Downloaded");
        assertEquals(1, downloads.getAdapter().getItemCount());
        // In Downloaded, tapping the image opens SetWallActivity straight on the file's URI with
        // the downActivity flag set.
        downloads.getChildAt(0).findViewById(R.id.image).performClick();
        wall = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.fromFile(file), wall.getData());
        assertTrue(wall.getBooleanExtra("downActivity", false));
        // Delete removes the file, clears the row's downloaded flag and leaves the list empty, so
        // the empty view shows.
        downloads.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        assertFalse(file.exists());
        assertFalse(ImgObj.findBySid(shown.get(0)).isDownloaded());
        assertEquals(View.VISIBLE, content().getView().findViewById(R.id.empty).getVisibility());

        // another device of this user liked one more image at the server
        JsonObject other = new JsonObject();
        other.addProperty("user", FonApplication.getInstance().getIdentificator());
        other.addProperty("like", shown.get(2));
        // Posts a like of shown[2] for this app's own identifier through the synchronous sync
        // call. The server then holds a favorite this device has not stored.
        HttpHelper.getInstance().getHttpService().favoritSyncSync(other);
        RecyclerView favorites = open("Favorites");
        ((SwipeRefreshLayout.OnRefreshListener) content()).onRefresh();
        // Refreshing scheduled a FavoriteJob. The single request under its tag is run in place
        // through JobProxy.Common, rather than waiting for the job library's scheduler.
        int id = JobManager.instance().getAllJobRequestsForTag(FavoriteJob.TAG).iterator().next().getJobId();
        JobProxy.Common job = new JobProxy.Common(main.getApplication(), new JobCat("test"), id);
        job.executeJobRequest(job.getPendingRequest(true, false), null);
        // Three favorites are expected: the two local likes plus shown[2] pulled from the server.
        waitUntil(() -> sids(favorites).size() == 3);
        assertTrue(sids(favorites).contains(shown.get(2)));
    }

    private static ImgObj row(String sid, String user) {
        ImgObj image = new ImgObj();
        image.setSid(sid);
        image.setUser(user);
        return image;
    }

    @Test
    public void downloadsListTheSignedInUsersImagesWhoseFileIsThere() throws Exception {
        // Signs a user in through the preferences, then rebuilds the User from them.
        new PrefHelper(main, "main").saveString("email", "anna@example.com");
        new PrefHelper(main, "main").saveString("auth", "a1b2c3d4");
        FonApplication.getInstance().setUser(User.init(main));
        // 1001 and 1002 belong to the signed-in user and 1003 to another user. All three are
        // marked downloaded.
        for (String sid : new String[]{"1001", "1002", "1003"}) {
            ImgObj image = row(sid, sid.equals("1003") ? "ivan@example.com" : "anna@example.com");
            image.setDownloaded(true);
            image.save();
        }
        for (String name : new String[]{"1001.jpg", "1003.jpg", "1004.jpg"}) // 1002's file is gone, 1004 has no row yet
            new FileOutputStream(new File(PathUtils.getDownloadedPath(), name)).close();
        RecyclerView grid = open("Downloaded");
        Set<String> files = new HashSet<>();
        // Each tile's tap starts an intent whose data ends in the file name, which identifies the
        // tile.
        for (int i = 0; i < grid.getChildCount(); i++) {
            grid.getChildAt(i).findViewById(R.id.image).performClick();
            files.add(shadowOf(main).getNextStartedActivity().getData().getLastPathSegment());
        }
        // 1001 stays because its row and file both exist. 1004 has a file but no row. 1002 drops
        // because its file is missing, and 1003 drops because it belongs to the other user.
        assertEquals(new HashSet<>(Arrays.asList("1001.jpg", "1004.jpg")), files);
    }

    @Test
    public void favouritesReloadAfterAnUnlikeInThePreview() throws Exception {
        // 51 liked rows with sids 1001 to 1051 and updated dates 0 to 50, so newest-first order
        // starts at 1051.
        for (int i = 0; i <= 50; i++) {
            ImgObj image = row(String.valueOf(1001 + i), null);
            image.setLiked(true);
            image.setUpdatedDate(i);
            image.save();
        }
        RecyclerView grid = open("Favorites");
        // The bar is the first child of the scroll bar container.
        View bar = ((ViewGroup) content().getView().findViewById(R.id.scroll_bar_container)).getChildAt(0);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("1051", sids(grid).get(0));
        // Position 1 in newest-first order is 1050, the image unliked next.
        PreviewImageActivity preview = tap(grid, 1);
        preview.findViewById(R.id.delete_favorite).performClick();
        preview.finish();
        // Hands the preview's result code back to MainActivity as an activity result, the path
        // that reloads favorites.
        shadowOf(main).receiveResult(preview.getIntent(), shadowOf(preview).getResultCode(), null);
        waitUntil(() -> sids(grid).size() == 50);
        assertFalse(sids(grid).contains("1050"));
        // With 51 favorites the bar was visible. At 50 it is gone.
        assertEquals(View.GONE, bar.getVisibility());
    }
}
