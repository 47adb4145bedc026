/*
 * Builds the system intent that hands an image to another app, and opens the app's store page,
 * trying the market scheme before the web address.
 */
package ru.pelvaFen.ui.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentUtils {

    /**
     * The system "set as" intent for an image.
     */
    public static Intent createIntentSetWallpaper(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("mimeType", "image/*");
        return intent;
    }

    /**
     * Opens the app's page in the store app, else in the browser.
     */
    public static void openAppInMarket(Context context, String pkg, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        // A new task is needed when the context is not an activity.
        if (newTask)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The same intent is reused, so the new-task flag carries over to the web fallback.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
            context.startActivity(intent);
        }
    }
}
