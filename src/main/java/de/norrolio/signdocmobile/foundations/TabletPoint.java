package de.norrolio.signdocmobile.foundations;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * TabletPoint is a simple container for TabletPoint data. The point is
 * supported as a single Point object with position and pressure, but becomes
 * only useful as part of a non-closed #TabletTrace container. 
 */
public class TabletPoint implements Serializable 
{
	private static final long serialVersionUID = 1L;

	private static final int INT_SIZE = 4;
    private static final int LONG_SIZE = 8;
    float mX = 0; //x position
    float mY = 0; //y position
    long mTime = 0; //time stamp
    /**
     * Pressure defaults to 1, so points built without pressure data still count as pen-down.
     */
    float mP = 1; //pressure
 
    /**
     * Default constructor which sets position and time to zero and pressure to one.
     */
    public TabletPoint() 
    {
    }
 
    /**
     * Constructor which allows to set the values without explicitly setting all
     * members.
     *
     * @param px X position
     * @param py Y position
     * @param pp current pressure
     * @param pt time stamp
     */
    public TabletPoint(float px, float py, float pp, long pt) 
    {
        mX = px;
        mY = py;
        mP = pp;
        mTime = pt;
    }
 
    /**
     * Copy constructor of the TabletPoint class
     *
     * @param pt TabletPoint to be copied.
     */
    public TabletPoint(TabletPoint pt)
    {
    	// pt must not be null.
    	mX = pt.mX;
    	mY = pt.mY;
    	mP = pt.mP;
    	mTime = pt.mTime;
    }

    /**
     * Get the pressure data
     * See also: TabletTrace#getNomPressureMax()  
     * @return current pressure
     */
    public float getPressure() 
    {
        return mP;
    }
    
    /**
     * Get the time stamp as long value of milliseconds.
     * See also: TabletTrace.getNominalRecordingDuration()
     * 
     * @return time stamp
     */
    public long getTime() 
    {
        return mTime;
    }
 
    /**
     * Get X position with floating point precision.
     * See also: TabletTrace#getNomX()  
     *
     * @return X position
     */
    public float getX() 
    {
        return mX;
    }
 
    /**
     * Get Y position with floating point precision.
     * See also: TabletTrace#getNomY()  
     *
     * @return Y position
     */
    public float getY() 
    {
        return mY;
    }
    
    /**
     * Compares two TabletPoints for equal values (Compares x, y
     * position, timestamp and pressure data) 
     * 
     * @param aPoint point to compare with
     * @return true if all values are equal
     */
    public boolean isEqual(TabletPoint aPoint)
    {
    	// Exact float comparison; NaN values never compare equal. aPoint must not be null.
    	return getX() == aPoint.getX() && getY() == aPoint.getY() && 
    		   getTime() == aPoint.getTime() && getPressure() == aPoint.getPressure();
    }
 
    /**
     * Set the current pressure.  
     *
     * @param pp new pressure
     */
    public void setPressure(float pp) 
    {
        mP = pp;
    }
 
    /**
     * Set the time stamp.  
     *
     * @param pt new time stamp
     */
    public void setTime(long pt) 
    {
        mTime = pt;
    }
 
    /**
     * Set the X position.  
     *
     * @param px the new X position
     */
    public void setX(float px) 
    {
        mX = px;
    }
 
    /**
     * Set the Y position.  
     *
     * @param py the new Y position
     */
    public void setY(float py) 
    {
        mY = py;
    }

	/**
	 * Dump TabletPoint members in string format. 
	 *
	 * @return string representation of the TabletPoint
	 */
	public String toString()
	{
		return  "x:" + mX + " y:" + mY + " prs:" + mP + " time:" + mTime;  
	}
	
	/**
	 * Append the TabletPoint Data to an open stream as a binary blob.
	 * 
	 * @param aStream open ByteArrayOutputStream to write
	 * @param aFormat Export format
	 * @return number of bytes written
	 */
	int writeBinaryBlob(ByteArrayOutputStream aStream, TabletTraceCollection.BinaryFormat aFormat)
	{
		int len = 0;
		if( TabletTraceCollection.BinaryFormat.SDWEB_BINARY_FORMAT_A == aFormat )
		{
			// Format A fields are 16 bits wide, so a point exceeding 65535 on any axis is skipped
			// and reports 0 bytes written.
			if (mX > 65535 || mY > 65535 || mP > 65535)
			{
				return 0;
			}

			short x = (short) ((int) mX);
			short y = (short) ((int) mY);
			short p = (short) ((int) mP);
			byte[] bytes = new byte[6];

			// Low byte first (little-endian): x = 300 is written as 0x2C, 0x01.
			bytes[0] = (byte) (x & 0xff);
			bytes[1] = (byte) ((x >> 8) & 0xff);
			bytes[2] = (byte) (y & 0xff);
			bytes[3] = (byte) ((y >> 8) & 0xff);
			bytes[4] = (byte) (p & 0xff);
			bytes[5] = (byte) ((p >> 8) & 0xff);
			aStream.write(bytes[0]);
			aStream.write(bytes[1]);
			aStream.write(bytes[2]);
			aStream.write(bytes[3]);
			aStream.write(bytes[4]);
			aStream.write(bytes[5]);
			len = bytes.length;
		}else if( TabletTraceCollection.BinaryFormat.SDWEB_BINARY_FORMAT_B == aFormat )
		{
	    
    	    ByteBuffer dbuf = ByteBuffer.allocate(16);
    	    // Big-endian ints; the fractional parts of position and pressure are dropped and the
    	    // long time is narrowed to int.
    	    dbuf.putInt((int)mTime);
    	    dbuf.putInt((int)mX);
    	    dbuf.putInt((int)mY);
    	    dbuf.putInt((int)mP);
    		try {
    			aStream.write(dbuf.array());
    		    len = dbuf.array().length;

    		} catch (IOException e) {
    			e.printStackTrace();
    		}
		}
		return len;
	}
	
	/**
	 * Append the TabletPoint Data to a builder in xml format.
	 * 
	 * @param aStream builder to append to
	 */
	void writeXML(StringBuilder aStream)
	{
		// Space-separated in the order x, y, time, pressure, e.g. "1.5 2.0 100 1.0".
		aStream.append(mX + " " + mY + " " + mTime + " " + mP);
	}
}
