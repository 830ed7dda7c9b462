/*
 * Chooses and runs the matching parser for one XML message from the server. parseServer parses the
 * stream once only to read the root element name, then rewinds the stream. It then builds the
 * matching Xml subclass, lets it parse the same bytes again, and returns it as a ServerMsg.
 */
package de.norrolio.signdocmobile.tabletprovider;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class ServerMsgParser {
    
    public static ServerMsg  parseServer(InputStream inStr) throws Exception {
        ServerMsg svrMsg = null;

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // parser does not support this feature
        }
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.parse(new InputSource(inStr));
        Element docElement = doc.getDocumentElement();
        
        String rootName = docElement.getTagName();
        // The second parse needs the stream back at the start of the message, so the stream must
        // support reset; InputStream's default reset throws IOException, while a
        // ByteArrayInputStream without a mark goes back to its start.
        inStr.reset();
        if (rootName.compareTo("server_alive") == 0) { 
            ServerAliveXml srvParser = new ServerAliveXml();
            srvParser.parseXML(inStr);
            svrMsg = srvParser;
        }
        else if (rootName.compareTo("server_capture") == 0) { 
            ServerCaptureXml srvParser = new ServerCaptureXml();
            srvParser.parseXML(inStr);
            svrMsg = srvParser;
        }
        else if (rootName.compareTo("server_config") == 0) { 
            ServerConfigXml srvParser = new ServerConfigXml();
            srvParser.parseXML(inStr);
            svrMsg = srvParser;
        }
        else if (rootName.compareTo("server_done") == 0) { 
            ServerDoneXml srvParser = new ServerDoneXml();
            srvParser.parseXML(inStr);
            svrMsg = srvParser;
        }
        else if (rootName.compareTo("server_ready") == 0) {
            ServerReadyXml srvParser = new ServerReadyXml();
            srvParser.parseXML(inStr);
            svrMsg = srvParser;
        }
        else if (rootName.compareTo("server_token") == 0) {
            ServerTokenXml srvParser = new ServerTokenXml();
            srvParser.parseXML(inStr);
            svrMsg = srvParser;
        }
        else {
            // An unknown root, or any exception from the chosen subclass parse, reaches the
            // caller; no partial message is returned.
            throw new Exception("ServerMsgParser uknown element" + rootName);
        }
        return svrMsg;
    }
}
