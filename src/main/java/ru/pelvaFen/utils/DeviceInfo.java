/*
 * Builds a readable device name from the build's manufacturer and model strings.
 */
package ru.pelvaFen.utils;

import android.os.Build;

public class DeviceInfo {

    /**
     * Manufacturer and model, the manufacturer not repeated when the model starts with it.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check ignores case, so maker "acme" with model "ACME X1" gives just "ACME X1".
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase()))
            return model;
        return manufacturer + " " + model;
    }
}
