/*
 * Implements ICaptureDevice without hardware: the drawing and status calls only log and answer
 * with the TerminalMsg ack code, capture emits one button message, and setImage decodes the
 * collected image bytes to check they form a bitmap. Buttons come from setButtons and are kept by
 * reference.
 */
package de.norrolio.signdocmobile.tabletprovider;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class DummyCaptureDevice implements ICaptureDevice 
{
	private ArrayList<CaptureDeviceButton> mButtons = null;
	
	public DummyCaptureDevice() 
	{
	}

	@Override
	public void setButtons(ArrayList<CaptureDeviceButton> aButtons ) 
	{
		mButtons = aButtons;
	}
	
	@Override
	public int setEcho(boolean b) 
	{
    	Log.w("DummyCaptureDevice", "todo echo");
		// Each of these commands answers with the same ack value, regardless of its argument.
		return (TerminalMsg.TerminalServerBinary.tsb_t_ack.val());
	}

	@Override
	public int clear(int color) 
	{
    	Log.w("DummyCaptureDevice", "todo clear");
		return (TerminalMsg.TerminalServerBinary.tsb_t_ack.val());
	}

	@Override
	public int drawBackground(boolean mStatus) 
	{
    	Log.w("DummyCaptureDevice", "todo drawBackground");
		return (TerminalMsg.TerminalServerBinary.tsb_t_ack.val());
	}

	@Override
	public int setClip(BinaryClipData mClip) 
	{
    	Log.w("DummyCaptureDevice", "todo setClip");
		return (TerminalMsg.TerminalServerBinary.tsb_t_ack.val());
	}

	@Override
	public int setStrokeColor(int color) 
	{
    	Log.w("DummyCaptureDevice", "todo setStrokeColor");
		return (TerminalMsg.TerminalServerBinary.tsb_t_ack.val());
	}

	@Override
	public void capture(BinaryMessagesBuilder bb, int minPressure) 
	{
    	Log.w("DummyCaptureDevice::capture", "todo capture");

		//example; we simulate button 0
		byte[] buttonPressed = new byte[1];
		buttonPressed[0] = 0;
    	// Without buttons the message carries action 0; otherwise the first button's action, cast
    	// to a byte, so action 200 goes out as 0xC8.
    	if (mButtons != null && !mButtons.isEmpty())
    	{
    		CaptureDeviceButton b = mButtons.get(0);
    		buttonPressed[0] = (byte)b.getAction();
    	}
		
		// The result goes into the caller's builder as a one-byte button message rather than
		// through a return value.
		bb.add((byte) TerminalMsg.TerminalServerBinary.tsb_t_button.val(), buttonPressed, buttonPressed.length);
	}
	
	@Override
	public int setImage(BinaryImageData aImage) 
	{
    	Log.w("DummyCaptureDevice::setImage", "todo setImage");
    	
		byte[] imgData = aImage.getBytes();
		Bitmap bMap;
		try
    	{
    		// decodeByteArray returns null for bytes it cannot decode, so both the null result and
    		// an exception map to the nak code; the decoded bitmap itself is not kept.
    		bMap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
			if (bMap == null)
    		{
				Log.e("DummyCaptureDevice::setImage", "failed to read image");
				return(TerminalMsg.TerminalServerBinary.tsb_t_nak.val());
    		}
    		else
    		{
    			Log.i("DummyCaptureDevice::setImage", "loaded image");
    		}
    	}
    	catch(Exception e)
    	{
    		Log.e("setImage Error reading Image", e.toString());
    		return(TerminalMsg.TerminalServerBinary.tsb_t_nak.val());
    	}
    	
		return(TerminalMsg.TerminalServerBinary.tsb_t_ack.val());
	}

	@Override
	public int getStatus() {
    	Log.w("DummyCaptureDevice::getStatus", "todo status");
		return (TerminalMsg.TerminalServerBinary.tsb_t_ack.val());
	}

	@Override
	public int getSignature(ByteArrayOutputStream aResultBuffer)
	{
		// Writes nothing into the buffer and returns 0.
		return 0;
	}

}
