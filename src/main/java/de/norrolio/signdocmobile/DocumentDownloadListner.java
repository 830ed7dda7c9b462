/*
 * Callback through which DocumentDownloadAsyncTask reports a finished download: its result code,
 * the output stream, the error text and the destination details.
 */
package de.norrolio.signdocmobile;

import android.net.Uri;

import java.io.OutputStream;

interface DocumentDownloadListner {

	void DocumentDownloadDone(int rc, OutputStream outStream, String errorMsg,
			int destination, Uri uri, String fileDest);

}
