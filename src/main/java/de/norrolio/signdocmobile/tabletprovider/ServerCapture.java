/*
 * Capture request settings from the server: minimum pressure, click detection, two timeouts,
 * sample format, an id, next entries and a list of buttons. All accessors lock the instance, and
 * the list getters hand out the live lists, not copies.
 */
package de.norrolio.signdocmobile.tabletprovider;

import java.util.ArrayList;

public class ServerCapture extends ServerMsg
{
	protected int mMinPressure = 0;
	protected int mClickDetection = 0;
	protected int mOveralTimeout = 0;
	protected int mTrickleTimeout = 0;
	protected int mSampleFormat = 0;
	
	public synchronized String getID()
	{
		return mID;
	}
	public synchronized void setID(String aID)
	{
		mID = aID;
	}
	public synchronized int getMinPressure()
	{
		return mMinPressure;
	}
	
	public synchronized void setMinPressure(int aMinPressure)
	{
		mMinPressure = aMinPressure;
	}
	
	public synchronized int getClickDetection()
	{
		return mClickDetection;
	}
	
	public synchronized void setClickDetection(int aClickDetection)
	{
		mClickDetection = aClickDetection;
	}
	
	public synchronized int getOveralTimeout()
	{
		return mOveralTimeout;
	}
	
	public synchronized void setOveralTimeout(int aOveralTimeout)
	{
		mOveralTimeout = aOveralTimeout;
	}
	
	public synchronized int getTrickleTimeout()
	{
		return mTrickleTimeout;
	}
	
	public synchronized void setTrickleTimeout(int aTrickleTimeout)
	{
		mTrickleTimeout = aTrickleTimeout;
	}
	
	public synchronized int getSampleFormat()
	{
		return mSampleFormat;
	}
	
	public synchronized void setSampleFormat(int aSampleFormat)
	{
		mSampleFormat = aSampleFormat;
	}
	
	public synchronized ArrayList<String> getNext()
	{
		return mNext;
	}
	
	public synchronized ArrayList<CaptureDeviceButton> getButtons()
	{
		return mButtons;
	}

	public synchronized void setButtons(ArrayList<CaptureDeviceButton> aButtons)
	{
		mButtons = aButtons;
	}

	/**
	 * These start as empty lists; setButtons replaces the button list itself.
	 */
	protected String mID = new String();
	protected ArrayList<String> mNext = new ArrayList<String>();
	protected ArrayList<CaptureDeviceButton> mButtons = new ArrayList<CaptureDeviceButton>();
	
	ServerCapture()
	{
		super(MessageType.SM_SERVER_CAPTURE);
	}
	
	/**
	 * Needs a non-negative pressure, click detection of exactly 1, a sample format from 1 to 3 and
	 * every button action in 0..255; the defaults fail, since click detection and format start at
	 * 0. An empty button list adds no condition.
	 */
	public boolean isValid()
	{
		boolean rc = true;
		rc = rc && mMinPressure >= 0;
		rc = rc && mClickDetection==1;
		rc = rc && (mSampleFormat>=1 && mSampleFormat<= 3);
		for (CaptureDeviceButton btn : mButtons)
		{
			rc = rc && btn.isValid();
		}
		return rc;
	}

}
