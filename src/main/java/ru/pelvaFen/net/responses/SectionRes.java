/*
 * Gson model for a server response carrying item counts, app and developer strings, ad settings,
 * an array of Section entries, a resolution list and a domain map. Fields are public and most are
 * also read through getters. Keys absent from the JSON keep the Java defaults shown.
 */
package ru.pelvaFen.net.responses;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelvaFen.net.entities.AdsEntity;
import ru.pelvaFen.net.entities.Section;

public class SectionRes {

    /**
     * Gson builds this class through its no-arg constructor, so when max or nice is absent from
     * the JSON they stay -1 rather than 0, letting callers tell a missing value from a zero.
     */
    @SerializedName("max")
    public long max = -1;
    @SerializedName("rate")
    public int rate;
    @SerializedName("nice")
    public int nice = -1;
    @SerializedName("utime")
    public long utime;
    @SerializedName("noads")
    public int noads;
    @SerializedName("newapp")
    public String newApp;
    @SerializedName("app")
    public String app;
    @SerializedName("pro")
    public String pro;
    @SerializedName("developer")
    public String developer;
    @SerializedName("version")
    public int version;
    @SerializedName("rezerv")
    public Rezerv rezerv;
    @SerializedName("new")
    public int newCountItem;
    /**
     * Stays null when the response has no sort key, so getSort can return null.
     */
    @SerializedName("sort")
    public Section[] sort;
    @SerializedName("adShow")
    public int adShow;
    @SerializedName("adStop")
    public int adStop;
    /**
     * Ad settings keyed by the JSON object's property names; null when absent, as are res and
     * domain.
     */
    @SerializedName("adMob")
    public HashMap<String, AdsEntity> adMob;
    @SerializedName("res")
    public List<String> res;
    @SerializedName("domain")
    public Map<String, String> domain;

    public int getNewCountItem() {
        return newCountItem;
    }

    public Section[] getSort() {
        return sort;
    }

    public int getAdShow() {
        return adShow;
    }

    public HashMap<String, AdsEntity> getAdMob() {
        return adMob;
    }

    public int getAdStop() {
        return adStop;
    }

    public long getUtime() {
        return utime;
    }

    public Rezerv getRezerv() {
        return rezerv;
    }

    public int getVersion() {
        return version;
    }

    /**
     * version and pro are the only fields with setters, so code can overwrite them after parsing.
     */
    public void setVersion(int version) {
        this.version = version;
    }

    public int getRate() {
        return rate;
    }


    public int getNoads() {
        return noads;
    }

    public long getMax() {
        return max;
    }

    public String getNewApp() {
        return newApp;
    }

    public String getDeveloper() {
        return developer;
    }

    public List<String> getRes() {
        return res;
    }

    public String getApp() {
        return app;
    }

    public String getPro() {
        return pro;
    }

    public void setPro(String pro) {
        this.pro = pro;
    }
}
