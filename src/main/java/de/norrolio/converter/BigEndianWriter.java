package de.norrolio.converter;

/**
 * Shared codes for a simple big endian data writer into a byte array.
 */
public class BigEndianWriter {
	private byte[] buffer = new byte[0];
	/** Index into the current array */
	private int idx = 0;
	private int writeOffset = 0;
	
	
	/**
	 * Start writing... watchout with valid values!
	 */
	public BigEndianWriter() {
		// nothing as of now
	}
	
	
	/**
	 * No range check here, so negative bytes are written as they are.
	 */
	public void writeU8(byte x) {
		add(1);
		buffer[writeOffset] = x;
	}
	
	public void writeU8(int x) {
		if (x<0 || x>255) {
			throw new ArithmeticException();
		}
		writeU8((byte)x);
	}

	public void writeU16(int x) {
		if (x<0 || x>65535) {
			throw new ArithmeticException();
		}
		// High byte first, for big endian; 0x1234 is written as 12 34.
		writeU8((byte)((x >> 8) & 0xff));
		writeU8((byte)((x >> 0) & 0xff));
	}

	public void writeU24(int x) {
		if (x<0 || x>16777215) {
			throw new ArithmeticException();
		}
		writeU8((byte)((x >> 16) & 0xff));
		writeU8((byte)((x >>  8) & 0xff));
		writeU8((byte)((x >>  0) & 0xff));
	}

	public void writeU32(long x) {
		if (x<0 || x>4294967295L) {
			throw new ArithmeticException();
		}
		writeU8((byte)((x >> 24) & 0xffL));
		writeU8((byte)((x >> 16) & 0xffL));
		writeU8((byte)((x >>  8) & 0xffL));
		writeU8((byte)((x >>  0) & 0xffL));
	}

	/**
	 * Append the whole blob.
	 * @param blob
	 */
	public void write(byte[] blob) {
		add(blob.length);
		System.arraycopy(blob, 0, buffer, writeOffset, blob.length);
	}

	/**
	 * return what's written to as byte array
	 * @return
	 */
	public byte[] toByteArray()
	{
		// Only the idx bytes written are returned; spare capacity left by growing is dropped.
		byte[] r = new byte[idx];
		System.arraycopy(buffer, 0, r, 0, idx);
		return r;
	}

	/**
	 * Returns the current writing position
	 * @return
	 */
	public int tell()
	{
		return idx;
	}
	
	
	/**
	 * patch an already written big endian u32 value at position pos 
	 * @param pos
	 * @param x
	 */
	public void patchU32(int pos, long x) {
		// pos is not checked. It should come from an earlier tell() with four bytes written after
		// it, or the bytes fall outside what toByteArray returns.
		if (x<0 || x>4294967295L) {
			throw new ArithmeticException();
		}
		buffer[pos + 0] = (byte)((x >> 24) & 0xffL);
		buffer[pos + 1] = (byte)((x >> 16) & 0xffL);
		buffer[pos + 2] = (byte)((x >>  8) & 0xffL);
		buffer[pos + 3] = (byte)((x >>  0) & 0xffL);
	}

	private void add(int n) {
		if (idx+n > buffer.length) {
			// grow in steps of 1024 bytes
			int grow = ((n+1023)/1024) * 1024;
			byte[] nb = new byte[idx+grow];
			System.arraycopy(buffer, 0, nb, 0, idx);
			buffer = nb;
		}
		
		// Callers write their n bytes starting at writeOffset.
		writeOffset = idx;
		idx += n;
	}
}
