/*
 * Lists the images that the local database marks as downloaded and whose .jpg file is still in the
 * downloads folder. When a user is signed in, the list is limited to that user's rows. A load
 * starts with loadData, which shows the loading box on the first page and then runs
 * loadDataFromLocalDb. That method queries and filters on an AsyncTask, and its onPostExecute
 * hands the list to DownloadedAdapter and sets the empty, result and scroll-bar states. A swipe
 * refresh and an ACTION_DOWNLOADED_SYNC broadcast both go through refreshDone, which clears the
 * adapter and reloads from position 0.
 */
package ru.pelvaFen.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import com.activeandroid.query.Select;

import java.util.Collections;
import java.util.List;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.ui.adapters.DownloadedAdapter;
import ru.pelvaFen.ui.helpers.QualityImage;
import ru.pelvaFen.ui.utils.DisplayUtils;
import ru.pelvaFen.utils.PermissionUtils;

public class DownloadGridFragment extends AbstractGridFragment {

    public static final String TAG = "DownloadGridFragment";
    private DownloadedAdapter mAdapter;
    /**
     * A broadcast with this action makes mSyncReceiver reload the whole list through refreshDone.
     */
    public static final String ACTION_DOWNLOADED_SYNC="action_downloaded_sync_finish";
    /**
     * Incremented once for each sync broadcast received, after the reload has been started.
     */
    private int sync=0;

    BroadcastReceiver mSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(ACTION_DOWNLOADED_SYNC)) {
                refreshDone();
                sync++;
            }
        }
    };

    /**
     * Each value is stored in the arguments Bundle under a key spelled like its parameter name.
     */
    public static Fragment getInstance(int type, String tip, int top, String sch, int spn, String rzr, String color) {
        Bundle arg = new Bundle();
        arg.putInt("type", type);
        arg.putString("tip", tip);
        arg.putInt("top", top);
        arg.putString("sch", sch);
        arg.putInt("spn", spn);
        arg.putString("rzr", rzr);
        arg.putString("color", color);
        Fragment fragment = new DownloadGridFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        PermissionUtils.checkPermissions(getActivity());

        IntentFilter intentFilter = new IntentFilter(ACTION_DOWNLOADED_SYNC);
        // Registered each time the view is created, and unregistered in onDestroyView.
        getActivity().registerReceiver(mSyncReceiver, intentFilter);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bar is hidden on resume, and onPostExecute shows it again only for a long enough
        // list.
        mMaterialScrollBar.setScrollBarHidden(true);
        mMaterialScrollBar.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void setupAdapterWithViewPager() {
        // Passes the shorter screen side to QualityImage, for example 1080 on a 1080×1920 display.
        QualityImage.getImageQuality(Math.min(DisplayUtils.getDensity(getActivity()).heightPixels, DisplayUtils.getDensity(getActivity()).widthPixels));
        mAdapter = new DownloadedAdapter(getActivity(), this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void trackUp() {

    }



    @Override
    public void loadData(final int pos) {
        // Only the first page switches the box to its loading state; later pages load without it.
        if (pos == 0)
            mLoadedBox.load();

        loadDataFromLocalDb(pos);
    }

    /**
     * Left empty because loadDataFromLocalDb returns every matching row in one pass, so there is
     * no next page to fetch.
     */
    @Override
    public void loadNext(int pos) {

    }


    public void loadDataFromLocalDb(final int pos) {
        new AsyncTask<Void, Void, List<ImgObj>>() {

            @Override
            protected List<ImgObj> doInBackground(Void... params) {

                // Runs on the worker thread, before any of the queries below.
                LoadedImgHelper.startCheckingDownloaded(getContext());

                // A signed-in user (getCurrentUser non-null) is keyed by email and the query filters on
                // that user column. Otherwise no user filter is applied and every downloaded row
                // is listed.
                String user = FonApplication.getInstance().getIdentificator();
                if(FonApplication.getInstance().getCurrentUser()!=null)
                    user = FonApplication.getInstance().getCurrentUser().getEmail();

                if (pos == 0) {

                    if(FonApplication.getInstance().getCurrentUser()==null)
                        new Select().from(ImgObj.class).where("is_downloaded = 1").count();
                    else
                        new Select().from(ImgObj.class).where("is_downloaded = 1").where("user = ?",user).count();


                }

                List<ImgObj> images;
                if(FonApplication.getInstance().getCurrentUser()==null)
                    images = new Select().from(ImgObj.class).where("is_downloaded = 1").execute();
                else
                    images = new Select().from(ImgObj.class).where("is_downloaded = 1").where("user = ?",user).execute();

                // The query has no orderBy, so this reverses whatever order the database returned
                // the rows in.
                Collections.reverse(images);

                IFile localDir = PathHelper.getDownloadedFolder();

                // drop entries whose file is no longer in the downloads folder
                for (int i = 0; i < images.size(); i++) {
                    // Files are looked up by the row's sid plus ".jpg", for example sid 42 →
                    // "42.jpg".
                    DocumentFile file = localDir.getFile(images.get(i).getSid() + ".jpg");
                    if (file == null || !file.exists()) {
                        images.remove(i);
                        // Stepping back re-checks the slot the next element shifted into: with 5
                        // items, removing index 2 moves the old index 3 to 2, which is then tested
                        // next.
                        i--;
                    }
                }

                return images;
            }

            @Override
            protected void onPostExecute(List<ImgObj> images) {
                super.onPostExecute(images);
                // The adapter gets the full filtered list together with the current scroll state.
                mAdapter.initData(images, mRecyclerView.getScrollState());

                // The empty state is shown only for the first page; an empty later page changes
                // nothing except re-enabling swipe.
                if (pos == 0 && images.size() == 0) {
                    mMaterialScrollBar.setScrollBarHidden(true);
                    mMaterialScrollBar.setVisibility(View.GONE);
                    mLoadedBox.empty();
                } else if (images.size() > 0) {

                    mLoadedBox.result();

                    if (needShowBar) {
                        // A bar is shown only when needShowBar is set and there are more than 50
                        // items: 50 stays hidden, 51 shows it.
                        if (images.size() <= 50) {
                            mMaterialScrollBar.setScrollBarHidden(true);
                            mMaterialScrollBar.setVisibility(View.GONE);
                        } else {
                            mMaterialScrollBar.setScrollBarHidden(false);
                            mMaterialScrollBar.setVisibility(View.VISIBLE);
                        }

                    }
                }

                // Swipe refresh is re-enabled whatever the result, including an empty list.
                mSwipeRefreshLayout.setEnabled(true);
            }
        }.execute();

    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Any exception from unregistering, for example when the receiver was never registered, is
        // swallowed so view teardown goes on.
        try {
            getActivity().unregisterReceiver(mSyncReceiver);
        }catch (Exception ex){}
    }

    @Override
    public void onRefresh() {
        // Reloads straight from the local database, with no network sync first.
        refreshDone();
    }

    @Override
    public void refreshDone() {
        super.refreshDone();
        // The adapter is emptied before loadData(0), so the new list replaces the old one instead
        // of being added to it.
        mAdapter.clear();
        loadData(0);
    }

    @Override
    public void deleteImage() {
        // Only updates the empty state once the adapter holds no items; no reload is made.
        if (mAdapter.getItemCount() == 0) {
            mLoadedBox.empty();
            mMaterialScrollBar.setScrollBarHidden(true);
            mMaterialScrollBar.setVisibility(View.GONE);
        }
    }
}
