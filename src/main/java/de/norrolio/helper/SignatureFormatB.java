/*
 * Reads and writes the format B binary layout, which is a fixed header followed by raw 16-byte
 * samples. decode checks the leading format byte, reads the header fields at the offsets given by
 * the HEADER_ constants and keeps the remaining bytes as signatureData. encode writes the header
 * back, substituting defaults for null fields, and appends signatureData unchanged. The sample
 * bytes are only parsed when getSignatureSamples is called, which builds a fresh list on every
 * call. Header accessors are synchronized on the instance, while signatureData is a public final
 * array set once by a constructor.
 */
package de.norrolio.helper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <pre>
Signature format B layout (all values in network byte order):

	byte    format;              // 'B' = 0x42
	int     deviceId;
	int     dpi;
	byte    model[20];           // zero padded
	int     maxPressure;
	int     sampleRate;
	byte    signatureData[];     // 16 bytes per sample: t, x, y, p
 * </pre>
 */
public class SignatureFormatB {
    
    public static final String US_ASCII = "US-ASCII";
    public static final byte FORMAT = 0x42;
    /**
     * Written as the model field when the model is null, so all 20 header bytes are zero.
     */
    public static final byte[] EMPTY_MODEL = new byte[]{0x00, 0x00, 0x00, 0x00,
                                                        0x00, 0x00, 0x00, 0x00,
                                                        0x00, 0x00, 0x00, 0x00,
                                                        0x00, 0x00, 0x00, 0x00,
                                                        0x00, 0x00, 0x00, 0x00,};
    public static final int INT_SIZE = 4;
    public static final int CHAR_SIZE = 1;
    public static final int FORMAT_SIZE = CHAR_SIZE;
    public static final int MODEL_SIZE = 20;

    /**
     * Each pair is {start, end} in bytes, and each field starts where the previous one ends:
     * format 0-1, deviceId 1-5, dpi 5-9, model 9-29, maxPressure 29-33, sampleRate 33-37.
     */
    public static final int[] HEADER_FORMAT =         new int[]{0,                       FORMAT_SIZE};
    public static final int[] HEADER_DEVICEID =       new int[]{HEADER_FORMAT[1],        HEADER_FORMAT[1]        + INT_SIZE};
    public static final int[] HEADER_DPI =            new int[]{HEADER_DEVICEID[1],      HEADER_DEVICEID[1]      + INT_SIZE};
    public static final int[] HEADER_MODEL =          new int[]{HEADER_DPI[1],           HEADER_DPI[1]           + MODEL_SIZE};
    public static final int[] HEADER_MAXPRESSURE =    new int[]{HEADER_MODEL[1],         HEADER_MODEL[1]         + INT_SIZE};
    public static final int[] HEADER_SAMPLERATE =     new int[]{HEADER_MAXPRESSURE[1],   HEADER_MAXPRESSURE[1]   + INT_SIZE};
    /**
     * This is 37 bytes; everything after this offset in an encoded array is sample data.
     */
    public static final int HEADER_SIZE =             HEADER_SAMPLERATE[1];
    
    /**
     * Used by encode when maxPressure is null, and by the decoder helper as its pressure fallback.
     */
    public static final int PRESSURE_LEVELS_DEFAULT = 1023;
    
    /**
     * A null value means the field is not set. Only decode or the setters fill these fields; both
     * constructors leave them null.
     */
    private Integer deviceId = null;
    private Integer dpi = null;
    private String model = null;
    private Integer maxPressure = null;
    private Integer sampleRate = null;
    public final byte[] signatureData;
    
    /**
     * Takes sample bytes only, without a header; the array is stored as given, not copied.
     */
    public SignatureFormatB(byte[] signatureData) {
        if (signatureData == null){
            throw new IllegalArgumentException("signature data must not be null!");
        }
        this.signatureData = signatureData;
    }
    
    public SignatureFormatB(List<SignatureSample> samples) {
        if (samples == null){
            throw new IllegalArgumentException("samples must not be null.");
        }
        // Each sample takes BINARY_SIZE (16) bytes, so 3 samples allocate 48 bytes. They are
        // written in timestamp, x, y, p order to match getSignatureSamples.
        ByteBuffer bb = ByteBuffer.allocate(samples.size()*SignatureSample.BINARY_SIZE);
        for (SignatureSample signatureSample : samples) {
            bb.putInt(signatureSample.timestamp);
            bb.putInt(signatureSample.x);
            bb.putInt(signatureSample.y);
            bb.putInt(signatureSample.p);
        }
        this.signatureData = bb.array();
    }
    
    public synchronized List<SignatureSample> getSignatureSamples() {
        ByteBuffer bb = ByteBuffer.wrap(signatureData); 
        // Integer division drops a trailing partial sample: 40 bytes give 2 samples, and the last
        // 8 bytes are ignored.
        int sampleCount = signatureData.length / SignatureSample.BINARY_SIZE;
        List<SignatureSample> res = new ArrayList<SignatureSample>();
        for (int i=0; i < sampleCount; i++){
            int t = bb.getInt();
            int x = bb.getInt();
            int y = bb.getInt();
            int p = bb.getInt();
            // The argument order is timestamp, x, y, p, matching the byte order within each
            // sample.
            SignatureSample sample = new SignatureSample(t, x, y, p);
            res.add(sample);
        }
        return res;
    }

    /**
     * Decodes a byte array as a sig image format B.
     * @param formatB the encoded format B data
     * @return the decoded format B signature
     * @throws IllegalArgumentException if the data is null or not of type B
     */
    public static SignatureFormatB decode(byte[] formatB) {
        if (formatB == null){
            throw new IllegalArgumentException("formatB must not be null");
        }
        // Reading is sequential, so the get calls must follow the header order. Input shorter than
        // the header makes one of the gets throw BufferUnderflowException.
        ByteBuffer bb = ByteBuffer.wrap(formatB);
        byte myFormat =  bb.get();
        if (FORMAT != myFormat){
            throw new IllegalArgumentException("supplied byte array (" + myFormat + ") is not of type B");
        }
        int tmpDeviceId = bb.getInt();
        int tmpDpi = bb.getInt();
        String tmpModel = null;
        try {
            byte[] dst = new byte[MODEL_SIZE];
            bb.get(dst);
            // Counts the bytes up to the first zero. A model filling all 20 bytes has no
            // terminator and is read whole, while "ABC" followed by zeros yields "ABC".
            int i = 0;
            for (byte b : dst) {
                if (b == 0x00){
                    break;
                }
                i++;
            }
            tmpModel = new String(dst,0,i,US_ASCII);
        } catch (UnsupportedEncodingException e) {
        }
        int tmpMaxPressure = bb.getInt();
        int tmpSampleRate = bb.getInt();
        // The length minus the 37 header bytes; a 37-byte input yields an empty sample array.
        byte[] signatureData = new byte[formatB.length - HEADER_SIZE];
        bb.get(signatureData);
        SignatureFormatB res = new SignatureFormatB(signatureData);
        res.deviceId = tmpDeviceId;
        res.dpi = tmpDpi;
        res.maxPressure = tmpMaxPressure;
        res.model = tmpModel;
        res.sampleRate = tmpSampleRate;
        return res;
    }
    
    /**
     * Encodes this BioFormat as byte[].
     */
    public synchronized byte[] encode() throws IOException {
        ByteBuffer bb = ByteBuffer.allocate(HEADER_SIZE + signatureData.length);
        bb.put(FORMAT);
        // Header defaults: a null deviceId, dpi or sampleRate is written as 0, and a null
        // maxPressure as PRESSURE_LEVELS_DEFAULT.
        bb.putInt(deviceId != null ? deviceId : 0);
        bb.putInt(dpi != null ? dpi : 0);
        String tmpModel = model;
        // Truncates to 20 characters before encoding so the ASCII bytes fit the fixed model field.
        if (model != null && model.length() > MODEL_SIZE){
            tmpModel = model.substring(0,MODEL_SIZE);
        }
        byte[] bName = (tmpModel != null ? tmpModel.getBytes(US_ASCII) : EMPTY_MODEL);
        // copyOf pads a shorter byte array with zeros up to 20 bytes, which gives decode the zero
        // byte it stops at.
        bb.put(Arrays.copyOf(bName, MODEL_SIZE));
        bb.putInt(maxPressure != null ? maxPressure : PRESSURE_LEVELS_DEFAULT);
        bb.putInt(sampleRate != null ? sampleRate : 0);
        bb.put(signatureData);
        return bb.array();
    }
    
    public synchronized Integer getMaxPressure() {
        return maxPressure;
    }
    
    public synchronized void setMaxPressure(Integer maxPressure) {
        this.maxPressure = maxPressure;
    }
    
    public synchronized Integer getSampleRate() {
        return sampleRate;
    }

    public synchronized void setSampleRate(Integer sampleRate) {
        this.sampleRate = sampleRate;
    }

    public synchronized Integer getDpi() {
        return dpi;
    }

    public synchronized void setDpi(Integer dpi) {
        this.dpi = dpi;
    }

    public synchronized Integer getDeviceId() {
        return deviceId;
    }

    public synchronized void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public synchronized String getModel() {
        return model;
    }

    public synchronized void setModel(String model) {
        this.model = model;
    }

    /**
     * Alias of getMaxPressure; both getter/setter pairs read and write the same field.
     */
    public synchronized Integer getPressureLevels() {
        return maxPressure;
    }

    public synchronized void setPressureLevels(Integer pressureLevels) {
        this.maxPressure = pressureLevels;
    }

    public String toString() {
        System.out.println("model:" + model + "|");
        return "SignatureFormatB [signatureData.length=" + (signatureData != null ? signatureData.length : -1)
                + ", samples=" + (signatureData != null ? signatureData.length/SignatureSample.BINARY_SIZE : -1) 
                + ", deviceId=" + deviceId 
                + ", dpi=" + dpi 
                + ", model=" + model 
                + ", maxPressure(pressureLevels)=" + maxPressure
                + ", sampleRate=" + sampleRate 
                + "]";
    }
}
