/*
 * Stand-in for the Samsung S Pen SDK's input event (a device SDK that can't be had here).
 */
package com.samsung.spen.lib.input;

public class SPenEvent {
    private final boolean mPen;

    SPenEvent(boolean pen) {
        mPen = pen;
    }

    public boolean isPen() {
        return mPen;
    }
}
