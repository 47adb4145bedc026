/*
 * These public fields are filled by Gson from the url and app keys; each stays null when its key
 * is absent.
 */
package ru.pelvaFen.net.responses;

import com.google.gson.annotations.SerializedName;

/**
 * The reserve app the sections answer may name.
 */
public class Rezerv {

    @SerializedName("url")
    public String url;

    @SerializedName("app")
    public String app;
}
