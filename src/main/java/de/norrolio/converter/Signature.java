package de.norrolio.converter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Represents a biometric signature.
 *
 */
public class Signature {
    private List<SignatureSample> samples;
    private DateTime captureDate;
    private Device captureDevice;
    /** Dots per inch*/
    private int dpi;
    private int deviceMaxPressure;
    private int sampleRate;
    private int deviceId;
    private String model;
    private byte[] extendedData;
    /**
     * Holds exactly 16 channel descriptions, indexes 0 to 15. Entries stay null until set.
     */
    private ChannelDescription[] description = new ChannelDescription[16];

    /**
     * Unknown values are marked -1 for the int fields and null for objects. The description
     * entries start out null.
     */
    public Signature(){
        this.samples = new ArrayList<SignatureSample>();
        this.captureDate = null;
        this.dpi=-1;
        this.deviceMaxPressure=-1;
        this.sampleRate=-1;
        this.model=null;
        this.deviceId=-1;
        this.captureDevice=null;
    }

    /**
     * The list is stored as given, so later changes to it show up in this signature. A null list
     * is accepted, but getNumberOfSamples, addSample and mirrorY would then throw
     * NullPointerException.
     */
    public Signature(List<SignatureSample> samples) {
        super();
        this.samples = samples;
        this.captureDate = null;
        this.dpi=-1;
        this.deviceId=-1;
        this.deviceMaxPressure=-1;
        this.sampleRate=-1;
        this.model=null;
        this.captureDevice=null;
    }

    public int getNumberOfSamples(){
        return this.samples.size();
    }

    public void addSample(SignatureSample sample){
        this.samples.add(sample);
    }

    public DateTime getCaptureDate() {
        return captureDate;
    }

    public void setCaptureDate(DateTime captureDate) {
        this.captureDate = captureDate;
    }

    public List<SignatureSample> getSamples() {
        return samples;
    }

    public void setSamples(List<SignatureSample> samples) {
        this.samples = samples;
    }

    public void setChannelDescription(int index,ChannelDescription cd){
        // Only the upper bound is checked here. A negative index fails with
        // ArrayIndexOutOfBoundsException from the array itself.
        if (index>=16){
            throw new IllegalArgumentException("index must be between 0-15");
        }
        this.description[index]=cd;
    }

    public ChannelDescription getChannelDescription(int index){
        if (index>=16){
            throw new IllegalArgumentException("index must be between 0-15 (Channel X- Channel R)");
        }
        return this.description[index];
    }

    /**
     * Returns the dots per inch property or -1 if this value is unknown.
     * @return -1 or &gt;= 0.
     */
    public int getDpi() {
        return dpi;
    }

    /**
     * Sets the dots per inch property
     * @param dpi -1 or &gt;=0.
     */
    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    /**
     * Returns the number of pressure levels.
     *
     * @return -1 if this value is unknown.
     */
    public int getDeviceMaxPressure() {
        return deviceMaxPressure;
    }

    /**
     * Sets the number of pressure levels.
     *
     * @param deviceMaxPressure
     *            -1 or &gt;= 0.
     */
    public void setDeviceMaxPressure(int deviceMaxPressure) {
        this.deviceMaxPressure = deviceMaxPressure;
    }

    /**
     * Returns the sample rate the signature was captured with.
     *
     * @return -1 if this value is unknown.
     */
    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * Sets the sample rate for this signature.
     *
     * @param sampleRate
     *            -1 or &gt;=0.
     */
    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * Returns the ID of the device that captured the signature.
     *
     * @return -1 if this value is unknown.
     */
    public int getDeviceId() {
        return deviceId;
    }

    /**
     * Sets the device id.
     *
     * @param deviceId
     *            -1 or &gt;=0.
     */
    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Returns the model of the device that captured the signature.
     *
     * @return model or null if this value is unknown.
     */
    public String getModel() {
        return model;
    }

    /**
     * Sets the model of the device.
     *
     * @param model
     *            the model, or null if unknown.
     */
    public void setModel(String model) {
        this.model = model;
    }

    /**
     * Returns the internal array itself, so writes through it change this signature and skip the
     * index check.
     */
    public ChannelDescription[] getDescription() {
        return description;
    }

    public byte[] getExtendedData() {
        return extendedData;
    }

    public void setExtendedData(byte[] extendedData) {
        this.extendedData = extendedData;
    }

    /**
     * Flips y within the samples' own range: y' = max_y - (y - min_y). With min 10 and max 50, y
     * 10 becomes 50 and y 20 becomes 40. An empty list is left untouched.
     */
    public void mirrorY() {

        if (!this.samples.isEmpty()) {
            int min_y = this.samples.get(0).y;
            int max_y = this.samples.get(0).y;

            for (SignatureSample s : this.samples) {
                if (s.y < min_y)
                    min_y = s.y;
                if (s.y > max_y)
                    max_y = s.y;
            }

            // A new list replaces the old one, so a list passed to the constructor or to
            // setSamples no longer reflects this signature after mirroring.
            List<SignatureSample> ns = new ArrayList<SignatureSample>();
            for (SignatureSample s : this.samples) {
                // The six-argument constructor carries s and dt over unchanged. Only y changes.
                ns.add(new SignatureSample(s.x, max_y - (s.y - min_y), s.f, s.t, s.s, s.dt));
            }

            this.samples = ns;
        }

    }

    /**
     * Covers the same fields that equals compares. captureDevice, extendedData and description are
     * left out of both, and the two must stay in step.
     */
    public int hashCode() {
        int hCode = 1;
        hCode = hCode * 31 + (this.captureDate == null ? 0 : this.captureDate.hashCode());
        hCode = hCode * 31 + deviceId;
        hCode = hCode * 31 + deviceMaxPressure;
        hCode = hCode * 31 + dpi;
        hCode = hCode * 31 + (model == null ? 0 : model.hashCode());
        hCode = hCode * 31 + sampleRate;
        hCode = hCode * 31 + (samples != null ? samples.hashCode() : 0);
        return hCode;
    }

    /**
     * Every value is written as a quoted string, numbers included. Null fields appear as "null"
     * inside the quotes.
     */
    public String toString() {
        return "{\"captureDate\":\"" + captureDate + "\",\"dpi\":\"" + dpi + "\"," + "\"deviceMaxPressure\":\"" + deviceMaxPressure + "\","
                + "\"sampleRate\":\"" + sampleRate + "\"," + "\"captureDevice\":\"" + captureDevice + "\"," + "\"deviceId\":\"" + deviceId + "\","
                + "\"model\":\"" + model + "\"," + "\"extendedData\":\"" + Arrays.toString(extendedData) + "\"," + "\"samples\":\"" + samples + "\","+ "\"description\":\"" + Arrays.toString(description) + "\"}";
    }

    /**
     * Signatures that differ only in captureDevice, extendedData or channel descriptions compare
     * equal.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof Signature)) {
            return false;
        }
        Signature other = (Signature) obj;
        if (captureDate == null) {
            if (other.captureDate != null) {
                return false;
            }
        } else if (!captureDate.equals(other.captureDate)) {
            return false;
        }
        if (deviceId != other.deviceId) {
            return false;
        }
        if (deviceMaxPressure != other.deviceMaxPressure) {
            return false;
        }
        if (dpi != other.dpi) {
            return false;
        }
        if (model == null) {
            if (other.model != null) {
                return false;
            }
        } else if (!model.equals(other.model)) {
            return false;
        }
        if (sampleRate != other.sampleRate) {
            return false;
        }
        if (samples == null) {
            if (other.samples != null) {
                return false;
            }
        } else if (!samples.equals(other.samples)) {
            return false;
        }
        return true;
    }

    public Device getCaptureDevice() {
        return captureDevice;
    }

    public void setCaptureDevice(Device captureDevice) {
        this.captureDevice = captureDevice;
    }
}
