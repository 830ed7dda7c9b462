/*
 * Fills a ServerConfig from a server_config XML document. parseXML parses the stream into a DOM,
 * checks the root name, then walks the root's direct children and stores each known element into
 * the inherited fields. It hands each of the two transmit blocks to BinaryTransmitXml.parseXML,
 * which reads channel and port the same way. An unknown element name, or unknown channel text,
 * ends parsing with an exception.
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

public class ServerConfigXml extends ServerConfig {

    public ServerConfigXml() {
    }
    
    /**
     * Created inside the enclosing config's parseXML, because an inner class instance needs an
     * enclosing ServerConfig.
     */
    public class BinaryTransmitXml extends BinaryTransmit {
    
        public BinaryTransmitXml() {
            super();
        }
        

        /**
         * Reads only the direct element children of a transmit block and skips text and other
         * non-element nodes. A repeated channel or port overwrites the earlier value, and a
         * missing one leaves the default.
         */
        public synchronized void parseXML(Element trans) throws Exception {
            NodeList nodes = trans.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                if (Node.ELEMENT_NODE == nodes.item(i).getNodeType()) {
                    Element elem = (Element) nodes.item(i);
                    String name = elem.getTagName();
                    if (name == null) throw new Exception("element name null");
                    else if (name.compareTo("channel") == 0) {
                        String channel = XmlHelper.getStringDataFromElement(elem);
                        // The exact text "HTTPS tunnel" maps to HTTP_TUNNEL; matching is
                        // case-sensitive, so "ssl" throws.
                        if (channel.compareTo("HTTPS tunnel") == 0) {
                            mChannel = Channel.HTTP_TUNNEL;
                        }
                        else if (channel.compareTo("SSL") == 0) {
                            mChannel = Channel.SSL;
                        }
                        else if (channel.compareTo("TCP") == 0) {
                            mChannel = Channel.TCP;
                        }
                        else throw new Exception("unknown channel:" + channel);
                    }
                    else if (name.compareTo("port") == 0) mPort = XmlHelper.getIntDataFromElement(elem);
                    else throw new Exception("element unknown:" + name);
                }
            }
            
        }

    }

    public synchronized void parseXML(InputStream inStr) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // Asks the parser to reject any document with a DOCTYPE declaration; a parser without
            // this feature throws ParserConfigurationException, which is caught so parsing goes on
            // without it.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // parser does not support this feature
        }
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.parse(new InputSource(inStr));
        
        Element docElement = doc.getDocumentElement();
        // Merges adjacent text nodes under the root so each child's text is read as one piece.
        docElement.normalize();
        if (docElement.getTagName().compareTo("server_config") != 0) throw new Exception("root element incorrect:" + docElement.getTagName());
        NodeList nodes = docElement.getChildNodes();
        // Elements are handled in document order. Single-valued elements overwrite on repeat,
        // while each next element is appended, so two next elements give a list of two in that
        // order.
        for (int i = 0; i < nodes.getLength(); i++) {
            if (Node.ELEMENT_NODE == nodes.item(i).getNodeType()) {
                Element elem = (Element) nodes.item(i);
                String name = elem.getTagName();
                if (name == null) throw new Exception("element name null");
                else if (name.compareTo("id") == 0) mID = XmlHelper.getStringDataFromElement(elem);
                else if (name.compareTo("error") == 0) mError = XmlHelper.getStringDataFromElement(elem);
                else if (name.compareTo("version") == 0) mVersion = XmlHelper.getDoubleDataFromElement(elem);
                else if (name.compareTo("wait_timeout") == 0) mWaitTimeout = XmlHelper.getIntDataFromElement(elem);
                else if (name.compareTo("signpad_timeout") == 0) mSignpadTimeout = XmlHelper.getIntDataFromElement(elem);
                else if (name.compareTo("binary_to_terminal") == 0) { 
                    // The block is stored only after its own parse succeeds, so an exception
                    // leaves this field as it was, though fields set by earlier children stay set.
                    BinaryTransmitXml tmp = new BinaryTransmitXml();
                    tmp.parseXML(elem);
                    mBinaryToTerminal = tmp;
                    }
                else if (name.compareTo("binary_from_terminal") == 0) {
                    BinaryTransmitXml tmp = new BinaryTransmitXml();
                    tmp.parseXML(elem);
                    mBinaryFromTerminal = tmp;
                }
                else if (name.compareTo("next") == 0) mNext.add(XmlHelper.getStringDataFromElement(elem));
                else throw new Exception("element unknown:" + name);
            }
        }
    }
}
