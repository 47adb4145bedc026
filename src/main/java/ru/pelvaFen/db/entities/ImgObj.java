/*
 * Maps one image both ways: Gson fills the fields from the server's JSON keys, and ActiveAndroid
 * stores the same fields as columns of the ImgObj table. Liked and downloaded are kept as 0/1
 * integers so queries such as LikeHelper's "is_liked = 1" can test them; the boolean accessors
 * translate between the two forms.
 */
package ru.pelvaFen.db.entities;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

/**
 * An image: the server's answer (Gson) and the local row that marks it liked or downloaded.
 */
@Table(name = "ImgObj")
public class ImgObj extends Model {

    @SerializedName("sid")
    @Column(name = "sid")
    private String mSid;

    @SerializedName("preview")
    @Column(name = "preview")
    private String mPreview;

    @SerializedName("img")
    @Column(name = "img")
    private String mImg;

    @SerializedName("is_liked")
    @Column(name = "is_liked")
    private int mIsLiked;

    @SerializedName("is_downloaded")
    @Column(name = "is_downloaded")
    private int mIsDownloaded;

    @SerializedName("updated_date")
    @Column(name = "updated_date")
    private long mUpdatedDate;

    @SerializedName("user")
    @Column(name = "user")
    private String mUser;

    /**
     * ActiveAndroid builds rows from query results through this no-argument constructor.
     */
    public ImgObj() {
    }

    /**
     * Returns the first row with this sid, or null when there is none; LoadedImgHelper relies on
     * that null to create a new row.
     */
    public static ImgObj findBySid(String sid) {
        return new Select().from(ImgObj.class).where("sid = ?", sid).executeSingle();
    }

    public String getSid() {
        return mSid;
    }

    public void setSid(String sid) {
        mSid = sid;
    }

    public String getPreview() {
        return mPreview;
    }

    public void setPreview(String preview) {
        mPreview = preview;
    }

    public String getImg() {
        return mImg;
    }

    public void setImg(String img) {
        mImg = img;
    }

    /**
     * Only exactly 1 reads as liked; any other stored value, such as 2 from the server, reads as
     * false.
     */
    public boolean isLiked() {
        return mIsLiked == 1;
    }

    public void setLiked(boolean liked) {
        mIsLiked = liked ? 1 : 0;
    }

    public boolean isDownloaded() {
        return mIsDownloaded == 1;
    }

    public void setDownloaded(boolean downloaded) {
        mIsDownloaded = downloaded ? 1 : 0;
    }

    public void setUpdatedDate(long updatedDate) {
        mUpdatedDate = updatedDate;
    }

    public void setUser(String user) {
        mUser = user;
    }
}
