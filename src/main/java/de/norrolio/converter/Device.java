/*
 * Holds a capture device's tec, vendor and type ids, which are set once in the constructor and
 * never change.
 */
package de.norrolio.converter;

public class Device {
    public final byte captureDeviceTecId;
    public final int captureDeviceVendorId;
    public final int captureDeviceTypeId;
    
    public Device(byte captureDeviceTecId, int captureDeviceVendorId, int captureDeviceTypeId) {
        this.captureDeviceTecId = captureDeviceTecId;
        this.captureDeviceVendorId = captureDeviceVendorId;
        this.captureDeviceTypeId = captureDeviceTypeId;
    }
}
