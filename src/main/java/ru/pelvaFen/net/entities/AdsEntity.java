/*
 * Gson fills the private fields through their SerializedName keys; with no setters, the values
 * only come from parsing.
 */
package ru.pelvaFen.net.entities;

import com.google.gson.annotations.SerializedName;

/**
 * One ad placement of the sections answer: its unit id and whether it is shown.
 */
public class AdsEntity {

    @SerializedName("id")
    private String mId;

    @SerializedName("show")
    private int mShow;

    public String getId() {
        return mId;
    }

    public int getShow() {
        return mShow;
    }
}
