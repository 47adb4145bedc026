/*
 * Lists the images that the local database marks as liked, most recently updated first, with no
 * per-user filter. loadData shows the loading box for the first page and calls loadFromDb, which
 * counts and queries on an AsyncTask. Its onPostExecute passes the rows and their total to
 * FavoriteAdapter and sets the empty, result and scroll-bar states. A swipe refresh only starts
 * FavoriteJob, and the list is reloaded when ACTION_FAVORITE_SYNC arrives. It is also reloaded on
 * return from PreviewImageActivity under REQUEST_UPDATE. Tapping an item opens that preview.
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

import androidx.fragment.app.Fragment;

import com.activeandroid.query.Select;

import java.util.Collections;
import java.util.List;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.ui.activities.PreviewImageActivity;
import ru.pelvaFen.ui.adapters.FavoriteAdapter;
import ru.pelvaFen.ui.helpers.QualityImage;
import ru.pelvaFen.ui.interfaces.IItemListener;
import ru.pelvaFen.ui.utils.DisplayUtils;
import ru.pelvaFen.wallpapers.evernote.favorite.FavoriteJob;

public class FavoriteListGridFragment extends AbstractGridFragment implements IItemListener {

    public static final String TAG = "FavoriteListGridFragment";
    FavoriteAdapter mAdapter;

    public static final String ACTION_FAVORITE_SYNC="action_fav_sync_finish";
    /**
     * Request code used to open PreviewImageActivity; onActivityResult reloads when it comes back
     * with this code.
     */
    public static final int REQUEST_UPDATE = 101;
    /**
     * Total count of liked rows, written on the worker thread for the first page and read in
     * onPostExecute as the adapter's maximum.
     */
    private int mMax;

    BroadcastReceiver mSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(ACTION_FAVORITE_SYNC)) {
                refreshDone();
            }
        }
    };




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads on any result code, so even a cancelled preview refreshes the list.
        if (requestCode == REQUEST_UPDATE) {
            loadData(0);
        }
    }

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
        Fragment fragment = new FavoriteListGridFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        IntentFilter intentFilter = new IntentFilter(ACTION_FAVORITE_SYNC);
        getActivity().registerReceiver(mSyncReceiver, intentFilter);

        IntentFilter intentFilter2 = new IntentFilter(ACTION_UPDATED_ITEM);
        // A second receiver, for ACTION_UPDATED_ITEM, is registered here and also released in
        // onDestroyView.
        getActivity().registerReceiver(mUpdatedItemReceiver, intentFilter2);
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
        QualityImage.getImageQuality(Math.min(DisplayUtils.getDensity(getActivity()).heightPixels, DisplayUtils.getDensity(getActivity()).widthPixels));
        // This fragment implements IItemListener, and onItemSelected is the callback that opens
        // the preview.
        mAdapter = new FavoriteAdapter(getActivity(), FavoriteListGridFragment.this, this, FonApplication.imageQuality);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void trackUp() {

    }

    @Override
    public void loadData(final int pos) {
        if (pos == 0)
            mLoadedBox.load();

        loadFromDb(pos);
    }

    @Override
    public void loadNext(int pos) {

    }

    private void loadFromDb(final int pos) {


        // Cleared before the task starts, so the grid empties while the query runs.
        mAdapter.clear();

        new AsyncTask<Void, Void, List<ImgObj>>() {

            @Override
            protected List<ImgObj> doInBackground(Void... params) {

                if (pos == 0) {
                    // Counted only for the first page; later pages keep the previous mMax.
                    mMax = new Select().from(ImgObj.class).where("is_liked = 1").count();
                }

                // Ascending by updated_date, then reversed, so the newest comes first: dates 1, 3,
                // 2 are fetched as 1, 2, 3 and become 3, 2, 1.
                List<ImgObj> result = new Select().from(ImgObj.class).where("is_liked = 1").orderBy("updated_date").execute();

                Collections.reverse(result);

                return result;
            }

            @Override
            protected void onPostExecute(List<ImgObj> images) {
                super.onPostExecute(images);
                // A second clear for the first page drops anything added between the task's start
                // and its finish.
                if (pos == 0)
                    mAdapter.clear();
                // The adapter gets the page position and the total count, as well as the rows and
                // the scroll state.
                mAdapter.initData(images, pos, mMax, mRecyclerView.getScrollState());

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
        // Each receiver has its own try, so a failure releasing the first does not skip the
        // second.
        try {
            getActivity().unregisterReceiver(mUpdatedItemReceiver);
        }catch (Exception ex){}
        try {
            getActivity().unregisterReceiver(mSyncReceiver);
        }catch (Exception ex){}
    }



    @Override
    public void onRefresh() {
        // This only starts the sync job. The list is reloaded only through refreshDone, for
        // example when ACTION_FAVORITE_SYNC is received.
        FavoriteJob.start();
    }

    @Override
    public void refreshDone() {
        // Clears the adapter before reloading the first page, so old rows are not kept alongside
        // the new ones.
        super.refreshDone();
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

    @Override
    public void onItemSelected(int position, View view) {
        // Sends type 1, the tapped position and the current item count as the maximum, and waits
        // for a result under REQUEST_UPDATE.
        Intent intent = new Intent(getContext(), PreviewImageActivity.class);
        intent.putExtra(PreviewImageActivity.EXTRA_TYPE, 1);
        intent.putExtra(PreviewImageActivity.EXTRA_POSITION, position);
        intent.putExtra(PreviewImageActivity.EXTRA_MAX, mAdapter.getItemCount());
        startActivityForResult(intent, REQUEST_UPDATE);
    }
}
