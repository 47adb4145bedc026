/*
 * Inflates the grid layout, wires the pull listener and the scroll bar, and then hands control to
 * the subclass, which installs the adapter and loads from offset 0. LoadedBox switches between
 * progress, empty text and list, and refreshDone stops the pull spinner once a load ends. The
 * receiver lets another screen force a reload from offset 0.
 */
package ru.pelvaFen.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.turingtechnologies.materialscrollbar.MaterialScrollBar;

import ru.pelvaFen.R;

/**
 * A pull-to-refresh grid of images in three columns with a fast scroll bar and a
 * loading / empty / result state. Subclasses set the adapter and load the data.
 */
public abstract class AbstractGridFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String ACTION_UPDATED_ITEM = "ru.pelvaFen.ACTION.UPDATED_ITEM";

    protected RecyclerView mRecyclerView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected MaterialScrollBar mMaterialScrollBar;
    protected LoadedBox mLoadedBox;
    /**
     * Lets a subclass keep the fast scroll bar hidden whatever the item count; SectionGridFragment
     * shows it only while this is true.
     */
    protected boolean needShowBar = true;

    /**
     * Reloads the grid from the start when an item changed elsewhere; subclasses register it.
     */
    protected BroadcastReceiver mUpdatedItemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is matched ignoring case; any other action reaching this receiver is
            // ignored.
            if (ACTION_UPDATED_ITEM.equalsIgnoreCase(intent.getAction())) {
                loadData(0);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grid, container, false);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        // Three spans per row, and every item takes one cell, since no span size lookup is set.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mMaterialScrollBar = new MaterialScrollBar(getActivity(), mRecyclerView);
        ((ViewGroup) view.findViewById(R.id.scroll_bar_container)).addView(mMaterialScrollBar,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // All views must be found before the subclass hooks run: setupAdapterWithViewPager uses
        // mRecyclerView, and loadData(0) calls mLoadedBox.load().
        mLoadedBox = new LoadedBox(view);
        setupAdapterWithViewPager();
        loadData(0);
        return view;
    }

    protected abstract void trackUp();

    /**
     * pos is the offset to load from; 0 starts again from the first item, as on creation, on
     * refresh and on the update broadcast.
     */
    public abstract void loadData(int pos);

    public abstract void loadNext(int pos);

    @Override
    public abstract void onRefresh();

    public abstract void deleteImage();

    protected abstract void setupAdapterWithViewPager();

    /**
     * Stops the pull spinner; call it after every load, whether it succeeded or not, or the
     * spinner keeps turning.
     */
    public void refreshDone() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Shows exactly one of: the progress (load), the empty text (empty) or the list (result).
     */
    protected static class LoadedBox {
        private final View mProgress;
        private final View mEmpty;
        private final View mList;

        /**
         * mList is the same RecyclerView as mRecyclerView, so the grid and the state box share one
         * view.
         */
        LoadedBox(View root) {
            mProgress = root.findViewById(R.id.progress);
            mEmpty = root.findViewById(R.id.empty);
            mList = root.findViewById(R.id.recycler_view);
        }

        public void load() {
            show(mProgress);
        }

        public void empty() {
            show(mEmpty);
        }

        public void result() {
            show(mList);
        }

        private void show(View shown) {
            mProgress.setVisibility(shown == mProgress ? View.VISIBLE : View.GONE);
            mEmpty.setVisibility(shown == mEmpty ? View.VISIBLE : View.GONE);
            // The list stays laid out inside the refresh layout so that pull-to-refresh keeps working.
            mList.setVisibility(shown == mList ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
