/*
 * Holds a mutable record of one file's URI, name, modification time and size, filled through
 * setters or copied from another FileInfo.
 */
package de.norrolio.signdocmobile;

import android.net.Uri;

public class FileInfo {
    private Uri mUri;
    private String mFileName;
    private long mDateModified;
    private long mSize;

    /**
     * The name starts empty rather than null, while the URI stays null until setUri is called.
     */
    public FileInfo() {
        mFileName = new String();
    }
    /**
     * Copies each field; the Uri reference itself is shared with the source object, not
     * duplicated.
     */
    public FileInfo(FileInfo fi) {
        mUri = fi.mUri;
        mFileName = fi.mFileName;
        mDateModified = fi.mDateModified;
        mSize = fi.mSize;
    }


    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String aFileName) {
        this.mFileName = aFileName;
    }

    public long getDateModified() {
        return mDateModified;
    }

    public void setDateModified(long aDateModified) {
        this.mDateModified = aDateModified;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long aSize) {
        this.mSize = aSize;
    }

    public void setUri(Uri uri) {
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }
}
