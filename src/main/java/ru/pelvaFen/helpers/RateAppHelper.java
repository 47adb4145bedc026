/*
 * Each call opens the "rate" preferences again and writes one counter or flag; nothing in this
 * class reads them back.
 */
package ru.pelvaFen.helpers;

import com.activeandroid.Cache;

import ru.pelvaFen.helpers.prefs.PrefHelper;

/**
 * Keeps what the rate dialog depends on in the "rate" preferences.
 */
public class RateAppHelper {

    private static PrefHelper prefs() {
        return new PrefHelper(Cache.getContext(), "rate");
    }

    /**
     * Counts the events of one type.
     */
    public static void logEvent(int type) {
        PrefHelper prefs = prefs();
        // Reads, then writes: the first type-3 event raises "event_3" from 0 to 1.
        prefs.saveInt("event_" + type, prefs.getInt("event_" + type, 0) + 1);
    }

    public static void setWasError() {
        prefs().saveInt("was_error", 1);
    }

    public static void setWasntRate() {
        prefs().saveInt("was_rate", 0);
    }
}
