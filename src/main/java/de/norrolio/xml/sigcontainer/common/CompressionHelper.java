/*
 * Converts byte arrays to and from zlib form by streaming the input through a DeflaterOutputStream
 * or an InflaterOutputStream into an in-memory buffer. NONE returns the input array unchanged.
 * Both public methods share shovelInToOut for the copy loop, and each wraps any failure in an
 * IllegalStateException.
 */
package de.norrolio.xml.sigcontainer.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterOutputStream;

public class CompressionHelper {

	public static byte[] compressData(byte[] inData, ECompressionType compression) {
		try {
			byte[] outData = inData;
			if(compression == ECompressionType.ZLIB) { 
				InputStream in = new ByteArrayInputStream(inData);
				ByteArrayOutputStream fileOut = new ByteArrayOutputStream();
		
				OutputStream out = new DeflaterOutputStream(fileOut);
				shovelInToOut(in, out);
				in.close();
				// Closing out before toByteArray finishes the deflate stream and writes its
				// trailer; reading fileOut earlier would give truncated data.
				out.close();
				outData = fileOut.toByteArray();
			} else if(compression != ECompressionType.NONE) {
				// A null type also lands here, and the catch below rewraps this as
				// IllegalStateException.
				throw new IllegalArgumentException("Illegal/Unsupported Compression Type: " + compression);
			}
			return outData;
		} catch(Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
	
	private static void shovelInToOut(InputStream in, OutputStream out) throws IOException {
		// Copies in 1000-byte chunks until read returns -1 at end of stream.
		byte[] buffer = new byte[1000];
		int len;
		while((len = in.read(buffer)) > 0) {
			out.write(buffer, 0, len);
		}
	}
	
	public static byte[] uncompressData(byte[] inData, ECompressionType compression) {
		try {
			byte[] outData = inData;
			if(compression == ECompressionType.ZLIB) { 
				InputStream in = new ByteArrayInputStream(inData);
				ByteArrayOutputStream fileOut = new ByteArrayOutputStream();
		
				OutputStream out = new InflaterOutputStream(fileOut);
				shovelInToOut(in, out);
				in.close();
				// close finishes inflating into fileOut; corrupt zlib input fails as an
				// IOException, which is wrapped below.
				out.close();
				outData = fileOut.toByteArray();
			} else if(compression != ECompressionType.NONE) {
				throw new IllegalArgumentException("Illegal/Unsupported Compression Type: " + compression);
			}
			return outData;
		} catch(Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	

}
