/*
 * Maps the favorite_sync tag to a new FavoriteJob; any other tag returns null so other creators
 * can handle it.
 */
package ru.pelvaFen.wallpapers.evernote.favorite;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class FavoriteJobCreator implements JobCreator {

    @Override
    public Job create(@NonNull String tag) {
        return FavoriteJob.TAG.equals(tag) ? new FavoriteJob() : null;
    }
}
