/*
 * Hosts the menu fragment and one content fragment. Section rows reach sectionSelect, which picks
 * the fragment by section type and swaps it into the content pane, or opens the store for types 5
 * and 6. The feedback and forgot-password buttons are wired in onStart, and the forgot form
 * reports back through onForgotPasswordSuccess. The rate prompt runs once per raised flag, from
 * onResume or from showOrHideAdsIfNeed.
 */
package ru.pelvaFen.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.net.entities.Section;
import ru.pelvaFen.ui.fragments.DownloadGridFragment;
import ru.pelvaFen.ui.fragments.FavoriteListGridFragment;
import ru.pelvaFen.ui.fragments.ForgotPasswordFragment;
import ru.pelvaFen.ui.fragments.MenuFragment;
import ru.pelvaFen.ui.fragments.SectionGridFragment;
import ru.pelvaFen.ui.interfaces.IForgotPasswordListener;
import ru.pelvaFen.ui.interfaces.SectionListener;
import ru.pelvaFen.ui.utils.IntentUtils;

/**
 * The main screen: the section menu beside the content area, where the chosen section, the
 * favourites, the downloads or the forgotten-password form are shown.
 */
public class MainActivity extends BaseActivity implements SectionListener, IForgotPasswordListener {

    /**
     * This is the one menu view drawn as selected; selectMenuItem keeps at most one.
     */
    private View mSelectedMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Fragments are added only on a fresh start, because after recreation the fragment manager
        // restores the menu and content fragments itself, and adding them again would stack
        // duplicates.
        if (savedInstanceState == null) {
            addFragment(R.id.menu_container, new MenuFragment());
            // The menu's default row is New: its images fill the content pane from the start.
            Section newSection = new Section();
            newSection.setRzr("new");
            sectionSelect(newSection);
        }
        String message = getIntent().getStringExtra(DeviceActivity.EXTRA_SNACKBAR);
        if (message != null) {
            showSnackBarMessage(message, SUCCESS_MESSAGE);
        }
        showOrHideAdsIfNeed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The menu fragment's view exists once the activity has started.
        findViewById(R.id.btn_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, FeedbackActivity.class));
            }
        });
        findViewById(R.id.btn_forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(R.id.content, new ForgotPasswordFragment(), "forgot_password");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        showRateIfNeed();
    }

    /**
     * The rate flag is set by the menu's sections answer, which also calls showOrHideAdsIfNeed.
     */
    private void showRateIfNeed() {
        // isStateSaved keeps the prompt from starting after the state was saved; in that case the
        // flag stays set and is tried again at the next resume or ads update. Clearing the flag
        // before showing makes the prompt appear once per raised flag.
        if (FonApplication.mNeedRate && !getSupportFragmentManager().isStateSaved()) {
            FonApplication.mNeedRate = false;
            showRateApp();
        }
    }

    @Override
    public void sectionSelect(Section section) {
        if (section == null) return;
        Fragment fragment;
        String rzr = section.getRzr();
        // Example: a type 0 row with rzr "nice" takes the default branch and builds
        // SectionGridFragment.getInstance("rzr", 1, "nice"), while rzr "new" gives ("new", 0,
        // "new").
        switch (section.getType()) {
            case 1:
                fragment = FavoriteListGridFragment.getInstance(1, "rzr", 0, "", 0, rzr, "");
                break;
            case 2:
                fragment = DownloadGridFragment.getInstance(2, "rzr", 0, "", 0, rzr, "");
                break;
            case 5:
            case 6:
                // Types 5 and 6 open the store page and return before the back stack or the
                // content pane is touched.
                IntentUtils.openAppInMarket(this, ConfigHelper.getPro(), false);
                return;
            default:
                fragment = SectionGridFragment.getInstance("new".equals(rzr) ? "new" : "rzr", "nice".equals(rzr) ? 1 : 0, rzr);
        }
        // clearBackStack runs before the swap on every selection that changes the content pane.
        clearBackStack();
        // Selections may arrive from a network answer after the state was saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commitAllowingStateLoss();
    }

    public void hideKeyboard() {
        // With no focused view, the root view's window token is used, since any token of this
        // window will do.
        View view = getCurrentFocus() != null ? getCurrentFocus() : findViewById(R.id.root_view);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears the previous item's selected state before marking the new one; passing null only
     * clears it.
     */
    public void selectMenuItem(View item) {
        if (mSelectedMenuItem != null) {
            mSelectedMenuItem.setSelected(false);
        }
        mSelectedMenuItem = item;
        if (item != null) {
            item.setSelected(true);
        }
    }

    /**
     * This build shows no ads, so the ads container stays hidden.
     */
    public void showOrHideAdsIfNeed() {
        // GONE rather than INVISIBLE, so the container takes no space in the layout.
        findViewById(R.id.ads_container).setVisibility(View.GONE);
        // The rate flag is checked here as well, since the caller may have just raised it.
        showRateIfNeed();
    }

    @Override
    public void onForgotPasswordSuccess() {
        // Pops the last back-stack entry, then hides the keyboard and shows the success message.
        getSupportFragmentManager().popBackStack();
        hideKeyboard();
        showSnackBarMessage(getString(R.string.forgot_password_success), SUCCESS_MESSAGE);
    }
}
