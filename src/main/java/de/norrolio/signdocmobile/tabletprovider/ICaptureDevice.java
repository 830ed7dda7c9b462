/*
 * Commands a signature capture device; most calls return an int result code, which
 * DummyCaptureDevice takes from TerminalMsg ack or nak, while capture writes its output into the
 * given message builder.
 */
package de.norrolio.signdocmobile.tabletprovider;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public interface ICaptureDevice 
{
	void setButtons(ArrayList<CaptureDeviceButton> aButtons );
	
	int setEcho(boolean b);
	int clear(int backgroundColor);
	int drawBackground(boolean b);
	int setClip(BinaryClipData data);
	int setStrokeColor(int strokeColor);
	void capture(BinaryMessagesBuilder bb, int minPressure);
	int setImage(BinaryImageData data);
	int getStatus();
    int getSignature( ByteArrayOutputStream aResultBuffer);
}
