/*
 * Runs each time the periodic auto-change job fires: it fetches one section's image list and
 * applies a random entry.
 */
package ru.pelvaFen.wallpapers.evernote;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;

import java.util.List;
import java.util.Random;

import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.WallpaperHelper;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.RequestHelper;

/** Sets a random image of the chosen section ("auto_wall_rzr", default "new") on both screens. */
public class AutowallJob extends Job {

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        try {
            // Read on every run, so a changed section takes effect without rescheduling the job.
            String section = new PrefHelper(getContext(), "main").getString("auto_wall_rzr", "new");
            List<ImgObj> list = HttpHelper.getInstance().getHttpService().getSearchSync(
                    RequestHelper.getSearchData("rzr", 3, "", 0, section, "", 0, "0", "0", "0"));
            // A null or empty answer fails the run without touching the wallpaper.
            if (list == null || list.isEmpty()) return Result.FAILURE;
            // nextInt(size) picks an index from 0 to size-1, so 0–5 for six images.
            ImgObj img = list.get(new Random().nextInt(list.size()));
            // The job's outcome follows whether setFromUrl reported success.
            return WallpaperHelper.setFromUrl(getContext(), img.getImg()) ? Result.SUCCESS : Result.FAILURE;
        } catch (Exception e) {
            e.printStackTrace();
            return Result.FAILURE;
        }
    }
}
