/*
 * Stand-in for the maker's SignWare library (not available here): a signature that collects its
 * header values and pen vectors, with only the members that SignatureDecoderHelper calls.
 */
package de.norrolio.signware;

import de.norrolio.converter.Signature;
import de.norrolio.converter.SignatureSample;

public class SPSignature {
    final Signature mSignature = new Signature();
    private boolean mDisposed = false;

    public void setResolution(int dpi) throws SPSignwareException {
        check();
        mSignature.setDpi(dpi);
    }

    public void setMaxPressure(int maxPressure) throws SPSignwareException {
        check();
        mSignature.setDeviceMaxPressure(maxPressure);
    }

    /** Rendering hint only; no flat-file field holds it. */
    public void setStaticPenWidth(double width) throws SPSignwareException {
        check();
    }

    /** Seconds since the epoch. */
    public void setTimeStamp(int seconds) throws SPSignwareException {
        check();
        mSignature.setCaptureDate(new org.joda.time.DateTime(seconds * 1000L));
    }

    public void setDevice(int device) throws SPSignwareException {
        check();
        mSignature.setDeviceId(device);
    }

    public void setSampleRate(int rate) throws SPSignwareException {
        check();
        mSignature.setSampleRate(rate);
    }

    public void setPadSerial(byte[] serial) throws SPSignwareException {
        check();
        mSignature.setModel(new String(serial, java.nio.charset.StandardCharsets.US_ASCII));
    }

    /** Adds a pen vector; p 0 is pen up. Vectors are numbered in the order they are added. */
    public void addVector(int x, int y, int p) throws SPSignwareException {
        check();
        mSignature.addSample(new SignatureSample(x, y, p, mSignature.getNumberOfSamples()));
    }

    public void dispose() {
        mDisposed = true;
    }

    void check() throws SPSignwareException {
        if (mDisposed) {
            throw new SPSignwareException("signature disposed");
        }
    }
}
