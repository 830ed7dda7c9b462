/*
 * A capture button that carries a name alongside its inherited action code.
 */
package de.norrolio.signdocmobile.tabletprovider;

public class HardWareButton extends CaptureDeviceButton
{
	protected String mButtonName = new String();
		
	public HardWareButton()
	{
		super();
	}

}
