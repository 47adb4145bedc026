/*
 * Reads display facts from the context: the resource display metrics, the window manager's display
 * size and its "WxH" text, and the platform status bar height.
 */
package ru.pelvaFen.ui.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtils {

    /**
     * Returns the whole DisplayMetrics, not only the density.
     */
    public static DisplayMetrics getDensity(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * The size of the display area apps draw in.
     */
    public static Point getDisplaySize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * "WxH" of the display, for example "1080x1920".
     */
    public static String getResolutionOfScreen(Context context) {
        Point size = getDisplaySize(context);
        return size.x + "x" + size.y;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier gives 0 when the platform has no status_bar_height dimen, and the height
        // is then reported as 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
