/*
 * Holds the settings of a server_config message: version, two timeouts, id, error text, a list of
 * next values and one BinaryTransmit block for each direction. The parsing subclass fills these
 * fields, and isValid then checks them. The getters are synchronized on the same object as that
 * parser, so a read waits while a parse is running.
 */
package de.norrolio.signdocmobile.tabletprovider;

import java.util.ArrayList;

public class ServerConfig extends ServerMsg {
    
    public enum Channel { HTTP_TUNNEL, SSL, TCP };

    /**
     * Inner, non-static class, so each instance needs an enclosing ServerConfig; mChannel stays
     * null and mPort stays 0 until they are parsed.
     */
    public class BinaryTransmit {
        protected Channel mChannel;
        protected int   mPort;
    };


    ServerConfig() {
        super(MessageType.SM_SERVER_CONFIG);
        mNext       = new ArrayList<String>();
    }

    /**
     * Needs the version to be exactly 1.0 and both direction blocks to be present; for example,
     * version 1.0 without binary_from_terminal gives false.
     */
    public boolean isValid() {
        return mVersion == 1.0 && mBinaryToTerminal != null && mBinaryFromTerminal != null;
    }

    public synchronized String getID() {
        return mID;
    }
    
    public synchronized String getError() {
        return mError;
    }
    
    public synchronized double getVersion() {
        return mVersion;
    }
    
    public synchronized int getWaitTimeout() {
        return mWaitTimeout;
    }
    
    public synchronized int getSignpadTimeout() {
        return mSignpadTimeout;
    }
    
    public synchronized BinaryTransmit getBinaryToTerminal() {
        return mBinaryToTerminal;
    }
    
    public synchronized BinaryTransmit getBinaryFromTerminal() {
        return mBinaryFromTerminal;
    }
    
    /**
     * Returns the list itself, not a copy, so changes the caller makes show up here.
     */
    public synchronized ArrayList<String>  getNext() {
        return mNext;
    }

    protected double                    mVersion              = 0.0;
    protected int                       mWaitTimeout          = 0;
    protected int                       mSignpadTimeout       = 0;
    protected BinaryTransmit            mBinaryToTerminal;
    protected BinaryTransmit            mBinaryFromTerminal;
    protected String                    mID                   = new String();
    protected String                    mError                = new String();
    protected ArrayList<String>         mNext;

}
