// Stand-in for Firebase Crashlytics, which needs a Firebase project's configuration that cannot
// exist here: keeps the custom keys the app sets in memory.
package com.google.firebase.crashlytics;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseCrashlytics {

    private static final FirebaseCrashlytics sInstance = new FirebaseCrashlytics();

    private final Map<String, String> mKeys = new HashMap<>();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return sInstance;
    }

    public synchronized void setCustomKey(String key, String value) {
        mKeys.put(key, value);
    }
}
