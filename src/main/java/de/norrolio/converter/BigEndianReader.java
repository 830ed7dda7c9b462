package de.norrolio.converter;

import java.nio.BufferUnderflowException;

/**
 * Shared codes for a simple big endian data reader from a byte array.
 */
public class BigEndianReader {
	/** The read data */
	private byte[] data;
	/** Index into the current array */
	private int idx;
	/** index to read from. This is the old index from consume() */
	private int readOffset;
	
	
	/**
	 * Start reader... watchout with valid values!
	 * @param blob
	 */
	public BigEndianReader(byte[] blob) {
		data = blob;
		idx = 0;
		readOffset = 0;
	}
	
	/**
	 * Each read moves past the bytes it takes, so values must be read in file order.
	 */
	public int readU8() {
		consume(1);
		return get(0);
	}

	public int readU16() {
		consume(2);
		return (get(0)<<8) | get(1);
	}

	public int readU24() {
		consume(3);
		return (get(0)<<16) | (get(1)<<8) | get(2);
	}


	public long readU32() {
		consume(4);
		// The first byte is cast to long before shifting, so values from 0x80000000 up stay
		// positive; FF FF FF FF gives 4294967295.
		return ((long)get(0)<<24) | (get(1)<<16) | (get(2)<<8) | get(3);
	}

	/**
	 * Read the specified amount of data from the blob.
	 * @param size
	 * @return the bytes read
	 */
	public byte[] read(int size) {
		consume(size);
		byte[] r = new byte[size];
		System.arraycopy(data, readOffset, r, 0, size);
		return r;
	}

	private int get(int n) {
		// Masking turns the signed byte into 0..255.
		return data[readOffset + n] & 0xFF;
	}
	
	private void consume(int n) {
		if (idx+n > data.length) {
			// On underflow nothing is consumed, and the position stays where it was.
			throw new BufferUnderflowException();
		}
		// Every get(n) is relative to this start of the range just consumed.
		readOffset = idx;
		idx += n;
	}
}
