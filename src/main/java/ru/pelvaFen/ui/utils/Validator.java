/*
 * Null or empty text is invalid; otherwise the whole string must match Android's email pattern.
 */
package ru.pelvaFen.ui.utils;

import android.text.TextUtils;
import android.util.Patterns;

public class Validator {

    public static boolean isEmailValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
