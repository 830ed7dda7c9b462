/*
 * Collects an image sent in pieces: readHeader decodes a 9-byte header with format, position and
 * total size, resizeImage sets the byte limit and clears the buffer, and readData appends payload
 * chunks until isFilled reports that the count matches the header size. getBytes then returns
 * everything collected so far as one array.
 */
package de.norrolio.signdocmobile.tabletprovider;

import android.util.Log;

import java.io.ByteArrayOutputStream;

public class BinaryImageData 
{
	public class ImageHeader
	{
		final static int if_png = 0;
		final static int if_jpeg = 1;
		
		private int mFormat = 0;
		private int mX = 0;
		private int mY = 0;
		private int mSize = 0;
		
		public void setFormat(int aFormat)
		{
			mFormat = aFormat;
		}
		
		public int getFormat()
		{
			return mFormat;
		}
		
		public void setX(int aX)
		{
			mX = aX;
		}
		
		public int getX()
		{
			return mX;
		}
		
		public void setY(int aY)
		{
			mY = aY;
		}
		
		public int getY()
		{
			return mY;
		}
		
		public void setSize(int aSize)
		{
			mSize = aSize;
		}
		
		public int getSize()
		{
			return mSize;
		}
		
		public boolean check()
		{
			// A header passes only with format 0 or 1, coordinates up to 0xffff and a non-zero
			// size, so an empty image never checks out.
			boolean rc = (mFormat == if_png || mFormat == if_jpeg);
			rc = rc && (mX <= 0xffff) && (mY <= 0xffff) && (mSize != 0);
			return rc;
		}
	}
	
	ByteArrayOutputStream mImageBuffer = null;
	int mImageBufferFilled = 0;
	int mImageBufferSize = 0;
	ImageHeader mImageHeader =  new ImageHeader();
	
	public BinaryImageData()
	{
		mImageBufferFilled = 0;
		mImageBuffer = new ByteArrayOutputStream();
	}
	
	public ImageHeader getImageHeader()
	{
		
		return mImageHeader;
	}
	
	/**
	 * Sets how many bytes readData will accept and restarts the fill count and the buffer.
	 */
	public void resizeImage(int aSize)
	{
		mImageBufferFilled = 0;
		mImageBuffer.reset();
		mImageBufferSize = aSize;
	}
	
	public boolean isFilled()
	{
		// isFilled compares against the header size, while readData limits by the size given to
		// resizeImage; the two must match for this to turn true.
		return (mImageHeader != null && mImageHeader.getSize() != 0 && mImageBufferFilled == mImageHeader.getSize()); 
	}
	
	// returns false if too much data was given
	// returns true if all data could be processed
	public boolean readData(byte[] aPayload)
	{
		boolean rc = false;
		
		Log.i("BinaryImageData::readData", "image data bytes.length:" + aPayload.length + " mImageBufferFilled:" + mImageBufferFilled + " mImageBufferSize:" + mImageBufferSize);
			
		// Rejects the whole chunk, writing nothing, when it would overrun the limit: with a limit
		// of 1000, chunks of 600 and 400 are taken, but 600 then 500 leaves the buffer at 600.
		if (aPayload.length + mImageBufferFilled > mImageBufferSize)
		{
			Log.e("TabletProvider::processImageData", "ERROR: got too much image data\n");
		}
		else
		{
			mImageBuffer.write(aPayload, 0, aPayload.length);
			mImageBufferFilled += aPayload.length;
			rc = true;
		}
			
		return rc;
	}
	
	// return number of bytes readed
	// 0 if not enough bytes present (need more)
	public int readHeader(byte[] aPayload)
	{
		int rc = 0;
		
    	Log.w("BinaryImageData::readHeader", "image header");
    	
		if (aPayload.length < 9)
		{
			// not enough bytes supplied
			rc = 0;
		}
		else
		{
			mImageHeader.setFormat( BinaryHelper.u8toInt(aPayload, 0));
			mImageHeader.setX(BinaryHelper.u16toInt(aPayload, 1));
			mImageHeader.setY(BinaryHelper.u16toInt(aPayload, 3));
			// Bytes 5 to 8 hold the 32-bit total image size; together with the 1-byte format and
			// two 16-bit coordinates that makes the 9 bytes consumed.
			mImageHeader.setSize(BinaryHelper.u32toInt(aPayload, 5));
			
			// no result to check/send here
			Log.i("BinaryImageData::readHeader", "size:" + mImageHeader.getSize());
			
			rc = 9;
		}
		return rc;
	}
	
	public byte[] getBytes()
	{
		return mImageBuffer.toByteArray();
	}

}
