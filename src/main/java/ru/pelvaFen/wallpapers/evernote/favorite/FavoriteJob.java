/*
 * Started as a one-off job; FavoriteJobCreator turns its tag into this class when the job library
 * runs it.
 */
package ru.pelvaFen.wallpapers.evernote.favorite;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.activeandroid.query.Select;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

import java.util.ArrayList;
import java.util.List;

import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.RequestHelper;
import ru.pelvaFen.ui.fragments.FavoriteListGridFragment;

/**
 * Sends the liked sids to the server, stores the list it answers as liked images and broadcasts
 * FavoriteListGridFragment.ACTION_FAVORITE_SYNC (also when the sync failed, so the list stops
 * refreshing).
 */
public class FavoriteJob extends Job {

    public static final String TAG = "favorite_sync";

    public static void start() {
        // startNow makes this a single run as soon as possible, not a periodic job.
        new JobRequest.Builder(TAG).startNow().build().schedule();
    }

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        Result result = Result.SUCCESS;
        try {
            List<ImgObj> liked = new Select().from(ImgObj.class).where("is_liked = ?", 1).execute();
            List<String> sids = new ArrayList<>();
            for (ImgObj img : liked) sids.add(img.getSid());
            List<ImgObj> list = HttpHelper.getInstance().getHttpService()
                    .favoritSyncSync(RequestHelper.favoritSyncData(TextUtils.join(",", sids)));
            // A null answer stores nothing but still counts as success.
            if (list != null) {
                for (ImgObj img : list) {
                    // A known sid updates its stored row instead of inserting a duplicate; an
                    // unknown one is saved as a new row.
                    ImgObj stored = ImgObj.findBySid(img.getSid());
                    if (stored == null) stored = img;
                    stored.setLiked(true);
                    stored.setUpdatedDate(System.currentTimeMillis());
                    stored.save();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = Result.FAILURE;
        }
        // Sent after the try block so listeners hear of both success and failure; setPackage keeps
        // the broadcast inside this app.
        getContext().sendBroadcast(new Intent(FavoriteListGridFragment.ACTION_FAVORITE_SYNC).setPackage(getContext().getPackageName()));
        return result;
    }
}
