/*
 * Holds the settings for one download: URL, cookie, output stream, an int destination code, a URI
 * and a destination file path. Every field is final and set once in the constructor, and each has
 * a getter.
 */
package de.norrolio.signdocmobile;

import android.net.Uri;

import java.io.OutputStream;

class DownloadParams {

    private final String mUrl;
    private final String mCookie;
    private final OutputStream mOutStream;
    private final int mDestination;
    private final Uri mUri;
    private final String mFileDest;

    DownloadParams(String url, String cookie, OutputStream os, int destination, Uri uri, String fileDest) {
        mUrl = url;
        mCookie = cookie;
        mOutStream = os;
        mDestination = destination;
        mUri = uri;
        mFileDest = fileDest;
    }

    public String getUrl() {
        return mUrl;
    }

    public OutputStream getOutStream() {
        return mOutStream;
    }

    public String getCookie() {
        return mCookie;
    }

    public int getDestination() {
        return mDestination;
    }

    public Uri getUri() {
        return mUri;
    }

    public String getFileDest() {
        return mFileDest;
    }

    /**
     * Only the URL and cookie appear here. The stream, destination, URI and file path are left
     * out.
     */
    public String toString() {
        return "Url:" + this.getUrl() + " Cookie:" + this.getCookie();
    }

}
