/*
 * Stand-in for the Samsung S Pen SDK's device check (a device SDK that can't be had here).
 */
package com.samsung.sdraw;

public class SDrawLibrary {
    /** No S Pen device is here. */
    public static boolean isSupportedModel() {
        return false;
    }
}
