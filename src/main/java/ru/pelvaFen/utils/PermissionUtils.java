/*
 * Gates external-storage access behind a runtime permission check, and only on old Android
 * releases.
 */
package ru.pelvaFen.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {

    /**
     * Request code the activity sees in its permission-result callback for this request.
     */
    public static final int REQUEST_STORAGE = 1;

    /**
     * Below Android 4.4 the app's folder on external storage (the downloads folder) needs the
     * storage permission: asks for it when missing. Returns whether it is held.
     */
    public static boolean checkPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            return true;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            return true;
        // The request is asynchronous, so false here means the user was asked, not refused;
        // callers act again once the result arrives.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        return false;
    }
}
