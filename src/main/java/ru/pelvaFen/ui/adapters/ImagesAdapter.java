/*
 * Keeps its own list of images and binds each one to a square ImageView that loads the preview URL
 * through the shared Picasso. initData either replaces or appends a batch of images, clear empties
 * the list from any thread, and a click passes the row's current position to the listener.
 */
package ru.pelvaFen.ui.adapters;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.net.PicassoHelper;
import ru.pelvaFen.ui.interfaces.IItemListener;

/**
 * Square image previews of a grid; a tap reports the position to the listener.
 */
public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.Holder> {

    /**
     * Kept only so that clear can post itself onto the main thread.
     */
    private final Activity mActivity;
    private final IItemListener mListener;
    private final List<ImgObj> mItems = new ArrayList<>();

    public ImagesAdapter(Activity activity, IItemListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    /**
     * May be called from a loader's background thread; the list is then cleared on the main thread.
     */
    public void clear() {
        // RecyclerView notifications must come from the main thread, so a call from any other
        // thread re-posts itself there and returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clear();
                }
            });
            return;
        }
        mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * pos 0 replaces the items, any other pos appends them; a positive max caps the item count.
     */
    public void initData(List<ImgObj> images, int pos, int max, int scrollState) {
        // Example: with 20 items, max 30 and 15 new images at pos 20, start is 20, ten images are
        // added and rows 20 to 29 are reported as inserted. With pos 0, 40 images and max 30, only
        // the first 30 are kept.
        if (pos == 0) {
            mItems.clear();
        }
        int start = mItems.size();
        for (ImgObj image : images) {
            // A max of 0 or less means there is no cap.
            if (max > 0 && mItems.size() >= max) {
                break;
            }
            mItems.add(image);
        }
        // Any pos other than 0 only means append; its value is not read.
        if (pos == 0) {
            notifyDataSetChanged();
        } else {
            // When the cap was already reached, the count is 0 and no rows are inserted.
            notifyItemRangeInserted(start, mItems.size() - start);
        }
    }

    /**
     * Returns the live list, not a copy, so changes made through it skip the notifications.
     */
    public List<ImgObj> getItems() {
        return mItems;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // square cells: the height follows the column width
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            }
        };
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        PicassoHelper.getInstance().getPicasso().load(mItems.get(position).getPreview()).fit().centerCrop().into(holder.mImage);
        holder.mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is checked at click time, since the bound position may be stale
                // after inserts or a clear.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    mListener.onItemSelected(holder.getAdapterPosition(), v);
                }
            }
        });
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView mImage;

        Holder(ImageView itemView) {
            super(itemView);
            mImage = itemView;
        }
    }
}
