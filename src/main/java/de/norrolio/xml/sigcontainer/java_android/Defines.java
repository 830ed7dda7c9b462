/*
 * String constants that XMLTemplate writes as attribute values into the container XML.
 */
package de.norrolio.xml.sigcontainer.java_android;

public interface Defines {
	
	static final String XML_FORMAT_B = "FormatB";
	static final String XML_FORMAT_ISO = "ISO";
	static final String XML_ZLIB = "ZLIB";
	static final String XML_AES_NORROLIO = "NONE";

}
