/*
 * Appends type-length-value messages to one growing byte buffer, which getData copies out and
 * clear empties for reuse.
 */
package de.norrolio.signdocmobile.tabletprovider;

import java.io.ByteArrayOutputStream;

public class BinaryMessagesBuilder 
{
	private ByteArrayOutputStream mData;

	public BinaryMessagesBuilder()
    {
		mData = new ByteArrayOutputStream();
    }
	
	public boolean add(byte aType, byte[] aPtr, int aSize)
	{
		boolean rc = false;
		
		if (aSize <= 0xFFFF)
		{
			// The header is the type byte and the payload length low byte first; 300 bytes of type
			// 5 give 05 2C 01. Sizes above 0xFFFF are refused and nothing is written.
			byte hdr[] = new byte[3];
			hdr[0] = aType;
			hdr[1] = (byte) (aSize & 0x000000FF);
			hdr[2] = (byte) ((aSize >> 8 ) & 0x000000FF); 
			mData.write(hdr, 0, 3);
			if (aSize > 0)
			{
				mData.write(aPtr, 0, aSize);
			}
			
			rc = true;
		}
		
		return rc;
	}

	public boolean add(byte aType, String aStr)
	{
		byte[] bytes = aStr.getBytes();
		return add(aType, bytes, bytes.length);
	}

	public boolean add(byte aType)
	{
		return add(aType, null, 0);
	}
	public byte[] getData()
    {
		return mData.toByteArray();
    }

	public int getSize()
    {
		return mData.size();
    }

	public void clear()
    {
		mData.reset();
    }
}
