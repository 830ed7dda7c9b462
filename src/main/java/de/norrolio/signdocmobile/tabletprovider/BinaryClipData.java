/*
 * Decodes a clip rectangle from a binary payload into public fields: a one-byte coordinate system
 * code and, unless that code is the reset value, four 16-bit values for x, y, width and height.
 */
package de.norrolio.signdocmobile.tabletprovider;

public class BinaryClipData 
{	
	public int mCoordinateSystem;
	public int mX,mY,mWidth,mHeight;
	
	public enum ClipCoordinateSystem
	{
		ccs_reset(0),
		ccs_capture(1),
		ccs_display(2),
		ccs_permil(255);
		
		private final int mVal;
		
		private ClipCoordinateSystem(int val)
		{
			mVal = val;
		}
		
		public int val()
		{
			return mVal;
		}
	}
	
	// returns the number of bytes read;
	// returns 0 if there are not enough bytes, upper layer should read more
	public int read(byte[] aPayload)
	{
		int rc = 0;
		if (aPayload.length >= 1)
		{
			mCoordinateSystem = BinaryHelper.u8toInt(aPayload, 0);
			if (ClipCoordinateSystem.ccs_reset.val() == mCoordinateSystem)
			{
				rc = 1;
			}
			else
			{
				// A non-reset clip needs the full 9 bytes, 1 code byte plus 4 times 2; with fewer,
				// 0 is returned so the caller supplies more.
				if (aPayload.length >= 9)
				{
					mX = BinaryHelper.u16toInt(aPayload, 1);
					mY = BinaryHelper.u16toInt(aPayload, 3);
					mWidth = BinaryHelper.u16toInt(aPayload, 5);
					mHeight = BinaryHelper.u16toInt(aPayload, 7);
					rc = 9;
				}
			}
		}
			
		return rc;
	}
	
	boolean check()
	{
		boolean rc = false;
		// TODO
		return rc;
	}
}
