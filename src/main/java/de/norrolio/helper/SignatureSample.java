package de.norrolio.helper;

/**
 * A single sample point of a format B signature: timestamp, coordinates and pressure.
 */
public class SignatureSample {
    /**
     * 16 bytes: four big-endian ints in the order timestamp, x, y, p.
     */
    public static final int BINARY_SIZE = 4*4;
    
    public final int timestamp;
    public final int x;
    public final int y;
    public final int p;
    public SignatureSample(int timestamp, int x, int y, int p) {
        super();
        this.timestamp = timestamp;
        this.x = x;
        this.y = y;
        this.p = p;
    }
}
