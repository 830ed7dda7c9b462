/*
 * Shows a signature pad as a dialog and reports the outcome to a listener, keyed by the field ID
 * given at construction. In init the pad is chosen as an ISketchPad: a SketchPadSam when the SDraw
 * library supports the device model, else a SketchPad02. The pad is set up with the pen color and
 * the active profile's pen size. OK reports success only when the pad holds ink, while cancel,
 * back and an empty pad report SC_SIGNATURE_RCCANCEL. The caller can then fetch the samples
 * through getNormalizedSignature.
 */
package de.norrolio.signdocmobile;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.samsung.sdraw.SDrawLibrary;

import de.norrolio.signdocmobile.SettingsUtils.SDMConfigProfile;
import de.norrolio.signdocmobile.SettingsUtils.SDMConfigProfileHelper;
import de.norrolio.signdocmobile.foundations.TabletTraceCollection;
import de.norrolio.signdocmobile.foundations.TabletTraceCollectionHelper;
import de.norrolio.signdocmobile.utils.SDMLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SignatureCaptureDialog extends Dialog {        
	
    private   static final int    DEFAULT_PEN_COLOR  = 0xff000000;
    private   static final String TAG = "SignatureCapture";    
	/**
	 * Result codes passed to SignatureCaptureDlgListener.result.
	 */
	public    static int             SC_SIGNATURE_RCOK  = 1;
	public    static int             SC_SIGNATURE_RCCANCEL  = 2;
	/**
	 * Maximum pressure handed to the collection's normalize call.
	 */
	private  static float             SC_SIGNATURE_MAX_PRESSURE = 1023;

		
	ImageButton okButton			= null;
	ImageButton eraseButton			= null;
	ImageButton cancelButton		= null;		
	private SignatureCaptureDlgListener mListen = null;	
	/**
	 * Read once, in init; setPenColor changes the pad only if it is called before the dialog is
	 * created.
	 */
	private int mPenColor = DEFAULT_PEN_COLOR;
	private final String mFieldID;
	private ISketchPad mSketch;
	
	public SignatureCaptureDialog(Context context, int dialogID, String fieldID) 
	{
		super(context, dialogID);
		mFieldID = fieldID;
	}
		
	public SignatureCaptureDialog(Context context, String fieldID)
	{
		super(context);
		mFieldID = fieldID;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.signature_capture_dialog);
        init();
    }
    
	@Override
	protected void onStop() 
	{    	
	    // Lets the pad release its resources when the dialog stops.
	    mSketch.onDestroy();
	}
	
	public void setListener(SignatureCaptureDlgListener list)
	{
		this.mListen = list;
	}

        public void configurationChanged(Configuration newConfig) 
        {
                if (mSketch != null) {
                        SDrawLibrary.isSupportedModel();
                }
        }
        
	private void updateLayout()
	{
		int sl = getContext().getResources().getConfiguration().screenLayout;
		// Small and normal screen layouts get the dialog stretched to fill the window; larger ones
		// keep the layout's own size.
		if ( ( (sl & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL ) ||
		((sl & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL ))
		{
		   		// smaller devices need full size	
		   		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
	    		lp.width = android.view.WindowManager.LayoutParams.FILL_PARENT;
	    		lp.height = android.view.WindowManager.LayoutParams.FILL_PARENT;
	    		this.getWindow().setAttributes(lp);
		}			
	}
    
    private void init()
    {
    	if (SDrawLibrary.isSupportedModel()) { /** Check for SDraw */
    		mSketch = new SketchPadSam(getContext());
    	} else {
    		mSketch = new SketchPad02(getContext());
    	}

        FrameLayout sketchPadLayout = (FrameLayout)findViewById(R.id.signaturecapture_layout);
        sketchPadLayout.addView((View) mSketch);
        LinearLayout llButtons = (LinearLayout)findViewById(R.id.signaturecapture_buttonslinearlayout);
        
        // Puts the buttons above the pad, which was just added as the last child and would
        // otherwise cover them.
        sketchPadLayout.bringChildToFront(llButtons);
    	updateLayout();
    	// The pen size comes from the active configuration profile.
    	SDMConfigProfile profile = SDMConfigProfileHelper.getInst().getActiveProfile(getContext());
    	mSketch.init(mPenColor, profile.getPenSize());
    			
	        okButton = (ImageButton)findViewById(R.id.signaturecapture_ok);
	        okButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
	                if (mListen!=null)
	                {   
	                	if (!mSketch.isEmpty())
	                	{
	                		mListen.result(SignatureCaptureDialog.this, mFieldID, SC_SIGNATURE_RCOK);
	                	}
	                	else
	                	{
	                		SDMLog.w(TAG, "onClick no data captured");
	                		mListen.result(SignatureCaptureDialog.this, mFieldID, SC_SIGNATURE_RCCANCEL);
	                	}
	                }
	                SignatureCaptureDialog.this.dismiss();
				}});
	        
	        eraseButton = (ImageButton)findViewById(R.id.signaturecapture_erase);
	        eraseButton.setOnClickListener(new View.OnClickListener(){								    									
			@Override
			public void onClick(View v) {					
				mSketch.clearInk();
				}});
	        
	        cancelButton = (ImageButton)findViewById(R.id.signaturecapture_cancel);
	        cancelButton.setOnClickListener(new View.OnClickListener(){
	
					@Override
					public void onClick(View v) {
		                if (mListen!=null)
		                {   
		                	mListen.result(SignatureCaptureDialog.this, mFieldID, SC_SIGNATURE_RCCANCEL);
		                }
		                SignatureCaptureDialog.this.dismiss();
					}});
    }
    
    /**
     * Normalizes the pad's collection with the maximum pressure and the given screen density, then
     * writes it in the requested format. After a write error the stream keeps what was written and
     * its size is still returned, possibly 0.
     */
    public int getNormalizedSignature(ByteArrayOutputStream bs, TabletTraceCollection.BinaryFormat format, final float screenDpi)
    {    	
    	TabletTraceCollectionHelper ttc = mSketch.getCollection();
    	ttc.normalize(SC_SIGNATURE_MAX_PRESSURE, screenDpi);
		try 
		{
			// Write binary blob		
			ttc.writeBinaryBlob(bs, format);
		} 
		catch (IOException | IllegalArgumentException e) // ISO refuses a signature without samples
		{
			e.printStackTrace();
		}
		return bs.size();    	
    }
    
	@Override
	public void onBackPressed() 
	{    	
    	if (mListen != null)
    	{
    		mListen.result(this, mFieldID, SC_SIGNATURE_RCCANCEL);
    	}
    	this.dismiss();
    }
			
	public void setPenColor(int penColor) 
	{
		mPenColor  = penColor;	
	}
	
	public interface ISketchPad
	{
		public void init(int penColor, int fixedStrokeWidth);
		/** Clears all drawn traces */
		public void clearInk();
		public void redraw();
		public TabletTraceCollectionHelper getCollection();
		public boolean isEmpty();
		public void onDestroy();
	}

	/**
	 * Receives the dialog, the field ID, and SC_SIGNATURE_RCOK or SC_SIGNATURE_RCCANCEL.
	 */
	public interface SignatureCaptureDlgListener
	{
		public void result(SignatureCaptureDialog dialog, String fieldID, int resultCode);
	}
}
