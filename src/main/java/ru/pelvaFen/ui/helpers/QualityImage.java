/*
 * Turns the screen's shorter side into the preview width used for grid images, storing it in
 * FonApplication.imageQuality instead of returning it.
 */
package ru.pelvaFen.ui.helpers;

import ru.pelvaFen.FonApplication;

public class QualityImage {

    /**
     * The preview width for a grid of three columns on a screen whose shorter side is minSide,
     * rounded to hundreds and at least 200 (1080 gives 400).
     */
    public static void getImageQuality(int minSide) {
        int width = Math.round(minSide / 3f / 100f) * 100;
        FonApplication.imageQuality = Math.max(width, 200);
    }
}
