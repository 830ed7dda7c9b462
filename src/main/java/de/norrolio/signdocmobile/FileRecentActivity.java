/*
 * Shows the recently opened documents, newest first, and opens a chosen one in DocumentWebView. On
 * create and on each resume, initView hides the soft keyboard, reloads the recent list from its
 * saved file through FileRecentHelper and rebuilds one FileViewInfo row per entry whose file still
 * exists. A click moves that file to the top of the recent list, saves the list and starts
 * DocumentWebView with the file's URI. Because both this screen and FileListActivity save straight
 * after each change, the reload on resume shows documents opened from either one.
 */
package de.norrolio.signdocmobile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class FileRecentActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.filerecent);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initView();
    }

    @Override
    public void onBackPressed() {
        OpenDocumentActivity.onBackPressedHelper(this);
    }

    /**
     * Rebuilds the whole row list from scratch each time, so it is safe to call on every resume.
     */
    private void initView() {

        LinearLayout view = (LinearLayout) findViewById(R.id.fileRecentMainlayout);

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Closes any soft keyboard still open over this window.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        // Clears the shared static list and reloads it from the saved file, which throws away any
        // in-memory changes that were not saved.
        FileRecentHelper.init(this);
        ArrayList<FileInfo> recentFiles = FileRecentHelper.getRecent(this);

        LinearLayout ll = (LinearLayout) findViewById(R.id.fileRecentlinearLayout);
        ll.removeAllViews();

        for (FileInfo fi : recentFiles) {
            FileViewInfo tvf = new FileViewInfo(this, null);
            tvf.setFileInfo(fi);
            ll.addView(tvf);
            tvf.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    FileViewInfo selected = (FileViewInfo) v;
                    selected.setBackgroundResource(android.R.drawable.list_selector_background);
                    // Opening an entry that is already listed only refreshes its timestamp. These
                    // rows are redrawn in the new order on the next resume.
                    FileRecentHelper.addRecent(selected.mFileInfo.getUri());
                    FileRecentHelper.save(FileRecentActivity.this);
                    Intent loadDocActivity = new Intent(FileRecentActivity.this, DocumentWebView.class);
                    loadDocActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    Uri uri = selected.mFileInfo.getUri();
                    loadDocActivity.setData(uri);
                    startActivity(loadDocActivity);
                }
            });

        }
    }
}
