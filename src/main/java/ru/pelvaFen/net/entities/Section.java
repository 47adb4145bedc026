/*
 * Each stored field carries both a Gson key and an ActiveAndroid column, so a parsed section can
 * be saved as it is and read back with the same values.
 */
package ru.pelvaFen.net.entities;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

/**
 * A menu section: from the sections answer (Gson) and stored for the next start.
 * Server sections have type 0; the icon is set on screen only.
 */
@Table(name = "Section")
public class Section extends Model {

    @SerializedName("rzr")
    @Column(name = "rzr")
    private String mRzr;

    @SerializedName("title")
    @Column(name = "title")
    private String mTitle;

    @SerializedName("count")
    @Column(name = "count")
    private int mCount;

    @SerializedName("type")
    @Column(name = "type")
    private int mType;

    /**
     * Gson skips transient fields, and with no Column the table does not store it either, so the
     * icon is 0 after parsing or loading until setIcon runs.
     */
    private transient int mIcon;

    /**
     * ActiveAndroid needs the no-argument constructor to build objects from table rows.
     */
    public Section() {
    }

    public String getRzr() {
        return mRzr;
    }

    public void setRzr(String rzr) {
        mRzr = rzr;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getIcon() {
        return mIcon;
    }

    public void setIcon(int icon) {
        mIcon = icon;
    }
}
