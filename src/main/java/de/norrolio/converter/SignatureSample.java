package de.norrolio.converter;

/**
 * Represents an elementary sample point of a biometric signature.
 * 
 */
public class SignatureSample {

    /**
     * Set to -1 by the four-argument constructor.
     */
    public final int dt;
    /** Pressure or intensity */
    public final int f;
    /**
     * Set to -1 by the four-argument constructor.
     */
    public final int s;
    /** Timestamp */
    public final int t;
    /** Unit is dependant on the dpi property of the signature. */
    public final int x;
    /** Unit is dependant on the dpi property of the signature. */
    public final int y;
    /**
     * Creates a SignatureSample without specifying the optional parameters.
     * Both will be set to -1.
     */
    public SignatureSample(int x, int y, int pressure, int timestamp) {
        super();
        this.x = x;
        this.y = y;
        this.f = pressure;
        this.t = timestamp;
        this.s = -1;
        this.dt = -1;
    }

    /**
     * Arguments go in the order x, y, pressure, timestamp. de.norrolio.helper.SignatureSample takes
     * timestamp first.
     */
    public SignatureSample(int x, int y, int pressure, int timestamp, int spr, int dt) {
        super();
        this.x = x;
        this.y = y;
        this.f = pressure;
        this.t = timestamp;
        this.s = spr;
        this.dt = dt;
    }

    public String toString() {
        return "{\"x\":\"" + x + "\",\"y\":\"" + y + "\"," + "\"f\":\"" + f + "\"," + "\"t\":\"" + t + "\"," + "\"s\":\"" + s + "\","
               + "\"dt\":\"" + dt + "\"}";
    }

    /**
     * Uses all six fields, matching equals. Two samples are equal only if every field matches,
     * including the -1 defaults.
     */
    public int hashCode() {
        int hCode = 1;
        hCode = hCode * 31 + dt;
        hCode = hCode * 31 + f;
        hCode = hCode * 31 + s;
        hCode = hCode * 31 + t;
        hCode = hCode * 31 + x;
        hCode = hCode * 31 + y;
        return hCode;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof SignatureSample)) {
            return false;
        }
        SignatureSample other = (SignatureSample) obj;
        if (dt != other.dt) {
            return false;
        }
        if (f != other.f) {
            return false;
        }
        if (s != other.s) {
            return false;
        }
        if (t != other.t) {
            return false;
        }
        if (x != other.x) {
            return false;
        }
        if (y != other.y) {
            return false;
        }
        return true;
    }
}
