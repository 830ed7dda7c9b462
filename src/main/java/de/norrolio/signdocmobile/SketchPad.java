/*
 * Signature pad on a SurfaceView that paints strokes with the Android Canvas API. Touch events go
 * to a TabletTraceCollectionHelper, which records the traces and calls back stroke_start,
 * stroke_move and stroke_end on this view; these build the current stroke as a smoothed Path. At
 * stroke end the path is painted into an offscreen bitmap and reset, and onDraw copies that bitmap
 * and then draws any stroke still in progress. init must run before touch or clear calls, since it
 * creates the collection, paint and path they use; a renderer thread starts when the surface is
 * created and is joined when it is destroyed.
 */
package de.norrolio.signdocmobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import de.norrolio.signdocmobile.foundations.TabletPoint;
import de.norrolio.signdocmobile.foundations.TabletTraceCollectionHelper;
import de.norrolio.signdocmobile.utils.SDMLog;

import java.util.List;

@SuppressWarnings("deprecation")
public class SketchPad extends SurfaceView implements SurfaceHolder.Callback, SignatureCaptureDialog.ISketchPad,
													  TabletTraceCollectionHelper.StrokeListner
{
	private static final String TAG = "SketchPad";

    /**
     * Minimum movement in pixels on either axis before stroke_move extends the path.
     */
    private static final float TOUCH_TOLERANCE = 2f; // in pixels
    
    private Path   mPath = null;
    private Paint  mPaint;
    /**
     * Last point kept in mPath; it becomes the control point of the next curve segment.
     */
    private float  mX, mY;
    /**
     * Offscreen bitmap holding finished strokes, created together with mCanvas on the first
     * onDraw.
     */
    private Bitmap mBitmap = null;
    private Canvas mCanvas = null;
    private Paint  mBitmapPaint;
    
    private Renderer renderer;
    
    TabletTraceCollectionHelper mTabletTraceCollection = null;        
    
    public SketchPad(Context c) {
        super(c);        
    }
    
    public SketchPad(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public SketchPad(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public void init(int color, int width)
    {
    	// The helper reports strokes back to this view through the StrokeListner callbacks.
    	mTabletTraceCollection = new TabletTraceCollectionHelper();
    	mTabletTraceCollection.setStrokeListener(this);
    	
    	mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(width);             
        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);        
        
        // Registers for surface lifecycle callbacks, which start and stop the renderer thread.
        getHolder().addCallback(this);
        
    }
        
    @SuppressWarnings("deprecation")
	private void drawBackgoundImage(Canvas canvas)
    {
    	boolean working = false;
    	if(working)
    	{
    		int width = 0;
	    	int height = 0;
	    	
	    	Drawable myImage = SketchPad.this.getResources().getDrawable(R.drawable.signing_dialog_background);
	    	Bitmap backgroudBitmap = ((BitmapDrawable)myImage).getBitmap();
	    	
	    	double ratio = width / (double)backgroudBitmap.getWidth();
	    	backgroudBitmap = Bitmap.createScaledBitmap(backgroudBitmap, (int)(backgroudBitmap.getWidth() * ratio), (int)(backgroudBitmap.getHeight() * ratio), true);
	    		    	
	    	canvas.drawBitmap(backgroudBitmap, 0, (int)(height*0.7), mBitmapPaint);
    	}
    }
    
    @Override
    public void clearInk(){
        // Repainting the offscreen bitmap white removes every finished stroke, and the recorded
        // traces in the helper are cleared too; mCanvas exists only after the first onDraw.
        mPath.reset();
        mCanvas.drawColor(Color.WHITE);
        drawBackgoundImage(mCanvas);
        mTabletTraceCollection.clear();
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	drawBackgoundImage(mCanvas);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	if(mCanvas == null)
		{
            // A square of the longer side still covers the view if width and height swap, e.g.
            // 480×800 gives an 800×800 bitmap; it is created once and reused after size changes.
            int size = Math.max(getWidth(), getHeight());
	        mBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
	        mCanvas = new Canvas(mBitmap);
	        mCanvas.drawColor(Color.WHITE);
	        drawBackgoundImage(mCanvas);
		}
        
    	if(canvas != null)
    	{
	        // Finished strokes come from the bitmap; the live stroke is drawn on top so it shows
	        // before stroke_end commits it.
	        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
	        drawTraces(canvas);
    	}
    }
        
    /**
     * Synchronized on the view, so painting mPath from onDraw and from stroke_end does not
     * overlap.
     */
    public synchronized void drawTraces(Canvas canvas){
        if (canvas != null) {
        	boolean testing = false;
        	if(!testing)
        	{
	        	canvas.drawPath(mPath, mPaint);
        	}
        }
    }
    
    @Override
    public void stroke_start(float X, float Y, float pressure, long time){
    	// Starting a stroke discards whatever the live path held; earlier strokes are already in
    	// the bitmap.
    	mPath.reset();
    	
    	mPath.moveTo(X, Y);
    	
        mX = X;
        mY = Y;
    }
    
    @Override
    public void stroke_move(float X, float Y, float pressure, long time, List<TabletPoint> historicalPts){
        
    	// specific draw/classify
    	if(mPath != null) 
    	{
    		float dx = Math.abs(X - mX);
	        float dy = Math.abs(Y - mY);
	        // Moves under 2 pixels on both axes are ignored and mX/mY stay put, so small jitter
	        // adds up until it passes the tolerance. The curve uses the last kept point as control
	        // and ends halfway to the new one: from (10,10), a move to (14,10) adds a curve ending
	        // at (12,10).
	        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE)
	        {
	            mPath.quadTo(mX, mY, (X + mX)/2, (Y + mY)/2);
	            mX = X;
	            mY = Y;
	        }
    	}
    }
    
    @Override
    public void stroke_end(float X, float Y, long time){
    	if(mPath != null) 
    	{
            // A path with only its moveTo counts as empty, so a tap, or a stroke that never passed
            // the tolerance, is painted as a single dot; otherwise a straight line closes the gap
            // from the last midpoint to the end point.
            if (mPath.isEmpty())
            {
            	SDMLog.d(TAG, "stroke_end PATH EMPTY");
            	mCanvas.drawPoint(X, Y, mPaint);
            }
            else
            {
            	mPath.lineTo(X, Y);
            }
            
            // Painting into mCanvas commits the stroke to the bitmap, and the reset after it stops
            // onDraw from drawing it a second time as the live path.
            drawTraces(mCanvas);
        
            mPath.reset();
    	}
    }
    
    @Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		// All touch input goes through the helper, and its result is returned as the consumed
		// flag; the helper exists only after init.
		return mTabletTraceCollection.onTouchEvent(motionEvent);
	}	
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {        
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {    
        renderer = new Renderer(getHolder(), this);
        renderer.setRunning(true);
        renderer.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // we have to tell thread to shut down & wait for it to finish, or else
        // it might touch the Surface after we return and explode
        boolean retry = true;
        // The loop retries join after an interruption until the thread has ended, and the
        // interruption itself is dropped.
        renderer.setRunning(false);
        while (retry) {
            try {
                renderer.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }
    }

    
    @Override
    public TabletTraceCollectionHelper getCollection()
    {
    	// Null until init runs.
    	return mTabletTraceCollection;
    }
    
    
    @Override
    public void redraw()
    {
    	invalidate();
    }

	@Override
	public void onDestroy() {}
	
	@Override
	public boolean isEmpty()
	{
		// Answers from the helper's recorded traces, not from the bitmap.
		return mTabletTraceCollection.isEmpty();
	}
}
