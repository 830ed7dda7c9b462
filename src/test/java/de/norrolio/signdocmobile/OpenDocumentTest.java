/*
 * Tests the file-opening screens on a fixed set of files in external storage, with a "file"
 * start-page profile stored first. The files are two PDFs, one with an upper-case extension, a
 * text file, and a PDF in the app's external cache. The file list is expected to show only the two
 * PDFs from external storage and to narrow them with the search field. Opening a row starts the
 * document screen and records the file for the recent list. Lists are filled in the background, so
 * rows() polls the layout until the expected count appears.
 */
package de.norrolio.signdocmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OpenDocumentTest {

    private File root;

    @Before
    public void files() throws IOException {
        TestProfiles.store(RuntimeEnvironment.getApplication(), "file", "http://127.0.0.1:9");
        root = Environment.getExternalStorageDirectory();
        write(new File(root, "contract.pdf"));
        write(new File(root, "docs/Invoice.PDF"));
        write(new File(root, "docs/notes.txt"));
        // This PDF lies in the app cache; the list assertion expects it not to appear.
        write(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "tmp.pdf"));
    }

    private static void write(File f) throws IOException {
        f.getParentFile().mkdirs();
        FileOutputStream os = new FileOutputStream(f);
        // Only a PDF header is written; the tests need the files to exist, not to be readable
        // documents.
        os.write("%PDF-1.4\n".getBytes());
        os.close();
    }

    /** Waits for the background scan or filter to post its list. */
    private static List<FileViewInfo> rows(Activity act, int layoutId, int expected) throws InterruptedException {
        List<FileViewInfo> rows = new ArrayList<FileViewInfo>();
        for (int i = 0; i < 100; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            rows.clear();
            LinearLayout ll = (LinearLayout) act.findViewById(layoutId);
            for (int c = 0; c < ll.getChildCount(); c++) {
                if (ll.getChildAt(c) instanceof FileViewInfo) {
                    rows.add((FileViewInfo) ll.getChildAt(c));
                }
            }
            if (rows.size() == expected) {
                break;
            }
            Thread.sleep(50);
        }
        return rows;
    }

    private static List<String> names(List<FileViewInfo> rows) {
        List<String> names = new ArrayList<String>();
        for (FileViewInfo row : rows) {
            names.add(row.mFileInfo.getFileName());
        }
        // Sorting removes any dependence on scan order; natural String order puts upper case
        // first, so "Invoice.PDF" precedes "contract.pdf".
        Collections.sort(names);
        return names;
    }

    @Test
    public void listShowsOnlyPdfsAndSearchNarrowsIt() throws Exception {
        FileListActivity act = Robolectric.buildActivity(FileListActivity.class).setup().get();
        assertEquals(List.of("Invoice.PDF", "contract.pdf"), names(rows(act, R.id.fileListlinearLayout, 2)));
        ((EditText) act.findViewById(R.id.fileList_searchfield)).setText("invo");
        assertEquals(List.of("Invoice.PDF"), names(rows(act, R.id.fileListlinearLayout, 1)));
    }

    @Test
    public void openingAFileRecordsItAndStartsTheDocumentScreen() throws Exception {
        FileListActivity list = Robolectric.buildActivity(FileListActivity.class).setup().get();
        // Whichever row comes first is opened; the test only needs its URI.
        FileViewInfo row = rows(list, R.id.fileListlinearLayout, 2).get(0);
        Uri uri = row.mFileInfo.getUri();
        row.performClick();
        Intent next = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(DocumentWebView.class.getName(), next.getComponent().getClassName());
        assertEquals(uri, next.getData());

        // A new recent-files screen must list the file that was just opened.
        FileRecentActivity recent = Robolectric.buildActivity(FileRecentActivity.class).setup().get();
        List<FileViewInfo> recentRows = rows(recent, R.id.fileRecentlinearLayout, 1);
        assertEquals(uri, recentRows.get(0).mFileInfo.getUri());

        // a recent file that is gone is not shown
        new File(uri.getPath()).delete();
        // The file is deleted first, so a fresh screen has to drop the recent entry for a file
        // that is gone.
        recent = Robolectric.buildActivity(FileRecentActivity.class).setup().get();
        assertEquals(0, rows(recent, R.id.fileRecentlinearLayout, 0).size());
    }

    @Test
    public void aboutShowsPackageAndVersion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.about_packagename)).getText().toString().contains("de.norrolio.signdocmobile"));
        assertTrue(((TextView) about.findViewById(R.id.about_version)).getText().toString().contains("1.0"));
        about.findViewById(R.id.about_button_copyright).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openDocumentScreenHasBothTabsAndMenu() {
        OpenDocumentActivity act = Robolectric.buildActivity(OpenDocumentActivity.class).setup().get();
        // The recent-documents tab is selected first, and the documents tab also exists.
        assertEquals("recent_documents", act.getTabHost().getCurrentTabTag());
        assertNotNull(Shadows.shadowOf(act.getTabHost()).getSpecByTag("documents"));
        assertEquals(View.VISIBLE, act.findViewById(R.id.actionbar_nav).getVisibility());
    }
}
