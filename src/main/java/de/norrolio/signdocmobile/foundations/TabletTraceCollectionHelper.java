package de.norrolio.signdocmobile.foundations;

import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Derived from TabletTraceCollection and able to create traces by itself.
 * Create an instance, add a listener and forward the touch events of the writing canvas.
 */
public class TabletTraceCollectionHelper extends TabletTraceCollection{

	private static final long serialVersionUID = 1L;
    private static final String TAG = "TabletTraceCollectionHelper";
    
	/**
	 * The start and move callbacks get times as offsets from the first stroke start. The end
	 * callback gets the raw event time.
	 */
	public static interface StrokeListner
	{
		/**
		 * callback for every new point recorded
		 * 
		 * @param x x coordinate of point
		 * @param y y coordinate of point
		 * @param pressure normalized pressure value
		 * @param time time offset
		 * @param historical TabletPoint list of historical point values
		 */
		void stroke_move(float x, float y, float pressure, long time, List<TabletPoint> historical);
		/**
		 * called at start of a stroke
		 * 
		 * @param x x coordinate of point
		 * @param y y coordinate of point
		 * @param pressure normalized pressure value
		 * @param time time offset
		 */
		void stroke_start(float x, float y, float pressure, long time);
		/**
		 * called at end of a stroke
		 * 
		 * @param x x coordinate of point
		 * @param y y coordinate of point
		 * @param time time offset
		 */
		void stroke_end(float x, float y, long time);
	}
	
	/**
	 * When one is set, it replaces the built-in pen detection in isPenEvent.
	 */
	public static interface InputDeviceEvaluator
	{
		boolean isPenEvent(MotionEvent e);
	}

	/**
	 * Non-null only while a stroke is open. stroke_end stores and clears it.
	 */
	TabletTrace mCurrentTrace = null;
	private StrokeListner mListener = null;
	private InputDeviceEvaluator mInputEvaluator = null;
	final static int DEFAULT_TABLET_DPI = 300;
	private int mPointerID;
	/**
	 * Null until the first event after construction or clear(). That first event fixes pen or
	 * finger mode.
	 */
	private Boolean mIsPenCapture = null;
	
	/**
	 * Zero means the time base is not set yet. All stored point times are offsets from it.
	 */
	private long stime = 0L;

	public TabletTraceCollectionHelper() {
		super();
		init();
	}

	/**
	 * Does not call init(), so the copied specs keep their model name.
	 */
	public TabletTraceCollectionHelper(TabletTraceCollection other) {
		super(other);
	}
	
	/**
	 * Closes the open trace with a zero-pressure point and appends it. With no open trace, only
	 * the listener is called.
	 */
	private void stroke_end(float x, float y, MotionEvent e) {
		if( mListener != null ) mListener.stroke_end(x,y,e.getEventTime());
		if( mCurrentTrace != null ){
			long time = e.getEventTime() - stime;
			Log.d(TAG, "stroke_end x:" + x + " y:" + y + " p:" + 0 + " time=" + time);
            mCurrentTrace.addPoint(x,y,0.0f,time);
			this.addTrace(mCurrentTrace);
			mCurrentTrace = null;
		}
	}

	/**
	 * Adds the batched historical samples of the tracked pointer first, then the current sample.
	 * Historical pressure is scaled here; the caller has already scaled the current pressure. The
	 * listener gets an empty list when no trace is open.
	 */
	private void stroke_move(float x, float y, float pressure, MotionEvent e, int pointerID) {
		ArrayList<TabletPoint> hl = new ArrayList<TabletPoint>();
		long time = e.getEventTime() - stime;
		
        float x_last_measured = 0.0f;
        float y_last_measured = 0.0f;
        float p_last_measured = 0.0f;

		if( mCurrentTrace != null ){
	        int historySize = e.getHistorySize();
	        int pointerCount = e.getPointerCount();
	        for(int i = 0; i < historySize; i++) {
	        	long htime = e.getHistoricalEventTime(i) - stime;
	        	
	        	for (int
	        			k = 0;
	        			k < pointerCount;
	        			k++)
	        	{
	        		if (pointerID == e.getPointerId(k)) {
	        			
	        			x_last_measured = e.getHistoricalX(k,i);
	        			y_last_measured = e.getHistoricalY(k,i);
	        			p_last_measured = (SC_SIGNATURE_MAX_PRESSURE * e.getHistoricalPressure(k,i));
	        			
	        			mCurrentTrace.addPoint( x_last_measured, y_last_measured, p_last_measured, htime);
	    	        	hl.add(new TabletPoint( x_last_measured, y_last_measured, p_last_measured, htime));
	        		}
	        	}
	        }
	
	        // The current sample is skipped only if it equals the last historical one. With no
	        // history it is compared against zeros.
	        if ( (x_last_measured != x )||
	        	 (	y_last_measured != y )||
	        	 (  p_last_measured != pressure)) {
	        
	        	mCurrentTrace.addPoint(x,y,pressure,time);
	        }
		}
		
		
        if( mListener != null ) mListener.stroke_move(x,y,pressure,time, hl);
	}

	/**
	 * An open trace is replaced without being stored. Each trace begins with the same point twice,
	 * first at zero pressure and then at the real pressure.
	 */
	private void stroke_start(float x, float y, float pressure, MotionEvent e) {
		// Only the first stroke after construction or clear() sets the time base.
		if( 0L == stime ) {
			stime = e.getEventTime();
		}
		long time = e.getEventTime() - stime;
		if( mListener != null ) mListener.stroke_start(x,y,pressure,time);
		mCurrentTrace = new TabletTrace();
		
		if( this.isPenEvent(e) ) { 
            mCurrentTrace.setWritingInstrument(TabletTrace.WritingInstrument.Pen);
        } else {
        	mCurrentTrace.setWritingInstrument(TabletTrace.WritingInstrument.Finger);
        }
		mCurrentTrace.mXPrecision = e.getXPrecision();
        mCurrentTrace.mYPrecision = e.getYPrecision();
        
		Log.d(TAG, "stroke_start x:" + x + " y:" + y + " p:" + pressure + " time=" + time);
		mCurrentTrace.addPoint(x,y,0.0f,time);
		mCurrentTrace.addPoint(x,y,pressure,time);
	}

	/**
	 * Resets pen mode, specs and time base, so the next stroke starts at offset 0.
	 */
	@Override
	public void clear(){
		super.clear();
		mIsPenCapture = null;
		init();
		stime = 0L;
	}
	
	@Override
	public TabletSpec getTabletSpecs() {
		return this.mSpecs;
	}
	
	/**
	 * Resets the specs and records the device model.
	 */
	void init(){
		mSpecs.init();
		mSpecs.setModelName(Build.MODEL);
	}
	
	/**
	 * Defaults to pen. Without an evaluator, device 510 needs all bits of 0x103 in its sources.
	 * Any other device needs the first pointer's tool type to be stylus.
	 */
	public boolean isPenEvent(MotionEvent e) {
		boolean ret = true;
		if (null != mInputEvaluator) {
			ret = mInputEvaluator.isPenEvent(e);
		} else {
			if (510 == this.getSWDeviceID()) {
	            ret = ((e.getDevice().getSources() & 0x103) == 0x103);
	        } else if (MotionEvent.TOOL_TYPE_STYLUS != e.getToolType(0)) {
	            ret = false;
	        }
		}
		return ret;
	}
	
	/**
	 * A tablet dpi of 0 scales coordinates by the largest trace precision.
	 */
	public void normalize(float value, float dpi){
		normalize(value, dpi, 0.0f);
	}
	
	/**
	 * Normalizes all strokes to desired dpi and maximum pressure level value.
	 * @param maxpressure desired maximum pressure value (captured values above it are scaled down)
	 * @param dpi target resolution of normalized values
	 * @param dpi_tablet 0 use tablet default, anything else statically fixed value
	 */
	@Deprecated
	public void normalize(float maxpressure, float dpi, float dpi_tablet){
		// Example: dpi 160 with precision 2 gives resolution 320 and doubles all coordinates.
		// maxpressure 512 with a captured maximum of 1024 gives a ratio of 0.5.
		float max_pressure = 0.0f;
		// largest x or y precision of all traces
		float precision = 1.0f;
		for( TabletTrace t: this.getTraces()){
			precision = Math.max(t.mXPrecision, precision); 
			precision = Math.max(t.mYPrecision, precision); 
			for(int i = 0; i < t.getSize(); i++){
				TabletPoint p = t.getPoint(i);
				p.setTime(p.getTime());
				max_pressure = Math.max(p.getPressure(), max_pressure);
			}
		}
	
		if ( 0.0f != dpi_tablet ) this.mSpecs.setResolution((int)dpi_tablet);
		else                      this.mSpecs.setResolution((int)(dpi * precision));
		
		float ratio = 1;
		if (max_pressure > maxpressure) {
			ratio = maxpressure / max_pressure;
		}
		Log.d("normalize", "mMaxCapturedPressure:" + max_pressure + " ratio:" + ratio);

		for (TabletTrace t : this.getTraces()){
			for (TabletPoint p : t.getPoints() ) {
				// device 513 records any contact with full pressure
				if (mSpecs.getSignWareDeviceID() == 513) {
					// Zero-pressure stroke start and end points stay at zero.
					if (p.getPressure() > 0.0f) {
						p.setPressure(1023.0f);
					}
				} else if (max_pressure > maxpressure) {
					p.setPressure(p.getPressure() * ratio);
				}
				if( 0.0f != dpi_tablet ){
					p.setX(p.getX() * dpi_tablet  / dpi);
					p.setY(p.getY() * dpi_tablet  / dpi);
				}else{
					p.setX(p.getX() * precision);
					p.setY(p.getY() * precision);
				}
			}
		}
	}
	
	/**
	 * Always returns true, so every event counts as consumed. Only one pointer is tracked, by id.
	 * When it disappears, the open stroke ends and a new one starts on the first pointer. A finger
	 * event during pen capture resets the specs, but the mode stays pen.
	 */
	public boolean onTouchEvent(MotionEvent e) {	
		float x, y, pressure, maxpressure;
		boolean newTouch = false; 
		boolean isPenEvent = this.isPenEvent(e);
		
		// reset on change of input device
		if( null == mIsPenCapture ) {
			mIsPenCapture = isPenEvent;
			if( mIsPenCapture) { 
				switch (this.getSWDeviceID()) {
					case 510:
						mSpecs.setSampleRate(200);
						mSpecs.setNumberPressureLevels(512);
						mSpecs.setSignWareDeviceID(510);
						break;
					case 511:
						mSpecs.setNumberPressureLevels(1023);
						mSpecs.setSignWareDeviceID(511);
						break;
					case 512:
						mSpecs.setNumberPressureLevels(1023);
						mSpecs.setSignWareDeviceID(512);
						break;
					case 515:
						mSpecs.setSampleRate(133);
						mSpecs.setNumberPressureLevels(256);
						mSpecs.setSignWareDeviceID(515);
						break;
					default:
						mSpecs.setNumberPressureLevels(1023);
						mSpecs.setSignWareDeviceID(516);
						break;
				}
			}
		} else {
			if (mIsPenCapture && !isPenEvent) {
				init();
			}
		}
		
        int pointerID = 0;	
        
		if (e.getPointerCount() == 1) {
        	x = e.getX();
        	y = e.getY();
        	pressure = e.getPressure(); 
        	
        	// The tracked id is absent after a lift and a fresh contact, so this starts a new
        	// stroke.
        	if (-1 == e.findPointerIndex(mPointerID)) {
        		newTouch = true;
        	}
        	mPointerID = e.getPointerId(0);
        	
        } else {

        	// Holds a pointer index, which the getX, getY and getPressure calls below need.
        	pointerID = e.findPointerIndex(mPointerID);
    		if (-1 == pointerID) {

    			mPointerID = e.getPointerId(0);
    			x = e.getX(0);
    			y = e.getY(0);
    			pressure = e.getPressure(0); 
    			
    			newTouch = true;
    		}
    		else {

    			x = e.getX(pointerID);
    			y = e.getY(pointerID);
    			pressure = e.getPressure(pointerID);
    		}
 		}
        
        // Zero pressure is raised to 1, the top of the normalized range, so only stroke ends carry
        // zero.
        if ( 0 == pressure) {
			pressure = 1f;
        }
        
		// Example: a normalized pressure of 0.5 becomes half of SC_SIGNATURE_MAX_PRESSURE.
		maxpressure = pressure * SC_SIGNATURE_MAX_PRESSURE ;
 
		if (newTouch) {
			stroke_end(0.0f, 0.0f, e);
			stroke_start(x, y, maxpressure, e);
			
		} else { 
			// The action is not masked. Pointer down/up, cancel and other actions record nothing.
			switch(e.getAction()) {
			
		        case MotionEvent.ACTION_DOWN:
		            ; stroke_start(x, y, maxpressure, e);
		        break;

		        case MotionEvent.ACTION_MOVE:
		            ;stroke_move(x, y, maxpressure, e, mPointerID);
		        break; 
		        
		        case MotionEvent.ACTION_UP:
		            ;stroke_end(x, y, e);
		        break;
	        }
		}
		
		return true;
	}
	
	/**
	 * define how to evaluate whether the event was from a pen (vs. finger)
	 * default: no customization => pen if tool type stylus is indicated
	 *          (device specific input source check for some tablets)
	 * 
	 * @param evaluator custom pen evaluation, null for default
	 */
	@Deprecated
	public void setInputEvaluator(InputDeviceEvaluator evaluator)
	{
	    mInputEvaluator = evaluator;
	}
	
	public void setStrokeListener(StrokeListner listener)
	{
	    mListener = listener;
	}
}
