/*
 * Signature pad as a plain View that paints strokes with the Android Canvas API. Touches go to a
 * TabletTraceCollectionHelper, which records the traces and calls back stroke_start, stroke_move
 * and stroke_end. These grow the live stroke as a smoothed Path and call invalidate so onDraw
 * shows it. Finished strokes are painted into an offscreen bitmap that also carries a localized
 * background image, and after a size change that bitmap is repainted from the helper's recorded
 * traces. init must run before any touch, clear or stroke callback, since those use the collection
 * and path it creates.
 */
package de.norrolio.signdocmobile;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import de.norrolio.signdocmobile.foundations.TabletPoint;
import de.norrolio.signdocmobile.foundations.TabletTrace;
import de.norrolio.signdocmobile.foundations.TabletTraceCollectionHelper;
import de.norrolio.signdocmobile.utils.SDMLog;

import java.util.List;
import java.util.Locale;

/**
 *	SketchPad02 draws the signature using the standard View drawing interface.
 */
public class SketchPad02 extends View implements SignatureCaptureDialog.ISketchPad,
														 TabletTraceCollectionHelper.StrokeListner{
	
	private static final String TAG = "SketchPad";
    private static final float TOUCH_TOLERANCE = 2f; // in pixels
    
    private Path   mPath = null;
    private Paint  mPaint;
    private float  mX, mY;
    /**
     * Offscreen bitmap of background and finished strokes; allocated once, on the first onDraw,
     * and kept at that size.
     */
    private Bitmap mBitmapStokes = null;
    private Canvas mCanvas = null;
    private Paint  mBitmapPaint;
    
    TabletTraceCollectionHelper mTabletTraceCollection = null;        
    
    public SketchPad02(Context c) {
        super(c);        
    }
    
    public SketchPad02(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public SketchPad02(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public void init(int color, int width) {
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
    }
    
        
    /**
     * Scales the background drawable to the view's width, keeping its aspect ratio, and draws it
     * with its top edge at 70% of the view height. Example: a 600×1000 view and a 300×100 image
     * give ratio 2.0, a 600×200 bitmap and a top edge at y 700.
     */
    private void drawBackgoundImage(Canvas canvas)
    {
    	boolean working = true;
    	if(working)
    	{
    		int width = SketchPad02.super.getWidth();
	    	int height = SketchPad02.super.getHeight();
	    	
	    	Resources res = getResources();
	    	Drawable img = res.getDrawable(R.drawable.signing_dialog_background);
	    	// When the default locale's language is German ("de"), the German variant is used
	    	// instead.
	    	if(Locale.getDefault().getLanguage().compareTo("de") == 0)
	    		img = res.getDrawable(R.drawable.signing_dialog_background_de);
	    	// The cast throws ClassCastException unless the resource is a BitmapDrawable.
	    	Bitmap backgroudBitmap = ((BitmapDrawable)img).getBitmap();
	    	
	    	double ratio = width / (double)backgroudBitmap.getWidth();
	    	backgroudBitmap = Bitmap.createScaledBitmap(backgroudBitmap, (int)(backgroudBitmap.getWidth() * ratio), (int)(backgroudBitmap.getHeight() * ratio), true);
	    		    	
	    	canvas.drawBitmap(backgroudBitmap, 0, (int)(height*0.7), mBitmapPaint);
    	}
    }
    
    @Override
    public void clearInk(){
        mPath.reset();        
        // mCanvas is null until the first onDraw; the collection is cleared and a redraw scheduled
        // either way.
        if(mCanvas != null)
        {
        	mCanvas.drawColor(Color.WHITE);
        	drawBackgoundImage(mCanvas);
        }
        mTabletTraceCollection.clear();
        invalidate();
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	// The bitmap keeps its original size; it is painted white, the background is rescaled to
    	// the new width, and every recorded trace is drawn again so strokes survive the change.
    	if(mCanvas != null)
    	{
	    	mCanvas.drawColor(Color.WHITE);
	    	drawBackgoundImage(mCanvas);
	    	drawAllTraces(mCanvas);
    	}
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	if(mCanvas == null)
		{
            // Square of the longer side, e.g. 480×800 gives 800×800, so it still covers the view
            // if width and height swap.
            int size = Math.max(getWidth(), getHeight());
	        mBitmapStokes = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
	        mCanvas = new Canvas(mBitmapStokes);
	        mCanvas.drawColor(Color.WHITE);
	        drawBackgoundImage(mCanvas);
		}
        
    	if(canvas != null && mBitmapStokes != null)
    	{
	        canvas.drawBitmap(mBitmapStokes, 0, 0, mBitmapPaint);
	        drawTraces(canvas);
    	}
    }
        
    public synchronized void drawTraces(Canvas canvas){
        if (canvas != null) {
        	canvas.drawPath(mPath, mPaint);
        }
    }

    /**
     * Rebuilds each recorded trace with the same curve rule as stroke_move but without the
     * tolerance. The first point starts the path, and each middle point adds a curve controlled by
     * the previous point and ending halfway to this one. The last point adds no segment: for
     * (0,0),(4,0),(8,0),(12,0) the curves end at (2,0) and (6,0). One Path is reset and drawn per
     * trace, and the live stroke is drawn last.
     */
    public void drawAllTraces(Canvas canvas) {
    	Path path = new Path();
    	for(TabletTrace trace:  mTabletTraceCollection.getTraces())
    	{
    		path.reset();
    		TabletPoint lastPoint = null;
    		for(int i = 0; i < trace.getSize(); i++)
    		{
    			TabletPoint point = trace.getPoint(i);
    			if(i == 0)
    			{
    				lastPoint = point;
    				path.moveTo(point.getX(), point.getY());
    			}
    			else if(i != trace.getSize() - 1)
    			{
    		    	path.quadTo(lastPoint.getX(), lastPoint.getY(), (point.getX() + lastPoint.getX())/2, (point.getY() + lastPoint.getY())/2);
    		    	lastPoint = point;
    			}
    		}
    		canvas.drawPath(path, mPaint);
    	}
    	drawTraces(canvas);
    }
    
    @Override
    public void stroke_start(float x, float y, float pressure, long time){
        mPath.reset();
    	mPath.moveTo(x, y);
        mX = x;
        mY = y;
        // invalidate makes onDraw show the new stroke at once.
        invalidate();
        
    }
    
    @Override
    public void stroke_move(float x, float y, float pressure, long time, List<TabletPoint> historicalPts){
    	// specific draw/classify
    	if(mPath != null) 
    	{
    		float dx = Math.abs(x - mX);
	        float dy = Math.abs(y - mY);
	        // Moves under 2 pixels on both axes leave the path and mX/mY unchanged; otherwise a
	        // curve with the last kept point as control ends halfway to the new point.
	        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE)
	        {
	            mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
	            mX = x;
	            mY = y;
	        }
    	}
    	
        invalidate();
    }
    
    @Override
    public void stroke_end(float x, float y, long time){
    	if(mPath != null) 
    	{
	    	// An end point of exactly (0,0) adds neither a dot nor a closing line, but the path
	    	// built so far is still committed.
	    	if(x != 0.0f || y != 0.0f)
	    	{
	    		// A path holding only its moveTo counts as empty, so a tap is painted as a single
	    		// dot.
	    		if (mPath.isEmpty()) {
	            	SDMLog.d(TAG, "stroke_end PATH EMPTY");
	            	if(mCanvas != null)
	            		mCanvas.drawPoint(x, y, mPaint);
	            }
	            else {
	            	mPath.lineTo(x, y);
	            }
	    	}
        
    		// The stroke goes into the bitmap only if the bitmap exists; the path is reset either
    		// way, so a stroke ending before the first onDraw is not painted into it.
    		if(mCanvas != null)
    			drawTraces(mCanvas);
    		
            mPath.reset();
    	}
        invalidate();
    }
    
    @Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		// Returns the helper's result as the consumed flag; the helper exists only after init.
		return mTabletTraceCollection.onTouchEvent(motionEvent);
	}

    @Override
    public TabletTraceCollectionHelper getCollection() {
    	return mTabletTraceCollection;
    }
    
    @Override
    public void redraw() {
    	invalidate();
    }


	@Override
	public void onDestroy() {}


	@Override
	public boolean isEmpty() {
		return mTabletTraceCollection.isEmpty();
	}	
}
