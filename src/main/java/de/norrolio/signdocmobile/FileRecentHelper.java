/*
 * Keeps a static, process-wide list of recently opened documents with their last-opened times,
 * stored as a small XML file in the app's private storage. init clears the list and reloads it
 * from that file. addRecent inserts or refreshes an entry, sorts the list newest first and trims
 * it to MAX_LIST_SIZE, and save writes the whole list back over the file. A change from addRecent
 * lasts only if save follows before the next init. getRecent turns the entries into FileInfo
 * objects for files that still exist.
 */
package de.norrolio.signdocmobile;

import android.content.Context;
import android.net.Uri;

import de.norrolio.signdocmobile.utils.SDMLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CharacterData;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FileRecentHelper {

    /**
     * Shared by every caller in the process and kept sorted newest first by addRecent and
     * getRecent.
     */
    private       static ArrayList<RecentFile> mRecentFiles = new ArrayList<RecentFile>();
    /**
     * Once the list is sorted, entries beyond this count are dropped from the oldest end.
     */
    private final static int                   MAX_LIST_SIZE = 16;
    /**
     * Lives in the app's internal files directory, opened through openFileInput and
     * openFileOutput.
     */
    private static final String                FILENAME      = "recent_docs.xml";

    /**
     * Because the list is cleared first, a missing or unreadable file leaves it empty; a
     * FileNotFoundException, as on first run, is only logged.
     */
    public static void init(Context ctx) {
        mRecentFiles.clear();
        try {
            FileInputStream fis;
            fis = ctx.openFileInput(FILENAME);
            deserialize(fis);
            fis.close();
        } catch (FileNotFoundException e) {
            SDMLog.printStackTrace(e);
        } catch (IOException e) {
            SDMLog.printStackTrace(e);
        }
    }

    public static void save(Context ctx) {
        try {
            // MODE_PRIVATE replaces the file's previous contents rather than appending to them.
            FileOutputStream fos = ctx.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            serialize(fos);
            fos.close();
        } catch (FileNotFoundException e) {
            SDMLog.printStackTrace(e);
        } catch (IOException e) {
            SDMLog.printStackTrace(e);
        }
    }

    /**
     * Writes a recent_files root holding one recent_file element per entry in the current list
     * order; an empty list gives just the root tags.
     */
    private static void serialize(OutputStream os) throws IOException {

        StringBuilder builder = new StringBuilder();
        builder.append("<recent_files>");
        for (RecentFile rf : mRecentFiles) {
            rf.writeXml(builder);
        }
        builder.append("</recent_files>");
        System.out.println("recent_files xml:" + builder.toString());
        os.write(builder.toString().getBytes());

    }

    /**
     * Appends to mRecentFiles, relying on init to have cleared it. Every exception is logged and
     * swallowed. If a later entry fails to parse, for instance because of a non-numeric time, the
     * loop stops and entries already added are kept.
     */
    private static void deserialize(InputStream is) throws IOException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder db   = dbf.newDocumentBuilder();
            Document        doc  = db.parse(new InputSource(is));
            Element         elem = doc.getDocumentElement();
            // Merging adjacent text nodes lets getCharacterDataFromElement, which reads only the
            // first child, see the full text.
            elem.normalize();

            NodeList nodes = elem.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {

                // Whitespace and other non-element children are skipped.
                if (Node.ELEMENT_NODE == nodes.item(i).getNodeType()) {

                    elem = (Element) nodes.item(i);
                    String name = elem.getTagName();
                    if (name == null) {
                        System.out.println("name null");
                    } else if (name.compareTo("recent_file") == 0) {
                        RecentFile rf = new RecentFile();
                        parseRecentFile((Element) nodes.item(i), rf);
                        mRecentFiles.add(rf);
                    } else {
                        System.out.println("name unknown:" + name);
                    }
                }
            }

        } catch (ParserConfigurationException e) {
            SDMLog.printStackTrace(e);
        } catch (SAXException e) {
            SDMLog.printStackTrace(e);
        } catch (DOMException e) {
            SDMLog.printStackTrace(e);
        } catch (Exception e) {
            SDMLog.printStackTrace(e);
        }
    }

    /**
     * Fills rf from its filepath and last_opened children and ignores any other tags. A missing
     * filepath leaves the URI null and a missing last_opened leaves the time 0. A non-numeric time
     * throws, which aborts the whole load.
     */
    private static void parseRecentFile(Element elem, RecentFile rf) throws DOMException, Exception {

        NodeList nodes = elem.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {

            if (Node.ELEMENT_NODE == nodes.item(i).getNodeType()) {

                elem = (Element) nodes.item(i);
                String name = elem.getTagName();
                if (name == null) {
                    System.out.println("name null");
                } else if (name.compareTo("filepath") == 0) {
                    // The stored text is an encoded path with no scheme, so the parsed Uri has
                    // only a path, and getPath and getEncodedPath still return that path.
                    rf.setUri(Uri.parse(getCharacterDataFromElement(elem)));
                } else if (name.compareTo("last_opened") == 0) {
                    rf.setLastOpened(stringToLong(getCharacterDataFromElement(elem)));
                } else {
                    System.out.println("name unknown:" + name);
                }
            }
        }

    }

    public static void addRecent(Uri uri) {

        boolean found = false;
        for (RecentFile rf : mRecentFiles) {
            if (rf.getUri().getEncodedPath().compareTo(uri.getEncodedPath()) == 0) {
                rf.setLastOpened(System.currentTimeMillis());
                found = true;
            }
        }
        if (!found) {
            mRecentFiles.add(new RecentFile(uri, System.currentTimeMillis()));
        }
        // Sorting before trimming makes the removal drop the least recently opened entries.
        Collections.sort(mRecentFiles, new CustomComparator());
        while (mRecentFiles.size() > MAX_LIST_SIZE) {
            mRecentFiles.remove(mRecentFiles.size() - 1);
        }
    }

    /**
     * Entries whose file no longer exists are skipped but stay in the stored list. The FileInfo
     * date is the file's modification time, not when it was last opened.
     */
    public static ArrayList<FileInfo> getRecent(Context ctx) {
        ArrayList<FileInfo> recent = new ArrayList<FileInfo>();

        Collections.sort(mRecentFiles, new CustomComparator());

        for (int i = 0; i < mRecentFiles.size(); i++) {
            File file = new File(mRecentFiles.get(i).getUri().getPath());
            if (file.exists()) {
                FileInfo fi = new FileInfo();
                fi.setUri(Uri.fromFile(file));
                fi.setDateModified(file.lastModified());
                fi.setFileName(file.getName());
                fi.setSize(file.length());
                recent.add(fi);
            }

        }
        return recent;
    }

    /**
     * Trims surrounding whitespace and wraps a NumberFormatException in a plain Exception, so an
     * empty last_opened element, read as "", throws.
     */
    private static long stringToLong(String str) throws Exception {

        long value = 0;

        try {
            value = Long.parseLong(str.trim());
        } catch (NumberFormatException nfe) {
            throw new Exception("NumberFormatException: " + nfe.getMessage());
        }

        return value;
    }

    /**
     * Returns "" when the element has no children or its first child is not text or CDATA, so
     * callers never get null.
     */
    private static String getCharacterDataFromElement(Element e) {

        Node   child = e.getFirstChild();
        String data  = "";
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            data = cd.getData();
        }
        return data;
    }

    /**
     * Returns only the sign of the difference instead of casting it to int. A gap of 3,000,000,000
     * ms cast to int would become negative and reverse the order.
     */
    private static class CustomComparator implements Comparator<RecentFile> {
        // newest first
        @Override
        public int compare(RecentFile o1, RecentFile o2) {
            long diff = o2.getLastOpened() - o1.getLastOpened();
            return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
        }
    }

    /**
     * One recent-list entry: the document's URI and when it was last opened, in milliseconds since
     * the epoch.
     */
    private static class RecentFile {
        private Uri mUri;
        private long mLastOpened;

        public RecentFile(Uri uri, long time) {
            mUri = uri;
            mLastOpened = time;
        }

        public RecentFile() {
        }

        /**
         * Only the encoded path is written, so the URI scheme is not kept; the text goes into the
         * XML as it is.
         */
        public void writeXml(StringBuilder s) {
            s.append("<recent_file>");
            s.append("<filepath>");
            s.append(mUri.getEncodedPath());
            s.append("</filepath>");
            s.append("<last_opened>");
            s.append(String.valueOf(mLastOpened));
            s.append("</last_opened>");
            s.append("</recent_file>");
        }

        public Uri getUri() {
            return mUri;
        }

        public void setUri(Uri uri) {
            this.mUri = uri;
        }

        public void setLastOpened(long time) {
            mLastOpened = time;
        }

        public long getLastOpened() {
            return mLastOpened;
        }
    }
}
