/*
 * Result of a server_done message, holding id and error text, both empty until parsed; isValid
 * accepts any content.
 */
package de.norrolio.signdocmobile.tabletprovider;

public class ServerDone extends ServerMsg {

    ServerDone() {
        super(MessageType.SM_SERVER_DONE);
    }
    
    public boolean isValid() {
        return true;
    }
    
    protected String mID = new String();
    protected String mError = new String();
    
}
