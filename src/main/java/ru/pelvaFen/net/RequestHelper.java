/*
 * Builds the parameter maps, plus one JSON object, that the app's network requests send. Each
 * builder first puts its own operation keys. It then adds the signed-in user's email and auch when
 * FonApplication has a current user, and the stored device identifier as user. It ends with
 * addAdditionalInfo, which appends app version, market, SDK level, language and device type. All
 * shared state is read from the FonApplication singleton and its static fields, and getSearchData
 * also sets a static flag on HttpHelper.
 */
package ru.pelvaFen.net;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.activeandroid.Cache;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.util.MD5Utils;

public class RequestHelper {


    /**
     * Hashes the device's ANDROID_ID with MD5, so the same device yields the same value on each
     * call. When the secure setting returns null it hashes a fresh random UUID instead, so that
     * fallback differs on every call.
     */
    public static String getIdentificator(Context context) {
        final String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (androidId != null)
            return MD5Utils.md5(androidId);
        return MD5Utils.md5(UUID.randomUUID().toString());
    }


    /**
     * Builds the query for listing or searching items: tip picks which extra keys are added, while
     * spn is always sent. tip must be non-null, and for tip "sch" so must size, sort and rate,
     * since they are compared with equals. Values of tip other than color, sch, rzr and new add no
     * type-specific keys.
     */
    public static Map<String, String> getSearchData(String tip, int top, String sch, int spn, String nameSection, String color, int nrzr, String size, String sort, String rate) {
        Map<String, String> data = new HashMap<>();
        data.put("tip", tip);
        // Email and auch are sent only when a user is signed in; anonymous requests still carry
        // the device identifier under user when the application holds one.
        if (FonApplication.getInstance().getCurrentUser() != null) {
            data.put("email", FonApplication.getInstance().getCurrentUser().getEmail());
            data.put("auch", FonApplication.getInstance().getCurrentUser().getAuch());
        }

        if (FonApplication.getInstance().getIdentificator() != null)
            data.put("user", FonApplication.getInstance().getIdentificator());

        data.put("spn", String.valueOf(spn));

        if (tip.equalsIgnoreCase("color")) {
            data.put("color", color);
        } else if (tip.equalsIgnoreCase("sch")) {
            data.put("sch", sch);
            // Side effect on shared static state: HttpHelper.isSearch becomes true for sch
            // requests and is not reset here.
            HttpHelper.isSearch = true;

            // The string "0" means no filter, so size, sort and rate are left out of the map
            // rather than sent as zero.
            if (!size.equals("0"))
                data.put("size", size);

            // Screen width and height saved in SettingsPref are sent only when positive; a stored
            // 0 or negative value leaves wd and hd out.
            if (SettingsPref.getScreenWidthForSearch(FonApplication.getInstance().getApplicationContext()) > 0)
                data.put("wd", String.valueOf(SettingsPref.getScreenWidthForSearch(FonApplication.getInstance().getApplicationContext())));
            if (SettingsPref.getScreenHeightForSearch(FonApplication.getInstance().getApplicationContext()) > 0)
                data.put("hd", String.valueOf(SettingsPref.getScreenHeightForSearch(FonApplication.getInstance().getApplicationContext())));

            if (!sort.equals("0")) {
                data.put("sort", sort);
            }
            if (!rate.equals("0")) {
                data.put("rate", rate);
            }
        } else if (tip.equalsIgnoreCase("rzr")) {
            data.put("rzr", nameSection);
            data.put("nrzr", String.valueOf(nrzr));
        } else if (tip.equalsIgnoreCase("new")) {
            data.put("rzr", nameSection);
        }

        // top values 1 and 2 are passed through as the top key. Value 3 instead rewrites tip to
        // rand, replacing whatever tip was put first, and any other non-zero value adds nothing.
        // Example: tip "new", top 3, nameSection "x", nrzr 5 yields tip=rand, rzr=x, nrzr=5.
        if (top != 0) {
            if (top == 1)
                data.put("top", String.valueOf(1));
            else if (top == 2)
                data.put("top", String.valueOf(2));
            else if (top == 3) {
                // random selection within the section
                data.put("tip", "rand");
                data.put("nrzr", String.valueOf(nrzr));
                data.put("rzr", nameSection);
            }
        }

        addAdditionalInfo(data);

        return data;


    }

    /**
     * Request for the section list with tip fixed to sort; the lang passed here is replaced by
     * FonApplication.Lang inside addAdditionalInfo whenever that field is non-null.
     */
    public static Map<String, String> getSectionData(String lang, String local) {
        Map<String, String> data = new HashMap<>();
        data.put("tip", "sort");
        data.put("lang", lang);
        data.put("local", local);
        if (FonApplication.getInstance().getCurrentUser() != null) {
            data.put("email", FonApplication.getInstance().getCurrentUser().getEmail());
            data.put("auch", FonApplication.getInstance().getCurrentUser().getAuch());
        }
        if (FonApplication.getInstance().getIdentificator() != null)
            data.put("user", FonApplication.getInstance().getIdentificator());

        addAdditionalInfo(data);

        return data;
    }

    /**
     * Builds a favourites request: like is copied as given, including null, and id is omitted when
     * null.
     */
    public static Map<String, String> getFavoritData(String like, String id, int spn) {
        Map<String, String> data = new HashMap<>();
        data.put("like", like);
        if (FonApplication.getInstance().getCurrentUser() != null) {
            data.put("email", FonApplication.getInstance().getCurrentUser().getEmail());
            data.put("auch", FonApplication.getInstance().getCurrentUser().getAuch());
        }
        if (FonApplication.getInstance().getIdentificator() != null)
            data.put("user", FonApplication.getInstance().getIdentificator());
        if (id != null)
            data.put("id", id);
        data.put("spn", String.valueOf(spn));


        addAdditionalInfo(data);

        return data;
    }

    /**
     * JSON variant of the favourites payload; its addAdditionalInfo overload adds only v and lang,
     * so market, vn, va, hrate and dev are absent here, unlike in the map-based requests.
     */
    public static JsonObject favoritSyncData(String like) {
        JsonObject data = new JsonObject();
        data.addProperty("like", like);
        if (FonApplication.getInstance().getCurrentUser() != null) {
            data.addProperty("email", FonApplication.getInstance().getCurrentUser().getEmail());
            data.addProperty("auch", FonApplication.getInstance().getCurrentUser().getAuch());
        }
        if (FonApplication.getInstance().getIdentificator() != null)
            data.addProperty("user", FonApplication.getInstance().getIdentificator());

        addAdditionalInfo(data);

        return data;
    }

    public static Map<String, String> deleteDownloadedData(String id) {
        Map<String, String> data = new HashMap<>();
        // putAuthData runs first, so the user fields and shared keys are in place before down=del
        // and the optional id are added.
        putAuthData(data);
        data.put("down", "del");
        if (id != null)
            data.put("id", id);

        addAdditionalInfo(data);
        return data;
    }

    public static Map<String, String> getInfoData(String id) {
        Map<String, String> data = new HashMap<>();
        putAuthData(data);
        data.put("tip", "info");

        if (FonApplication.Lang != null)
            data.put("lang", FonApplication.Lang);
        // res comes from SettingsHelper for the application's current resolution id and is left
        // out when that lookup returns null.
        String res = SettingsHelper.getResolution(FonApplication.getResolutionId());
        if (res != null)
            data.put("res", res);
        if (id != null)
            data.put("id", id);
        addAdditionalInfo(data);
        return data;
    }


    /**
     * Adds the signed-in user fields and the device identifier to the caller's map, then the
     * shared app and device keys, changing the map in place.
     */
    public static void putAuthData(Map<String, String> data) {
        if (FonApplication.getInstance().getCurrentUser() != null) {
            data.put("email", FonApplication.getInstance().getCurrentUser().getEmail());
            data.put("auch", FonApplication.getInstance().getCurrentUser().getAuch());
        }
        if (FonApplication.getInstance().getIdentificator() != null)
            data.put("user", FonApplication.getInstance().getIdentificator());

        addAdditionalInfo(data);
    }


    /**
     * Rating request: id and the numeric rating are sent as given, and no range is checked here.
     */
    public static Map<String, String> rateData(String id, int rate) {
        Map<String, String> rate_data = new HashMap<>();
        rate_data.put("tip", "rating");
        rate_data.put("id", id);
        rate_data.put("rating", String.valueOf(rate));
        if (FonApplication.getInstance().getCurrentUser() != null) {
            rate_data.put("email", FonApplication.getInstance().getCurrentUser().getEmail());
            rate_data.put("auch", FonApplication.getInstance().getCurrentUser().getAuch());
        }
        if (FonApplication.getInstance().getIdentificator() != null)
            rate_data.put("user", FonApplication.getInstance().getIdentificator());
        addAdditionalInfo(rate_data);

        return rate_data;
    }


    /**
     * Sends free-text feedback under tip rate, with the same user and shared keys as the other
     * requests.
     */
    public static Map<String, String> rateAppSendMsg(String text) {
        Map<String, String> rate_data = new HashMap<String, String>();
        rate_data.put("tip", "rate");
        rate_data.put("text", text);
        if (FonApplication.getInstance().getCurrentUser() != null) {
            rate_data.put("email", FonApplication.getInstance().getCurrentUser().getEmail());
            rate_data.put("auch", FonApplication.getInstance().getCurrentUser().getAuch());
        }
        if (FonApplication.getInstance().getIdentificator() != null)
            rate_data.put("user", FonApplication.getInstance().getIdentificator());
        addAdditionalInfo(rate_data);

        return rate_data;
    }


    /**
     * Reads versionCode from PackageManager on each call; if the lookup throws, the stack trace is
     * printed and v is simply missing from the payload.
     */
    private static void addAdditionalInfo(JsonObject data) {
        try {
            data.addProperty("v", String.valueOf(FonApplication.getInstance().getPackageManager().getPackageInfo(FonApplication.getInstance().getPackageName(), 0).versionCode));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (FonApplication.Lang != null)
            data.addProperty("lang", FonApplication.Lang);
    }

    /**
     * Shared suffix for every map request. It puts vn only when mVersion is set, market always,
     * and hrate=1 only when SettingsHelper reports it for the ActiveAndroid cache context. It also
     * puts va as the SDK level, v from the package, lang when set, and dev as tab or tel. Example:
     * on a phone with SDK 30, va=30 and dev=tel.
     */
    private static void addAdditionalInfo(Map<String, String> data) {
        if (FonApplication.mVersion != null)
            data.put("vn", FonApplication.mVersion);
        data.put("market", ConfigHelper.getMarket());
        if (SettingsHelper.isHRate(Cache.getContext()))
            data.put("hrate", "1");
        data.put("va", String.valueOf(Build.VERSION.SDK_INT));
        // As in the JSON overload, a failed package lookup only drops v; the remaining keys are
        // still added.
        try {
            data.put("v", String.valueOf(FonApplication.getInstance().getPackageManager().getPackageInfo(FonApplication.getInstance().getPackageName(), 0).versionCode));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (FonApplication.Lang != null)
            data.put("lang", FonApplication.Lang);

        if (FonApplication.mIsTablet)
            data.put("dev", "tab");
        else
            data.put("dev", "tel");
    }
}
