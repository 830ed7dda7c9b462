/*
 * Result of a server_token message, holding token, id, error and next values.
 */
package de.norrolio.signdocmobile.tabletprovider;

import java.util.ArrayList;

public class ServerToken extends ServerMsg {
    ServerToken() {
        super(MessageType.SM_SERVER_TOKEN);        
        mNext      = new ArrayList<String>();    
    }
    
    /**
     * With no error, a token and at least one next are both required; with an error, both must be
     * absent, so an error plus a token gives false.
     */
    public boolean isValid() {
        return (mError == null ? (mNext.size() != 0 && mToken != null) : (mNext.size() == 0 && mToken == null));
    }

    protected String            mToken = null;
    protected String            mID = new String();
    protected String            mError = null;
    protected ArrayList<String> mNext;

}
