/*
 * Serializes a terminal_wait message with a single id element indented one tab and escaped by
 * XmlHelper; setID must be given a non-empty id before writeXml.
 */
package de.norrolio.signdocmobile.tabletprovider;

public class TerminalWait extends TerminalMsg {
	public TerminalWait() {
		// Starts empty so writeXml can detect a missing id by its length.
		mID = new String();
	}

	public synchronized void setID(String aID) {
		mID = aID;
	}

	/**
	 * Throws if the ID is still the empty string left by the constructor.
	 */
	public synchronized String writeXml() throws Exception {
		StringBuilder builder = new StringBuilder("");

		builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		builder.append("\n<terminal_wait>");

		if (mID.length() <= 0) {
			throw new Exception("id not set");
		}
		builder.append(XmlHelper.buildElement(1, "id", mID));

		builder.append("\n</terminal_wait>");

		return builder.toString();
	}

	protected String mID;
}
