/*
 * Groups the FileInfo entries found in one directory under the path string in mDir. Entries are
 * added either from raw values or as copies of an existing FileInfo.
 */
package de.norrolio.signdocmobile;

import android.net.Uri;

import java.util.ArrayList;

public class FileDirInfo {

    public String mDir;
    public ArrayList<FileInfo> mFiles;

    public FileDirInfo() {
        mDir = new String();
        mFiles = new ArrayList<FileInfo>();
    }

    void addFileInfo(String fileName, Uri uri, long date, long length) {
        FileInfo fi = new FileInfo();
        fi.setFileName(fileName);
        fi.setUri(uri);
        fi.setDateModified(date);
        fi.setSize(length);
        mFiles.add(fi);
    }

    /**
     * Stores a field-by-field copy, so later setter calls on the argument do not change this
     * list's entry.
     */
    public void addFileInfo(FileInfo fi) {
        FileInfo new_fi = new FileInfo(fi);
        mFiles.add(new_fi);
    }
}
