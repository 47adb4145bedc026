/*
 * Reports a tapped item's position and view; SectionGridFragment opens the preview.
 */
package ru.pelvaFen.ui.interfaces;

import android.view.View;

public interface IItemListener {
    void onItemSelected(int position, View view);
}
