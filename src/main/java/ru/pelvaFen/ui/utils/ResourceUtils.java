/*
 * Resolves colour resources and theme attributes to values that views can use.
 */
package ru.pelvaFen.ui.utils;

import android.content.Context;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

public class ResourceUtils {

    public static int getColorById(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * The drawable resource a theme attribute points at, 0 when the theme has none.
     */
    public static int getDrawableByAttrId(Context context, int attr) {
        TypedValue value = new TypedValue();
        // With resolveRefs set to true, attribute references are followed to the final resource;
        // an attribute the theme does not define gives 0.
        if (!context.getTheme().resolveAttribute(attr, value, true))
            return 0;
        return value.resourceId;
    }
}
