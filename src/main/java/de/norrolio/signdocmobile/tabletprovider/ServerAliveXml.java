/*
 * Fills a ServerAlive from an XML document whose root must be server_alive, reading id, error and
 * any number of next children.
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

public class ServerAliveXml extends ServerAlive
{
	// parse the server_alive XML-handed over by a InputStream into the layered objects/members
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
		// When the parser lacks that feature the exception is swallowed and parsing goes on
		// without it.
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(new InputSource(inStr));
		Element docElement = doc.getDocumentElement();
		
		// Do ugly-stuff with the XML
		docElement.normalize();
		if (docElement.getTagName().compareTo("server_alive") != 0)
		{
			throw new Exception("root element incorrect:" + docElement.getTagName());
		}
		NodeList nodes = docElement.getChildNodes();
		for (int i=0 ; i < nodes.getLength(); i++)
		{
			// Only element children count, so whitespace text and comments between tags are
			// skipped.
			if (Node.ELEMENT_NODE == nodes.item(i).getNodeType())
			{
				Element elem = (Element)nodes.item(i);
				String name = elem.getTagName();
				if (name != null)
				{
					if (name.compareTo("id") == 0)
					{
						// id and error keep the last occurrence; next values append in document
						// order, and the list is never cleared, so a second parse adds to the
						// first.
						mID = XmlHelper.getStringDataFromElement(elem);
					}
					else if (name.compareTo("error") == 0)
					{
						mError = XmlHelper.getStringDataFromElement(elem);
					}
					else if (name.compareTo("next") == 0)
					{
						mNext.add(XmlHelper.getStringDataFromElement(elem));
					}
					else
					{
						// Any other tag aborts the parse, but fields set by earlier children stay
						// set.
						throw new Exception("ServerAliveXml element unknown:" + name);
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
