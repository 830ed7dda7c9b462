/*
 * Robolectric tests for the template lists, the document viewer with its fields dialog, and the
 * update check. The lists fill in asynchronously, so rows() polls a layout until rows of a given
 * class appear. The update test runs a local JDK HttpServer that answers 404 to every path and
 * records each requested path in order.
 */
package de.norrolio.signdocmobile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TemplatesAndViewerTest {

    /**
     * Polls up to 100 times, sleeping 50 ms and idling the main looper each time, about five
     * seconds in all; it counts the layout's children that are instances of rowClass and stops at
     * the first nonzero count, returning 0 if none appear.
     */
    private static int rows(Activity act, int layoutId, Class<?> rowClass) throws InterruptedException {
        int count = 0;
        for (int i = 0; i < 100 && count == 0; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            ViewGroup ll = (ViewGroup) act.findViewById(layoutId);
            for (int c = 0; c < ll.getChildCount(); c++) {
                count += rowClass.isInstance(ll.getChildAt(c)) ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void templateListsShowTheirRows() throws Exception {
        TemplateListActivity list = Robolectric.buildActivity(TemplateListActivity.class).setup().get();
        // Only children of the row class are counted, so headers and other views in the layout do
        // not change the expected counts of 3 and 2.
        assertEquals(3, rows(list, R.id.templateListlinearLayout, TemplateViewInfo.class));
        TemplateWaitListActivity wait = Robolectric.buildActivity(TemplateWaitListActivity.class).setup().get();
        assertEquals(2, rows(wait, R.id.templateWaitListlinearLayout, TemplateViewInfo.class));
        // The wait list's first child is this header text rather than a row, which is why rows()
        // filters by class.
        assertEquals("Documents to submit",
                ((TextView) ((ViewGroup) wait.findViewById(R.id.templateWaitListlinearLayout)).getChildAt(0)).getText().toString());
    }

    @Test
    public void documentViewOpensAFileAndItsFieldsDialogSplitsSignedFields() throws Exception {
        // The file holds only a PDF header line; the viewer is expected to open it and show its
        // file name in the action bar.
        File pdf = new File(Environment.getExternalStorageDirectory(), "form.pdf");
        pdf.getParentFile().mkdirs();
        Files.write(pdf.toPath(), "%PDF-1.4\n".getBytes());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocumentView.class).setData(Uri.fromFile(pdf));
        DocumentView view = Robolectric.buildActivity(DocumentView.class, intent).setup().get();
        assertEquals("form.pdf", ((TextView) view.findViewById(R.id.actionbar_title)).getText().toString());

        // Three fields are added with the last argument false, true, false; the dialog must put
        // the two false ones in tab1 and the true one, Sig2, in tab2.
        view.mDocInfo.addField("Sig1", 1, 0, 0, 10, 10, false);
        view.mDocInfo.addField("Sig2", 1, 0, 0, 10, 10, true);
        view.mDocInfo.addField("Sig3", 2, 0, 0, 10, 10, false);
        DocumentFieldsDlg dlg = new DocumentFieldsDlg(view);
        dlg.updateSignatureFields(view.mDocInfo.mFields, view);
        assertEquals(2, ((ViewGroup) dlg.findViewById(R.id.tab1)).getChildCount());
        assertEquals(1, ((ViewGroup) dlg.findViewById(R.id.tab2)).getChildCount());
        assertEquals("Sig2", ((TextView) dlg.findViewById(R.id.tab2).findViewById(R.id.field_name)).getText().toString());
    }

    @Test
    public void updateCheckTriesEachUrlUntilOneIsFound() throws Exception {
        // Synchronized because the server's handler thread adds paths while the test thread reads
        // the list.
        final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            asked.add(ex.getRequestURI().getPath());
            byte[] body = "no apk here".getBytes();
            ex.sendResponseHeaders(404, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // A one-element array lets the lambda store the result code; 0 means no callback has
            // arrived yet.
            final int[] rc = { 0 };
            Activity act = Robolectric.buildActivity(Activity.class).setup().get();
            File apk = new File(act.getCacheDir(), "update.apk");
            new UpdateCheckAsyncTask(act, new ProgressBar(act), (code, path) -> rc[0] = code, apk.getPath())
                    .execute(base + "/first.apk", base + "/second.apk");
            // Waits up to about five seconds for the callback, idling the main looper so the
            // task's result can be delivered.
            for (int i = 0; i < 100 && rc[0] == 0; i++) {
                Thread.sleep(50);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(UpdateCheckAsyncTask.UC_RC_APK_NOTFOUND, rc[0]);
            // Both URLs must be requested in the given order, and the final code must be
            // not-found.
            assertEquals(List.of("/first.apk", "/second.apk"), asked);
        } finally {
            // Stopped in finally so a failed assertion still releases the port.
            server.stop(0);
        }
    }
}
