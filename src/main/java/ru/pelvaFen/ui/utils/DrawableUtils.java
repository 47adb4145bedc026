/*
 * Resolves a colour resource and applies it to a TextView's text and compound drawables, or to an
 * ImageView's image; any other view type is left unchanged.
 */
package ru.pelvaFen.ui.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class DrawableUtils {

    /**
     * Colours a text view's text and its drawables, or an image view's image.
     */
    public static void setTint(Context context, int colorRes, View view) {
        int color = ContextCompat.getColor(context, colorRes);
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextColor(color);
            for (Drawable drawable : textView.getCompoundDrawables()) {
                if (drawable != null)
                    drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        } else if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
