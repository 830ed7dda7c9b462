/*
 * Tests the signature converters by writing a fixed two-stroke signature to bytes and reading it
 * back. Format B must give back an equal Signature. For ISO only each sample's x, y and pressure
 * and the device id are compared. The flag test covers leaving out extended data, the 2007 format
 * in the 19785-3 wrapper, and refusal of an unknown flag combination and of a signature with no
 * samples.
 */
package de.norrolio.converter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Test;

public class ConverterTest {

    /** Two strokes, each ending with a pen-up sample. */
    static Signature twoStrokes() {
        Signature s = new Signature();
        // Rows are passed to SignatureSample in order; the third value is the pressure later
        // checked as f, and its 0 in rows three and six is the pen-up sample ending each stroke.
        int[][] pts = { { 10, 20, 500, 0 }, { 15, 22, 600, 10 }, { 20, 30, 0, 20 },
                { 40, 10, 700, 40 }, { 45, 12, 800, 50 }, { 50, 18, 0, 60 } };
        for (int[] p : pts) {
            s.addSample(new SignatureSample(p[0], p[1], p[2], p[3]));
        }
        s.setDpi(300);
        s.setDeviceMaxPressure(1023);
        s.setSampleRate(100);
        s.setDeviceId(516);
        s.setModel("pad");
        return s;
    }

    static void assertSamePoints(List<SignatureSample> expected, List<SignatureSample> actual) {
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++) {
            // The message names the failing sample index, for example "x 3" for the first point of
            // the second stroke.
            assertEquals("x " + i, expected.get(i).x, actual.get(i).x);
            assertEquals("y " + i, expected.get(i).y, actual.get(i).y);
            assertEquals("p " + i, expected.get(i).f, actual.get(i).f);
        }
    }

    @Test
    public void formatBRoundTrip() throws Exception {
        Signature s = twoStrokes();
        FormatBConverter c = new FormatBConverter();
        Signature back = c.convertFlatToSignature(c.convertSignatureToFlatFile(s));
        assertEquals(s, back);
    }

    @Test
    public void formatBRefusesOtherFormats() {
        try {
            // Three bytes starting with 'A' must be refused with IllegalArgumentException; any
            // other outcome reaches fail().
            new FormatBConverter().convertFlatToSignature(new byte[] { 'A', 0, 0 });
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void isoRoundTripKeepsPointsAndDevice() throws Exception {
        Signature s = twoStrokes();
        ISOConverter c = new ISOConverter();
        Signature back = c.convertFlatToSignature(c.convertSignatureToFlatFile(s));
        assertSamePoints(s.getSamples(), back.getSamples());
        assertEquals(516, back.getDeviceId());
    }

    @Test
    public void isoFlagVariants() throws Exception {
        ISOConverter c = new ISOConverter();
        // without extended data the device id is not written
        byte[] noExt = c.convertSignatureToFlatFile(twoStrokes(),
                ISOConverter.SP_ISO_19794_7_2014 | ISOConverter.SP_ISO_FLAG_NO_EXT_DATA);
        Signature back = c.convertFlatToSignature(noExt);
        assertSamePoints(twoStrokes().getSamples(), back.getSamples());
        assertNull(back.getExtendedData());
        // the 2007 format in the 19785-3 wrapper reads back too
        int wrapped = ISOConverter.SP_ISO_19794_7_2007TC1 | ISOConverter.SP_ISO_19785_3_FORMAT2;
        // Here the flags are passed to both write and read, while the other reads in this class
        // use the converter's one-argument form.
        back = c.convertFlatToSignature(c.convertSignatureToFlatFile(twoStrokes(), wrapped), wrapped);
        assertSamePoints(twoStrokes().getSamples(), back.getSamples());
        // unknown flags and empty signatures are refused
        try {
            c.convertSignatureToFlatFile(twoStrokes(), ISOConverter.SP_ISO_19794_7_2014 | ISOConverter.SP_ISO_FLAG_METERS);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            c.convertSignatureToFlatFile(new Signature());
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
