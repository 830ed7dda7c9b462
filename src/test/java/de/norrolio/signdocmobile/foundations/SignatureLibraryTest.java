/*
 * Tests the signature building blocks: the capture view that records touch strokes into a
 * TabletTraceCollection, the biometric data built from that collection as format B and as an XML
 * container, rendering to a bitmap, and the view's button bar. drawnView supplies most tests with
 * a view holding two three-point strokes. The container tests round-trip that data through the
 * container helpers and the format B converter. NATIVE graphics mode makes rendered bitmaps hold
 * real pixels, which the ink counts depend on.
 */
package de.norrolio.signdocmobile.foundations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import de.norrolio.converter.FormatBConverter;
import de.norrolio.converter.Signature;
import de.norrolio.helper.SignatureDecoderHelper;
import de.norrolio.helper.SignatureFormatB;
import de.norrolio.helper.SignatureSample;
import de.norrolio.xml.sigcontainer.common.SignatureContainerException;
import de.norrolio.xml.sigcontainer.java_android.DynamicSignatureTemplate;
import de.norrolio.xml.sigcontainer.java_android.SignatureContainerHelperAndroid;
import de.norrolio.xml.sigcontainer.java_oracle.SignatureContainerHelperOracle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureLibraryTest {

    /** Two strokes drawn into a capture widget, as a user would. */
    private static SignatureCaptureView drawnView() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        SignatureCaptureView view = new SignatureCaptureView(act);
        act.setContentView(view);
        // The pad is the second child of the view's first child; it is laid out to 400 by 200 so
        // that every stroke point, up to (380,180), falls inside its bounds.
        View pad = ((ViewGroup) view.getChildAt(0)).getChildAt(1);
        pad.layout(0, 0, 400, 200);
        long t = SystemClock.uptimeMillis();
        // Each row is down, move and up coordinates: (20,20), (120,80), (200,40) for the first
        // stroke and (250,150), (300,120), (380,180) for the second.
        float[][] strokes = { { 20, 20, 120, 80, 200, 40 }, { 250, 150, 300, 120, 380, 180 } };
        for (float[] s : strokes) {
            // Arguments are evaluated left to right, so the down time is t before the increment:
            // starting at T, the first stroke's events get (T, T+10), (T+10, T+20) and (T+20,
            // T+30).
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_DOWN, s[0], s[1], 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, s[2], s[3], 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_UP, s[4], s[5], 0));
        }
        return view;
    }

    @Test
    public void captureWidgetCollectsStrokesAndClears() {
        SignatureCaptureView view = drawnView();
        assertFalse(view.isEmpty());
        // Each down-move-up sequence forms one trace, so two strokes give two traces.
        assertEquals(2, view.getTabletTraceCollection().getTraces().size());
        view.clear();
        assertTrue(view.isEmpty());
    }

    @Test
    public void containerReadsBackTheFormatBAndDecodesToTheSamePoints() throws Exception {
        TabletTraceCollection ttc = drawnView().getTabletTraceCollection();
        // The third argument decides the output: with true the bytes are read directly by the
        // format B converter; with false below, the ISO request yields an XML container.
        byte[] formatB = TabletTraceCollection.createBiometricData(ttc, TabletTraceCollection.BinaryFormat.SDWEB_BINARY_FORMAT_B, true);
        byte[] container = TabletTraceCollection.createBiometricData(ttc, TabletTraceCollection.BinaryFormat.ISO_FOMAT, false);
        assertTrue(new String(container, "UTF-8").contains("content_format=\"ISO\""));
        // The container labelled ISO must still hold exactly the format B bytes as its dynamic
        // signature.
        assertArrayEquals(formatB, SignatureContainerHelperOracle.getInstance().getDynamicSignature(container));

        Signature expected = new FormatBConverter().convertFlatToSignature(formatB);
        Signature decoded = new FormatBConverter().convertFlatToSignature(
                SignatureDecoderHelper.createSignwareFlatFileFromAndroidSdk(container));
        assertEquals(expected.getNumberOfSamples(), decoded.getNumberOfSamples());
        for (int i = 0; i < expected.getNumberOfSamples(); i++) {
            assertEquals(expected.getSamples().get(i).x, decoded.getSamples().get(i).x);
            assertEquals(expected.getSamples().get(i).y, decoded.getSamples().get(i).y);
            assertEquals(expected.getSamples().get(i).f, decoded.getSamples().get(i).f);
        }
        assertEquals(expected.getDeviceId(), decoded.getDeviceId());
    }

    @Test
    public void containerWithoutFormatBIsRefused() throws Exception {
        ArrayList<DynamicSignatureTemplate> onlyIso = new ArrayList<DynamicSignatureTemplate>();
        // A container holding only an ISO template with two bytes; reading a dynamic signature
        // from it must throw SignatureContainerException, and reaching fail() means it did not.
        onlyIso.add(new DynamicSignatureTemplate(DynamicSignatureTemplate.SignatureFormat.ISO, new byte[] { 1, 2 }));
        byte[] container = SignatureContainerHelperAndroid.getInstance().createSignatureContainerXML(onlyIso);
        try {
            SignatureContainerHelperOracle.getInstance().getDynamicSignature(container);
            fail();
        } catch (SignatureContainerException expected) {
        }
    }

    @Test
    public void renderGivesTheRequestedSizeWithInkOnTheStrokes() {
        TabletTraceCollection ttc = drawnView().getTabletTraceCollection();
        PenSetting pen = new PenSetting();
        // The strokes were drawn on a 400 by 200 pad, yet the bitmap must have the requested 300
        // by 150 size.
        Bitmap bmp = TabletTraceCollection.render(ttc, pen, 300, 150);
        assertEquals(300, bmp.getWidth());
        assertEquals(150, bmp.getHeight());
        int ink = 0;
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 150; y++) {
                if (Color.alpha(bmp.getPixel(x, y)) != 0) {
                    ink++;
                }
            }
        }
        // Ink must exceed 50 pixels and stay below half the bitmap, 300 * 150 / 2 = 22500, which
        // rules out both an empty and a filled image.
        assertTrue("ink pixels " + ink, ink > 50 && ink < 300 * 150 / 2);
        // the corner away from both strokes stays empty
        assertEquals(0, Color.alpha(bmp.getPixel(299, 0)));
    }

    /**
     * Builds a trace from x,y pairs with pressure 500 and time i * 10, where i indexes the array,
     * so three points get times 0, 20 and 40.
     */
    private static TabletTrace trace(float... xy) {
        TabletTrace trace = new TabletTrace();
        for (int i = 0; i < xy.length; i += 2) {
            trace.addPoint(xy[i], xy[i + 1], 500, i * 10);
        }
        return trace;
    }

    /**
     * Counts non-transparent pixels of a 300 by 300 render with a default pen.
     */
    private static int ink(TabletTraceCollection ttc) {
        Bitmap bmp = TabletTraceCollection.render(ttc, new PenSetting(), 300, 300);
        int ink = 0;
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                if (Color.alpha(bmp.getPixel(x, y)) != 0) {
                    ink++;
                }
            }
        }
        return ink;
    }

    @Test
    public void dotsAndTicksAreDrawnToTheirLastPoint() {
        TabletTraceCollection stroke = new TabletTraceCollection();
        // The reference stroke runs from (0,0) via (50,40) to (100,100); a one-point dot at
        // (90,10) and a two-point tick from (10,90) to (30,90) must each add ink to it.
        stroke.addTrace(trace(0, 0, 50, 40, 100, 100));
        int strokeOnly = ink(stroke);
        for (TabletTrace shortTrace : new TabletTrace[] { trace(90, 10), trace(10, 90, 30, 90) }) {
            // Each short trace joins a collection built from stroke, and its count is compared
            // with strokeOnly, measured before the loop.
            TabletTraceCollection more = new TabletTraceCollection(stroke);
            more.addTrace(shortTrace);
            assertTrue(ink(more) > strokeOnly);
        }
    }

    @Test
    public void formatBDataIsWrittenAndLabelledAsFormatB() throws Exception {
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        trace(1, 2, 3, 4).writeBinaryBlob(blob, TabletTraceCollection.BinaryFormat.SDWEB_BINARY_FORMAT_B);
        // time, x, y and pressure of each point
        assertEquals(2 * 16, blob.size());

        byte[] container = TabletTraceCollection.createBiometricData(drawnView().getTabletTraceCollection(),
                TabletTraceCollection.BinaryFormat.SDWEB_BINARY_FORMAT_B, false);
        // A format B request with false must not carry the ISO content_format label that the ISO
        // request carries.
        assertFalse(new String(container, "UTF-8").contains("content_format=\"ISO\""));

        // a format B object built from samples has no device, model or sample rate
        List<SignatureSample> samples = Arrays.asList(new SignatureSample(0, 10, 20, 300), new SignatureSample(10, 30, 40, 400));
        byte[] flat = SignatureDecoderHelper.createSignwareFlatFileFromFormatB(new SignatureFormatB(samples));
        // Two samples in must give two samples out after the flat-file round trip.
        assertEquals(2, new FormatBConverter().convertFlatToSignature(flat).getNumberOfSamples());
    }

    @Test
    public void buttonsAddedAgainReplaceTheBarsButtons() {
        SignatureCaptureView view = drawnView();
        final Button ok = new Button(view.getContext());
        List<SignatureCaptureView.ISignatureCaptureButton> buttons = new ArrayList<SignatureCaptureView.ISignatureCaptureButton>();
        buttons.add(new SignatureCaptureView.ISignatureCaptureButton() {
            public View getView() { return ok; }
            public ButtonID getButtonID() { return ButtonID.CAPTURE_OK; }
        });
        // Both calls with the same list must succeed, and afterwards the button's parent holds
        // only that button, so the second call replaced the bar's buttons instead of adding to
        // them.
        assertTrue(view.addButtons(buttons));
        assertTrue(view.addButtons(buttons));
        assertEquals(1, ((ViewGroup) ok.getParent()).getChildCount());
    }
}
