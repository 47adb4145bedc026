/*
 * Stores 1 in FonApplication.SUBSCRIBED_STATUS when BillingStandIn reports the
 * ConfigHelper.getPro() subscription as active, else 0, for callers to read.
 */
package ru.pelvaFen.ui.helpers;

import com.android.billingclient.BillingStandIn;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.helpers.ConfigHelper;

public class SubsHelper {

    /**
     * Asks the store whether the PRO subscription is active.
     */
    public static void fetchSubscritionPro() {
        FonApplication.SUBSCRIBED_STATUS = BillingStandIn.isSubscribed(ConfigHelper.getPro()) ? 1 : 0;
    }
}
