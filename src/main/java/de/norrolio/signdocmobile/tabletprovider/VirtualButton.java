/*
 * Holds a button's rectangle as min and max x and y, all 0 by default.
 */
package de.norrolio.signdocmobile.tabletprovider;

public class VirtualButton extends CaptureDeviceButton {
	protected int mMinX = 0;
	protected int mMinY = 0;
	protected int mMaxX = 0;
	protected int mMaxY = 0;

}
