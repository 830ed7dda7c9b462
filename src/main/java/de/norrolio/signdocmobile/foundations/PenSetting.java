/*
 * Serializable pen made of an ARGB color and a stroke width, defaulting to opaque black and width
 * 5; DrawView applies both to its paint.
 */
package de.norrolio.signdocmobile.foundations;

import java.io.Serializable;

public class PenSetting implements Serializable {
    private static final long serialVersionUID = 1L;
    private final int DEFAULT_PEN_COLOR = 0xff000000;
    private final int DEFAULT_PEN_WIDTH = 5;

    private int mPenColor = DEFAULT_PEN_COLOR;
    private int mPenWidth = DEFAULT_PEN_WIDTH;

    public PenSetting() {
    }

    public int getPenColor() {
        return mPenColor;
    }

    public int getPenWidth() {
        return mPenWidth;
    }

    public void setPenColor(int mPenColor) {
        this.mPenColor = mPenColor;
    }

    /**
     * No range check is made; the width reaches the paint as given.
     */
    public void setPenWidth(int penWidth) {
        mPenWidth = penWidth;
    }
}
