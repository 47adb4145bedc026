/*
 * Lazily builds one Picasso bound to the ActiveAndroid cache context and hands that same instance
 * to every caller.
 */
package ru.pelvaFen.net;

import com.activeandroid.Cache;
import com.squareup.picasso.Picasso;

public class PicassoHelper {

    private static PicassoHelper sInstance;

    private final Picasso mPicasso;

    private PicassoHelper() {
        mPicasso = Picasso.with(Cache.getContext());
    }

    /**
     * It is synchronized so that two first calls cannot build two helpers.
     */
    public static synchronized PicassoHelper getInstance() {
        if (sInstance == null)
            sInstance = new PicassoHelper();
        return sInstance;
    }

    public Picasso getPicasso() {
        return mPicasso;
    }
}
