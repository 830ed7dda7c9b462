/*
 * Stand-in for the signing web server and its portal (not available here): a small working
 * replacement that runs with the JDK alone and listens on 127.0.0.1 only.
 *
 *   java stubs/server/SignWebServer.java <port>
 *
 * - GET  /portal                          portal page: the uploaded documents and x-callback links
 * - POST /sdweb/services/preload          SOAP UploadDocument: stores the base64 PDF, answers <ref_id>
 * - GET  /sdweb/mobile/document?ref_id=   the document page; sets a session cookie; its script
 *                                         talks to the app through the interface "SDMobile"
 * - POST /sdweb/mobile/signature?ref_id=&field=&kind=   signature or image data the page posts
 * - GET  /sdweb/mobile/signature?ref_id=&field=         that data again
 * - GET  /sdweb/mobile/download?ref_id=   the stored PDF (application/octet-stream), session needed
 * - POST /sdweb/mobile/archive?ref_id=    marks the document archived
 * - POST /sdweb/mobile/discard?ref_id=    drops the posted signature data
 * Every request is printed.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps every uploaded PDF, its posted field data and the session cookies in memory only, so all
 * of it is lost when the process exits. One handler serves every path: it reads the whole body
 * first, then dispatches by path and method. An IllegalArgumentException from a lookup or an
 * upload check becomes a 400 carrying its message. The SOAP request is matched with a regular
 * expression rather than parsed as XML, and the answer carries only the ref_id. A download is
 * served only with a cookie that the document page issued for that same ref_id, and it returns the
 * uploaded bytes unchanged. Posted signature data is kept beside the PDF and never merged into it.
 */
public class SignWebServer {

    static class Document {
        final byte[] pdf;
        final Map<String, byte[]> fields = new ConcurrentHashMap<>();
        boolean archived;

        Document(byte[] pdf) {
            this.pdf = pdf;
        }
    }

    private final Map<String, Document> documents = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private int nextRef = 1;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        SignWebServer app = new SignWebServer();
        server.createContext("/", app::handle);
        server.start();
        System.out.println("SignWebServer listening on http://127.0.0.1:" + port);
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " (" + body.length + " bytes)");
        try {
            if (path.equals("/portal")) {
                html(ex, portal(ex));
            } else if (path.equals("/sdweb/services/preload") && ex.getRequestMethod().equals("POST")) {
                upload(ex, new String(body, StandardCharsets.UTF_8));
            } else if (path.equals("/sdweb/mobile/document")) {
                documentPage(ex, q.get("ref_id"));
            } else if (path.equals("/sdweb/mobile/signature")) {
                Document doc = document(q.get("ref_id"));
                if (ex.getRequestMethod().equals("POST")) {
                    doc.fields.put(q.get("field"), body);
                    send(ex, 200, "text/plain", ("stored " + body.length + " bytes").getBytes());
                } else {
                    byte[] data = doc.fields.get(q.get("field"));
                    send(ex, data == null ? 404 : 200, "application/octet-stream", data == null ? new byte[0] : data);
                }
            } else if (path.equals("/sdweb/mobile/download")) {
                String ref = q.get("ref_id");
                if (!ref.equals(sessions.get(cookie(ex)))) {
                    send(ex, 403, "text/plain", "no session for this document".getBytes());
                } else {
                    send(ex, 200, "application/octet-stream", document(ref).pdf);
                }
            } else if (path.equals("/sdweb/mobile/archive") && ex.getRequestMethod().equals("POST")) {
                document(q.get("ref_id")).archived = true;
                send(ex, 200, "text/plain", "archived".getBytes());
            } else if (path.equals("/sdweb/mobile/discard") && ex.getRequestMethod().equals("POST")) {
                document(q.get("ref_id")).fields.clear();
                send(ex, 200, "text/plain", "discarded".getBytes());
            } else {
                send(ex, 404, "text/plain", ("not found: " + path).getBytes());
            }
        } catch (IllegalArgumentException e) {
            send(ex, 400, "text/plain", e.getMessage().getBytes());
        }
    }

    private Document document(String ref) {
        Document doc = ref == null ? null : documents.get(ref);
        if (doc == null) {
            throw new IllegalArgumentException("unknown ref_id " + ref);
        }
        return doc;
    }

    private void upload(HttpExchange ex, String soap) throws IOException {
        Matcher m = Pattern.compile("<docdata64>(.*?)</docdata64>", Pattern.DOTALL).matcher(soap);
        if (!m.find()) {
            throw new IllegalArgumentException("no docdata64 in the request");
        }
        byte[] pdf = Base64.getMimeDecoder().decode(m.group(1).trim());
        if (pdf.length < 5 || !new String(pdf, 0, 5, StandardCharsets.ISO_8859_1).equals("%PDF-")) {
            throw new IllegalArgumentException("the document is not a PDF");
        }
        String ref;
        synchronized (this) {
            ref = "doc" + (nextRef++);
        }
        documents.put(ref, new Document(pdf));
        String answer = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soapenv:Body><UploadDocumentResponse><ref_id>" + ref + "</ref_id></UploadDocumentResponse>"
                + "</soapenv:Body></soapenv:Envelope>";
        send(ex, 200, "text/xml; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private String portal(HttpExchange ex) {
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        StringBuilder sb = new StringBuilder("<h1>Portal</h1><ul>");
        for (Entry<String, Document> e : documents.entrySet()) {
            sb.append("<li><a href=\"/sdweb/mobile/document?ref_id=").append(e.getKey()).append("\">")
              .append(e.getKey()).append(e.getValue().archived ? " (archived)" : "").append("</a></li>");
        }
        sb.append("</ul><p><a href=\"signdocmobile://x-callback-url/help\">Help</a> ")
          .append("<a href=\"signdocmobile://x-callback-url/portal\">Portal</a> ")
          .append("<a href=\"signdocmobile://x-callback-url/openURLInternal?url=")
          .append(base).append("/portal\">Open internal</a></p>");
        return sb.toString();
    }

    private void documentPage(HttpExchange ex, String ref) throws IOException {
        Document doc = document(ref);
        String session = UUID.randomUUID().toString();
        sessions.put(session, ref);
        ex.getResponseHeaders().add("Set-Cookie", "SDWSESSION=" + session + "; Path=/");
        String base = "/sdweb/mobile/";
        String page = "<h1 id=\"title\">" + ref + "</h1><p>" + doc.pdf.length + " bytes, fields: " + doc.fields.keySet()
                + "</p><button onclick=\"SDMobile.captureSignature('Signature1')\">Sign</button>\n"
                + "<script>\n"
                + "var ref='" + ref + "';\n"
                + "function post(what, query, data, done) { var x = new XMLHttpRequest();"
                + " x.open('POST', '" + base + "' + what + '?ref_id=' + ref + query); x.onload = done; x.send(data); }\n"
                + "window.sdm = {\n"
                + " captureDone: function(field, ok, kind, data) { if (ok) post('signature', '&field=' + field + '&kind=' + kind,"
                + " Uint8Array.from(atob(data), function(c) { return c.charCodeAt(0); }), function() { location.reload(); }); },\n"
                + " captureSignatureDone: function(field, ok, data) { sdm.captureDone(field, ok, 'ISO', data); },\n"
                + " saveAndClose: function() { post('archive', '', null, function(){ SDMobile.saveAndClose(); }); },\n"
                + " discardChanges: function() { post('discard', '', null, function(){ SDMobile.discardChangesConfirmed(); }); }\n"
                + "};\n"
                + "SDMobile.setSession('" + session + "', ref, location.origin + '" + base + "download?ref_id=' + ref, 'B');\n"
                + "SDMobile.setTitle(ref);\n"
                + "SDMobile.setToolbarVisible(true);\n"
                + "['DownloadDocumentAction','EmailAction','SDWebArchiveAction'].forEach(function(i){"
                + " SDMobile.updateToolbarItem(i, 'true', 'true'); });\n"
                + "</script>";
        html(ex, page);
    }

    private static String cookie(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String part : header.split(";")) {
                String[] nv = part.trim().split("=", 2);
                if (nv.length == 2 && nv[0].equals("SDWSESSION")) {
                    return nv[1];
                }
            }
        }
        return "";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String part : raw.split("&")) {
                String[] nv = part.split("=", 2);
                q.put(URLDecoder.decode(nv[0], StandardCharsets.UTF_8),
                        nv.length > 1 ? URLDecoder.decode(nv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void html(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "text/html; charset=utf-8",
                ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>")
                        .getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells the JDK server that no body follows, while 0 would select chunked
        // encoding. Empty answers such as a 404 for a missing field are therefore sent with no
        // body.
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }
}
