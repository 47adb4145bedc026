/*
 * Counts the ImgObj rows whose is_liked column holds exactly 1, using a single ActiveAndroid count
 * query.
 */
package ru.pelvaFen.db;

import android.content.Context;

import com.activeandroid.query.Select;

import ru.pelvaFen.db.entities.ImgObj;

/**
 * The number of liked images, shown on the menu's favourite row.
 */
public class LikeHelper {

    public static int load(Context context) {
        return new Select().from(ImgObj.class).where("is_liked = 1").count();
    }
}
