/*
 * Builds the user only from the saved "main" preferences. The token is checked first; email and
 * name are read only when a token exists, and they fall back to empty strings when missing.
 */
package ru.pelvaFen.net.entities;

import android.content.Context;
import android.text.TextUtils;

import ru.pelvaFen.helpers.prefs.PrefHelper;

/**
 * The signed-in user, kept in the "main" preferences ("auth" holds the token).
 */
public class User {

    private String mEmail;
    private String mName;
    private String mAuch;

    /**
     * Null while nobody is signed in.
     */
    public static User init(Context context) {
        String auth = getAuth(context);
        // TextUtils.isEmpty treats both a null and an empty token as signed out.
        if (TextUtils.isEmpty(auth))
            return null;
        PrefHelper prefs = new PrefHelper(context, "main");
        User user = new User();
        user.mAuch = auth;
        user.mEmail = prefs.getString("email", "");
        user.mName = prefs.getString("name", "");
        return user;
    }

    public static String getAuth(Context context) {
        return new PrefHelper(context, "main").getString("auth", "");
    }

    public String getEmail() {
        return mEmail;
    }

    public String getAuch() {
        return mAuch;
    }

    public String getName() {
        return mName;
    }
}
