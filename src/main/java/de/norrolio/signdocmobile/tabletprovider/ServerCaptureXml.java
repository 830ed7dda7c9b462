/*
 * Fills a ServerCapture from an XML document whose root must be server_capture. parseXML walks the
 * root's element children, storing integer settings through XmlHelper, appending next entries, and
 * handing each virtual_button or hardware_button element to an inner parser class whose result
 * joins mButtons in document order. Any unknown tag throws, leaving whatever was set before it in
 * place, and the parse does not call isValid, so range checks happen only when that is called.
 */
package de.norrolio.signdocmobile.tabletprovider;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ServerCaptureXml extends ServerCapture
{
	// parse the server_capture XML-handed over by a InputStream into the layered objects/members
	public synchronized void parseXML(InputStream inStr) throws Exception
	{	    	 
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// refuse DOCTYPE declarations so no external entities get resolved
		try
		{
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch (ParserConfigurationException e)
		{
			// parser does not support this feature
		}
		// If setFeature threw, the builder is made without the DOCTYPE restriction.
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(new InputSource(inStr));
		Element docElement = doc.getDocumentElement();
		
		// Do ugly-stuff with the XML
		docElement.normalize();
		if (docElement.getTagName().compareTo("server_capture") != 0)
		{
			throw new Exception("root element incorrect:" + docElement.getTagName());
		}
		NodeList nodes = docElement.getChildNodes();
		for (int i=0 ; i < nodes.getLength(); i++)
		{
			// Text nodes such as indentation between tags are skipped; only elements are examined.
			if (Node.ELEMENT_NODE == nodes.item(i).getNodeType())
			{
				Element elem = (Element)nodes.item(i);
				String name = elem.getTagName();
				if (name != null)
				{
					if (name.compareTo("id") == 0)
					{
						mID = XmlHelper.getStringDataFromElement(elem);
					}
					else if (name.compareTo("min_pressure") == 0)
					{
						// Values are stored as XmlHelper returns them, with no range check here; a
						// negative min_pressure only shows up through isValid.
						mMinPressure = XmlHelper.getIntDataFromElement(elem);
					}
					else if (name.compareTo("click_detection") == 0)
					{
						mClickDetection = XmlHelper.getIntDataFromElement(elem);
					}
					else if (name.compareTo("overall_timeout") == 0)
					{
						mOveralTimeout = XmlHelper.getIntDataFromElement(elem);
					}
					else if (name.compareTo("trickle_timeout") == 0)
					{
						mTrickleTimeout = XmlHelper.getIntDataFromElement(elem);
					}
					else if (name.compareTo("sample_format") == 0)
					{
						mSampleFormat = XmlHelper.getIntDataFromElement(elem);
					}
					else if (name.compareTo("virtual_button") == 0)
					{	    			
						// The button is parsed before it is added, so a button with an unknown
						// child throws and never reaches mButtons.
						VirtualButtonXml vb = new VirtualButtonXml();
						vb.parseXML(elem);
						mButtons.add(vb);
					}
					else if (name.compareTo("hardware_button") == 0)
					{	    			
						HardWareButtonXml hb = new HardWareButtonXml();
						hb.parseXML(elem);
						mButtons.add(hb);
					}
					else if (name.compareTo("next") == 0)
					{
						// Repeated next tags accumulate, and nothing clears mNext or mButtons
						// first, so parsing twice into one object doubles the lists.
						mNext.add(XmlHelper.getStringDataFromElement(elem));
					}
					else
					{
						throw new Exception("ServerCaptureXml element unknown:" + name);
					}
				}
				else
	    		{
	    			throw new Exception("element name null");
	    		}
			}
		}// for
		
	}

	/**
	 * Reads action and name from a hardware_button element; it is an inner class, so it is created
	 * through the enclosing ServerCaptureXml instance.
	 */
	protected class HardWareButtonXml extends HardWareButton
	{
		public synchronized void parseXML(Element hbElem) throws Exception
		{
			NodeList nodes = hbElem.getChildNodes();
			for (int i=0 ; i < nodes.getLength(); i++)
			{
				if (Node.ELEMENT_NODE == nodes.item(i).getNodeType())
				{
					Element elem = (Element)nodes.item(i);
					String name = elem.getTagName();
					if (name != null)
					{
						if (name.compareTo("action") == 0)
						{
							// Later action tags overwrite earlier ones; the value is checked
							// against 0..255 only by isValid.
							mAction = XmlHelper.getIntDataFromElement(elem);
						}
						else if (name.compareTo("name") == 0)
						{
							mButtonName = XmlHelper.getStringDataFromElement(elem);
						}
						else
						{
							throw new Exception("ServerCaptureXml::HardWareButtonXml element unknown:" + name);
						}
					}
					else
		    		{
		    			throw new Exception("element name null");
		    		}
				}
			}// for
		}
	}

	/**
	 * Reads action and the min and max x and y bounds of a virtual_button into fields inherited
	 * from VirtualButton.
	 */
	protected class VirtualButtonXml extends VirtualButton
	{
		public VirtualButtonXml()
		{
			super();
		}
		
		public synchronized void parseXML(Element vbElem) throws Exception
		{
			NodeList nodes = vbElem.getChildNodes();
			for (int i=0 ; i < nodes.getLength(); i++)
			{
				if (Node.ELEMENT_NODE == nodes.item(i).getNodeType())
				{
					Element elem = (Element)nodes.item(i);
					String name = elem.getTagName();
					if (name != null)
					{
						if (name.compareTo("action") == 0)
						{
							mAction = XmlHelper.getIntDataFromElement(elem);
						}
						else if (name.compareTo("min_x") == 0)
						{
							mMinX = XmlHelper.getIntDataFromElement(elem);
						}
						else if (name.compareTo("max_x") == 0)
						{
							mMaxX = XmlHelper.getIntDataFromElement(elem);
						}
						else if (name.compareTo("min_y") == 0)
						{
							mMinY = XmlHelper.getIntDataFromElement(elem);
						}
						else if (name.compareTo("max_y") == 0)
						{
							mMaxY = XmlHelper.getIntDataFromElement(elem);
						}
						else
						{
							// Any other child tag throws, naming the tag, and the half-read button
							// is dropped by the caller.
							throw new Exception("ServerCaptureXml::VirtualButtonXml element unknown:" + name);
						}
					}
					else
		    		{
		    			throw new Exception("element name null");
		    		}
				}
			}// for
		}
	}
}
