/*
 * The address lives under "domain" in the "main" preferences; saveDomain only stores it, and it
 * reaches HttpHelper.BASE_URL only when fetch runs.
 */
package ru.pelvaFen.ui.settings;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import ru.pelvaFen.R;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.net.HttpHelper;

/**
 * Keeps the server address: the one the sections answer gave last, else the default from
 * resources.
 */
public class DomainHelper {

    public void fetch(Context context) {
        String domain = new PrefHelper(context, "main").getString("domain", null);
        if (TextUtils.isEmpty(domain))
            domain = context.getString(R.string.default_domain);
        HttpHelper.BASE_URL = domain;
    }

    public void saveDomain(Context context, Map<String, String> domain) {
        // A missing map or an empty "api" value leaves the stored address as it was instead of
        // clearing it.
        if (domain == null || TextUtils.isEmpty(domain.get("api")))
            return;
        new PrefHelper(context, "main").saveString("domain", domain.get("api"));
    }
}
