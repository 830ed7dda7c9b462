package de.norrolio.signdocmobile.foundations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical layout with a button bar (hidden until buttons are added) above the drawing canvas.
 * Stroke callbacks from the trace helper are forwarded to the canvas first and then to the
 * external trace listener.
 */
class SignatureCaptureViewImpl extends LinearLayout implements TabletTraceCollectionHelper.StrokeListner,
		DrawView.IClearListener {
	
	//internal views
	DrawView mDraw = null;
	LinearLayout mButtonsLayout = null;
	
	//internal management stuff
	
	PenSetting mPen = null;
	TabletTraceCollectionHelper mTabletTraceCollection = null;
	
	
	//external listeners
	SignatureCaptureView.ISignatureTraceListener mTraceListener = null; 
	SignatureCaptureView.ISignatureButtonListener mButtonListener = null;
	
	//reference to internal button views
	ArrayList<SignatureCaptureView.ISignatureCaptureButton> mHostedButtons = new ArrayList<SignatureCaptureView.ISignatureCaptureButton>();
	
	/**
	 * Draw on the canvas
	 * 
	 * The function does at the moment nothing 
	 * besides the normal rendering of the canvas layout
	 */
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}	
	/**
	 * Initialize the SignatureCapturePadView.
	 * 
	 * @param context android context
	 */
	public SignatureCaptureViewImpl(Context context) {
		super(context);
		// The child views must exist before init, which configures them and adds them to this
		// layout.
		mDraw = new DrawView(context);
		mButtonsLayout = new LinearLayout(context);
		init(mButtonsLayout, mDraw);
	}

	/**
	 * Initialize the SignatureCapturePadView.
	 * 
	 * @param context android context
	 * @param attrs set of attributes for inflating the view
	 */
	public SignatureCaptureViewImpl(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDraw = new DrawView(context, attrs);
		mButtonsLayout = new LinearLayout(context, attrs);
		
		init(mButtonsLayout, mDraw);
	}
	
	/**
	 * Initialize the SignatureCapturePadView.
	 * 
	 * @param buttons reference to the layout port for the buttons
	 * @param drawingView reference to the drawing canvas
	 */
	private void init(LinearLayout buttons, DrawView drawingView)
	{
		//set internal layout of this view
		{
			// Children are stacked top to bottom in the order they are added, so the button bar
			// added below sits above the canvas.
			super.setOrientation(LinearLayout.VERTICAL);
			super.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			GradientDrawable background = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
							0xFF585858, 0xFF000000 });
			background.setCornerRadius(0.0f);
			buttons.setBackgroundDrawable(background);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			buttons.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			buttons.setPadding(4, 4, 4, 4);

			// The bar stays GONE, taking no space, until addButtons succeeds. removeButtons hides
			// it again.
			buttons.setVisibility(View.GONE);
			super.addView(buttons);
		}
		
		//init tablet specifications
		{
			// One PenSetting instance is shared with the canvas; setPen replaces it in both
			// places.
			mPen = new PenSetting();
			mDraw.setPen(mPen);
			// The helper collects the traces and calls back into stroke_start, stroke_move and
			// stroke_end on this object.
			mTabletTraceCollection = new TabletTraceCollectionHelper();
			mTabletTraceCollection.setStrokeListener(this);
			mDraw.setTabletTraceCollectionHelper(mTabletTraceCollection);

			//we need to notify ourselves about clear actions, not to have
			//unsynchronized/undiscarded old data in the internal members
			mDraw.setClearListener(this);
			
			//add canvas to the layout
			super.addView(mDraw);
		}
	}
	
	/**
	 * @see SignatureCaptureView#addBackgroundImg(android.graphics.Bitmap)
	 */
	public boolean addBackgroundImg(Bitmap aBackgroundImg) {
		return mDraw.addBackgroundImg(aBackgroundImg);
	}

	/**
	 * See SignatureCaptureView#addBackgroundImg(android.graphics.Bitmap, android.graphics.Rect)
	 */
	public boolean addBackgroundImg(final Bitmap aBackgroundImg,
			final Rect aSourceRect) {
		return mDraw.addBackgroundImg(aBackgroundImg, aSourceRect);
	}
	
	/**
	 * Adds one to three buttons, each kind (ok, cancel, erase) at most once.
	 */
	public boolean addButtons(final List<SignatureCaptureView.ISignatureCaptureButton> buttons) {
		// Check if the semantics of the buttons is ok
		if (!(buttons.size() <= 3 && buttons.size() >= 1))
			return false;
		// Counts each kind so that a duplicate is rejected before any listener or view is touched.
		// IDs of another kind are counted nowhere, pass the check and get no click listener.
		int okCount = 0, cancelCount = 0, eraseCount = 0;
		for (SignatureCaptureView.ISignatureCaptureButton iButton : buttons) {
			switch (iButton.getButtonID()) {
			case CAPTURE_OK:
				okCount++;
				break;
			case CAPTURE_CANCEL:
				cancelCount++;
				break;
			case CAPTURE_ERASE:
				eraseCount++;
				break;
			default:
				break;
			}
		}
		if (okCount > 1 || cancelCount > 1 || eraseCount > 1)
			return false;

		// set button actions
		final View.OnClickListener buttonOk = new View.OnClickListener() {
			public void onClick(View v) {
				// The listener receives the live collection held by this view, not a snapshot, so
				// a later clear empties what it was given.
				if (mButtonListener != null)
					mButtonListener.okClicked(getTraceCollection());
			}
		};
		final View.OnClickListener buttonCancel = new View.OnClickListener() {
			public void onClick(View v) {
				if (mButtonListener != null)
					mButtonListener.cancelClicked();
			}
		};
		final View.OnClickListener buttonErase = new View.OnClickListener() {
			public void onClick(View v) {
				// Data is cleared before the listener is told, so eraseClicked already sees an
				// empty signature.
				clear();
				if (mButtonListener != null)
					mButtonListener.eraseClicked();
			}
		};

		//erase current data in observed buttons
		mButtonsLayout.removeAllViews();
		mHostedButtons.clear();
		// add buttons
		for (SignatureCaptureView.ISignatureCaptureButton iButton : buttons) {
			View button = iButton.getView();
			switch (iButton.getButtonID()) {
			case CAPTURE_OK:
				button.setOnClickListener(buttonOk);
				break;
			case CAPTURE_CANCEL:
				button.setOnClickListener(buttonCancel);
				break;
			case CAPTURE_ERASE:
				button.setOnClickListener(buttonErase);
				break;
			default:
				break;
			}

			// Check if the layout for the button has been created
			if (button.getLayoutParams() == null) {
				// Weight 1 makes buttons without their own layout params share the bar width
				// equally.
				button.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
						1.0f));
			}

			//copy handles to button references
			mButtonsLayout.addView(button);
			mHostedButtons.add(iButton);
		}
		// set visible
		mButtonsLayout.setVisibility(View.VISIBLE);
		return true;
	}
	
	/**
	 * @see SignatureCaptureView#clear()
	 */
	public void clear() {
		// Drops both the collected trace data and what the canvas shows.
		mTabletTraceCollection.clear();
		mDraw.clear();
	}

	/**
	 * @see SignatureCaptureView#clearBackgroundImg()
	 */
	public void clearBackgroundImg() {
		mDraw.clearBackgroundImg();
	}
	
	/**
	 * internal clear
	 */
	public void clearTabletTrace() {
		// Clears only the collected traces; whatever the canvas has drawn stays visible.
		mTabletTraceCollection.clear();
	}
	
	/**
	 * @see SignatureCaptureView#getPen()
	 */
	public PenSetting getPen() {
		return mPen;
	}
	
	/**
	 * @return the collected traces
	 */
	public TabletTraceCollection getTraceCollection() {
		return mTabletTraceCollection;
	}

	/**
	 * @see SignatureCaptureView#isEmpty()
	 */
	public boolean isEmpty() {
		return mTabletTraceCollection.isEmpty();
	}
	
	/**
	 * @see SignatureCaptureView#removeButtons()
	 */
	public boolean removeButtons() {
		// remove all buttons
		if (mHostedButtons.isEmpty())
			return false;
		// Reached only when buttons are hosted; with none, false is returned and the bar is left
		// as it is.
		mButtonsLayout.removeAllViews();
		mHostedButtons.clear();
		mButtonsLayout.setVisibility(View.GONE);
		return true;
	}
	
	/**
	 * @see SignatureCaptureView#setBackgroundProvider(SignatureCaptureView.ICaptureViewBackgroundProvider)
	 */
	public void setBackgroundProvider(SignatureCaptureView.ICaptureViewBackgroundProvider aProvider) {
		mDraw.setBackgroundProvider(aProvider);
	}
	
	/**
	 * Set the listener notified about button clicks.
	 */
	public void setButtonListener(final SignatureCaptureView.ISignatureButtonListener listener) {
		mButtonListener = listener;
	}
	
	/**
	 * @see SignatureCaptureView#setPen(PenSetting)
	 */
	public boolean setPen(final PenSetting aPen) 
	{
		//accept the new pen
		mPen = aPen; 
		// Passed on so the canvas draws with the new pen. Always returns true; null is not checked
		// here.
		mDraw.setPen(mPen);
		return true;
	}
	
	/**
	 * @see SignatureCaptureView#setTraceListener(SignatureCaptureView.ISignatureTraceListener)
	 */
	public void setTraceListener(SignatureCaptureView.ISignatureTraceListener listener) {
		mTraceListener = listener;
	}

	
	/* 
	 * Notifications from the Traces Collection Helper
	 * 
	 * (non-Javadoc)
	 * @see TabletTraceCollectionHelper.StrokeListner#stroke_end(float, float, long)
	 */
	public void stroke_end(float x, float y, long time) {
		// The canvas is updated before the external listener, so the stroke is already drawn when
		// traceEnd runs.
		mDraw.stroke_end(x, y);

		//pass event to the external listener
		if(null != mTraceListener)
		{
			// An end event carries no pressure, so the forwarded point reports pressure 0.
			mTraceListener.traceEnd(new TabletPoint(x, y, 0.0f, time));
		}
	}
	
	/* (non-Javadoc)
	 * @see TabletTraceCollectionHelper.StrokeListner#stroke_move(float, float, float, long, List)
	 */
	public void stroke_move(float x, float y, float p, long time, List<TabletPoint> tp) {
		mDraw.stroke_move(x, y, p);
		
		//pass event to the external listener
		if(null != mTraceListener)
		{
			mTraceListener.traceMove(new TabletPoint(x, y, p, time), tp);
		}
	}
	
	/* (non-Javadoc)
	 * @see TabletTraceCollectionHelper.StrokeListner#stroke_start(float, float, float, long)
	 */
	public void stroke_start(float x, float y, float p, long time) {
		mDraw.stroke_start(x, y, p);

		//pass event to the external listener
		if(null != mTraceListener)
		{
			mTraceListener.traceBegin(new TabletPoint(x, y, p, time));
		}
	}	
}
