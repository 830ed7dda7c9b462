/*
 * Holds a button's action code, valid only from 0 to 255, one unsigned byte.
 */
package de.norrolio.signdocmobile.tabletprovider;

public class CaptureDeviceButton 
{
	protected int mAction = 0;
	
	public CaptureDeviceButton()
	{

	}
	
	public synchronized int getAction()
	{
		return mAction;
	}
	
	public boolean isValid()
	{
		return mAction >= 0 && mAction < 256;
	}
}
