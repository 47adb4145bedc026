/*
 * Shows each downloaded image from its local file rather than from the network. Every path comes
 * from getFile, which builds the same sid.jpg name in the downloads folder that the preview screen
 * writes. A delete removes the file, saves the cleared flag, drops the row, broadcasts the badge
 * update and then tells the owning fragment.
 */
package ru.pelvaFen.ui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.pelvaFen.R;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.PathUtils;
import ru.pelvaFen.net.PicassoHelper;
import ru.pelvaFen.ui.activities.SetWallActivity;
import ru.pelvaFen.ui.fragments.DownloadGridFragment;
import ru.pelvaFen.ui.fragments.MenuFragment;

/**
 * The downloaded images, read from their files in the downloads folder. A tap opens the file for
 * setting as wallpaper; the delete button removes the file and the downloaded flag.
 */
public class DownloadedAdapter extends RecyclerView.Adapter<DownloadedAdapter.Holder> {

    private final Activity mActivity;
    private final DownloadGridFragment mFragment;
    private final List<ImgObj> mItems = new ArrayList<>();

    public DownloadedAdapter(Activity activity, DownloadGridFragment fragment) {
        mActivity = activity;
        mFragment = fragment;
    }

    /**
     * Replaces the list by copying the given references, so later changes to the caller's list do
     * not reach the adapter.
     */
    public void initData(List<ImgObj> images, int scrollState) {
        mItems.clear();
        mItems.addAll(images);
        notifyDataSetChanged();
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * This name must match the one PreviewImageActivity uses when downloading, or the file is not
     * found.
     */
    private File getFile(ImgObj image) {
        return new File(PathUtils.getDownloadedPath(), image.getSid() + ".jpg");
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout cell = new FrameLayout(parent.getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // square cells: the height follows the column width
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            }
        };
        // The WRAP_CONTENT height is overridden by the square onMeasure above.
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_downloaded, cell, true);
        return new Holder(cell);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // Loads from disk; fit and centerCrop scale the image to the cell's size.
        PicassoHelper.getInstance().getPicasso().load(getFile(mItems.get(position))).fit().centerCrop().into(holder.mImage);
        holder.mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, because deletions shift rows after binding;
                // NO_POSITION means the row is already being removed.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    SetWallActivity.open(mActivity, Uri.fromFile(getFile(mItems.get(pos))), 0, true);
                }
            }
        });
        holder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    delete(pos);
                }
            }
        });
    }

    private void delete(int position) {
        ImgObj image = mItems.get(position);
        // The file is deleted first and the flag cleared second, so the row is saved with
        // downloaded set to false even when the file was already gone.
        getFile(image).delete();
        image.setDownloaded(false);
        image.save();
        // notifyItemRemoved animates only this row, and the later rows move up by one position.
        mItems.remove(position);
        notifyItemRemoved(position);
        mActivity.sendBroadcast(new Intent(MenuFragment.ACTION_UPDATED_DOWNLOADING_BADGE));
        // The fragment is told last, when the list already holds one item fewer.
        mFragment.deleteImage();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView mImage;
        final View mDelete;

        Holder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.image);
            mDelete = itemView.findViewById(R.id.btn_delete);
        }
    }
}
