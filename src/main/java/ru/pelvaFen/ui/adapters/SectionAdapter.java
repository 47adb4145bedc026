/*
 * Holds the menu rows in one list and draws each with its icon, title and count, with a
 * new-version mark on row 0. mSelectedPosition marks the highlighted row; onItemClick moves it,
 * redraws the old and new rows, and tells the section listener and the menu click listener. Both
 * sorts share one ordering that places the fixed types by FIXED_TYPES ahead of all other rows,
 * then restores the selection by finding the previously selected section again.
 */
package ru.pelvaFen.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.pelvaFen.R;
import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.net.entities.Section;
import ru.pelvaFen.ui.interfaces.SectionListener;
import ru.pelvaFen.wallpapers.update.UpdateHelper;

/**
 * The menu rows: the fixed rows (pro 6, premium 5, favourite 1, downloaded 2) first, then the
 * sections, which the sorts reorder. The favourite and downloaded rows count their images in the
 * database.
 */
public class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.Holder> {

    public interface OnMenuClickListener {
        void onSelectMenuItem(View item);
    }

    /**
     * The index in this array is the rank: type 6 sorts first, type 2 fourth, and any other type
     * after all of them.
     */
    private static final int[] FIXED_TYPES = {6, 5, 1, 2};

    private final SectionListener mSectionListener;
    private final OnMenuClickListener mMenuClickListener;
    private final List<Section> mItems = new ArrayList<>();
    private int mSelectedPosition;
    /**
     * Starts true; setNewVersion can switch off the mark on row 0.
     */
    private boolean mNewVersion = true;

    public SectionAdapter(Activity activity, SectionListener sectionListener, int positionMenu,
                          LinearLayoutManager layoutManager, OnMenuClickListener menuClickListener) {
        mSectionListener = sectionListener;
        mSelectedPosition = positionMenu;
        mMenuClickListener = menuClickListener;
    }

    /**
     * Rows are appended in arrival order; nothing is sorted until a sort method runs.
     */
    public void addData(Section section) {
        mItems.add(section);
        notifyDataSetChanged();
    }

    public void addData(List<Section> sections) {
        mItems.addAll(sections);
        notifyDataSetChanged();
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public void sortByAZ() {
        sort(new Comparator<Section>() {
            @Override
            public int compare(Section s1, Section s2) {
                // Case is ignored, and a row without a title sorts by its rzr.
                return getTitle(s1).compareToIgnoreCase(getTitle(s2));
            }
        });
    }

    public void sortByCount() {
        sort(new Comparator<Section>() {
            @Override
            public int compare(Section s1, Section s2) {
                // Larger counts come first: counts 12 and 40 give 40 before 12.
                return s2.getCount() - s1.getCount();
            }
        });
    }

    /**
     * Fixed rows keep their order at the top; the others follow in the given order. The selection
     * stays on the same row.
     */
    private void sort(final Comparator<Section> comparator) {
        // The selected section is taken before sorting, so the selection can follow that same
        // Section object to its new index.
        Section selected = getItemByPosition(mSelectedPosition);
        Collections.sort(mItems, new Comparator<Section>() {
            @Override
            public int compare(Section s1, Section s2) {
                int rank1 = fixedRank(s1);
                int rank2 = fixedRank(s2);
                // Different ranks order by rank. Equal fixed ranks return 0, and since
                // Collections.sort is stable, such rows keep their order. Only two ordinary rows
                // reach the given comparator. Example: types 2, 0, 6, 0 rank 3, 4, 0, 4, and they
                // sort to 6, then 2, then the two type 0 rows in comparator order.
                if (rank1 != rank2 || rank1 < FIXED_TYPES.length) {
                    return rank1 - rank2;
                }
                return comparator.compare(s1, s2);
            }
        });
        if (selected != null) {
            // With no selected row, for example at position -1, the old position is kept.
            mSelectedPosition = mItems.indexOf(selected);
        }
        notifyDataSetChanged();
    }

    private static int fixedRank(Section section) {
        for (int i = 0; i < FIXED_TYPES.length; i++) {
            if (FIXED_TYPES[i] == section.getType()) {
                return i;
            }
        }
        return FIXED_TYPES.length;
    }

    private static String getTitle(Section section) {
        return section.getTitle() != null ? section.getTitle() : section.getRzr();
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Null when there is no row at that position.
     */
    public Section getItemByPosition(int position) {
        // Returns null for any out-of-range position, including -1.
        return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    public void setNewVersion(boolean newVersion) {
        mNewVersion = newVersion;
    }

    public void onItemClick(int position, View view) {
        Section section = getItemByPosition(position);
        // getAdapterPosition can give -1 while a row is being removed; that case arrives here and
        // is ignored.
        if (section == null) {
            return;
        }
        int previous = mSelectedPosition;
        mSelectedPosition = position;
        // Only the old and new rows are redrawn to move the highlight.
        notifyItemChanged(previous);
        notifyItemChanged(position);
        // The listeners are told only after the highlight has moved.
        mSectionListener.sectionSelect(section);
        mMenuClickListener.onSelectMenuItem(view);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        Section section = mItems.get(position);
        // A recycled holder keeps its previous icon, so a row without an icon has to clear it.
        if (section.getIcon() != 0) {
            holder.mIcon.setImageResource(section.getIcon());
        } else {
            holder.mIcon.setImageDrawable(null);
        }
        holder.mTitle.setText(getTitle(section));
        int type = section.getType();
        // Pro and premium rows show no count.
        holder.mCount.setVisibility(type == 5 || type == 6 ? View.GONE : View.VISIBLE);
        if (type == 1) {
            // Favourite and downloaded counts are read fresh at each bind, and the downloaded
            // count runs a database query every time the row is drawn.
            holder.mCount.setText(String.valueOf(LikeHelper.load(holder.itemView.getContext())));
        } else if (type == 2) {
            holder.mCount.setText(String.valueOf(new Select().from(ImgObj.class).where("is_downloaded = 1").count()));
        } else {
            holder.mCount.setText(String.valueOf(section.getCount()));
        }
        // read at each draw: the sections answer stores the server's version after the menu is built
        boolean newVersion = position == 0 && mNewVersion && UpdateHelper.isNewVersion(holder.itemView.getContext());
        holder.mNewVersion.setVisibility(newVersion ? View.VISIBLE : View.GONE);
        // The highlight follows mSelectedPosition rather than the view's earlier state, since
        // holders are reused.
        holder.itemView.setSelected(position == mSelectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position at click time, which may be -1.
                onItemClick(holder.getAdapterPosition(), v);
            }
        });
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView mIcon;
        final TextView mTitle;
        final TextView mCount;
        final TextView mNewVersion;

        Holder(View itemView) {
            super(itemView);
            mIcon = itemView.findViewById(R.id.icon);
            mTitle = itemView.findViewById(R.id.title);
            mCount = itemView.findViewById(R.id.count);
            mNewVersion = itemView.findViewById(R.id.new_version);
        }
    }
}
