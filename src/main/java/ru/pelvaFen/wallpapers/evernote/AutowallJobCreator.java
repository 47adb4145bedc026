/*
 * Lets the job library build AutowallJob for the auto_wall tag; returning null for any other tag
 * leaves that tag to the other creators.
 */
package ru.pelvaFen.wallpapers.evernote;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

import ru.pelvaFen.wallpapers.auto.AutoWall;

public class AutowallJobCreator implements JobCreator {

    @Override
    public Job create(@NonNull String tag) {
        return AutoWall.TAG.equals(tag) ? new AutowallJob() : null;
    }
}
