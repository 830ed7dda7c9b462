package de.norrolio.xml.sigcontainer.java_android;

/**
 * Represents a dynamic signature that is embedded in the signature container format.
 * @see SignatureContainerHelperAndroid 
 *
 */
public class DynamicSignatureTemplate {
	
	private SignatureFormat mFormat;
	private byte[] mData;
	
	/**
	 * The array reference is kept without copying. Later changes to data therefore change what the
	 * container embeds.
	 */
	public DynamicSignatureTemplate(SignatureFormat format, byte[] data) {
		mFormat = format;
		mData = data;
	}
	
	/**
	 * @return the raw signature data
	 */
	public byte[] getData() {
		return mData;
	}
	
	
	/**
	 * @return the embedded signature format (B or ISO)
	 */
	public SignatureFormat getFormat() {
		return mFormat;
	}

	
	/**
	 * Enumeration of supported signature formats
	 */
	public enum SignatureFormat {
		ISO,
		FORMAT_B;
	};
	
}
