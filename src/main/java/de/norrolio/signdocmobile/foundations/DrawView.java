/*
 * Draws a signature on a white surface. Finished strokes are baked into an off-screen ARGB bitmap
 * together with the background images, while the stroke in progress lives in a Path drawn over
 * that bitmap on every frame. stroke_start, stroke_move and stroke_end build that path with
 * quadratic smoothing; at stroke end they render it into the bitmap and reset it. Touch events go
 * straight to the TabletTraceCollectionHelper, which must be set before the first touch. The
 * bitmap is created lazily on the first draw and rebuilt when the canvas size changes, which drops
 * earlier strokes and notifies the clear listener.
 */
package de.norrolio.signdocmobile.foundations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

class DrawView extends View implements ICaptureView {
    private final static String TAG = "DrawView";
    private IClearListener mClearListener = null;

    private ArrayList<BackgoundImg> mBackgroundImgs = new ArrayList<BackgoundImg>();
    /**
     * Off-screen layer sized to the view. It is created in onDraw, so it and mCanvas stay null
     * until the first draw.
     */
    private Bitmap mBitmapStokes = null;
    private Paint mBitmapPaint;
    private final boolean mClearOnLayoutChange = true;
    private Canvas mCanvas = null;
    private Paint mPaint;
    private Path mPath = null;
    private SignatureCaptureView.ICaptureViewBackgroundProvider mBackgroundProvider = null;
    private TabletTraceCollectionHelper mHelper = null;
    /**
     * Last point accepted into the current path; the next smoothing segment starts here.
     */
    private float mX;
    private float mY;
    /**
     * Minimum movement in pixels along either axis before a move adds a segment.
     */
    private static final float TOUCH_TOLERANCE = 2;

    private class BackgoundImg {
        final Rect mRect;
        final Bitmap mImg;

        BackgoundImg(Bitmap mImg, Rect mRect) {
            this.mImg = mImg;
            this.mRect = mRect;
        }
    }

    /*
     * Needs to be implemented by any user of this class that needs a clear notification.
     */
    interface IClearListener {
        void clearTabletTrace();
    }

    public DrawView(Context context) {
        super(context);
        init();
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Draws the provider first, then the images in the order they were added. An image without a
     * rect is stretched to the full bitmap size, which relies on mBitmapStokes already existing;
     * that holds because this runs only once mCanvas is set.
     */
    private void drawBackgoundImage(Canvas canvas) {
        if (mBackgroundProvider != null)
            mBackgroundProvider.drawBackground(canvas);
        if (!mBackgroundImgs.isEmpty()) {
            for (BackgoundImg img : mBackgroundImgs) {
                Rect mRect = img.mRect;
                if (null == mRect)
                    mRect = new Rect(0, 0, mBitmapStokes.getWidth(), mBitmapStokes.getHeight());
                canvas.drawBitmap(img.mImg, null, mRect, mBitmapPaint);
            }
        }
    }

    /**
     * Added images reach the bitmap only when it is next cleared or rebuilt, not immediately.
     */
    public boolean addBackgroundImg(Bitmap bitmap) {
        mBackgroundImgs.add(new BackgoundImg(bitmap, null));
        return true;
    }

    public boolean addBackgroundImg(Bitmap bitmap, Rect rect) {
        mBackgroundImgs.add(new BackgoundImg(bitmap, rect));
        return true;
    }

    /**
     * Wipes the baked strokes by refilling white and repainting the backgrounds. Before the first
     * draw, only the path is reset.
     */
    public void clear() {
        mPath.reset();
        if (mCanvas != null) {
            mCanvas.drawColor(Color.WHITE);
            drawBackgoundImage(mCanvas);
        }
        invalidate();
    }

    /**
     * Only forgets the images; those already painted stay in the bitmap until the next clear.
     */
    public void clearBackgroundImg() {
        mBackgroundImgs.clear();
    }

    /**
     * Re-renders every trace stored in mHelper with the same smoothing as stroke_move. Each point
     * after the first adds a curve that uses the previous point as control and ends midway between
     * the two. Example: points (0,0), (4,0), (8,4) give moveTo(0,0) and quadTo(0,0,2,0), and the
     * last point is skipped. The in-progress path is drawn on top afterwards.
     */
    public void drawAllTraces(Canvas canvas) {
        Path path = new Path();
        TabletPoint prevP = null;
        for (TabletTrace trace : mHelper.getTraces()) {
            path.reset();
            for (int i = 0; i < trace.getSize(); i++) {
                TabletPoint p = trace.getPoint(i);
                if (0 == i)
                    path.moveTo(p.getX(), p.getY());
                else {
                    // the last point of a trace is not added to the path
                    if (i < trace.getSize() - 1)
                        path.quadTo(prevP.getX(), prevP.getY(), (p.getX() + prevP.getX()) / 2, (p.getY() + prevP.getY()) / 2);
                }
                prevP = p;
            }
            canvas.drawPath(path, mPaint);
        }
        drawTraces(canvas);
    }

    public synchronized void drawTraces(Canvas canvas) {
        if (canvas != null)
            canvas.drawPath(mPath, mPaint);
    }

    public void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // On the first draw, allocates the bitmap at the canvas size and paints white plus the
        // background into it.
        if (mCanvas == null) {
            mBitmapStokes = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmapStokes);
            mCanvas.drawColor(Color.WHITE);
            drawBackgoundImage(mCanvas);
        }
        if (canvas != null) {
            canvas.drawColor(Color.WHITE);
            // On a size change, the old bitmap is recycled and a new one gets only the background.
            // Earlier strokes are therefore lost, and the listener is told to drop its trace data
            // to match.
            if (mCanvas.getWidth() != canvas.getWidth() || mCanvas.getHeight() != canvas.getHeight()) {
                mBitmapStokes.recycle();
                mBitmapStokes = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
                mCanvas = new Canvas(mBitmapStokes);
                drawBackgoundImage(mCanvas);
                if (mClearListener != null) {
                    mClearListener.clearTabletTrace();
                }
            }
            if (mBitmapStokes != null) {
                canvas.drawBitmap(mBitmapStokes, 0, 0, mBitmapPaint);
                // The unfinished stroke is drawn over the bitmap on every frame without being
                // baked in.
                drawTraces(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Requires mHelper to be set; the helper decides whether the event is consumed.
        return mHelper.onTouchEvent(event);
    }

    public void setBackgroundProvider(SignatureCaptureView.ICaptureViewBackgroundProvider bgp) {
        mBackgroundProvider = bgp;
    }

    public void setClearListener(IClearListener listener) {
        mClearListener = listener;
    }

    /**
     * Applies to later strokes, and to the current path the next time it is drawn. Strokes already
     * baked into the bitmap keep their old pen.
     */
    public void setPen(PenSetting pen) {
        mPaint.setColor(pen.getPenColor());
        mPaint.setStrokeWidth(pen.getPenWidth());
    }

    void setTabletTraceCollectionHelper(TabletTraceCollectionHelper helper) {
        mHelper = helper;
    }

    @Override
    public void stroke_end(float x, float y) {
        if (null != mPath) {
            // A point at exactly (0,0) is treated as no end point, so nothing is added for it.
            if (0 != x || 0 != y) {
                // A tap with no accepted moves leaves the path holding only a moveTo, which counts
                // as empty, so a single dot is drawn instead.
                if (mPath.isEmpty()) {
                    Log.d(TAG, "stroke_end PATH EMPTY");
                    if (null != mCanvas) {
                        mCanvas.drawPoint(x, y, mPaint);
                    }
                } else {
                    mPath.lineTo(x, y);
                }
            }
            // Bakes the finished stroke into the bitmap before the path is reset; otherwise the
            // stroke would vanish on the next frame.
            if (null != mCanvas) {
                drawTraces(mCanvas);
            }
            mPath.reset();
        }
        invalidate();
    }

    @Override
    public void stroke_move(float x, float y, float pressure) {
        if (null != mPath) {
            float dx = Math.abs(x - mX);
            float dy = Math.abs(y - mY);
            // Smaller moves are dropped without updating mX and mY, so they add up until the
            // threshold is crossed. Example: starting from (10,10), a move to (11,11) is ignored.
            // A move to (12,10.5) passes with dx 2 and adds quadTo(10,10,11,10.25).
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
                mY = y;
            }
        }
        invalidate();
    }

    @Override
    public void stroke_start(float x, float y, float pressure) {
        // Any leftover path from an unfinished stroke is discarded, not baked.
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
        invalidate();
    }

}
