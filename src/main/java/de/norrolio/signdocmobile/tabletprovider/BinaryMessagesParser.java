/*
 * Reads back the message stream that BinaryMessagesBuilder produces: importBytes wraps a byte
 * array, and each nextMessage call takes one 3-byte header and its payload, returning RC_END in
 * mMessage once no complete message is left or nothing was imported.
 */
package de.norrolio.signdocmobile.tabletprovider;

import android.util.Log;

import java.io.ByteArrayInputStream;

public class BinaryMessagesParser 
{
	public static final int RC_END = -1;
	public static final int RC_ERROR = -2;
	
	public class BinaryMessage
	{
		public int mMessage;
		public byte[] mPayload;
		
		public BinaryMessage()
		{
			mPayload = null;
		}
	}
	
	ByteArrayInputStream mData = null;
	
	public BinaryMessagesParser()
    {
	}
	
	public void importBytes(byte []aPtr)
    {
		clear();
		mData = new ByteArrayInputStream(aPtr);
    }
	
	 public void clear()
     {
       mData = null;
     }
	
	public void rewind()
    {
    	// With no mark set, reset returns the stream to the start of the imported array.
    	mData.reset();
    }
	 
	 public BinaryMessage nextMessage()
     {
		BinaryMessage rc = new BinaryMessage();
		if (mData == null)
			rc.mMessage = RC_END;
		else
		{
			if (mData.available() < 3)
			{
				rc.mMessage = RC_END;
			}
			else
			{
				Log.d("BinaryMessagesParser::nextMessage", "remaining:" + mData.available());
				byte[] cur = new byte[3];
				mData.read(cur, 0, 3);
				rc.mMessage = BinaryHelper.u8toInt(cur, 0);

				int size = BinaryHelper.u16toInt(cur, 1);
				if (mData.available() < size)
				{
					rc.mMessage = RC_END;
				}
				else
				{
					// A zero-length message keeps mPayload null instead of an empty array.
					if (size > 0)
					{
						rc.mPayload = new byte[size]; 
						mData.read(rc.mPayload, 0, size);
					}
				}
			}
		}
       return rc;
     }
	
}
