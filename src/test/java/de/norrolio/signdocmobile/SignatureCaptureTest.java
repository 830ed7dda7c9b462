/*
 * Drives the signature capture dialog and the capture activity under Robolectric with a
 * three-event touch stroke, then checks what each one reports. It checks the listener's result
 * codes for OK, cancel and erase, and it decodes the exported signature back through the format B
 * and ISO converters. The @Before method stores an active profile and then builds and shows the
 * dialog, so each test starts from a shown dialog whose listener appends every result to the
 * shared results list. stroke and assertStroke form a pair: the coordinates that stroke feeds in
 * are the ones assertStroke expects back.
 */
package de.norrolio.signdocmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import de.norrolio.converter.FormatBConverter;
import de.norrolio.converter.ISOConverter;
import de.norrolio.converter.Signature;
import de.norrolio.signdocmobile.foundations.TabletTraceCollection.BinaryFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignatureCaptureTest {

    /**
     * Holds each result code the listener receives, in call order; tests compare the whole list,
     * so an extra or missing callback fails them.
     */
    private final List<Integer> results = new ArrayList<Integer>();
    private SignatureCaptureDialog dlg;

    @Before
    public void openDialog() {
        // Stores a profile pointing at the local host first, so the dialog is created with an
        // active profile already in the default preferences.
        TestProfiles.store(RuntimeEnvironment.getApplication(), "main", "http://127.0.0.1:9");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The field id passed here is the one the listener asserts on each callback.
        dlg = new SignatureCaptureDialog(host, R.style.signatureDlgBroundStyle, "Sig1");
        dlg.setListener(new SignatureCaptureDialog.SignatureCaptureDlgListener() {
            @Override
            public void result(SignatureCaptureDialog d, String fieldID, int result) {
                // A callback carrying any other field id fails the test from inside the listener.
                assertEquals("Sig1", fieldID);
                results.add(result);
            }
        });
        dlg.show();
    }

    /** One stroke: down at (10,10), move to (50,40), up at (90,60). */
    static void stroke(View pad) {
        // All three events share one down time, as a single gesture does, and their event times
        // step by 10 ms: t, t + 10, t + 20.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 90, 60, 0));
    }

    private View pad() {
        // The pad is taken as the first child of the capture layout; the erase test casts this
        // same view to ISketchPad.
        return ((ViewGroup) dlg.findViewById(R.id.signaturecapture_layout)).getChildAt(0);
    }

    /**
     * The expected data has four samples with (10,10) twice, then (50,40) and (90,60); pressure
     * must be 0 on the first and last samples and positive on the second, so pen-down and pen-up
     * are visible in the data.
     */
    private static void assertStroke(Signature sig) {
        int[] xs = { 10, 10, 50, 90 };
        int[] ys = { 10, 10, 40, 60 };
        assertEquals(xs.length, sig.getNumberOfSamples());
        for (int i = 0; i < xs.length; i++) {
            assertEquals(xs[i], sig.getSamples().get(i).x);
            assertEquals(ys[i], sig.getSamples().get(i).y);
        }
        assertEquals(0, sig.getSamples().get(0).f);
        assertTrue(sig.getSamples().get(1).f > 0);
        assertEquals(0, sig.getSamples().get(3).f);
    }

    @Test
    public void strokesComeOutAsFormatBAndIso() throws Exception {
        stroke(pad());
        dlg.findViewById(R.id.signaturecapture_ok).performClick();
        // The OK click must report exactly one RCOK before the signature is read out.
        assertEquals(List.of(SignatureCaptureDialog.SC_SIGNATURE_RCOK), results);

        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // At 160 the decoded dpi must be 160 and the sample coordinates must equal the touch
        // coordinates, so no scaling shows at this resolution.
        assertTrue(dlg.getNormalizedSignature(b, BinaryFormat.SDWEB_BINARY_FORMAT_B, 160) > 0);
        Signature sig = new FormatBConverter().convertFlatToSignature(b.toByteArray());
        assertEquals(160, sig.getDpi());
        assertStroke(sig);

        ByteArrayOutputStream iso = new ByteArrayOutputStream();
        assertTrue(dlg.getNormalizedSignature(iso, BinaryFormat.ISO_FOMAT, 160) > 0);
        Signature isoSig = new ISOConverter().convertFlatToSignature(iso.toByteArray());
        assertEquals(4, isoSig.getNumberOfSamples());
        // For ISO only relative positions are checked: last x minus first x must be 90 - 10 = 80,
        // the stroke's width, whatever origin the ISO data uses.
        assertEquals(90 - 10, isoSig.getSamples().get(3).x - isoSig.getSamples().get(0).x);
    }

    @Test
    public void cancelReportsCancelWithNoData() {
        dlg.findViewById(R.id.signaturecapture_cancel).performClick();
        assertEquals(List.of(SignatureCaptureDialog.SC_SIGNATURE_RCCANCEL), results);
        ByteArrayOutputStream iso = new ByteArrayOutputStream();
        // After cancel nothing is written and the returned count is 0, unlike the positive count
        // after OK.
        assertEquals(0, dlg.getNormalizedSignature(iso, BinaryFormat.ISO_FOMAT, 160));
    }

    @Test
    public void eraseEmptiesThePad() {
        stroke(pad());
        // The pad is cast to ISketchPad to read its empty state before and after erase.
        assertTrue(!((SignatureCaptureDialog.ISketchPad) pad()).isEmpty());
        dlg.findViewById(R.id.signaturecapture_erase).performClick();
        assertTrue(((SignatureCaptureDialog.ISketchPad) pad()).isEmpty());
        // OK with nothing drawn reports cancel
        dlg.findViewById(R.id.signaturecapture_ok).performClick();
        // The list holds only the cancel code, so erase itself reported nothing.
        assertEquals(List.of(SignatureCaptureDialog.SC_SIGNATURE_RCCANCEL), results);
    }

    @Test
    public void captureActivityOkReturnsTheDrawnStrokes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignatureCapture.class);
        intent.putExtra(SignatureCapture.SC_SIGNATURE_FIELDID, "Sig2");
        // The activity receives the field id as an intent extra and must hand it back in its
        // result intent.
        SignatureCapture act = Robolectric.buildActivity(SignatureCapture.class, intent).setup().get();
        ViewGroup ll = (ViewGroup) act.findViewById(R.id.signaturecapture_linearlayout);
        // Here the pad is the last child of the linear layout, whereas in the dialog it is the
        // first child of its layout.
        stroke(ll.getChildAt(ll.getChildCount() - 1));
        act.findViewById(R.id.signaturecapture_ok).performClick();
        // Idling the main looper runs work posted by the OK click before the result code and
        // intent are read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity shadow = Shadows.shadowOf(act);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("Sig2", shadow.getResultIntent().getStringExtra(SignatureCapture.SC_SIGNATURE_FIELDID));
        byte[] data = shadow.getResultIntent().getByteArrayExtra(SignatureCapture.SC_SIGNATURE_DATA);
        // The result bytes are format B, so the same four-sample check applies.
        assertStroke(new FormatBConverter().convertFlatToSignature(data));
    }
}
