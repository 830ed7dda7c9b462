/*
 * Fills a ServerDone from a server_done XML document. After the root name check, id and error
 * children are copied into the inherited fields, next children are accepted but discarded, and any
 * other element name throws. Non-element nodes between children are skipped.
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

public class ServerDoneXml extends ServerDone {

    public synchronized void parseXML(InputStream inStr) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // Rejects documents with a DOCTYPE declaration when the parser supports the feature;
            // otherwise the exception is caught and parsing continues.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // parser does not support this feature
        }
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.parse(new InputSource(inStr));
        
        Element docElement = doc.getDocumentElement();
        docElement.normalize();
        // A wrong root, for example server_ready, throws before any field is touched.
        if (docElement.getTagName().compareTo("server_done") != 0) throw new Exception("root element incorrect:" + docElement.getTagName());
        NodeList nodes = docElement.getChildNodes();
        // Repeated id or error elements overwrite each other, so the last one wins.
        for (int i = 0; i < nodes.getLength(); i++) {
            if (Node.ELEMENT_NODE == nodes.item(i).getNodeType()) {
                Element elem = (Element) nodes.item(i);
                String name = elem.getTagName();
                if (name == null) throw new Exception("element name null");
                else if (name.compareTo("id") == 0) mID = XmlHelper.getStringDataFromElement(elem);
                else if (name.compareTo("error") == 0) mError = XmlHelper.getStringDataFromElement(elem);
                else if (name.compareTo("next") == 0); // ignore next
                else throw new Exception("ServerDoneXml element unknown:" + name);
            }
        }
    }

}
