/*
 * A server-alive message holding an id, an error text and a list of next entries; it always counts
 * as valid.
 */
package de.norrolio.signdocmobile.tabletprovider;

import java.util.ArrayList;

public class ServerAlive extends ServerMsg
{
	protected String mID = new String();
	protected String mError = new String();
	protected ArrayList<String> mNext = new ArrayList<String>();
	
	ServerAlive()
	{
		super(MessageType.SM_SERVER_ALIVE);
	}
	
	public boolean isValid()
	{
		return true;
	}
}
