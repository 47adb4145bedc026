package ru.pelvaFen.ui.adapters;

import android.app.Activity;

import ru.pelvaFen.ui.fragments.FavoriteListGridFragment;
import ru.pelvaFen.ui.interfaces.IItemListener;

/**
 * The favourites grid: the liked images as square previews; a tap reports the position.
 */
public class FavoriteAdapter extends ImagesAdapter {

    public FavoriteAdapter(Activity activity, FavoriteListGridFragment fragment, IItemListener listener, int quality) {
        super(activity, listener);
    }
}
