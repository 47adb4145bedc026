/*
 * Immutable event whose single new-version flag is fixed in the constructor and read through
 * isNewVersion.
 */
package ru.pelvaFen.ui.events;

/**
 * Tells the menu to redraw, and whether the server has a newer app version.
 */
public class UpdateMenu {

    private final boolean mNewVersion;

    public UpdateMenu(boolean newVersion) {
        mNewVersion = newVersion;
    }

    public boolean isNewVersion() {
        return mNewVersion;
    }
}
