package de.norrolio.signdocmobile.foundations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

/**
 * SignatureRenderer
 */
class SignatureRenderer {

    /**
	 * Internal preprocessing helper structure
	 */
	private class PreProcess
	{
		/**
		 * A null or empty collection leaves width, height and origin all at 0.
		 */
		public PreProcess(TabletTraceCollection aTrace)
		{
			if(aTrace == null || aTrace.getTraces().isEmpty())
				return;

			float min_x = -1f;
			float max_x = 0f;
			float min_y = -1f;
			float max_y = 0f;

			//search max and min values of the trace collection
	        for(TabletTrace iTrace : aTrace.getTraces())
	        {
	        	for(TabletPoint iPoint : iTrace.getPoints())
	        	{
	        		//first point
	                if(-1f == min_x)
	                {
		            	min_x = iPoint.mX;
	                }else
	                {
	                	min_x = Math.min(iPoint.mX, min_x);
	                }
	                max_x = Math.max(iPoint.mX, max_x);
	                
	        		//first point
	                if(-1f == min_y)
	                {
		            	min_y = iPoint.mY;
	                }else
	                {
	                	min_y = Math.min(iPoint.mY, min_y);
	                }
	                max_y = Math.max(iPoint.mY, max_y);
	        	}
	        }
			// Bounding box of all points; mMinX and mMinY become the origin that drawing subtracts
			// from each point.
			mWidth = max_x - min_x;
			mHeight = max_y - min_y;
			mMinX = min_x;
			mMinY = min_y;
		}
		
		public float mWidth;
		public float mHeight;
		public float mMinX;
		public float mMinY;
	}
	
	/**
	 * TabletTrace collection we use to draw
	 */
	private TabletTraceCollection mTrace = null;
	
	/**
	 * Constructor
	 */
	public SignatureRenderer()
    {
    }

    /**
     * Render the signature as a bitmap ARGB 8888 on a transparent background.
     *      
     * @param aDPI
     *            expected final dpi image value
     * @param aPen
     *            how to render the pen
     *        
     * @return null on error or the pointer on a new created Bitmap
     */
    @Deprecated
    Bitmap renderBitmap(int aDPI, PenSetting aPen)
	{
    	return renderBitmap(aDPI, aPen, 0);
	}
    
    /**
     * Render the signature as a bitmap ARGB 8888.
     *      
     * @param aDPI
     *            expected final dpi image value
     * @param aPen
     *            how to render the pen
     * @param aBackgroundColor
     *            background color
     *        
     * @return null on error or the pointer on a new created Bitmap
     */
    Bitmap renderBitmap(int aDPI, PenSetting aPen, int aBackgroundColor)
	{
		//check preconditions
    	if(mTrace == null || mTrace.getTraces().isEmpty())
    	{
    		return null;
    	}
    	
    	//preprocess calculation
        PreProcess pre = new PreProcess(mTrace);
    	
        //calculate with, height according to the aDPI value
        final float scale = ((aDPI == 0) || (mTrace.getTabletSpecs().getResolution() == 0)) ? 1.0f : (aDPI / (float)mTrace.getTabletSpecs().getResolution());
        final int width = (int)((pre.mWidth+aPen.getPenWidth()) * scale);
        final int height = (int)(scale *(pre.mHeight+aPen.getPenWidth()));

        //create bitmap
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(aBackgroundColor);
		return renderIt(b, aPen, new Rect(0, 0, width, height))?b:null;
	}
    
	/**
	 * Render the signature in an existing bitmap ARGB 8888.
	 *      
	 * @param aData
	 *            target bitmap
	 * @param aPen
	 *            how to render the pen
	 * @param aDestRect
	 *            where to draw  
	 * 
	 * @return false on errors 
	 */
    public boolean renderInBitmap(Bitmap aData, PenSetting aPen, final Rect aDestRect)
    {
		//check preconditions
    	if(mTrace == null || mTrace.getTraces().isEmpty() || null == aData)
    	{
    		return false;
    	}

    	//null ref for all bitmap: use whole bitmap
    	Rect rect = aDestRect;
    	if(rect == null)
    	{
    		final int width = aData.getWidth();
    		final int height = aData.getHeight();
    		rect = new Rect(0, 0, width, height);
    	}

        return renderIt(aData, aPen, rect);
    }
    
    /**
     * Working function.
     * 
     * @param aBitmap target bitmap
     * @param aPen how to render
     * @param aRect  where to draw
     * 
     * @return false on errors 
     */
    private boolean renderIt(Bitmap aBitmap, PenSetting aPen, final Rect aRect)
    {
    	//resolve rect region
        PreProcess pre = new PreProcess(mTrace);


    	//prepare canvas, paint and path
        Canvas canvas = new Canvas(aBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        
        //scaling
        final float scale = (float) (Math.min(aRect.width() / (float) (pre.mWidth + aPen.getPenWidth()*2),
                          aRect.height() / (float) (pre.mHeight + aPen.getPenWidth()*2)));
        float pen_width = scale * (aPen.getPenWidth()*2.0f);
        // Shifts by half the stroke width so strokes along the box edge are not clipped.
        float off_x = aRect.left + pen_width / 2.0f;
        float off_y = aRect.top + pen_width / 2.0f;
        
        //resolve paint settings
        paint.setColor(aPen.getPenColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setDither(true);
        paint.setStrokeWidth(pen_width);
        Path path = new Path();
        
        //Draw
        for(TabletTrace iTrace : mTrace.getTraces())
        {
        	path.reset();
    		float old_x = 0f;
    		float old_y = 0f;
    		for(int i =0;i< iTrace.getSize(); i++)
        	{
        		float x = off_x + (iTrace.getPoint(i).mX -pre.mMinX) * scale;
        		float y = off_y + (iTrace.getPoint(i).mY-pre.mMinY) * scale;
        		if(i == 0)
        		{
        			old_x =  off_x + (iTrace.getPoint(i).mX -pre.mMinX) * scale;
        			old_y =  off_y + (iTrace.getPoint(i).mY-pre.mMinY) * scale;
        			path.moveTo(old_x, old_y);
        			// a trace of one point is drawn as a dot
        			if (iTrace.getSize() == 1)
        				path.lineTo(old_x, old_y);
        		} else if(i != iTrace.getSize()-1)
        		{
        			// Each point acts as a control point and the curve ends halfway to the next,
        			// which smooths corners between samples.
        			path.quadTo(old_x, old_y, (x + old_x)/2, (y+old_y)/2);
        			old_x = x;
        			old_y = y;
        		} else
        		{
        			// the stroke ends on its last point
        			path.quadTo(old_x, old_y, x, y);
        		}
        	}
        	
        	//draw
        	canvas.drawPath(path, paint);
        }
        return true;
    }
    
    /**
     * Set the trace
     *  
     * @param aTrace trace 
     */
	public void setTrace(TabletTraceCollection aTrace)
	{
		mTrace = aTrace;
	}
}
