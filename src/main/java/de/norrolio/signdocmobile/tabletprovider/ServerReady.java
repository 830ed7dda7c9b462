/*
 * Result of a server_ready message, filled in by its parsing subclass.
 */
package de.norrolio.signdocmobile.tabletprovider;

import java.util.ArrayList;

public class ServerReady extends ServerMsg {
    ServerReady() {
        super(MessageType.SM_SERVER_READY);        
        mNext      = new ArrayList<String>();    
    }
    
    /**
     * Valid when exactly one of error or next is given: no error with at least one next, or an
     * error with none.
     */
    public boolean isValid() {
        return (mError == null && mNext.size() != 0) || (mError != null && mNext.size() == 0);
    }

    protected String            mID = new String();
    protected String            mError = null;
    protected ArrayList<String> mNext;

}
