/*
 * Writes debug messages to the Android log under the tag "AdsController".
 */
package ru.pelvaFen.helpers;

import android.util.Log;

public class AdsController {

    private static final String TAG = "AdsController";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
