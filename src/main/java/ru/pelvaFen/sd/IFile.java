package ru.pelvaFen.sd;

import androidx.documentfile.provider.DocumentFile;

/**
 * A folder of image files.
 */
public interface IFile {

    /**
     * The file of that name in the folder, or null when there is none.
     */
    DocumentFile getFile(String name);
}
