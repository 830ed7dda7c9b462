package de.norrolio.xml.sigcontainer.common;

/**
 * <p>
 * Enumeration of ZLIB and none compression types supported by signature containers
 * </p>
 * 
 */
public enum ECompressionType {

	/**
	 * CompressionHelper passes NONE through unchanged. A new value added here makes it throw.
	 */
	ZLIB, NONE;
	
}
