/*
 * Streams an HTTP request body from an input stream to the output in 6000-byte chunks and reports
 * progress to a listener. writeTo first reports a size taken from available(). It then reports the
 * running byte count after every read. At the end it reports exactly one of cancellation, a
 * rethrown I/O failure or completion. The listener's isAborted is checked before each read and
 * again at the end, so an abort stops the copy between chunks.
 */
package de.norrolio.signdocmobile.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.InputStreamEntity;

public class CountingInputStreamEntity extends InputStreamEntity {

    public interface StreamProgressListener {
        boolean isAborted();

        void transferDone();

        void transferred(final int total);

        void transferCancelled();

        void transferSize(int available);
    }

    private static String TAG = "CountingInputStreamEntity";
    private final StreamProgressListener mListener;

    public CountingInputStreamEntity(InputStream instream, long length, StreamProgressListener listener) {
        super(instream, length);
        mListener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        if (outstream == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        IOException failure = null;
        try {
            int total = 0;
            int read = 0;
            InputStream inStream = getContent();
            byte[] buf = new byte[6000];
            // The reported size is whatever available() returns, which for many streams is only
            // what can be read without blocking, not the full length.
            mListener.transferSize(inStream.available());
            while (read != -1 && !mListener.isAborted()) {
                read = inStream.read(buf);
                if (read != -1) {
                    outstream.write(buf, 0, read);
                    total = total + read;
                }
                // This also runs once after the final -1 read, repeating the unchanged total.
                mListener.transferred(total);
            }
            SDMLog.d(TAG, "writeTo inStream:" + inStream.available());
            inStream.close();
        } catch (IOException e) {
            SDMLog.printStackTrace(e);
            failure = e;
        }
        // The output is closed even after a failed copy, so the connection side is always released
        // before the outcome is reported.
        try {
            outstream.close();
        } catch (IOException e) {
            SDMLog.printStackTrace(e);
        }
        // An abort is checked first, so an aborted transfer reports cancellation even if an I/O
        // error was also caught.
        if (mListener.isAborted()) {
            mListener.transferCancelled();
        } else if (failure != null) {
            // A failed read or write fails the request instead of reporting the transfer as done.
            throw failure;
        } else {
            mListener.transferDone();
        }
        SDMLog.d(TAG,"writeTo Done");
    }

}
