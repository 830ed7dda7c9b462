/*
 * Lists the files found under external storage, grouped by directory, and opens a chosen one in
 * DocumentWebView after recording it through FileRecentHelper. On create and on each resume, a
 * SearchFilesTask deletes the app's temporary files, walks the storage tree in the background and
 * passes the grouped result to updateFileList, which keeps it in mDirList. Each change to the
 * search field cancels the previous FilterFilesTask and starts a new one over mDirList. Its
 * filtered copy redraws the view but does not replace mDirList, so clearing the text brings back
 * the full list.
 */
package de.norrolio.signdocmobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.norrolio.signdocmobile.utils.SDMLog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class FileListActivity extends Activity implements TextWatcher {

    private static final String TAG = "FileListActivity";
    /**
     * Holds the full, unfiltered result of the last finished search and is the source every filter
     * runs over; it stays null until a search completes.
     */
    private ArrayList<FileDirInfo> mDirList = null;
    /**
     * Keeps the latest filter task so the next keystroke can cancel it.
     */
    private FilterFilesTask mFilterTask = null;
    /**
     * Files in the external cache directory whose names start with this are removed by
     * deleteTmpFiles.
     */
    public static final String TMPFILE_PREFIX = "sdm";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.filelist);

        // The app's external cache directory is passed as the path to skip, so its temporary files
        // are not listed. Without one, "null" matches no path.
        new SearchFilesTask(String.valueOf(getExternalCacheDir())).execute();

        EditText dummyField = (EditText) findViewById(R.id.fileListDummyEditTextFocus);
        dummyField.setInputType(0);
        EditText searchField = (EditText) findViewById(R.id.fileList_searchfield);
        // The activity itself is the watcher, and only onTextChanged does any work.
        searchField.addTextChangedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs again each time the activity comes back to the front, so the list picks up files
        // added or removed in the meantime.
        new SearchFilesTask(String.valueOf(getExternalCacheDir())).execute();
    }

    @Override
    public void onBackPressed() {
        OpenDocumentActivity.onBackPressedHelper(this);
    }

    /**
     * newList is true only for a fresh search; filter results pass false so mDirList keeps the
     * full list. The layout is rebuilt from scratch as a grey header with the path for each
     * directory, followed by one FileViewInfo row per file. A null or empty list shows the
     * no-files message instead.
     */
    private void updateFileList(ArrayList<FileDirInfo> aDirList, boolean newList) {
        if (newList) {
            mDirList = aDirList;
        }

        LinearLayout ll = (LinearLayout) findViewById(R.id.fileListlinearLayout);
        ll.removeAllViews();
        if (aDirList != null && aDirList.size() != 0) {
            for (FileDirInfo di : aDirList) {
                TextView tv = new TextView(this);
                tv.setTextColor(Color.rgb(255, 255, 255));
                tv.setBackgroundColor(getResources().getColor(R.color.grey05));
                tv.setText(di.mDir);
                ll.addView(tv);
                for (FileInfo fi : di.mFiles) {
                    FileViewInfo tvf = new FileViewInfo(this, null);
                    tvf.setFileInfo(fi);
                    ll.addView(tvf);
                    // A click moves the file's URI to the top of the recent list and saves that
                    // list at once, then opens DocumentWebView with the URI as intent data.
                    // REORDER_TO_FRONT brings an already running DocumentWebView forward.
                    tvf.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            FileViewInfo selected = (FileViewInfo) v;
                            selected.setBackgroundResource(android.R.drawable.list_selector_background);
                            FileRecentHelper.addRecent(selected.mFileInfo.getUri());
                            FileRecentHelper.save(FileListActivity.this);
                            Intent loadDocActivity = new Intent(FileListActivity.this, DocumentWebView.class);
                            loadDocActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            Uri uri = selected.mFileInfo.getUri();
                            loadDocActivity.setData(uri);
                            startActivity(loadDocActivity);
                        }
                    });
                }
            }
        } else {
            TextView tv = new TextView(this);
            tv.setTextColor(Color.rgb(255, 255, 255));
            tv.setTextSize(24.0f);
            tv.setText(R.string.filelist_no_files_found);
            ll.addView(tv);
        }
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Cancelling first stops an older filter from delivering its result after a newer one. Until a
     * search has finished with at least one directory, typing starts no filter and the view stays
     * as it is.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (mFilterTask != null) {
            mFilterTask.cancel(true);
        }

        if (mDirList != null && mDirList.size() > 0) {
            mFilterTask = new FilterFilesTask(s);
            mFilterTask.execute(mDirList);
        }
    }

    private class FilterFilesTask extends AsyncTask<ArrayList<FileDirInfo>, ArrayList<FileDirInfo>, ArrayList<FileDirInfo>> {

        private final CharSequence mFilterText;

        public FilterFilesTask(CharSequence txt) {
            mFilterText = txt;
        }

        @Override
        protected void onPreExecute() {
        }

        protected ArrayList<FileDirInfo> doInBackground(ArrayList<FileDirInfo>... params) {
            ArrayList<FileDirInfo> filteredList = new ArrayList<FileDirInfo>();
            ArrayList<FileDirInfo> aDirList = params[0];
            // Empty text returns the full list object itself, not a copy.
            if (mFilterText.length() == 0) {
                filteredList = aDirList;
            } else {
                // Quoting makes the text literal, so '.' or '*' match only themselves. Together
                // with CASE_INSENSITIVE and find(), typing "PDF" matches "report.pdf" anywhere in
                // the name.
                String searchPattern = Pattern.quote(mFilterText.toString());
                for (FileDirInfo di : aDirList) {
                    FileDirInfo di_temp = new FileDirInfo();
                    di_temp.mDir = di.mDir;
                    for (FileInfo fi : di.mFiles) {
                        if (Pattern.compile(searchPattern, Pattern.CASE_INSENSITIVE).matcher(fi.getFileName()).find()) {
                            // Adds a copy, so filtered entries share no FileInfo objects with
                            // mDirList.
                            di_temp.addFileInfo(fi);
                        }
                    }
                    // Directories with no matching file are dropped, so no header appears without
                    // rows.
                    if (di_temp.mFiles.size() > 0) {
                        filteredList.add(di_temp);
                    }
                }
            }
            return filteredList;
        }

        @Override
        protected void onPostExecute(ArrayList<FileDirInfo> aDirs) {
            updateFileList(aDirs, false);
        }

    }

    /**
     * Builds the directory-grouped file list by a recursive walk from the external storage root,
     * showing a blocking progress dialog while it runs.
     */
    private class SearchFilesTask extends AsyncTask<Void, Void, ArrayList<FileDirInfo>> {

        private ProgressDialog mProgressDialog = null;
        /**
         * Read and written only through synchronized accessors, because it is set on the UI thread
         * in the constructor and read during the walk on the worker thread.
         */
        private String mIgnorePath = "";

        SearchFilesTask(String ignorePath) {
            setIgnorepath(ignorePath);
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(FileListActivity.this);
            mProgressDialog.setTitle(R.string.please_wait);
            mProgressDialog.setMessage(FileListActivity.this.getString(R.string.retrieving_data));
            // Not cancelable, so the user waits until onPostExecute dismisses the dialog.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            // Deletes the temporary files on the UI thread before the background walk begins.
            FileListActivity.deleteTmpFiles(FileListActivity.this.getApplicationContext());

        }

        @Override
        protected ArrayList<FileDirInfo> doInBackground(Void... nothing) {
            // Only names accepted by the FileFilter are recorded; every subdirectory is still
            // walked.
            FoundFiles ff = new FoundFiles(new FileFilter());
            search(Environment.getExternalStorageDirectory(), ff);
            return ff.mDirs;

        }

        @Override
        protected void onPostExecute(ArrayList<FileDirInfo> aDirs) {
            if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            updateFileList(aDirs, true);

        }

        synchronized String getIgnorepath() {
            return mIgnorePath;
        }

        synchronized void setIgnorepath(String path) {
            mIgnorePath = path;
        }

        /**
         * Walks the tree depth first: it records this directory's accepted entries, then recurses
         * into every child, and non-directories return right away. The ignore check is an exact
         * string comparison on the absolute path, so the ignored directory and its whole subtree
         * are skipped. A null from listFiles means the directory could not be listed, and it is
         * skipped.
         */
        public void search(File f, FoundFiles ff) {
            int i;
            if ((f.exists()) && (f.isDirectory()) && (f.getAbsolutePath().compareTo(getIgnorepath()) != 0)) {
                File knownFiles[] = f.listFiles(ff.mFilter);
                if (knownFiles != null) {
                    for (int j = 0; j < knownFiles.length; j++)
                        ff.addFileInfo(knownFiles[j].getParent(), knownFiles[j].getName(), Uri.fromFile(knownFiles[j]), knownFiles[j].lastModified(),
                                knownFiles[j].length());
                }
                File files[] = f.listFiles();
                if (files != null) {
                    for (i = 0; i < files.length; i++) {
                        search(files[i], ff);
                    }
                    if (f.length() > 1) {
                    }
                }
            }

        }

        /**
         * Gathers the search results as one FileDirInfo per parent directory, in the order each
         * directory is first found.
         */
        public class FoundFiles {

            public FilenameFilter mFilter;
            public ArrayList<FileDirInfo> mDirs;

            FoundFiles(FilenameFilter filter) {
                this.mFilter = filter;
                this.mDirs = new ArrayList<FileDirInfo>();
            }

            /**
             * Finds an existing group by an exact path string match and creates one only when none
             * exists, so each path appears once. For example, two PDFs in the same Download folder
             * end up as two entries under one FileDirInfo.
             */
            public void addFileInfo(String dir, String fileName, Uri uri, long date, long size) {
                FileDirInfo currDir = null;
                for (FileDirInfo dirInfo : mDirs) {
                    if (dir.compareTo(dirInfo.mDir) == 0) {
                        currDir = dirInfo;
                    }
                }
                if (currDir == null) {
                    currDir = new FileDirInfo();
                    mDirs.add(currDir);
                }

                // For an existing group this rewrites the same path; for a new one it sets the
                // path for the first time.
                currDir.mDir = dir;
                currDir.addFileInfo(fileName, uri, date, size);
            }
        }


    }

    /**
     * Deletes each file in the external cache directory whose name starts with TMPFILE_PREFIX and
     * logs every success or failure. Does nothing when no external cache directory is available.
     */
    public static void deleteTmpFiles(Context ctx) {

        File cacheDir = ctx.getExternalCacheDir();
        if (cacheDir != null && cacheDir.isDirectory()) {

            FilenameFilter filefilter = new FilenameFilter() {
                public boolean accept(File dir, String filename) {
                    if (filename.startsWith(TMPFILE_PREFIX)) {
                        return true;
                    }
                    return false;
                }
            };

            File[] files = cacheDir.listFiles(filefilter);
            for (File delFile : files) {
                if (!delFile.delete()) {
                    SDMLog.e(TAG, "deleteTmpFiles failed to delete tmpFile:" + delFile.getAbsolutePath());
                } else {
                    SDMLog.d(TAG, "deleteTmpFiles success delete tmpFile:" + delFile.getAbsolutePath());
                }
            }
        }
    }
}
