/*
 * Builds the container XML by placing one fragment per signature between fixed start and end
 * strings and encoding the whole text as UTF-8. Each fragment is SIGNATURE_XML with its
 * placeholders replaced: the zlib-compressed data goes in as Base64, and the format name comes
 * from getFormatString. The compression and encryption attributes are fixed constants, so only
 * content_format and content_data differ between fragments.
 */
package de.norrolio.xml.sigcontainer.java_android;

import de.norrolio.xml.sigcontainer.common.CompressionHelper;
import de.norrolio.xml.sigcontainer.common.ECompressionType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.commons.codec.binary.Base64;

/**
 * Builds the signature container XML from dynamic signature templates. Signature data is compressed with zlib
 * and embedded Base64-encoded.
 *
 */
public class XMLTemplate {
	
	private static final String DATA_TAG = "%%%DATA%%";
	private static final String FORMAT_TAG = "%%%FORMAT%%";

	private static final String CONTAINER_XML_START =
			"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"+
					"<SignatureContainer xmlns=\"http://www.norrolio.de/SignatureContainer\">\n";
	private static final String SIGNATURE_XML = 
			"<DynamicSignature encryption_param=\"\" encryption=\"" + Defines.XML_AES_NORROLIO + 
					"\" content_format=\"" + FORMAT_TAG + "\" compression=\"" + Defines.XML_ZLIB + "\">\n"+
					"<content_data>" + DATA_TAG + "</content_data>\n" +
					"</DynamicSignature>";
	private static final String CONTAINER_XML_END = 
			"</SignatureContainer>";
	
	private static String createDynamicSignatureXML(DynamicSignatureTemplate sigTemplate)  
	{
		try {
			byte[] data = CompressionHelper.compressData(sigTemplate.getData(), ECompressionType.ZLIB);
			// Base64 output uses only letters, digits, '+', '/' and '=', so it needs no XML
			// escaping and can never contain the '%' of FORMAT_TAG. That keeps the second replace
			// from touching the data.
			String result = SIGNATURE_XML.replace(DATA_TAG, new String(Base64.encodeBase64(data), "US-ASCII"));
			String formatStr = getFormatString(sigTemplate.getFormat());
			result = result.replace(FORMAT_TAG, formatStr);
			return result;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
		
	protected static byte[] createSignatureContainer(DynamicSignatureTemplate sigTemplate)
			throws UnsupportedEncodingException 
	{
		String result = CONTAINER_XML_START + createDynamicSignatureXML(sigTemplate) + CONTAINER_XML_END;		
		return result.getBytes("utf-8");
	}

	protected static byte[] createSignatureContainer(ArrayList<DynamicSignatureTemplate> sigTemplateList) 
			throws UnsupportedEncodingException 
	{	
		StringBuilder container = new StringBuilder();
		container.append(CONTAINER_XML_START);
		// An empty list yields a container with no DynamicSignature elements.
		for(DynamicSignatureTemplate t: sigTemplateList)
			container.append(createDynamicSignatureXML(t));
		container.append(CONTAINER_XML_END);
		
		return container.toString().getBytes("utf-8");		
	}

	private static String getFormatString(DynamicSignatureTemplate.SignatureFormat format) {
		String result = "";
		// A null format throws NullPointerException here, and createDynamicSignatureXML does not
		// catch it.
		switch(format) {
			case FORMAT_B:
				result = Defines.XML_FORMAT_B;
				break;
			case ISO:
				result = Defines.XML_FORMAT_ISO;
				break;
		}
		return result;
	}
	
}
