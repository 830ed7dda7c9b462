/*
 * Pairs an input id with an optional trace collection, which starts null. The constructor and
 * setID store any int without checking it against the TI_ID_ constants.
 */
package de.norrolio.signdocmobile.tabletprovider;

import de.norrolio.signdocmobile.foundations.TabletTraceCollection;

public class TabletInput {
    
    public static final int TI_ID_OK = 20;
    public static final int TI_ID_ERASE = 21;
    public static final int TI_ID_CANCEL = 22;
    public static final int TI_ID_SAMPLE = 23;
    public static final int TI_ID_ERROR = 24;

    public TabletInput(int id) {
        setID(id);
    }

    public int getID() {
        return mID;
    }
    
    public void setID(int id) {
        mID = id;
    }

    public TabletTraceCollection getTabletTraceCollection() {
        return mTraceCollection;
    }
    
    public void setTabletTraceCollection(TabletTraceCollection c) {
        mTraceCollection = c;
    }
    
    private int mID;
    /**
     * Stays null until setTabletTraceCollection is called.
     */
    private TabletTraceCollection mTraceCollection = null;
}
