/*
 * Resolves the downloads folder shared by the database scan, the IFile lookups and the wallpaper
 * saver.
 */
package ru.pelvaFen.helpers;

import android.content.Context;
import android.os.Environment;

import com.activeandroid.Cache;

import java.io.File;

public class PathUtils {

    /**
     * The app's own Pictures folder on external storage (its files folder when there is none),
     * created if missing.
     */
    public static String getDownloadedPath() {
        Context context = Cache.getContext();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null)
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        // Creates the folder on every call; mkdirs does nothing when the folder already exists.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
