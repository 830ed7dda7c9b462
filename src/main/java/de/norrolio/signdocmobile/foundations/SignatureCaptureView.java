/*
 * Public signature capture widget that holds a SignatureCaptureViewImpl as its only child and
 * forwards every call to it. It also declares the callback interfaces clients implement: buttons
 * identified by a ButtonID, and a listener for OK, erase and cancel that receives the traces on
 * OK. The others are a trace listener for begin, move and end points, and a background provider
 * that draws onto a canvas. Construction adds the child and sets layout params that fill the
 * parent.
 */
package de.norrolio.signdocmobile.foundations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

public class SignatureCaptureView extends LinearLayout {
    /**
     * Returned by the static getVersionNumber, so no instance is needed.
     */
    private final static String SDM_FOUNDATIONS_VERSION = "1.9";
    private SignatureCaptureViewImpl mImpl = null;

    public interface ISignatureCaptureButton {
        enum ButtonID {
            CAPTURE_OK,
            CAPTURE_ERASE,
            CAPTURE_CANCEL
        }

        View getView();

        ButtonID getButtonID();
    }

    /**
     * The impl is created before init, which adds it as a child.
     */
    public SignatureCaptureView(Context context) {
        super(context);
        mImpl = new SignatureCaptureViewImpl(context);
        init();
    }

    public SignatureCaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImpl = new SignatureCaptureViewImpl(context, attrs);
        init();
    }

    public static String getVersionNumber() {
        return SDM_FOUNDATIONS_VERSION;
    }

    private void init() {
        super.addView(mImpl);
        // Sets the view to match its parent in both directions.
        super.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public boolean addBackgroundImg(Bitmap bitmap) {
        return mImpl.addBackgroundImg(bitmap);
    }

    public boolean addBackgroundImg(Bitmap bitmap, Rect rect) {
        return mImpl.addBackgroundImg(bitmap, rect);
    }

    public boolean addButtons(List<ISignatureCaptureButton> btns) {
        return mImpl.addButtons(btns);
    }

    public void clear() {
        mImpl.clear();
    }

    public void clearBackgroundImg() {
        mImpl.clearBackgroundImg();
    }

    public PenSetting getPen() {
        return mImpl.getPen();
    }

    public TabletTraceCollection getTabletTraceCollection() {
        return mImpl.getTraceCollection();
    }

    public boolean isEmpty() {
        return mImpl.isEmpty();
    }

    /**
     * Only delegates to LinearLayout, so the child is placed as the linear layout would place it.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public boolean removeButtons() {
        return mImpl.removeButtons();
    }

    public void setBackgroundProvider(ICaptureViewBackgroundProvider bgp) {
        mImpl.setBackgroundProvider(bgp);
    }

    public void setButtonListener(ISignatureButtonListener listener) {
        mImpl.setButtonListener(listener);
    }

    public boolean setPen(PenSetting pen) {
        return mImpl.setPen(pen);
    }

    /*
     * Clients can add a trace Listener if they require trace information.
     */
    public void setTraceListener(ISignatureTraceListener listener) {
        mImpl.setTraceListener(listener);
    }

    public interface ICaptureViewBackgroundProvider {
        void drawBackground(Canvas canvas);
    }

    public interface ISignatureButtonListener {
        void cancelClicked();

        void eraseClicked();

        void okClicked(TabletTraceCollection traces);
    }

    /*
     * Clients can add a trace Listener if they require trace information
     */
    public interface ISignatureTraceListener {
        void traceBegin(TabletPoint p);

        void traceEnd(TabletPoint p);

        /**
         * moves carries a list of points alongside the current point.
         */
        void traceMove(TabletPoint p, List<TabletPoint> moves);
    }

}
