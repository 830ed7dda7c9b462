/*
 * Stand-in for the Samsung S Pen SDK's input library (a device SDK that can't be had here): a
 * pen event is one whose pointer is a stylus.
 */
package com.samsung.spen.lib.input;

import android.view.MotionEvent;

public class SPenLibrary {
    public static SPenEvent getEvent(MotionEvent event) {
        return new SPenEvent(event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS);
    }
}
