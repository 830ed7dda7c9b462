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

import de.norrolio.converter.FormatBConverter;
import de.norrolio.converter.Signature;
import de.norrolio.helper.SignatureDecoderHelper;
import de.norrolio.xml.sigcontainer.common.SignatureContainerException;
import de.norrolio.xml.sigcontainer.java_android.DynamicSignatureTemplate;
import de.norrolio.xml.sigcontainer.java_android.SignatureContainerHelperAndroid;
import de.norrolio.xml.sigcontainer.java_oracle.SignatureContainerHelperOracle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureLibraryTest {

    /** Two strokes drawn into a capture widget, as a user would. */
    private static SignatureCaptureView drawnView() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        SignatureCaptureView view = new SignatureCaptureView(act);
        act.setContentView(view);
        View pad = ((ViewGroup) view.getChildAt(0)).getChildAt(1);
        pad.layout(0, 0, 400, 200);
        long t = SystemClock.uptimeMillis();
        float[][] strokes = { { 20, 20, 120, 80, 200, 40 }, { 250, 150, 300, 120, 380, 180 } };
        for (float[] s : strokes) {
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
        assertEquals(2, view.getTabletTraceCollection().getTraces().size());
        view.clear();
        assertTrue(view.isEmpty());
    }

    @Test
    public void containerReadsBackTheFormatBAndDecodesToTheSamePoints() throws Exception {
        TabletTraceCollection ttc = drawnView().getTabletTraceCollection();
        byte[] formatB = TabletTraceCollection.createBiometricData(ttc, TabletTraceCollection.BinaryFormat.SDWEB_BINARY_FORMAT_B, true);
        byte[] container = TabletTraceCollection.createBiometricData(ttc, TabletTraceCollection.BinaryFormat.ISO_FOMAT, false);
        assertTrue(new String(container, "UTF-8").contains("content_format=\"ISO\""));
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
        assertTrue("ink pixels " + ink, ink > 50 && ink < 300 * 150 / 2);
        // the corner away from both strokes stays empty
        assertEquals(0, Color.alpha(bmp.getPixel(299, 0)));
    }
}
