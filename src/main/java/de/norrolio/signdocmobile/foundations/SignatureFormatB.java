package de.norrolio.signdocmobile.foundations;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Format B
 * 
 * Data (big-endian byte order): Format (1 Byte, { 'B' }): Device Id (4
 * Byte, integer): 0 if not available Dpi (of X and Y axis, resolution of points
 * in signature data, 4 Byte, integer): 0 if not available; Device identifier
 * (20 Byte, 0-terminated ASCII-String): zeros if not available; Highest
 * supported pressure level (4 Byte, integer): 1023 if not available; Sample rate
 * (Nominal timely interval between two sample points, 4 Byte,
 * integer): 0 if not available; ...each Sample point (16 Byte):0: Time (in
 * milliseconds; relative to begin of capturing: 4 Byte, integer)... 4: x axis
 * value (0-based, 4 Byte, integer)... 8: y axis value (0-based, 4 Byte,
 * integer)... 12: pressure-value (0-based, according to highest support
 * pressure level, 4 Byte, integer).
 */
class SignatureFormatB {
	
    public static final int PRESSURE_LEVELS_DEFAULT = 1023;
    public static final int INT_SIZE = 4;
    public static final int CHAR_SIZE = 1;
    public static final byte FORMAT = 'B';
    public static final String US_ASCII = "US-ASCII";
    public static final int FORMAT_SIZE = CHAR_SIZE;
    public static final int MODEL_SIZE = 20;
    public static final byte[] EMPTY_MODEL = new byte[MODEL_SIZE];
    /*
     * Header infos are of that form: int[] {start, end}
     */
    public static final int[] HEADER_FORMAT = new int[] { 0, FORMAT_SIZE };
    /**
     * Each header field starts where the previous one ends: format 0-1, device id 1-5, dpi 5-9,
     * model 9-29, max pressure 29-33, sample rate 33-37, giving HEADER_SIZE 37.
     */
    public static final int[] HEADER_DEVICEID = new int[] { HEADER_FORMAT[1],
	    HEADER_FORMAT[1] + INT_SIZE };
    public static final int[] HEADER_DPI = new int[] { HEADER_DEVICEID[1],
	    HEADER_DEVICEID[1] + INT_SIZE };
    public static final int[] HEADER_MODEL = new int[] { HEADER_DPI[1],
	    HEADER_DPI[1] + MODEL_SIZE };
    public static final int[] HEADER_MAXPRESSURE = new int[] { HEADER_MODEL[1],
	    HEADER_MODEL[1] + INT_SIZE };
    public static final int[] HEADER_SAMPLERATE = new int[] {
	    HEADER_MAXPRESSURE[1], HEADER_MAXPRESSURE[1] + INT_SIZE };
    public static final int HEADER_SIZE = HEADER_SAMPLERATE[1];

    /**
     * Row layout: [0 to 3, incl]: TIME: timestamp in milliseconds
     * 
     * [4 to 7, incl]: X: x-position
     * 
     * [8 to 11, incl]: Y: y-position
     * 
     * [12 to 15, incl]: P: pressure
     */
    public final byte[] signatureData;

    private Integer deviceId = null;
    private Integer dpi = null;
    private String model = null;
    private Integer maxPressure = null;
    private Integer sampleRate = null;

    /**
     * @param samples
     *            must not be null, array entries must not contain null
     *            references
     */
    public SignatureFormatB(List<SignatureSample> samples) {
	if (samples == null)
	    throw new IllegalArgumentException("samples must not be null.");
	// pre-allocate memory:
	final int signatureDataLength = samples.size()
		* SignatureSample.BINARY_SIZE;
	// Exactly 16 bytes per sample; ByteBuffer writes big-endian by default, matching the format.
	// Two samples give 32 bytes.
	ByteBuffer signatureBuffer = ByteBuffer.allocate(signatureDataLength);
	for (SignatureSample s : samples) {
	    signatureBuffer.putInt(s.timestamp);
	    signatureBuffer.putInt(s.x);
	    signatureBuffer.putInt(s.y);
	    signatureBuffer.putInt(s.p);
	}
	this.signatureData = signatureBuffer.array();
    }

    public SignatureFormatB(byte[] signatureData) {
	if (signatureData == null)
	    throw new IllegalArgumentException(
		    "signature data must not be null!");
	// The array is kept as given, not copied, so later changes to it show through this object.
	this.signatureData = signatureData;
    }

    /**
     * @param formatB
     *            must not be null
     * @return the decoded signature
     */
    public static SignatureFormatB decode(byte[] formatB) {
	if (formatB == null)
	    throw new IllegalArgumentException("formatB must not be null");
	int offset = 0;
	// Header fields are read in the same order encode writes them. Input shorter than 37 bytes
	// makes a ByteBuffer read throw BufferUnderflowException.
	ByteBuffer buff = ByteBuffer.wrap(formatB);
	final byte formatByte = buff.get();
	if (FORMAT != formatByte)
	    throw new IllegalArgumentException("supplied byte array ("
		    + formatByte + ") is not of type B");

	// NOTE: header variables suffix "2" are local copies to avoid the
	// synchronization warning
	final Integer deviceId2 = buff.getInt();
	final Integer dpi2 = buff.getInt();
	String model2 = null;
	try {
	    byte[] modelArray = new byte[SignatureFormatB.MODEL_SIZE];
	    buff.get(modelArray);

	    // Determine length until 0
	    int size = 0;
	    // The model ends at the first zero byte. If none of the 20 bytes is zero, all 20 are used.
	    for (byte b : modelArray) {
		if (b == 0)
		    break;
		else
		    ++size;
	    }

	    // Build string
	    model2 = new String(modelArray, offset, size,
		    SignatureFormatB.US_ASCII);
	} catch (UnsupportedEncodingException ex) {
	    // Should never happen
	}

	final Integer maxPressure2 = buff.getInt();
	final Integer sampleRate2 = buff.getInt();
	// Everything after the 37-byte header is sample data. A length that is not a multiple of 16
	// leaves trailing bytes that getSignatureSamples ignores.
	byte[] sigData = new byte[formatB.length - HEADER_SIZE];
	buff.get(sigData);
	SignatureFormatB result = new SignatureFormatB(sigData);
	// update header variables using there local copies after synchronization
	result.deviceId = deviceId2;
	result.dpi = dpi2;
	result.maxPressure = maxPressure2;
	result.model = model2;
	result.sampleRate = sampleRate2;

	return result;
    }

    /**
     * Round-trip demonstration: two samples encode to 37 + 2 * 16 = 69 bytes.
     */
    public static void main(String[] args) throws IOException {
	List<SignatureSample> samples = new ArrayList<SignatureSample>();
	samples.add(new SignatureSample(0, 1, 2, 3));
	samples.add(new SignatureSample(4, 5, 6, 7));
	SignatureFormatB signatureFormatB = new SignatureFormatB(samples);
	signatureFormatB.sampleRate = -1;
	signatureFormatB.deviceId = 2;
	signatureFormatB.dpi = 4;
	signatureFormatB.model = "0123";

	byte[] formatB = signatureFormatB.encode();
	System.out.println("length " + formatB.length);
	for (int i = 0; i < formatB.length; ++i) {
	    System.out.println((i + ": " + formatB[i]));
	}
	signatureFormatB = decode(formatB);
	System.out.println(signatureFormatB);
    }

    /**
     * Format B
     * 
     * Data (big-endian byte order): Format (1 Byte, { 'B' }): Device ID
     * (4 Byte, integer): 0 if not available Dpi (of X and Y axis, resolution of
     * points in signature data, 4 Byte, integer): 0 if not available; Device
     * identifier (20 Byte, 0-terminated ASCII-String): zeros if not available;
     * Highest supported pressure level (4 Byte, integer): 1023 if not available;
     * Sample rate (Nominal timely interval between two sample points,
     * 4 Byte, integer): 0 if not available; 
     * ... each Sample point (16 Byte):
     * 0: Time (in milliseconds; relative to begin of capturing: 4 Byte,
     * integer)
     * 4: x axis value (0-based, 4 Byte, integer)
     * 8: y axis value (0-based, 4 Byte, integer)
     * 12: pressure-value (0-based, according to
     * highest support pressure level, 4 Byte, integer).
     * 
     * @throws IOException
     */
    public synchronized byte[] encode() throws IOException {
	ByteBuffer buff = ByteBuffer.allocate(HEADER_SIZE
		+ signatureData.length);
	buff.put(FORMAT);
	// Null header fields fall back to the format defaults: 0 for device id, dpi and sample rate,
	// and 1023 for max pressure.
	buff.putInt(deviceId != null ? deviceId : 0);
	buff.putInt(dpi != null ? dpi : 0);

	// Models over 20 characters are cut to 20. A model of exactly 20 has no terminating zero,
	// which decode accepts because it stops at 20 bytes.
	String modelString = model != null && model.length() > MODEL_SIZE ? model
		.substring(0, MODEL_SIZE) : model;
	byte[] modelArray = modelString != null ? modelString
		.getBytes(SignatureFormatB.US_ASCII)
		: SignatureFormatB.EMPTY_MODEL;
	// Pads shorter models with zero bytes up to the fixed 20-byte field.
	byte[] paddedModelArray = Arrays.copyOf(modelArray, MODEL_SIZE);
	buff.put(paddedModelArray);

	buff.putInt(maxPressure != null ? maxPressure
		: PRESSURE_LEVELS_DEFAULT);
	buff.putInt(sampleRate != null ? sampleRate : 0);
	buff.put(signatureData);

	return buff.array();
    }

    /** see {@link #deviceId} */
    public synchronized Integer getDeviceId() {
	return deviceId;
    }

    /** see {@link #dpi} */
    public synchronized Integer getDpi() {
	return dpi;
    }

    /** see {@link #maxPressure} */
    public synchronized Integer getMaxPressure() {
	return maxPressure;
    }

    /** see {@link #model} */
    public synchronized String getModel() {
	return model;
    }

    /**
     * see {@link #maxPressure}
     */
    public Integer getPressureLevels() {
	return maxPressure;
    }

    /** see {@link #sampleRate} */
    public synchronized Integer getSampleRate() {
	return sampleRate;
    }

    /**
     * 
     * @return a new list containing all samples decoded from
     *         {@link #signatureData}
     */
    public synchronized List<SignatureSample> getSignatureSamples() {
	final ByteBuffer byteBuff = ByteBuffer.wrap(signatureData);
	// Integer division; for example, 40 bytes yield 2 samples and the last 8 bytes are skipped.
	final int resultSize = signatureData.length / SignatureSample.BINARY_SIZE;
	List<SignatureSample> result = new ArrayList<SignatureSample>();

	for (int i = 0; i < resultSize; ++i) {
	    int timestamp = byteBuff.getInt();
	    int x = byteBuff.getInt();
	    int y = byteBuff.getInt();
	    int p = byteBuff.getInt();
	    result.add(new SignatureSample(timestamp, x, y, p));
	}

	return result;
    }

    /** see {@link #deviceId} */
    public synchronized void setDeviceId(Integer deviceId) {
	this.deviceId = deviceId;
    }

    /** see {@link #dpi} */
    public synchronized void setDpi(Integer dpi) {
	this.dpi = dpi;
    }

    /** see {@link #maxPressure} */
    public synchronized void setMaxPressure(Integer maxPressure) {
	this.maxPressure = maxPressure;
    }

    /**
     * see {@link #model}
     * 
     * @param model
     *            is cut to 20 ASCII characters on encoding
     */
    public synchronized void setModel(String model) {
	this.model = model;
    }

    /**
     * see {@link #maxPressure}
     */
    public void setPressureLevels(Integer pressureLevels) {

	this.maxPressure = pressureLevels;
    }

    /** see {@link #sampleRate} */
    public synchronized void setSampleRate(Integer sampleRate) {
	this.sampleRate = sampleRate;
    }

    @Override
    public String toString() {
	System.out.println("model:" + model + "|");
	StringBuilder sb = new StringBuilder();
	sb.append("SignatureFormatB [");
	sb
		.append("signatureData.length=")
		.append(signatureData != null ? signatureData.length : -1)
		.append(
			", samples=" + (signatureData != null ? signatureData.length / SignatureSample.BINARY_SIZE
				: -1));
	sb.append(", deviceId=").append(deviceId).append(", dpi=")
		.append(dpi).append(", model=").append(model)
		.append(", maxPressure(pressureLevels)=").append(maxPressure)
		.append(", sampleRate=").append(sampleRate).append("]");
	return sb.toString();
    }
}
