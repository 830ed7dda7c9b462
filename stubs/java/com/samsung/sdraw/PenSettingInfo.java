/*
 * Stand-in for the Samsung S Pen SDK's pen settings (a device SDK that can't be had here).
 */
package com.samsung.sdraw;

public class PenSettingInfo {
    public void setPenColor(int color) {
    }

    public void setPenWidth(int width) {
    }
}
