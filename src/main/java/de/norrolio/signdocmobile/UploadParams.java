/*
 * Holds the webserver, a byte array and an input stream for an upload; the constructor stores the
 * given references as they are, without copying the array.
 */
package de.norrolio.signdocmobile;

import java.io.InputStream;

class UploadParams {
	private final String mWebserver;
	private final byte[] mBytes;
	private final InputStream mInputStream;

	UploadParams(final String aWebserver, final byte[] aBytes, InputStream aInputStream) {
		mWebserver = aWebserver;
		mBytes = aBytes;
		mInputStream = aInputStream;
	}

	public String getWebserver() {
		return mWebserver;
	}

	public byte[] getBytes() {
		return mBytes;
	}

	public InputStream getInputStream() {
		return mInputStream;
	}
}
