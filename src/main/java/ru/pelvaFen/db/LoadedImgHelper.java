/*
 * Makes sure every jpg in the downloads folder has an ImgObj row marked downloaded. Each row is
 * tagged with the current user's email or, when no user is signed in, with the app identificator.
 */
package ru.pelvaFen.db;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.PathUtils;

/**
 * Registers the jpg files of the downloads folder as downloaded images.
 */
public class LoadedImgHelper {

    public static void load(Context context) {
        startCheckingDownloaded(context);
    }

    public static void startCheckingDownloaded(Context context) {
        File[] files = new File(PathUtils.getDownloadedPath()).listFiles();
        // listFiles gives null when the folder can't be listed.
        if (files == null)
            return;
        FonApplication app = FonApplication.getInstance();
        String user = app.getCurrentUser() != null ? app.getCurrentUser().getEmail() : app.getIdentificator();
        for (File file : files) {
            String name = file.getName();
            if (!file.isFile() || !name.toLowerCase().endsWith(".jpg"))
                continue;
            // Strips the four characters of the extension: "abc.JPG" passes the lower-case check
            // and yields the sid "abc".
            String sid = name.substring(0, name.length() - 4);
            ImgObj img = ImgObj.findBySid(sid);
            if (img != null && img.isDownloaded())
                continue;
            String uri = Uri.fromFile(file).toString();
            // A file with no row gets a new one whose preview also points at the file; an existing
            // row keeps its preview.
            if (img == null) {
                img = new ImgObj();
                img.setSid(sid);
                img.setPreview(uri);
            }
            img.setImg(uri);
            img.setDownloaded(true);
            img.setUser(user);
            img.setUpdatedDate(file.lastModified());
            img.save();
        }
    }
}
