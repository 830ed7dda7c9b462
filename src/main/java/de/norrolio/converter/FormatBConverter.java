package de.norrolio.converter;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/** Conversion codes for the flat format B */
public class FormatBConverter implements Converter {

	/**
	 * Written and checked as byte 0 of every format B file.
	 */
	public static final byte FORMAT = 'B';
	public static final String US_ASCII = "US-ASCII";

	public static final int FORMAT_SIZE = 1;
	public static final int CHAR_SIZE = 1;
	public static final int INT_SIZE = 4;
	public static final int BINARY_SIZE = 16;
	public static final int MODEL_SIZE = 20;
	public static final int PRESSURE_LEVELS_DEFAULT = 1023;
	public static final byte[] EMPTY_MODEL = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Each pair is {start, end exclusive}, and each field starts where the previous one ends: 0-1,
	 * 1-5, 5-9, 9-29, 29-33, 33-37, so HEADER_SIZE is 37.
	 */
	public static final int[] HEADER_FORMAT = { 0, FORMAT_SIZE };
	public static final int[] HEADER_DEVICEID = { HEADER_FORMAT[1],
			HEADER_FORMAT[1] + INT_SIZE };
	public static final int[] HEADER_DPI = { HEADER_DEVICEID[1],
			HEADER_DEVICEID[1] + INT_SIZE };
	public static final int[] HEADER_MODEL = { HEADER_DPI[1],
			HEADER_DPI[1] + MODEL_SIZE };
	public static final int[] HEADER_MAXPRESSURE = { HEADER_MODEL[1],	HEADER_MODEL[1] + INT_SIZE };
	public static final int[] HEADER_SAMPLERATE = { HEADER_MAXPRESSURE[1],
			HEADER_MAXPRESSURE[1] + INT_SIZE };
	public static final int HEADER_SIZE = HEADER_SAMPLERATE[1];

	
	/**
	 * Converts a byte array containing a signature of format B to the
	 * corresponding <code>Signature</code> object.
	 * 
	 * Binary Layout (all integers big endian):
	 * 
	 * Byte 0: 66 ('B')
	 * Bytes 1 to 4: Device id
	 * Bytes 5 to 8: DPI
	 * Bytes 9 to 28: US ASCII Model (20 bytes), padded with 0s
	 * Bytes 29 to 32: Max pressure level
	 * Bytes 33 to 36: Sample rate
	 * Then 16 bytes per sample: t, x, y, pressure
	 * 
     * @param flatFile
     *        A Signature byte array in format B.
     * @return A <code>Signature</code> object.
     */
	public Signature convertFlatToSignature(byte[] flatFile) {

		if (flatFile == null) {
			throw new IllegalArgumentException("formatB must not be null");
		}

		// ByteBuffer defaults to big endian, which matches the layout described above.
		ByteBuffer bb = ByteBuffer.wrap(flatFile);
		
		byte myFormat = bb.get();
		if (FORMAT != myFormat) {
			throw new IllegalArgumentException("supplied byte array (" + myFormat + ") is not of type B");
		}

		// Start reading header
		int tmpDeviceId = bb.getInt();
		int tmpDpi = bb.getInt();
		String tmpModel = null;
		try {
			byte[] dst = new byte[MODEL_SIZE];
			bb.get(dst);
			
			// name length is 0 byte terminated
			int i = 0;
			// The model ends at the first zero byte, or after all 20 bytes if none is zero.
			for (byte b : dst) {
				if (b == 0) break;
				
				++i;
			}
			
			tmpModel = new String(dst, 0, i, US_ASCII);
		} catch (UnsupportedEncodingException e) {
			// US-ASCII is always supported
		}

		int tmpMaxPressure = bb.getInt();
		int tmpSampleRate = bb.getInt();

		// the rest is samples
		byte[] binarySamplesBytes = new byte[flatFile.length - HEADER_SIZE];

		// Rounds down, so trailing bytes short of a whole sample are ignored; 37 + 40 bytes gives
		// 2 samples.
		int sampleCount = binarySamplesBytes.length / BINARY_SIZE;

		Signature res = new Signature();

		// Read binary sample data
		for (int i = 0; i < sampleCount; i++) {
			int t = bb.getInt();
			int x = bb.getInt();
			int y = bb.getInt();
			int p = bb.getInt();

			// The constructor takes x, y, p, t, which differs from the file order t, x, y, p.
			SignatureSample sample = new SignatureSample(x, y, p, t);
			res.addSample(sample);
		}

		res.setDeviceId(tmpDeviceId);
		res.setDpi(tmpDpi);
		res.setDeviceMaxPressure(tmpMaxPressure);
		res.setModel(tmpModel);
		res.setSampleRate(tmpSampleRate);

		return res;
	}

	/**
	 * Converts a <code>Signature</code> object into a byte array containing a
	 * corresponding signature in format B.
	 * 
	 * @param s
	 *            A <code>Signature</code> object
	 * @return A Signature byte array in format B.
	 */
	public byte[] convertSignatureToFlatFile(Signature s) throws UnsupportedEncodingException {

		// Sized exactly. getNumberOfSamples must equal the number of samples iterated; more throws
		// BufferOverflowException, fewer leaves zero bytes at the end.
		ByteBuffer bb = ByteBuffer.allocate(HEADER_SIZE + (s.getNumberOfSamples())*BINARY_SIZE);

		// Write header
		bb.put(FORMAT);
		// -1 is written unchanged, so it reads back as -1.
		bb.putInt((s.getDeviceId() != -1) ? s.getDeviceId() : -1);
		bb.putInt((s.getDpi() != -1) ? s.getDpi() : -1);

		// Name is only allowed to be max. MODEL_SIZE items.
		String tmpModel = null;
		// Truncated by characters before encoding. getBytes turns characters outside US-ASCII into
		// '?'.
		if (null != s.getModel() && s.getModel().length() > MODEL_SIZE) {
			tmpModel = s.getModel().substring(0, MODEL_SIZE);
		} else {
			tmpModel = s.getModel();
		}
		
		byte[] bName = null;
		
		if (null != tmpModel) {
			bName = tmpModel.getBytes(US_ASCII);
		} else {
			bName = EMPTY_MODEL;
		}
		
		
		// filling up string to max count with 0
		bb.put(Arrays.copyOf(bName, MODEL_SIZE));
		
		// A missing max pressure (-1) is written as 1023, so it does not read back as -1.
		bb.putInt((s.getDeviceMaxPressure() != -1) ? s.getDeviceMaxPressure() : PRESSURE_LEVELS_DEFAULT);
		bb.putInt((s.getSampleRate() != -1) ? s.getSampleRate() : -1);
	
		// samples data
		for (SignatureSample ss : s.getSamples()) {
			bb.putInt(ss.t);
			bb.putInt(ss.x);
			bb.putInt(ss.y);
			// The sample's f field is written as the pressure.
			bb.putInt(ss.f);
		}

		// Returns the whole backing array, which is exactly full because of the sizing above.
		final byte[] res = bb.array();
		
		return res;
	}    
}
