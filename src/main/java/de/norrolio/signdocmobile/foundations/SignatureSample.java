/*
 * Holds one immutable signature sample (timestamp, x, y and pressure as ints), which
 * SignatureFormatB writes as one big-endian row.
 */
package de.norrolio.signdocmobile.foundations;

class SignatureSample {
    /**
     * Four 4-byte ints; SignatureFormatB sizes its buffers with this and divides data length by it
     * to count samples.
     */
    public static final int BINARY_SIZE = 16;
	public final int timestamp;
	public final int x;
	public final int y;
	public final int p;
	
	public SignatureSample(int timestamp,
	        int x,
	        int y,
	        int p)
    {
        this.timestamp = timestamp;
        this.x = x;
        this.y = y;
        this.p = p;
    }
}
