/*
 * Builds the rating question as an AlertDialog whose two buttons each start another screen, using
 * the hosting activity as the context. AlertDialog closes itself after either press, so the
 * fragment needs no code to dismiss it.
 */
package ru.pelvaFen.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.pelvaFen.R;
import ru.pelvaFen.ui.activities.FeedbackActivity;
import ru.pelvaFen.ui.utils.IntentUtils;

/**
 * Asks whether the user likes the app: like opens the app in the market, dislike opens the
 * feedback form.
 */
public class LikeDislikeDialogFragment extends DialogFragment {

    /**
     * Needs no arguments; every instance builds the same dialog.
     */
    public static LikeDislikeDialogFragment getInstance() {
        return new LikeDislikeDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.rate_dialog_question)
                .setPositiveButton(R.string.rate_dialog_like, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package sent to the store is the app string resource. Passing false
                        // leaves out the new-task flag, because the context here is an activity.
                        IntentUtils.openAppInMarket(getActivity(), getString(R.string.app), false);
                    }
                })
                .setNegativeButton(R.string.rate_dialog_dislike, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(getActivity(), FeedbackActivity.class));
                    }
                })
                .create();
    }
}
