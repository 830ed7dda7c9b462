/*
 * Runs a full-screen signature pad. The inner SketchPad01 view draws touch input as smoothed ink
 * onto an off-screen bitmap, and every raw touch event is also handed to a trace collection that
 * records the samples. The OK button serialises that collection as a format B blob into the result
 * intent, while cancel and back return no data. A shake detected by the accelerometer clears both
 * the ink and the collection, as the erase button does. The activity also answers capture-device
 * calls, mostly with a plain acknowledge.
 */
package de.norrolio.signdocmobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import de.norrolio.signdocmobile.foundations.TabletTraceCollection;
import de.norrolio.signdocmobile.foundations.TabletTraceCollectionHelper;
import de.norrolio.signdocmobile.tabletprovider.BinaryClipData;
import de.norrolio.signdocmobile.tabletprovider.BinaryImageData;
import de.norrolio.signdocmobile.tabletprovider.BinaryMessagesBuilder;
import de.norrolio.signdocmobile.tabletprovider.CaptureDeviceButton;
import de.norrolio.signdocmobile.tabletprovider.ICaptureDevice;
import de.norrolio.signdocmobile.tabletprovider.TerminalMsg;
import de.norrolio.signdocmobile.utils.SDMLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SignatureCapture extends Activity  implements View.OnClickListener, ICaptureDevice {
	private static final String TAG = "SignatureCapture";	
	public static int      SC_SIGNATURE_CAPTURE_REQEST = 10;
	public static String SC_SIGNATURE_DATA          = "SC_SIGNATURE_DATA";
	public static String SC_SIGNATURE_FIELDID          = "SC_SIGNATURE_FIELDID";
	
	/**
	 * Limit for the smoothed change in acceleration magnitude, in m/s², above which a shake erases
	 * the pad.
	 */
	private static int	SHAKE_ERASE_THRESHOLD		= 100;
	/**
	 * Pressure scale: the platform's pressure reading is multiplied by this, so a reading of 0.5
	 * becomes 511.5.
	 */
	private static float SC_SIGNATURE_MAX_PRESSURE = 1023;
	
	Button okButton			= null;
	Button eraseButton	= null;
	Button cancelButton	= null;
	
	/**
	 * Records the raw touch samples of the signature; clearInk empties it together with the ink,
	 * so the samples and the drawn strokes stay in step.
	 */
	TabletTraceCollectionHelper mTabletTraceCollection = null;
	
    /**
     * Smoothed change in acceleration magnitude; mAccelCurrent and mAccelLast hold the latest two
     * magnitudes.
     */
    private float mAccel;
    private float mAccelCurrent;
    private float mAccelLast;
	private SketchPad01 mSketch;	
	private SensorManager mSensorManager;
	
	/** Shake to clear **/
	private final SensorEventListener mSensorListener = new SensorEventListener()
	{	
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) 
		{ // nothing to do
		}

		public void onSensorChanged(SensorEvent se) 
		{
	        float x = se.values[0];
	        float y = se.values[1];
	        float z = se.values[2];
	        mAccelLast = mAccelCurrent;
	        // Magnitude of the acceleration vector, which is about gravity at rest; onCreate seeds
	        // both magnitudes with GRAVITY_EARTH so the first delta is near zero.
	        mAccelCurrent = (float) Math.sqrt((double) (x*x + y*y + z*z));
	        float delta = mAccelCurrent - mAccelLast;
	        // Decaying sum: older changes shrink by a factor of 0.9 with each event, so only a
	        // sudden jump counts; from rest, a magnitude leap from 9.81 to 115 gives about 105 and
	        // passes the threshold of 100.
	        mAccel = mAccel * 0.9f + delta;
	        
	        if (mAccel > SHAKE_ERASE_THRESHOLD) 
	        { 
	        	// Clears the ink and the recorded samples; invalidate then requests a redraw of
	        	// the blank pad.
	        	mSketch.clearInk();
	        	mSketch.invalidate();	        	
	        } 
		}
	};

	private ArrayList<CaptureDeviceButton> mButtons = null;
   /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.signature_capture);
        LinearLayout ll = (LinearLayout)findViewById(R.id.signaturecapture_linearlayout);

        mSketch = new SketchPad01(this);
        ll.addView(mSketch);
        setTitle(R.string.signature_capture_please_sign);
        
    	// Created before any touch can arrive, because SketchPad01.onTouchEvent feeds every event
    	// into it.
    	mTabletTraceCollection = new TabletTraceCollectionHelper();
        
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);

        mAccel = 0.00f;
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;        
        
        okButton = (Button)findViewById(R.id.signaturecapture_ok);
        okButton.setOnClickListener(this);
        
        eraseButton = (Button)findViewById(R.id.signaturecapture_erase);
        eraseButton.setOnClickListener(this);
        
        cancelButton = (Button)findViewById(R.id.signaturecapture_cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void setContentView(View view) 
    {
    	super.setContentView(view);
    }

    @Override
    public void onBackPressed() {    	
    	// Copying the launching intent returns its extras to the caller along with the cancel
    	// result.
    	Intent resultIntent = new Intent(getIntent());
    	setResult(RESULT_CANCELED, resultIntent);
    	finish();
    }
    
    @Override
    public void onClick(View v) 
    {
		if (v==okButton || v == cancelButton)
		{
			Intent resultIntent = new Intent(getIntent());
			if (v==okButton)
			{ // the drawn strokes in format B
				ByteArrayOutputStream bs = new ByteArrayOutputStream();
				// Writes the recorded samples as a format B blob; if the write fails, the array
				// holds whatever was written, possibly nothing.
				getSignature(bs);
				resultIntent.putExtra(SC_SIGNATURE_DATA, bs.toByteArray());
				setResult(RESULT_OK, resultIntent);
			}
			else
			{
				setResult(RESULT_CANCELED, resultIntent);
			} 
			finish();
		}
		else if (v == eraseButton)
		{			
			mSketch.clearInk();			
			mSketch.invalidate();
		}
    }
    
    @Override
    protected void onResume() 
    {    	
        super.onResume();
    	// Registered again on each resume because onStop unregisters it.
    	mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onStop() 
    {    	
    	// Stops sensor delivery while the pad is not visible, so shakes in the background do not
    	// erase it.
    	mSensorManager.unregisterListener(mSensorListener);
        super.onStop();
    }
    
    /**
     * Signature drawing surface: finished strokes are baked into mBitmap through mCanvas, while
     * the stroke in progress lives only in mPath and is painted over the bitmap on each draw.
     */
    public class SketchPad01 extends SurfaceView implements SurfaceHolder.Callback 
    {
		private Bitmap  mBitmap;
		private Canvas  mCanvas;
		private Path    mPath 			= null;
		private Paint   mBitmapPaint;
		private final int STROKE_WIDTH  = 10;
		private final int PEN_COLOR     = 0xff00008b;
		private Paint 	mPaint;
		/**
		 * Minimum move in pixels, along either axis, before a new curve segment is added.
		 */
		private static final float TOUCH_TOLERANCE = 2;
		private float mX, mY;
		
		private Renderer renderer;
		
		/**
		 * Constructor which sets up the sketcher. 
		 * @param c Context
		 */
		@SuppressWarnings("deprecation")
		public  SketchPad01 (Context c) 
		{
			super(c);			
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setDither(true);
			mPaint.setColor(PEN_COLOR);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStrokeWidth(STROKE_WIDTH);
			// Paint
			Display display = getWindowManager().getDefaultDisplay(); 
			int width = display.getWidth(); 
			int height = display.getHeight();

			// Off-screen ink bitmap sized to the whole display so strokes anywhere in the view
			// fit; it starts transparent, and onDraw paints white beneath it.
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);

			mPath = new Path(); // aktueller Stift-Pfad
			mBitmapPaint = new Paint(Paint.DITHER_FLAG);

			// ***** for the surface holder events
			getHolder().addCallback(this);
		}
		
		/** Clear all traces and the collection */
		public void clearInk()
		{			
			mPath.reset();
			// Overwrites all baked ink with white; the in-progress path is reset first so nothing
			// is redrawn on top.
			mCanvas.drawColor(0xFFFFFFFF /*Color.WHITE*/);  
			mTabletTraceCollection.clear();
		}
		
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) 
		{
			super.onSizeChanged(w, h, oldw, oldh);
		}

		@Override
		protected void onDraw(Canvas canvas) 
		{
			if (canvas != null)
			{
				canvas.drawColor(0xFFFFFFFF/*Color.WHITE*/);			
				canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);			
				drawTraces(canvas);
			}
		}

		/** drawTraces draws the current pen path onto the given canvas
		 * 
		 * @param buff
		 */
    	public synchronized void drawTraces(Canvas buff)
    	{
    		// Paints only the stroke in progress; being synchronized like the stroke methods, it
    		// never sees the path half changed.
    		if (buff != null) 
    		{
    			boolean directTrace = false;
    			if (!directTrace) 
    			{
					buff.drawPath(mPath, mPaint);
    			}
			}	
    	}
	
		private synchronized void stroke_start(float x, float y, float p, long when)
		{
			// Each stroke starts a fresh path at the touch point, since earlier strokes are
			// already in the bitmap.
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
		}
		
		private synchronized void stroke_move(float x, float y, float p, long when)
		{
			if (mPath != null)
			{
			    float dx = Math.abs(x - mX);
			    float dy = Math.abs(y - mY);
			    // Moves under 2 pixels on both axes are ignored. From (10,10), a move to (11,10)
			    // adds nothing, while a move to (14,10) adds a curve to the midpoint (12,10) with
			    // (10,10) as control point, which smooths the line.
			    if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			        mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
			        mX = x;
			        mY = y;
			    }
			}
		}
		
		private synchronized void stroke_end(float x, float y)
		{
			if (mPath != null)
			{
				// A path holding only its starting point counts as empty, as when the pen lifts
				// without a qualifying move, so a dot is drawn instead.
				if (mPath.isEmpty()) // This is a drop
				{
					SDMLog.d(TAG, "stroke_end PATH EMPTY");
					mCanvas.drawPoint(x, y, mPaint);
				}
				else
				{
					mPath.lineTo(x, y);
				}
				// Bakes the finished stroke into the bitmap before the path is reset; otherwise it
				// would vanish on the next draw.
				drawTraces(mCanvas);
				mPath.reset();
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) 
		{			
			// Every event goes to the collection first, including moves that the drawing tolerance
			// skips, so the recorded samples can be finer than the drawn ink.
			mTabletTraceCollection.onTouchEvent(event);
			float x = event.getX();
			float y = event.getY();

			float p = event.getPressure();
			// A zero reading is treated as full pressure, which gives 1023 after scaling.
			if (p == 0.0)
			{
				p = 1.0f;
			}				
			// Normalize to doc spec.
			p = SC_SIGNATURE_MAX_PRESSURE*p;
			
			switch (event.getAction()) 
			{
				case MotionEvent.ACTION_DOWN:
				    stroke_start(x,y,p,0L);
					break;
				case MotionEvent.ACTION_UP:
				    stroke_end(x,y);
					break;
				case MotionEvent.ACTION_MOVE:
					stroke_move(x,y,p,0L);
					break;
			}
			// Consuming every event keeps the following move and up events coming to this view.
			return true;
		}
		
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
		{
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) 
		{
			// A rendering thread is started for each new surface and stopped in surfaceDestroyed.
			renderer = new Renderer(getHolder(), this);
			renderer.setRunning(true);
			renderer.start();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) 
		{
			// if the surface is destroyed then stop the drawing thread
			boolean retry = true;
			renderer.setRunning(false);
			// Retries the join after interrupts so the thread has ended before the surface is
			// released.
			while(retry) {
				try {
					renderer.join();
					retry = false;
				} catch (InterruptedException e) {
					// keep trying to stop it
				}
			}
		}
	} // class SketchPad01

	@Override
	public void setButtons(ArrayList<CaptureDeviceButton> aButtons) 
	{
		// Kept for capture, which reports the action of the first button.
		mButtons = aButtons;
	}

	@Override
	public int setEcho(boolean echo) 
	{
		SDMLog.w(TAG, "todo echo");
		// Acknowledges without changing the pad; clear, drawBackground, setClip, setStrokeColor
		// and getStatus answer the same way.
		return TerminalMsg.TerminalServerBinary.tsb_t_ack.val();
	}

	@Override
	public int clear(int backgroundcolor) 
	{
		SDMLog.w(TAG, "todo clear");
		return TerminalMsg.TerminalServerBinary.tsb_t_ack.val();
	}

	@Override
	public int drawBackground(boolean recording) 
	{
		SDMLog.w(TAG, "todo drawBackground");		
		return TerminalMsg.TerminalServerBinary.tsb_t_ack.val();
	}

	@Override
	public int setClip(BinaryClipData clip) 
	{
		SDMLog.w(TAG, "todo setClip");
		return TerminalMsg.TerminalServerBinary.tsb_t_ack.val();
	}

	@Override
	public int setStrokeColor(int color) 
	{
		SDMLog.w(TAG, "todo setStrokeColor");		
		return TerminalMsg.TerminalServerBinary.tsb_t_ack.val();
	}

	@Override
	public void capture(BinaryMessagesBuilder bb, int timeout) 
	{
		SDMLog.w(TAG, "todo capture");		
		// One-byte button report: 0 when no buttons were set, otherwise the action code of the
		// first button, added as a tsb_t_button message of length 1.
		byte[] buttonPressed = new byte[1];
		buttonPressed[0] = 0;		
		if (mButtons != null)
		{
			CaptureDeviceButton b =  mButtons.get(0);
			buttonPressed[0] = (byte) b.getAction();
		} 
		bb.add((byte)TerminalMsg.TerminalServerBinary.tsb_t_button.val(), buttonPressed, 1);
	}

	@Override
	public int setImage(BinaryImageData mImage) 
	{
		SDMLog.w(TAG, "setImage todo setImage");
		byte[] imgData =  mImage.getBytes();	
		try {
			// Decodes the bytes to check that they form an image: nak when decoding returns null
			// or throws, ack otherwise.
			Bitmap bMap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
			if (bMap == null)
			{
				SDMLog.e(TAG, "setImage failed to read image");		
				return TerminalMsg.TerminalServerBinary.tsb_t_nak.val();
			}
			SDMLog.i(TAG, "setImage loaded image");
		} catch (Exception e) {
			SDMLog.e(TAG, "setImage Error reading Image "+e.toString());
			return TerminalMsg.TerminalServerBinary.tsb_t_nak.val();
			
		}
		return TerminalMsg.TerminalServerBinary.tsb_t_ack.val();
	}

	@Override
	public int getStatus() 
	{
		SDMLog.w(TAG, "todo status");
		return TerminalMsg.TerminalServerBinary.tsb_t_ack.val();
	}

	@Override
	public int getSignature(ByteArrayOutputStream bs) 
	{		
		try 
		{
			// Write binary blob		
			mTabletTraceCollection.writeBinaryBlob(bs, TabletTraceCollection.BinaryFormat.SDWEB_BINARY_FORMAT_B);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		// Returns the stream size, which also counts any bytes already in the stream when it was
		// passed in.
		return bs.size();
	}
}
