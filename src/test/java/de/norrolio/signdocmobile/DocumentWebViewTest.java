/*
 * Exercises the document screen against a StubServer that is started once for the class and shared
 * by all tests. Before each test a small PDF is rewritten to external storage. Tests call open()
 * or uploaded() first, and then pageLoaded() wherever a step needs the session the page script
 * would report. The covered paths are the upload, signature capture through the JavaScript
 * interface, saving the download, upload-body encoding, failure against an unreachable server, and
 * x-callback link routing. Background results reach the UI only when the main looper is idled,
 * which waitFor does while it polls.
 */
package de.norrolio.signdocmobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import de.norrolio.signdocmobile.utils.CountingInputStreamEntity;
import de.norrolio.signdocmobile.utils.UploadDocumentInputStream;

@RunWith(RobolectricTestRunner.class)
public class DocumentWebViewTest {

    /**
     * The save test expects the download to bring back exactly these bytes.
     */
    private static final byte[] PDF = "%PDF-1.4\n1 0 obj << >> endobj\n%%EOF\n".getBytes();
    private static StubServer server;
    private File pdf;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer("SignWebServer.java");
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void document() throws IOException {
        pdf = new File(Environment.getExternalStorageDirectory(), "contract.pdf");
        pdf.getParentFile().mkdirs();
        Files.write(pdf.toPath(), PDF);
    }

    /**
     * Polls at most 200 times with 50 ms sleeps, about ten seconds, and idles the main looper each
     * round so that results posted from background threads are delivered; the final assertion
     * fails the test on timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Stores a "main" profile for the given server first, so the activity reads it at creation; a
     * null data URI opens the screen without a document, which loads the portal.
     */
    private DocumentWebView open(String server, Uri data) {
        TestProfiles.store(RuntimeEnvironment.getApplication(), "main", server);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocumentWebView.class);
        intent.setData(data);
        return Robolectric.buildActivity(DocumentWebView.class, intent).setup().get();
    }

    private static ShadowWebView web(DocumentWebView act) {
        return Shadows.shadowOf((android.webkit.WebView) act.findViewById(R.id.DocumentWebView));
    }

    /** Uploads the local PDF and waits for the server's document page. */
    private DocumentWebView uploaded() throws InterruptedException {
        DocumentWebView act = open(server.url(), Uri.fromFile(pdf));
        ShadowWebView web = web(act);
        // A loaded URL shows that the upload finished and the server's page was requested.
        waitFor(() -> web.getLastLoadedUrl() != null);
        return act;
    }

    /** Does what the loaded page does: the WebView's request for it, and its script's report. */
    private static void pageLoaded(ShadowWebView web) throws IOException {
        // The page is fetched once more over HTTP to obtain a session cookie for it.
        String page = web.getLastLoadedUrl();
        HttpURLConnection con = (HttpURLConnection) new URL(page).openConnection();
        // Keeps only the name=value part of the header, so "s=abc; Path=/" becomes "s=abc".
        String cookie = con.getHeaderField("Set-Cookie").split(";")[0];
        CookieManager.getInstance().setCookie(page, cookie);
        String ref = Uri.parse(page).getQueryParameter("ref_id");
        DocumentWebViewClient.PageInterface js = (DocumentWebViewClient.PageInterface) web.getJavascriptInterface("SDMobile");
        // Passes the cookie's value ("abc" in the example above), the page's ref_id and a download
        // URL built from that ref_id, as the page script would.
        js.setSession(cookie.split("=")[1], ref, server.url() + "/sdweb/mobile/download?ref_id=" + ref, "B");
        js.updateToolbarItem("SDWebArchiveAction", "true", "true");
        // Lets work posted by the interface calls run before the test continues.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void uploadLoadsTheServersDocumentPage() throws Exception {
        String page = web(uploaded()).getLastLoadedUrl();
        assertTrue(page, page.startsWith(server.url() + "/sdweb/mobile/document?ref_id=doc"));
    }

    @Test
    public void signatureCapturedThroughTheInterfaceReachesThePage() throws Exception {
        DocumentWebView act = uploaded();
        ShadowWebView web = web(act);
        pageLoaded(web);
        ((DocumentWebViewClient.PageInterface) web.getJavascriptInterface("SDMobile")).captureSignature("Signature1");
        // Lets the capture dialog that the interface call requested appear.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg instanceof SignatureCaptureDialog);
        View pad = ((android.view.ViewGroup) dlg.findViewById(R.id.signaturecapture_layout)).getChildAt(0);
        // Gives the pad a 400 x 200 size so the touch points below lie inside it.
        pad.layout(0, 0, 400, 200);
        long t = SystemClock.uptimeMillis();
        // Down, move and up events 10 ms apart draw one stroke, so the pad has a signature to hand
        // over when OK is clicked.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 90, 60, 0));
        dlg.findViewById(R.id.signaturecapture_ok).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        String js = web.getLastEvaluatedJavascript();
        // Checks the field name, a success flag and the "B" given to setSession, followed by the
        // start of a further string argument.
        assertTrue(js, js.contains("sdm.captureDone(\"Signature1\",true,\"B\",\""));
    }

    @Test
    public void saveWritesTheDownloadedPdf() throws Exception {
        DocumentWebView act = uploaded();
        pageLoaded(web(act));
        // Overwriting the local file with other bytes makes the final comparison prove that saving
        // replaced it with the downloaded PDF.
        Files.write(pdf.toPath(), new byte[] { 1, 2, 3 });

        act.findViewById(R.id.actionbar_actions).findViewWithTag(findSaveAction(act)).performClick();
        ShadowAlertDialog choice = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Picks the first option of the save choice dialog.
        choice.clickOnItem(0);
        waitFor(() -> "Document saved".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(PDF, Files.readAllBytes(pdf.toPath()));
    }

    @Test
    public void saveThatCannotMoveTheDownloadSaysSoAndKeepsIt() throws Exception {
        DocumentWebView act = open(server.url(), null);
        File download = File.createTempFile("sdm", ".pdf", act.getExternalCacheDir());
        // Calls the completion handler directly, with a target inside a directory that does not
        // exist, so the move of the download must fail.
        act.DocumentDownloadDone(0, null, "", 100, Uri.fromFile(download), new File(pdf.getParentFile(), "missing/contract.pdf").getPath());
        assertEquals("The file could not be saved.", ShadowToast.getTextOfLatestToast());
        // The downloaded temp file must still be there after the failed move.
        assertTrue(download.exists());
    }

    /** The upload body as DocumentUploadAsyncTask builds it, streamed by its entity. */
    @Test
    public void uploadBodyTakesTheWholeStreamAndFailedCopiesFailTheRequest() throws Exception {
        byte[] first = "%PDF-1.4 first part, ".getBytes();
        byte[] second = "second part %%EOF".getBytes();
        // Two concatenated streams make the content arrive in pieces, so the assertion below shows
        // the whole stream is encoded, not just what the first read returns.
        InputStream pieces = new SequenceInputStream(new ByteArrayInputStream(first), new ByteArrayInputStream(second));
        UploadDocumentInputStream body = new UploadDocumentInputStream("<d>", null, pieces, "</d>");
        final boolean[] done = new boolean[1];
        CountingInputStreamEntity.StreamProgressListener listener = new CountingInputStreamEntity.StreamProgressListener() {
            public boolean isAborted() { return false; }
            public void transferDone() { done[0] = true; }
            public void transferred(int total) { }
            public void transferCancelled() { }
            public void transferSize(int available) { }
        };
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // available() of the body is used as the entity's length, and the same value must equal
        // the encoded size asserted below.
        new CountingInputStreamEntity(body, body.available(), listener).writeTo(sent);
        String all = new String(first) + new String(second);
        // Expected body: the prefix, then the Base64 of all the content, then the suffix.
        String expected = "<d>" + java.util.Base64.getEncoder().encodeToString(all.getBytes()) + "</d>";
        assertEquals(expected, sent.toString());
        assertEquals(expected.length(), body.available());

        // Clears the flag so the failure cases below are judged on their own.
        done[0] = false;
        OutputStream broken = new OutputStream() {
            public void write(int b) throws IOException { throw new IOException("connection reset"); }
        };
        InputStream unreadable = new InputStream() {
            public int read() throws IOException { throw new IOException("read failed"); }
        };
        // Two failing copies: the output throws on write, or the input throws on read; each must
        // surface as an IOException and never report a finished transfer.
        for (Object[] copy : new Object[][] { { new ByteArrayInputStream(PDF), broken }, { unreadable, sent } }) {
            try {
                new CountingInputStreamEntity((InputStream) copy[0], PDF.length, listener).writeTo((OutputStream) copy[1]);
                fail("a failed copy must fail the request");
            } catch (IOException expectedFailure) {
                assertFalse(done[0]);
            }
        }
    }

    /**
     * Returns the tag of the first action-bar child, which the save test uses as the save action.
     */
    private static Object findSaveAction(DocumentWebView act) {
        android.view.ViewGroup actions = (android.view.ViewGroup) act.findViewById(R.id.actionbar_actions);
        return actions.getChildAt(0).getTag();
    }

    @Test
    public void uploadToAServerThatIsNotRunningEndsInAnError() throws Exception {
        // Nothing listens on port 9 here, so the upload fails; the screen finishes and shows the
        // error as a toast.
        DocumentWebView act = open("http://127.0.0.1:9", Uri.fromFile(pdf));
        waitFor(() -> act.isFinishing());
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("An error occurred:") && toast.contains("ConnectException"));
    }

    @Test
    public void xCallbackPortalLinkGoesHome() throws Exception {
        DocumentWebView act = open(server.url(), null);
        ShadowWebView web = web(act);
        // With no document, the screen loads the server's portal page.
        assertEquals(server.url() + "/portal", web.getLastLoadedUrl());
        web.getWebViewClient().shouldOverrideUrlLoading(null, request("signdocmobile://x-callback-url/openURLInternal?url="
                + Uri.encode(server.url() + "/sdweb/mobile/document?ref_id=x")));
        assertEquals(server.url() + "/sdweb/mobile/document?ref_id=x", web.getLastLoadedUrl());
        // The portal link is handled by the app (returns true) and reloads the portal.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(null, request("signdocmobile://x-callback-url/portal")));
        assertEquals(server.url() + "/portal", web.getLastLoadedUrl());

        String link = "signdocmobile://x-callback-url/setConfig?appTitle=Other&sig=x";
        web.getWebViewClient().shouldOverrideUrlLoading(null, request(link));
        // A setConfig link is not loaded; it starts another activity and carries the full link in
        // the "SDM_configlink" extra.
        assertEquals(link, Shadows.shadowOf(act).getNextStartedActivity().getStringExtra("SDM_configlink"));
    }

    /**
     * A request stub with fixed values: a main-frame GET with a user gesture, no redirect and null
     * headers.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }
}
