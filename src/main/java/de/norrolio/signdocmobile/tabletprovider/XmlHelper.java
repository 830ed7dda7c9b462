/*
 * Writes and reads single XML text elements for the tablet messages: buildElement escapes the five
 * XML special characters, and the readers trim an element's text before parsing it.
 */
package de.norrolio.signdocmobile.tabletprovider;

import org.w3c.dom.Element;

public class XmlHelper {
	/**
	 * A new line, aLevel tabs, then the element with its value escaped.
	 */
	public static String buildElement(int aLevel, String aName, String aValue) {
		StringBuilder builder = new StringBuilder("\n");
		for (int i = 0; i < aLevel; i++) {
			builder.append('\t');
		}
		builder.append('<').append(aName).append('>');
		builder.append(escape(aValue));
		builder.append("</").append(aName).append('>');
		return builder.toString();
	}

	private static String escape(String aValue) {
		if (aValue == null) {
			return "";
		}
		// & goes first so the ampersands of entities added by the later replacements are not
		// escaped again; for example "a<b" becomes "a&lt;b".
		return aValue.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	/**
	 * The element's text, "" for an empty element.
	 */
	public static String getStringDataFromElement(Element aElem) {
		String text = aElem.getTextContent();
		return text == null ? "" : text.trim();
	}

	public static int getIntDataFromElement(Element aElem) {
		// Surrounding whitespace is trimmed first, so " 42 " gives 42; an empty element throws
		// NumberFormatException.
		return Integer.parseInt(getStringDataFromElement(aElem));
	}

	public static double getDoubleDataFromElement(Element aElem) {
		return Double.parseDouble(getStringDataFromElement(aElem));
	}
}
