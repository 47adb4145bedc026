/*
 * Writes the given id under "install_id" in the "main" preferences, replacing any earlier value.
 */
package ru.pelvaFen.utils;

import android.content.Context;

import ru.pelvaFen.helpers.prefs.PrefHelper;

public class App {

    public static void saveInstallId(Context context, String id) {
        new PrefHelper(context, "main").saveString("install_id", id);
    }
}
