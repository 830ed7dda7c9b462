/*
 * Parses a signature container XML with a namespace-aware DOM parser and returns the raw signature
 * of the first DynamicSignature whose content_format is format B. The content_data text is
 * Base64-decoded and, when the compression attribute names zlib, inflated through
 * CompressionHelper. Any other compression value is treated as none. A parse failure, a wrong root
 * element, a format B signature without data, or no such signature raises
 * SignatureContainerException.
 */
package de.norrolio.xml.sigcontainer.java_oracle;

import de.norrolio.xml.sigcontainer.common.CompressionHelper;
import de.norrolio.xml.sigcontainer.common.ECompressionType;
import de.norrolio.xml.sigcontainer.common.SignatureContainerException;
import de.norrolio.xml.sigcontainer.java_android.Defines;

import java.io.ByteArrayInputStream;

import javax.xml.bind.JAXBException;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the signature container that SignatureContainerHelperAndroid writes.
 */
public class SignatureContainerHelperOracle {

	private static SignatureContainerHelperOracle instance = null;

	/**
	 * Lazily creates one shared instance; synchronized so concurrent first calls cannot create
	 * two.
	 */
	public synchronized static SignatureContainerHelperOracle getInstance() {
		if (instance == null)
			instance = new SignatureContainerHelperOracle();
		return instance;
	}

	/**
	 * @return the uncompressed data of the first DynamicSignature in format B
	 */
	public byte[] getDynamicSignature(byte[] containerXml) throws JAXBException, SignatureContainerException {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(containerXml)).getDocumentElement();
		} catch (Exception e) {
			throw new SignatureContainerException("container not readable", e);
		}
		if (!"SignatureContainer".equals(root.getLocalName()))
			throw new SignatureContainerException("no SignatureContainer: " + root.getLocalName());
		// The "*" namespace matches any namespace, and the search covers all descendants in
		// document order, so a nested DynamicSignature counts too.
		NodeList sigs = root.getElementsByTagNameNS("*", "DynamicSignature");
		for (int i = 0; i < sigs.getLength(); i++) {
			Element sig = (Element) sigs.item(i);
			if (!Defines.XML_FORMAT_B.equals(sig.getAttribute("content_format")))
				continue;
			NodeList data = sig.getElementsByTagNameNS("*", "content_data");
			if (data.getLength() == 0)
				throw new SignatureContainerException("DynamicSignature without content_data");
			byte[] raw = Base64.decodeBase64(data.item(0).getTextContent().trim());
			ECompressionType compression = Defines.XML_ZLIB.equals(sig.getAttribute("compression"))
					? ECompressionType.ZLIB : ECompressionType.NONE;
			return CompressionHelper.uncompressData(raw, compression);
		}
		throw new SignatureContainerException("no DynamicSignature in format B");
	}
}
