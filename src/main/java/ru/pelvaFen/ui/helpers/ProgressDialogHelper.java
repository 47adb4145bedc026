/*
 * Keeps at most one indeterminate, non-cancelable progress dialog: show first dismisses any
 * earlier one, and hide does nothing when none is showing.
 */
package ru.pelvaFen.ui.helpers;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogHelper {

    private ProgressDialog mDialog;

    public void show(Context context) {
        hide();
        mDialog = new ProgressDialog(context);
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(false);
        mDialog.show();
    }

    public void hide() {
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
        mDialog = null;
    }
}
