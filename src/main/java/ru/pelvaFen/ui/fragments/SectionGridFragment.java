/*
 * Each request sends the tip, top and rzr arguments with an offset equal to the number of images
 * already shown, and the answer picks the progress, empty or list state. mLoading stops scroll
 * events from starting a second request while one is running. mLastPageSize decides whether
 * another page can exist. A tap copies the loaded list for the preview screen.
 */
package ru.pelvaFen.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.RequestHelper;
import ru.pelvaFen.ui.activities.PreviewImageActivity;
import ru.pelvaFen.ui.adapters.ImagesAdapter;
import ru.pelvaFen.ui.interfaces.IItemListener;

/**
 * The images of one menu section, loaded from the server a page at a time; the next page is asked
 * for when the grid is scrolled to its end. A tap opens the preview over the loaded images.
 */
public class SectionGridFragment extends AbstractGridFragment implements IItemListener {

    public static final String TAG = "SectionGridFragment";
    /**
     * The page size this code expects; a page of any other size stops further paging.
     */
    private static final int PAGE_SIZE = 20;

    private ImagesAdapter mAdapter;
    private boolean mLoading;
    private int mLastPageSize;

    public static Fragment getInstance(String tip, int top, String rzr) {
        Bundle arg = new Bundle();
        arg.putString("tip", tip);
        arg.putInt("top", top);
        arg.putString("rzr", rzr);
        Fragment fragment = new SectionGridFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    protected void setupAdapterWithViewPager() {
        mAdapter = new ImagesAdapter(getActivity(), this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
                // Only a full last page means the server may have more.
                if (!mLoading && mLastPageSize == PAGE_SIZE
                        && manager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - 1) {
                    // With 40 images shown from two full pages, reaching item 39 asks for offset
                    // 40. If that page brings 13 images, mLastPageSize becomes 13 and no further
                    // page is asked for.
                    loadNext(mAdapter.getItemCount());
                }
            }
        });
    }

    @Override
    protected void trackUp() {
        mRecyclerView.scrollToPosition(0);
    }

    /**
     * pos is the number of images already shown, sent as the page offset.
     */
    @Override
    public void loadData(final int pos) {
        // The progress view replaces the grid only for a first-page load; later pages load while
        // the list stays visible.
        if (pos == 0)
            mLoadedBox.load();
        mLoading = true;
        Bundle arg = getArguments();
        HttpHelper.getInstance().getHttpService().getSearch(
                RequestHelper.getSearchData(arg.getString("tip"), arg.getInt("top"), "", pos, arg.getString("rzr"), "", 0, "0", "0", "0"),
                new Callback<List<ImgObj>>() {
                    @Override
                    public void success(List<ImgObj> images, Response response) {
                        // The flag is cleared before the view check, so a request that returns
                        // after the view is gone does not block later loads.
                        mLoading = false;
                        if (getView() == null) return;
                        refreshDone();
                        mLastPageSize = images.size();
                        mAdapter.initData(images, pos, 0, mRecyclerView.getScrollState());
                        if (mAdapter.getItemCount() == 0) {
                            mLoadedBox.empty();
                        } else {
                            mLoadedBox.result();
                        }
                        // For example, 60 images show the bar and 40 hide it; when needShowBar is
                        // false the bar is always hidden.
                        boolean showBar = needShowBar && mAdapter.getItemCount() > 50;
                        mMaterialScrollBar.setScrollBarHidden(!showBar);
                        mMaterialScrollBar.setVisibility(showBar ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mLoading = false;
                        if (getView() == null) return;
                        refreshDone();
                        // Items already shown stay, and mLastPageSize keeps its value, so after a
                        // failed next page the next scroll to the end asks for the same offset
                        // again.
                        if (mAdapter.getItemCount() == 0) {
                            mLoadedBox.empty();
                        }
                    }
                });
    }

    @Override
    public void loadNext(int pos) {
        loadData(pos);
    }

    @Override
    public void onRefresh() {
        loadData(0);
    }

    @Override
    public void deleteImage() {
        // Moves to the empty text only once the adapter holds nothing; with items left, the grid
        // stays as it is.
        if (mAdapter.getItemCount() == 0) {
            mLoadedBox.empty();
        }
    }

    @Override
    public void onItemSelected(int position, View view) {
        // A new list, so later changes to the adapter's items do not alter what the preview shows;
        // the count goes along as EXTRA_MAX.
        PreviewImageActivity.sImages = new ArrayList<>(mAdapter.getItems());
        Intent intent = new Intent(getContext(), PreviewImageActivity.class);
        intent.putExtra(PreviewImageActivity.EXTRA_TYPE, 0);
        intent.putExtra(PreviewImageActivity.EXTRA_POSITION, position);
        intent.putExtra(PreviewImageActivity.EXTRA_MAX, mAdapter.getItemCount());
        startActivity(intent);
    }
}
