/*
 * Writes a byte array to a named file in the Downloads folder of external storage, replacing any
 * earlier content because the stream is opened without append.
 */
package de.norrolio.signdocmobile.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DebugFile {

    private final File mFile;

    public DebugFile(String filename) {
        String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        String filepath = baseDir + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + filename;
        mFile = new File(filepath);
    }

    public void writeBytes(byte[] bytes) throws IOException {
        FileOutputStream stream = new FileOutputStream(mFile);
        try {
            stream.write(bytes);
        } finally {
            // Closing in finally releases the file even when write throws.
            stream.close();
        }
    }
}
