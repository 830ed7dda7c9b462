/*
 * Lazily created singleton that forwards container requests to XMLTemplate, whose builders are
 * protected and so reachable from this package.
 */
package de.norrolio.xml.sigcontainer.java_android;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class SignatureContainerHelperAndroid {

	private static SignatureContainerHelperAndroid instance=null;
	
	/**
	 * synchronized so that concurrent first calls create only one instance.
	 */
	public synchronized static SignatureContainerHelperAndroid getInstance() {
		if(instance==null)
			instance = new SignatureContainerHelperAndroid();
		return instance;
	}
		
	@Deprecated
	public byte[] createDynamicSignatureXML(byte[] signatureData) throws UnsupportedEncodingException 
	{			
		// Wraps the raw bytes as a single FORMAT_B signature.
		DynamicSignatureTemplate sigTemplate 
			= new DynamicSignatureTemplate(DynamicSignatureTemplate.SignatureFormat.FORMAT_B, signatureData);
		return XMLTemplate.createSignatureContainer(sigTemplate);
	}
	
	public byte[] createSignatureContainerXML(ArrayList<DynamicSignatureTemplate> sigTemplateList) 
			throws UnsupportedEncodingException 
	{	
		return XMLTemplate.createSignatureContainer(sigTemplateList);		
	}

}
