/*
 * Wraps the downloads folder as an IFile whose lookups give a DocumentFile for an existing file,
 * else null; the folder is resolved once, when the IFile is made.
 */
package ru.pelvaFen.helpers;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

import ru.pelvaFen.sd.IFile;

public class PathHelper {

    public static IFile getDownloadedFolder() {
        final File dir = new File(PathUtils.getDownloadedPath());
        return new IFile() {
            @Override
            public DocumentFile getFile(String name) {
                File file = new File(dir, name);
                return file.exists() ? DocumentFile.fromFile(file) : null;
            }
        };
    }
}
