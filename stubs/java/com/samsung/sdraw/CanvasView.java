/*
 * Stand-in for the Samsung S Pen SDK's drawing canvas (a device SDK that can't be had here): a
 * plain View with the members that SketchPadSam calls. SDrawLibrary.isSupportedModel() is false
 * here, so the app never picks it.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

public class CanvasView extends View {
    public interface OnInitializeFinishListener {
        void onFinish();
    }

    private PenSettingInfo mPenSettingInfo;

    public CanvasView(Context context) {
        super(context);
    }

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanvasView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PenSettingInfo getPenSettingInfo() {
        return mPenSettingInfo;
    }

    public void setPenSettingInfo(PenSettingInfo info) {
        mPenSettingInfo = info;
    }

    public void setZoomEnable(boolean enable) {
    }

    public void setMinZoom(float zoom) {
    }

    public void setMaxZoom(float zoom) {
    }

    public void setOnInitializeFinishListener(OnInitializeFinishListener listener) {
    }

    public void setBackgroundTemplate(Object template, Object templateSetting, Bitmap background) {
    }

    public void clearAll(boolean undoable) {
    }

    public void setCanvasSize(int width, int height) {
    }
}
