/*
 * Application-wide logger that mirrors messages to logcat in debug builds and appends
 * tab-separated lines to a log file in the external cache directory when the active configuration
 * profile enables logging. Its state lives in a lazily created singleton. init must run with a
 * Context before any line reaches the file, because until then the path is empty and logging is
 * off, and writeEntry drops every entry. Each entry opens, appends to and closes the file. prune
 * trims the file to its newest lines once it grows past a limit.
 */
package de.norrolio.signdocmobile.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import de.norrolio.signdocmobile.SettingsUtils.SDMConfigProfile;
import de.norrolio.signdocmobile.SettingsUtils.SDMConfigProfileHelper;
import de.norrolio.signdocmobile.SettingsUtils.TargetHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class SDMLog {

    private static SDMLog instance = null;
    private static String APPLICATION_NAME = "SignDocMobile";
    private String logfilePath = "";
    private String tmpFilePath = "";
    private boolean isDebugging = false;
    private boolean isLoggingEnabled = false;

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

    /**
     * prune acts once the file holds more than 10000 newline characters and keeps only its last
     * 5000 lines.
     */
    private static int MAX_NUMBER_LINES = 10000;
    private static int PRUNE_NUMBER_LINES = 5000;

    public static SDMLog getInstance() {
        if (instance == null)
            instance = new SDMLog();

        return instance;
    }

    protected SDMLog() {
    }

    public static void init(Context ctx) {
        SDMLog inst = getInstance();
        // getExternalCacheDir returns null when shared storage is unavailable; the paths then stay
        // empty, which makes writeEntry and prune return early.
        if (ctx.getExternalCacheDir() != null) {
            inst.logfilePath = ctx.getExternalCacheDir().getAbsolutePath() + "/logfile.log";
            inst.tmpFilePath = ctx.getExternalCacheDir().getAbsolutePath() + "/tmpLogFile.log";
        }
        inst.isDebugging = TargetHelper.isDebug(ctx);
        SDMConfigProfile profile = SDMConfigProfileHelper.getInst().getActiveProfile(ctx);
        inst.isLoggingEnabled = profile.getEnableLogging();
        // With logging off, any log file left from an earlier run is deleted.
        if (!inst.isLoggingEnabled) {
            File delFile = new File(inst.logfilePath);
            delFile.delete();
        }
    }

    public static void prune(Context ctx) {

        SDMLog inst = getInstance();
        // Without paths from init there is nothing to prune.
        if (inst.logfilePath.length() == 0 || inst.tmpFilePath.length() == 0)
            return;
        if (!storageWriteable())
            return;

        // An IllegalArgumentException ends pruning; any other exception here is ignored and
        // counting goes ahead.
        try {
            File file = new File(inst.logfilePath);
            if (!file.exists()) {
                return;
            }
        } catch (IllegalArgumentException e) {
            return;
        } catch (Exception ex) {
        }
        try {
            // Counts newline bytes, so a final line without a trailing newline is not counted.
            int numLines = countLines(inst.logfilePath);
            if (numLines > MAX_NUMBER_LINES) {
                File logFile = new File(inst.logfilePath);
                File tmpFile = new File(inst.tmpFilePath);
                FileInputStream in = new FileInputStream(logFile);
                FileOutputStream out = new FileOutputStream(tmpFile);
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(out));

                String strLine;
                int count = 0;
                while ((strLine = br.readLine()) != null) {
                    if (numLines - count <= PRUNE_NUMBER_LINES) {
                        bw.write(strLine);
                        bw.newLine();
                    }
                    count++;
                }

                in.close();
                bw.flush();
                bw.close();
                out.close();
                // The trimmed copy replaces the log by deleting the original and renaming the
                // temporary file onto its path.
                logFile.delete();
                tmpFile.renameTo(logFile);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the file in 1024-byte blocks and counts '\n' bytes, so "a\nb" counts as 1.
     */
    private static int countLines(String filename) throws IOException {
        InputStream is = new BufferedInputStream(new FileInputStream(filename));
        try {
            byte[] c = new byte[1024];
            int count = 0;
            int readChars = 0;
            while ((readChars = is.read(c)) != -1) {
                for (int i = 0; i < readChars; ++i) {
                    if (c[i] == '\n')
                        ++count;
                }
            }
            return count;
        } finally {
            is.close();
        }
    }


    /**
     * Every level method builds its entry whether or not it goes to logcat; writeEntry alone
     * decides whether it is stored. The format is level letter, timestamp, application name, tag
     * and text separated by tabs.
     */
    public static void d(String Tag, String Text) {
        if (getInstance().isDebugging) {
            Log.d(Tag, Text);
        }
        String str = "D\t" + dateFormat.format(new Date()) + "\t" + APPLICATION_NAME + "\t" + Tag + "\t" + Text;
        writeEntry(str);
    }

    public static void i(String Tag, String Text) {
        if (getInstance().isDebugging) {
            Log.i(Tag, Text);
        }

        String str = "I\t" + dateFormat.format(new Date()) + "\t" + APPLICATION_NAME + "\t" + Tag + "\t" + Text;
        writeEntry(str);
    }

    public static void w(String Tag, String Text) {
        if (getInstance().isDebugging) {
            Log.w(Tag, Text);
        }

        String str = "W\t" + dateFormat.format(new Date()) + "\t" + APPLICATION_NAME + "\t" + Tag + "\t" + Text;
        writeEntry(str);
    }

    public static void e(String Tag, String Text) {
        if (getInstance().isDebugging) {
            Log.e(Tag, Text);
        }
        String str = "E\t" + dateFormat.format(new Date()) + "\t" + APPLICATION_NAME + "\t" + Tag + "\t" + Text;
        writeEntry(str);
    }

    /**
     * The whole trace becomes one E entry with an empty tag. Its embedded line breaks add several
     * lines to the file, and these count towards prune's limit.
     */
    public static void printStackTrace(Throwable e){

        if(getInstance().isDebugging){

            e.printStackTrace();

        }

        Writer result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);

        e("", result.toString());

    }

    public static String getLogfilepath() {
        return getInstance().logfilePath;
    }


    /* Checks if external storage is available for writing */
    private static boolean storageWriteable() {
        String state = Environment.getExternalStorageState();
        boolean mExternalStorageWriteable;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageWriteable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            mExternalStorageWriteable = false;
        }
        return (mExternalStorageWriteable);
    }


    /**
     * An entry is stored only when storage is mounted writable, init has set a path and the
     * profile enables logging.
     */
    private static void writeEntry(String str) {
        if (storageWriteable()) {
            if (getInstance().logfilePath.length() == 0)
                return;
            if (!getInstance().isLoggingEnabled) {
                return;
            }
            File logFile = new File(getInstance().logfilePath);
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                // true sets the append-to-file flag
                BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
                buf.append(str);
                buf.newLine();
                buf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Background writer that collects lines in a copy-on-write buffer and appends them to a file
     * it keeps open between run passes. The file path and the pause flag go through synchronized
     * accessors.
     */
    private class LogWriterThread extends Thread {

        private CopyOnWriteArrayList<String> mLogBuffer;
        private String mFilePath;
        private BufferedWriter mWritter;
        private Boolean mStoppping;
        private Boolean mPauseWrite;

        public LogWriterThread() {
            mLogBuffer = new CopyOnWriteArrayList<String>();
            mFilePath = "";
            mWritter = null;
            mStoppping = false;
            mPauseWrite = false;
        }

        synchronized void setFilePath(String path) {
            mFilePath = path;
        }

        synchronized String getFilePath() {
            return mFilePath;
        }

        /**
         * Opens an append writer that stays open until a run pass sees the stopping flag.
         */
        void init() {
            File logFile = new File(getFilePath());
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                // true sets the append-to-file flag
                mWritter = new BufferedWriter(new FileWriter(logFile, true));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        synchronized void addLogLine(String line) {
            mLogBuffer.add(line);
        }

        /**
         * run is a single pass, not a loop. It opens the writer if a path is set, writes lines
         * until the buffer snapshot ends or writing is paused, flushes on pause and closes on
         * shutdown.
         */
        @Override
        public void run() {
            // A copy-on-write iterator is a snapshot, so lines added after this point are not seen
            // in this pass.
            ListIterator<String> itr = mLogBuffer.listIterator();
            if (mWritter == null && getFilePath().length() > 0) {
                init();
            }

            try {
                while (mWritter != null && itr.hasNext() && !pauseWrite()) {
                    String line = itr.next();
                    mWritter.append(line);
                    mWritter.newLine();
                    itr.remove();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Flushing on pause makes the lines written so far reach the file while the writer
            // stays open.
            if (pauseWrite()) {
                try {
                    mWritter.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (getStoppping()) {
                try {
                    mWritter.flush();
                    mWritter.close();
                    mWritter = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Only raises the flag; the writer is closed at the end of the next run pass.
         */
        public void shutdown() {
            setStoppping(true);
        }

        private void setStoppping(Boolean stoppping) {
            mStoppping = stoppping;
        }

        private Boolean getStoppping() {
            return mStoppping;
        }

        public synchronized void setPauseWrite(Boolean aPauseWrite) {
            mPauseWrite = aPauseWrite;
        }

        public synchronized Boolean pauseWrite() {
            return mPauseWrite;
        }
    }

}
