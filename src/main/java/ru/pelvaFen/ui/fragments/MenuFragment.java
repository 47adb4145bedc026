/*
 * Builds and keeps current a section menu in a RecyclerView, fed from the locally stored Section
 * table and, when that table is empty or stale, from the server. load reads every stored row on a
 * background thread, then on the main thread rebuilds the adapter: fixed rows first (pro, premium,
 * favorite, downloaded, each gated by ConfigHelper flags), then the stored rows, then the active
 * sort. updateSections fetches sections with Retrofit, replaces the table, applies server settings
 * (domain, ads, version, rate, config flags) and calls load again. The fields positionMenu,
 * currentSort and the progress and swipe state are shared by all these paths. Badge broadcasts
 * redraw single rows, and EventBus events redraw or fully reload the menu.
 */
package ru.pelvaFen.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.helpers.RateAppHelper;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.RequestHelper;
import ru.pelvaFen.net.entities.Section;
import ru.pelvaFen.net.entities.User;
import ru.pelvaFen.net.responses.SectionRes;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.adapters.SectionAdapter;
import ru.pelvaFen.ui.events.CheckNewVersionMessageEvent;
import ru.pelvaFen.ui.events.RefreshMenu;
import ru.pelvaFen.ui.events.UpdateMenu;
import ru.pelvaFen.ui.helpers.AdsHelper;
import ru.pelvaFen.ui.interfaces.SectionListener;
import ru.pelvaFen.ui.utils.DrawableUtils;
import ru.pelvaFen.ui.utils.NetworkUtils;
import ru.pelvaFen.ui.utils.ResourceUtils;

/**
 * Implements SectionListener so the adapter can report a chosen section to sectionSelect, which
 * forwards it to the host activity.
 */
public class MenuFragment extends Fragment implements SectionListener {
    public static final String TAG = "MenuFragment";
    /**
     * Bundle keys: the view id of the active sort button and the adapter's selected position,
     * written in onSaveInstanceState and read back in onCreateView.
     */
    public final static String STATE_ACTIVE_SORT_BTN = "state_active_sort_btn";

    public final static String STATE_POSITION_MENU = "state_position_menu";
    /**
     * Broadcast actions handled by mUpdatedFavoriteBadgeReceiver; each one redraws only the
     * matching row instead of reloading the menu.
     */
    public final static String ACTION_UPDATED_FAVORITE_BADGE = "ru.pelvaFen.ACTION.UPDATED_FAVORITE_BADGE";
    public final static String ACTION_UPDATED_DOWNLOADING_BADGE = "ru.pelvaFen.ACTION.UPDATED_DOWNLOADING_BADGE";

    SectionAdapter mAdapter;
    /**
     * Holds the view id of the active sort button, compared against the two button ids in sortMenu
     * and updateSortBtns; alphabetical sort is the default.
     */
    int currentSort = R.id.btn_sort_alphabet;
    Button mBtnSortCount, mBtnSortAlphabet;
    ProgressBar mProgressBar;
    RelativeLayout mRlProgressBar;
    RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    SwipeRefreshLayout mSwipeRefreshLayout;
    Toolbar mToolbar;
    /**
     * Adapter index of the selected row; it starts at 4 and drops to 3 when config shows neither
     * subscribe nor PRO, or when SUBSCRIBED_STATUS is 1.
     */
    int positionMenu = 4;
    LinearLayout mBoxLogin, mBoxLogout;
    PrefHelper prefHelper;

    /**
     * Host activity cast in onAttach; if the cast fails the field stays null and sectionSelect
     * does nothing.
     */
    private SectionListener mSectionListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mSectionListener = (SectionListener) context;
        } catch (ClassCastException e) {
            new IllegalArgumentException("Activity must implement SectionListener " + context);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        mToolbar = view.findViewById(R.id.toolbar);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mBoxLogin = view.findViewById(R.id.box_login);
        mBoxLogout = view.findViewById(R.id.box_logout);
        mBtnSortCount = view.findViewById(R.id.btn_sort_count);
        mBtnSortAlphabet = view.findViewById(R.id.btn_sort_alphabet);
        mProgressBar = view.findViewById(R.id.progress);
        mRlProgressBar = view.findViewById(R.id.rlProgress);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh);

        // The "main" preference store also holds menu_last_lang and menu_last_updated, which
        // updateMenu reads to decide whether to refetch.
        prefHelper = new PrefHelper(getActivity(), "main");

        if (!ConfigHelper.isShowSubscribe() &&!ConfigHelper.isShowPRO()) {
            positionMenu = 3;
        }else{
            if (FonApplication.SUBSCRIBED_STATUS == 1){
                positionMenu = 3;
            }
        }


        // A restored state overrides the sort button and the selected row; the position falls back
        // to 3 when the key is absent.
        if (savedInstanceState != null) {
            currentSort = savedInstanceState.getInt(STATE_ACTIVE_SORT_BTN, currentSort);
            if (positionMenu != 0) {
                positionMenu = savedInstanceState.getInt(STATE_POSITION_MENU, 3);
            }
        }

        // With the settings menu disabled the sort buttons are hidden, and setup also turns off
        // pull-to-refresh.
        if (!ConfigHelper.isEnableSettingsMenu()) {
            view.findViewById(R.id.btn_sort_alphabet).setVisibility(View.GONE);
            view.findViewById(R.id.btn_sort_count).setVisibility(View.GONE);
            mRecyclerView.setScrollBarSize(0);
        }


        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        // The click handler casts the host to MainActivity and swallows any exception, so under
        // another host type a menu click does nothing.
        mAdapter = new SectionAdapter(getActivity(), this, positionMenu, mLinearLayoutManager, new SectionAdapter.OnMenuClickListener() {

            @Override
            public void onSelectMenuItem(View item) {
                try {
                    ((MainActivity) getActivity()).selectMenuItem(item);
                } catch (Exception e) {

                }
            }
        });

        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setLayoutManager(mLinearLayoutManager);


        mBtnSortCount.setOnClickListener(mSortListener); // устанавливаем слушателя
        mBtnSortAlphabet.setOnClickListener(mSortListener); // устанавливаем слушателя
        // Tints the buttons and applies the sort before any data arrives; load sorts again once
        // rows are added.
        updateSortBtns();
        sortMenu();

        load();
        IntentFilter filter = new IntentFilter(ACTION_UPDATED_FAVORITE_BADGE);
        filter.addAction(ACTION_UPDATED_DOWNLOADING_BADGE);
        // Registered on the activity for both badge actions and unregistered in onDestroyView, so
        // each created view holds one registration.
        getActivity().registerReceiver(mUpdatedFavoriteBadgeReceiver, filter);
        setup();


        return view;
    }

    private void setup() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshMenu();
            }
        });
        if (ConfigHelper.isEnableSettingsMenu()) {
            mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Pull-to-refresh works only while the first row is fully visible, so a pull
                    // in mid-list scrolls instead; returning false leaves the touch to the
                    // RecyclerView.
                    mSwipeRefreshLayout.setEnabled(mLinearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0);
                    return false;
                }
            });
        } else {
            mSwipeRefreshLayout.setEnabled(false);
        }
    }



    /**
     * Shows the spinner and reloads; load then decides, through updateMenu or an empty table,
     * whether a server fetch follows.
     */
    private void refreshMenu() {
        showProgress();
        load();
    }

    private void showProgress() {
        // Stops the swipe spinner and disables swiping so a second pull can't start while a load
        // runs; hideProgress turns swiping back on only when the settings menu is enabled.
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setEnabled(false);

        if (ConfigHelper.isEnableSettingsMenu()) {
            mRlProgressBar.setVisibility(View.VISIBLE);
        } else {
            mRlProgressBar.setVisibility(View.GONE);
        }
    }

    private void hideProgress() {
        mRlProgressBar.setVisibility(View.GONE);
        if (ConfigHelper.isEnableSettingsMenu()) {
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    BroadcastReceiver mUpdatedFavoriteBadgeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(ACTION_UPDATED_FAVORITE_BADGE)) {
                refreshFavorite();
            }else if (intent.getAction().equalsIgnoreCase(ACTION_UPDATED_DOWNLOADING_BADGE)) {
                refreshDownloaded();
            }
        }
    };
    /**
     * Rows made by the last updateSections for the new (type 3) and best (type 4) sections, reset
     * to null before each rebuild; which of them is set decides the row that gets selected.
     */
    Section newSection = null;
    Section premiumSection = null;
    @Override
    public void onResume() {
        super.onResume();

        // updateLoginPanel also calls load when a user is logged in, so returning to the screen
        // refreshes the menu.
        updateLoginPanel();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_ACTIVE_SORT_BTN, currentSort);
        // Saves the adapter's selected position, which may differ from the positionMenu field
        // after user clicks.
        outState.putInt(STATE_POSITION_MENU, mAdapter.getSelectedPosition());
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered;
        // that exception is ignored here.
        try {
            getActivity().unregisterReceiver(mUpdatedFavoriteBadgeReceiver);
        } catch (Exception ex) {

        }
    }

    public void clearAndLoadNewMenuData() {
        try {
            // Removes the stored rows whose count is above -1 and ignores SQLite errors; if that
            // empties the table, the load that follows fetches from the server.
            new Delete().from(Section.class).where("count > -1").execute();
        } catch (SQLiteException ex) {
        }
        refreshMenu();
    }


    /**
     * Queries all Section rows off the main thread; onPostExecute runs on the main thread and
     * rebuilds the adapter from them.
     */
    private void load() {
        new AsyncTask<Void, Void, List<Section>>() {
            @Override
            protected List<Section> doInBackground(Void... params) {

                return new Select()
                        .from(Section.class)
                        .execute();
            }

            @Override
            protected void onPostExecute(List<Section> data) {
                super.onPostExecute(data);

                // A detached fragment has no activity, and the string and theme lookups below need
                // one, so the result is dropped.
                if (getActivity() == null) return;

                // Types 4 and 3 are the best and new rows that updateSections saves; their icons
                // are set here from activity theme attributes.
                for (int i = 0, length = data.size(); i < length; i++) {
                    if (data.get(i).getType() == 4) {
                        data.get(i).setIcon(ResourceUtils.getDrawableByAttrId(getActivity(), R.attr.menu_icon_best));
                    }
                    if (data.get(i).getType() == 3) {
                        data.get(i).setIcon(ResourceUtils.getDrawableByAttrId(getActivity(), R.attr.menu_icon_new));
                    }

                }

                // Clears the adapter, then adds the fixed rows in order: pro (type 6), premium
                // (5), favorite (1), downloaded (2).
                mAdapter.clear();

                Section itemPro = new Section();
                itemPro.setCount(0);
                itemPro.setIcon(R.drawable.ic_action_premium_white);
                itemPro.setType(6);
                itemPro.setRzr(getString(R.string.menu_pro));

                // Если Pro версия отключена и включено начальное меню
               if (!ConfigHelper.isProVersion() && !ConfigHelper.isShowSubscribe() && ConfigHelper.isEnableSettingsMenu() && ConfigHelper.isShowPRO()) {
                    mAdapter.addData(itemPro);
                }

                // Подписка на VIP
                Section itemPremium = new Section();
                itemPremium.setCount(0);
                itemPremium.setIcon(ResourceUtils.getDrawableByAttrId(getActivity(), R.attr.menu_icon_premium));
                itemPremium.setType(5);
                itemPremium.setRzr(getString(R.string.section_premium));

                   if (ConfigHelper.isShowSubscribe() && FonApplication.SUBSCRIBED_STATUS != 1) {
                      mAdapter.addData(itemPremium);
                  }


                Section itemFavorite = new Section();
                itemFavorite.setCount(0);
                itemFavorite.setIcon(ResourceUtils.getDrawableByAttrId(getActivity(), R.attr.menu_icon_favorite));
                itemFavorite.setType(1);
                itemFavorite.setRzr(getString(R.string.section_favorite));
                mAdapter.addData(itemFavorite);

                Section itemDownloaded = new Section();
                itemDownloaded.setCount(1);
                itemDownloaded.setIcon(ResourceUtils.getDrawableByAttrId(MenuFragment.this.getContext(), R.attr.menu_icon_downloaded));
                itemDownloaded.setType(2);
                itemDownloaded.setRzr(getString(R.string.section_downloaded));
                mAdapter.addData(itemDownloaded);

                // An empty table triggers a fetch whose success calls load again; otherwise
                // updateMenu refetches only if the cache is stale and hides the progress if not.
                if (data.size() == 0) {
                    // хранилище пустое
                    // нужно получить
                    updateSections(FonApplication.Lang);
                } else {
                    updateMenu();

                    mAdapter.addData(data);
                    sortMenu();
                }

                // A single full redraw after every row has been added and sorted.
                mAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    public void updateAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Same rebuild as load but without the pro row; afterwards it hands the given section to the
     * host and clicks the row at positionMenu through the view the RecyclerView has at that index.
     */
    private void load(final Section section) {
        new AsyncTask<Void, Void, List<Section>>() {
            @Override
            protected List<Section> doInBackground(Void... params) {

                return new Select()
                        .from(Section.class)
                        .execute();
            }

            @Override
            protected void onPostExecute(List<Section> data) {
                super.onPostExecute(data);

                if (getActivity() == null) return;

                for (int i = 0, length = data.size(); i < length; i++) {
                    if (data.get(i).getType() == 4) {
                        data.get(i).setIcon(ResourceUtils.getDrawableByAttrId(getActivity(), R.attr.menu_icon_best));
                    }
                    if (data.get(i).getType() == 3) {
                        data.get(i).setIcon(ResourceUtils.getDrawableByAttrId(getActivity(), R.attr.menu_icon_new));
                    }

                }

                mAdapter.clear();

                Section itemPremium = new Section();
                itemPremium.setCount(0);
                itemPremium.setIcon(ResourceUtils.getDrawableByAttrId(getActivity(), R.attr.menu_icon_premium));
                itemPremium.setType(5);
                itemPremium.setRzr(getString(R.string.section_premium));
                if (ConfigHelper.isShowSubscribe() && FonApplication.SUBSCRIBED_STATUS != 1) {
                    mAdapter.addData(itemPremium);
                }


                Section itemFavorite = new Section();
                itemFavorite.setCount(0);
                itemFavorite.setIcon(ResourceUtils.getDrawableByAttrId(getActivity(), R.attr.menu_icon_favorite));
                itemFavorite.setType(1);
                itemFavorite.setRzr(getString(R.string.section_favorite));
                mAdapter.addData(itemFavorite);

                Section itemDownloaded = new Section();
                itemDownloaded.setCount(1);
                itemDownloaded.setIcon(ResourceUtils.getDrawableByAttrId(MenuFragment.this.getContext(), R.attr.menu_icon_downloaded));
                itemDownloaded.setType(2);
                itemDownloaded.setRzr(getString(R.string.section_downloaded));
                mAdapter.addData(itemDownloaded);



                if (data.size() == 0) {
                    // хранилище пустое
                    // нужно получить
                    updateSections(FonApplication.Lang);
                } else {
                    updateMenu();

                    mAdapter.addData(data);
                    sortMenu();
                }

                sectionSelect(section);
                mAdapter.onItemClick(positionMenu, mRecyclerView.getChildAt(positionMenu));

            }
        }.execute();
    }


    /**
     * Without a connection it only hides the progress; the language is stored before the request
     * so updateMenu can later detect a language change.
     */
    private void updateSections(String lang) {

        if (!NetworkUtils.isInternetConnection(getActivity())) {
            hideProgress();
            return;
        }

        showProgress();

        prefHelper.saveString("menu_last_lang", lang);



        HttpHelper.getInstance().getHttpService().getSections(RequestHelper.getSectionData(lang, FonApplication.mLangDef), new Callback<SectionRes>() {
            @Override
            public void success(SectionRes sectionRes, Response response) {

                // Server config flags are applied before the isAdded check, so they take effect
                // even when the fragment is no longer attached.
                try {
                    ConfigHelper.setNewAppRequest(sectionRes.getNewApp());
                    ConfigHelper.setAppRequest(sectionRes.getApp());
                    ConfigHelper.setPro(sectionRes.getPro());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The steps below need the fragment's context and views, so nothing more runs once
                // it is detached.
                if (!isAdded()) {
                    return;
                }
                try{
                    SettingsPref.saveDeveloperLink(getContext(), sectionRes.getDeveloper());
                }catch (Exception ex) {
                    ex.printStackTrace();
                }


                // The table is replaced only when the response carries a non-empty sort array;
                // otherwise only the progress is hidden.
                if (sectionRes != null)
                    if (sectionRes.getSort() != null && sectionRes.getSort().length > 0) {
                        // Deletes every stored row, with no count filter, before the new rows are
                        // saved.
                        new Delete().from(Section.class).execute();
                        premiumSection = null;
                        newSection = null;

                        // A best row (type 4, rzr "nice") is saved only when config allows it and
                        // the nice count is zero or more; a negative count means none.
                        if (ConfigHelper.isShowPremiumItemMenu() && sectionRes.nice >= 0) {
                            premiumSection = new Section();
                            premiumSection.setRzr("nice");
                            premiumSection.setTitle(getString(R.string.section_best));
                            premiumSection.setCount(sectionRes.nice);
                            premiumSection.setType(4);
                            premiumSection.save();
                        }

                        if (sectionRes.getNewCountItem() >= 0) {
                            newSection = new Section();
                            newSection.setRzr("new");

                            newSection.setTitle(getString(R.string.menu_new));

                            newSection.setCount(sectionRes.getNewCountItem());
                            newSection.setType(3);
                            newSection.save();
                        }

                        // Picks the row to select. Example: settings menu enabled, nice = -1, new
                        // count 5 leaves only newSection set, so positionMenu becomes 2 and
                        // load(newSection) selects it. With both rows set and the settings menu
                        // enabled, no branch runs and positionMenu keeps its value.
                        if (!ConfigHelper.isEnableSettingsMenu() && newSection != null) {
                            positionMenu = 3;
                            mAdapter.setSelectedPosition(positionMenu);
                        } else if (premiumSection == null && newSection != null) {
                            positionMenu = 2;
                            load(newSection);
                        } else if (newSection == null && premiumSection != null) {
                            positionMenu = 2;
                            load(premiumSection);
                        }

                        else if (premiumSection == null && newSection == null) {
                            positionMenu = 2;
                            load(mAdapter.getItemByPosition(positionMenu));
                        }

                        FonApplication.getInstance().mDomain.saveDomain(getActivity(), sectionRes.domain);

                        FonApplication.getInstance().mDomain.fetch(getActivity());

                        AdsHelper.handleAdsSettings(getActivity(), sectionRes.getAdMob(), sectionRes.getAdShow(), sectionRes.getAdStop());

                        // -1 marks that no start time has been stored; the server time is saved
                        // only the first time.
                        if (prefHelper.getLong("app_time_running", -1) == -1) {
                            prefHelper.saveLong("app_time_running", sectionRes.getUtime());
                            FonApplication.TIME_APP_RUNNING = sectionRes.getUtime();
                        }

                        // Groups all saves in one transaction, which commits only if every save
                        // succeeds; endTransaction in finally closes it even when a save throws.
                        try {
                            ActiveAndroid.beginTransaction();
                            for (Section section : Arrays.asList(sectionRes.getSort())) {
                                section.save();
                            }
                            ActiveAndroid.setTransactionSuccessful();
                        } finally {
                            ActiveAndroid.endTransaction();
                        }

                        // This local PrefHelper shadows the field but opens the same "main" store.
                        PrefHelper prefHelper = new PrefHelper(getActivity(), "main");
                        // updateMenu compares this timestamp against the one-minute limit.
                        prefHelper.saveLong("menu_last_updated", System.currentTimeMillis());
                        prefHelper.saveInt("current_version", sectionRes.getVersion());
                        prefHelper.saveInt("noads", sectionRes.getNoads());
                        if (sectionRes.getRate() == 1) {
                            FonApplication.mNeedRate = true;
                            RateAppHelper.setWasntRate();

                        }
                        // Posted after current_version has been saved to preferences.
                        EventBus.getDefault().post(new CheckNewVersionMessageEvent());

                        FonApplication.mReserv = sectionRes.getRezerv();

                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).showOrHideAdsIfNeed();
                        }
                        // Rebuilds the menu from the rows just saved.
                        load();
                    }

                hideProgress();
            }

            @Override
            public void failure(RetrofitError error) {

                // On failure the stored table stays as it was, and only the progress is hidden.
                hideProgress();
            }
        });
    }


    View.OnClickListener mSortListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Stores the clicked button's id, which sortMenu and updateSortBtns match against the
            // two sort button ids.
            currentSort = v.getId();

            updateSortBtns();
            sortMenu();
        }
    };


    /**
     * An empty auth string means logged out: the login box shows; otherwise the logout box shows
     * and the menu reloads.
     */
    public void updateLoginPanel() {
        String auth = User.getAuth(getContext());
        if (auth.equals("")) {
            mBoxLogin.setVisibility(View.VISIBLE);
            mBoxLogout.setVisibility(View.GONE);
        } else {
            mBoxLogin.setVisibility(View.GONE);
            mBoxLogout.setVisibility(View.VISIBLE);
            load();
        }
    }


    @Override
    public void sectionSelect(Section section) {
        if (mSectionListener != null) {
            mSectionListener.sectionSelect(section);
        }
    }

    /**
     * Any currentSort other than the two button ids leaves the order unchanged; the list always
     * scrolls back to the top.
     */
    private void sortMenu() {
        if (currentSort == R.id.btn_sort_alphabet) {
            mAdapter.sortByAZ();
        } else if (currentSort == R.id.btn_sort_count) {
            mAdapter.sortByCount();
        }

        mRecyclerView.scrollToPosition(0);
    }

    private void updateSortBtns() {
        if (currentSort == R.id.btn_sort_alphabet) {
            activeBtnSortAlphabet();
        } else {
            activeBtnSortCount();
        }
    }

    private void activeBtnSortCount() {
        // Theme id 0 uses the light accent and any other theme uses the dark accent; the inactive
        // button is tinted white.
        if (FonApplication.getInstance().getCurrentThemeId() == 0) {
            DrawableUtils.setTint(getActivity(), R.color.accent, mBtnSortCount);
        } else {
            DrawableUtils.setTint(getActivity(), R.color.accentDarkTheme, mBtnSortCount);
        }
        DrawableUtils.setTint(getActivity(), R.color.white, mBtnSortAlphabet);
    }

    private void activeBtnSortAlphabet() {
        if (FonApplication.getInstance().getCurrentThemeId() == 0) {
            DrawableUtils.setTint(getActivity(), R.color.accent, mBtnSortAlphabet);
        } else {
            DrawableUtils.setTint(getActivity(), R.color.accentDarkTheme, mBtnSortAlphabet);
        }

        DrawableUtils.setTint(getActivity(), R.color.white, mBtnSortCount);
    }

    private void updateMenu() {
        PrefHelper prefHelper = new PrefHelper(getActivity(), "main");
        long lastUpdated = prefHelper.getLong("menu_last_updated", 0);

        // refresh when the cached menu is older than a minute or the language changed
        boolean needUpdate = System.currentTimeMillis() - lastUpdated > 1 * 60000;

        // "en" is assumed when no language has been stored yet, so a first run in another language
        // forces a fetch.
        if (!FonApplication.Lang.equalsIgnoreCase(prefHelper.getString("menu_last_lang", "en")))
            needUpdate = true;

        if (needUpdate) {

            // Without a connection the stale menu is kept and only the progress is hidden.
            if (!NetworkUtils.isInternetConnection(getActivity())) {
                hideProgress();
                return;
            }

            updateSections(FonApplication.Lang);
        } else {
            // no fetch runs to hide what a pull showed
            hideProgress();
        }
    }


    /**
     * This redraws only the favorite row (type 1), wherever the pro and premium rows put it.
     */
    public void refreshFavorite() {
        // Checks every row and notifies each favorite row it finds, so the redraw doesn't depend
        // on the row's index.
        for (int i = 0; i < mAdapter.getItemCount(); i++)
            if (mAdapter.getItemByPosition(i).getType() == 1) mAdapter.notifyItemChanged(i);
    }
    /**
     * This redraws only the downloaded row (type 2).
     */
    public void refreshDownloaded() {
        for (int i = 0; i < mAdapter.getItemCount(); i++)
            if (mAdapter.getItemByPosition(i).getType() == 2) mAdapter.notifyItemChanged(i);
    }


    @Override
    public void onStart() {
        // Registered while started and unregistered in onStop, so menu events are handled only
        // while the fragment is visible.
        EventBus.getDefault().register(this);
        super.onStart();
    }


    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateMenu event) {
        // Only a false flag is passed to the adapter; a true flag leaves the adapter's setting as
        // it is, and the menu is redrawn in both cases.
        if (!event.isNewVersion()) {
            mAdapter.setNewVersion(event.isNewVersion());
        }
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshMenu event) {
        // Deletes the stored rows with count above -1 and reloads with the spinner shown.
        clearAndLoadNewMenuData();
    }
}
