/*
 * Base of the server message classes; it stores the MessageType set once by the subclass
 * constructor and returned by getType.
 */
package de.norrolio.signdocmobile.tabletprovider;

public class ServerMsg {

    public enum MessageType { SM_SERVER_ALIVE, SM_SERVER_CAPTURE, SM_SERVER_CONFIG, SM_SERVER_DONE, SM_SERVER_READY, SM_SERVER_TOKEN };

    protected ServerMsg(MessageType id) {
        mID = id;
    }
    
    public MessageType getType() { return mID; }
    
    private ServerMsg.MessageType mID;
}
