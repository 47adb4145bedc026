/*
 * handleAdsSettings writes to the preferences first and always ends with fetchAdsId, so the static
 * fields match what was just stored. fetchAdsId alone restores the fields from the last stored
 * values, using ActiveAndroid's cached context.
 */
package ru.pelvaFen.ui.helpers;

import android.content.Context;

import com.activeandroid.Cache;

import java.util.HashMap;
import java.util.Map;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.net.entities.AdsEntity;

/**
 * Keeps the ad settings of the sections answer in the "ads" preferences and puts them into
 * FonApplication's fields.
 */
public class AdsHelper {

    public static void fetchAdsId() {
        PrefHelper prefs = new PrefHelper(Cache.getContext(), "ads");
        // Values never stored read as 0 for the counters and null for the ids.
        FonApplication.AD_SHOW = prefs.getInt("adShow", 0);
        FonApplication.AD_STOP = prefs.getInt("adStop", 0);
        FonApplication.BANNER_CODE_FULL_ID = prefs.getString("full", null);
        FonApplication.BANNER_CODE_INSTALL_ADS_ID = prefs.getString("install", null);
        FonApplication.BANNER_CODE_INSTALL_DARK_ADS_ID = prefs.getString("install_dark", null);
        FonApplication.BANNER_CODE_LIST_ADS_ID = prefs.getString("list", null);
        FonApplication.BANNER_CODE_LIST_DARK_ADS_ID = prefs.getString("list_dark", null);
    }

    /**
     * A placement the answer marks as not shown is stored with an empty id.
     */
    public static void handleAdsSettings(Context context, HashMap<String, AdsEntity> ads, int adShow, int adStop) {
        PrefHelper prefs = new PrefHelper(context, "ads");
        prefs.saveInt("adShow", adShow);
        prefs.saveInt("adStop", adStop);
        if (ads != null) {
            for (Map.Entry<String, AdsEntity> entry : ads.entrySet()) {
                AdsEntity ad = entry.getValue();
                // Only keys present in the map are written, so a placement missing from the answer
                // keeps its stored id, and a null entry is stored as empty, like a hidden one. For
                // example, "full" with show 1 stores its id.
                prefs.saveString(entry.getKey(), ad != null && ad.getShow() != 0 ? ad.getId() : "");
            }
        }
        fetchAdsId();
    }
}
