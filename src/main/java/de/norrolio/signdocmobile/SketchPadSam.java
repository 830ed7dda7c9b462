/*
 * Signature pad built on the com.samsung.sdraw CanvasView, which draws the ink itself, while a
 * TabletTraceCollectionHelper records the same touches without stroke callbacks. Single-pointer
 * touches go to both. init sets the pen colour and width and a fixed zoom of 1.0. The localized
 * background template is installed once the canvas reports that it has initialized, and again
 * after each size change, which also clears the ink. isPenEvent asks the S Pen library whether an
 * event came from the pen.
 */
package de.norrolio.signdocmobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Toast;

import com.samsung.sdraw.CanvasView;
import com.samsung.sdraw.PenSettingInfo;
import com.samsung.spen.lib.input.SPenEvent;
import com.samsung.spen.lib.input.SPenLibrary;

import de.norrolio.signdocmobile.foundations.TabletTraceCollectionHelper;

import java.util.Locale;

public class SketchPadSam extends CanvasView implements SignatureCaptureDialog.ISketchPad,
														TabletTraceCollectionHelper.InputDeviceEvaluator  {
	
	TabletTraceCollectionHelper mTabletTraceCollection = null;
	Bitmap mBackgroundImg = null;

    public SketchPadSam(Context c) {
        super(c);        
    }
    
    public SketchPadSam(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public SketchPadSam(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public void init(int color, int width) {    	
    	mTabletTraceCollection = new TabletTraceCollectionHelper();
   
    	// Reuses the canvas's existing pen settings when present, otherwise starts from a new
    	// PenSettingInfo.
    	PenSettingInfo psi = super.getPenSettingInfo();
    	if (psi == null)
    		psi = new PenSettingInfo();
    	psi.setPenColor(color);
    	psi.setPenWidth(width);
    	super.setPenSettingInfo(psi);

    	// Zoom is disabled and pinned at 1.0 on both bounds.
    	super.setZoomEnable(false);
    	super.setMinZoom(1.0f);
    	super.setMaxZoom(1.0f);
    	    	
    	// The background is installed only after the canvas signals that initialization has
    	// finished.
    	setOnInitializeFinishListener(new CanvasView.OnInitializeFinishListener() {           	        
	    	@Override	    	
	    	public void onFinish() {
	    		setBackground(); 	
    	    }
    	});
    	
    }
    
    private void setBackground() {    	
    	// Each call decodes a new bitmap, so the previous one is recycled first to free its pixel
    	// memory.
    	if(mBackgroundImg != null)
    		mBackgroundImg.recycle();
    	mBackgroundImg = null;
    	if(Locale.getDefault().getLanguage().compareTo("de") == 0)
    		mBackgroundImg = BitmapFactory.decodeResource(getResources(), R.drawable.signing_dialog_background_full_de);
    	else
    		mBackgroundImg = BitmapFactory.decodeResource(getResources(), R.drawable.signing_dialog_background_full);
    	super.setBackgroundTemplate(null, null, mBackgroundImg);
    }
        
    @Override
    public void clearInk(){
    	super.clearAll(false);
    	mTabletTraceCollection.clear();
        invalidate();
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	super.setCanvasSize(w, h);
    	
    	// existing traces are not redrawn; the user is asked to sign again
    	if(!mTabletTraceCollection.isEmpty())
    		Toast.makeText(getContext(), R.string.signature_capture_please_sign_again, Toast.LENGTH_SHORT).show();
    	
    	// clearInk has to run after the emptiness check, because it empties the collection that
    	// the check reads.
    	clearInk();
    	// The background template is installed again for the resized canvas.
    	setBackground();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
    	super.onWindowFocusChanged(hasWindowFocus);
    }
    
    @Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		boolean ret = true;
		// Events with two or more pointers are consumed (true) without reaching the helper or the
		// canvas, so multi-finger gestures leave no ink and no trace.
		if (motionEvent.getPointerCount() <= 1) {
			mTabletTraceCollection.onTouchEvent(motionEvent);
			ret = super.onTouchEvent(motionEvent);
		}
		return ret;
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
	public void onDestroy() {
	}

	@Override
	public boolean isPenEvent(MotionEvent me) {
   	 	// SPenLibrary classifies the event, and isPen reports whether it came from the pen.
   	 	SPenEvent spe = SPenLibrary.getEvent(me);
   	 	return spe.isPen();
	}
	
	@Override
	public boolean isEmpty() {
		return mTabletTraceCollection.isEmpty();
	}
}
