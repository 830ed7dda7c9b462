package de.norrolio.converter;

import java.io.IOException;

/**
 * Converter implementations should implement this interface.
 */
public interface Converter {

	/**
	 * Implementations should be able to read back, with convertFlatToSignature, what they write
	 * here.
	 */
	public byte[] convertSignatureToFlatFile(Signature s) throws IOException;

	public Signature convertFlatToSignature(byte[] ab);
}
