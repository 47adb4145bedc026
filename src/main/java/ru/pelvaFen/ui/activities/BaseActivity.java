/*
 * Shared base for the app's activities. Before resources load, it resolves the app language,
 * stores it in FonApplication.Lang and wraps the context in that locale, and on creation it tints
 * the status bar. Subclasses call its helpers for a toolbar back arrow that finishes the activity,
 * colored snackbars, the rate-app dialog and fragment transactions.
 */
package ru.pelvaFen.ui.activities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;

import java.util.Locale;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.helpers.LangHelper;
import ru.pelvaFen.ui.dialogs.LikeDislikeDialogFragment;
import ru.pelvaFen.ui.helpers.ProgressDialogHelper;
import ru.pelvaFen.utils.ContextWrapper;

public class BaseActivity extends ErrorBaseActivity {

    /**
     * Values for typeOfMessage in showSnackBarMessage; any other value leaves the snackbar's
     * default background.
     */
    public static final int ERROR_MESSAGE = 0;
    public static final int SUCCESS_MESSAGE = 1;

    protected ProgressDialogHelper mProgressDialogHelper = new ProgressDialogHelper();

    @Override
    protected void attachBaseContext(Context newBase) {
        // The resolved language is kept in a static field so requests elsewhere, such as the
        // section request in DeviceActivity, can read it.
        FonApplication.Lang = LangHelper.getLang(newBase, Locale.getDefault().getLanguage());
        super.attachBaseContext(ContextWrapper.wrap(newBase, new Locale(FonApplication.Lang)));
    }

    public void showRateApp() {
        // show throws BadTokenException when the activity's window is no longer valid, for example
        // while it is finishing; the dialog is then skipped.
        try {
            LikeDislikeDialogFragment fragment = LikeDislikeDialogFragment.getInstance();
            fragment.show(getSupportFragmentManager(), "like_dislike_dialog");
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    public void showSnackBarMessage(String errorMessage, int typeOfMessage) {
        // The caller's layout must contain a view with id root_view, since the snackbar is
        // anchored to it.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.root_view), errorMessage, Snackbar.LENGTH_LONG).setAction("Action", null);
        View snackBarView = snackbar.getView();
        if (typeOfMessage == ERROR_MESSAGE) {
            snackBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_error_red));
        } else if (typeOfMessage == SUCCESS_MESSAGE) {
            snackBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.frame_transparent_when_skip_and_new_wallpaper));
        }
        snackbar.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Status bar colors can only be set from Lollipop on; the flag lets the window draw the
        // bar background so the color takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_darkDarkTheme));
        }
        super.onCreate(savedInstanceState);
    }

    public void addFragment(int id, Fragment fragment) {
        // Not added to the back stack, so Back does not undo this transaction.
        getSupportFragmentManager().beginTransaction().add(id, fragment).commit();
    }

    public void replaceFragment(int id, Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(id, fragment)
                .addToBackStack(tag)
                .commit();
    }

    protected void clearBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        // popBackStack is asynchronous, so the count stays fixed during the loop and one pop is
        // queued per entry.
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }
    }

    protected void setupToolbar(Toolbar mToolbar) {
        setSupportActionBar(mToolbar);
        try {
            // A failure setting the icon is ignored; the click listener below is still attached.
            mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        } catch (Exception ignored) {
        }
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
