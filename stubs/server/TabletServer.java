/*
 * Stand-in for the remote signature server that commands a terminal (signature pad); it is not
 * rebuilt. This plain stand-in runs with the JDK alone, listens on 127.0.0.1 only, and drives one
 * whole session with the terminal that posts to /terminal:
 *
 *   java stubs/server/TabletServer.java [port]        (default port 3030, the one the app uses)
 *
 * terminal_config -> server_config; terminal_wait -> server_capture (one virtual and one hardware
 * button); terminal_wait -> binary commands (clear, echo, stroke colour, status, clip, image
 * start/header/data/end, capture start); the terminal's binary answers -> server_done once they
 * hold the pressed button. Each reply is decided from the message received; Expect: 100-continue
 * is answered by the JDK's server. Everything the terminal sends is printed.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Keeps the state of one terminal only: terminal_config records its id and resets captureSent.
 * handle is synchronized, so requests are answered one at a time. The first terminal_wait gets
 * server_capture and every later one gets the same command batch, so a session must begin with
 * terminal_config. A binary post is walked frame by frame and answered with server_done only if it
 * holds a one-byte button frame.
 */
public class TabletServer {

    // binary message types (server to terminal, terminal to server)
    static final int S_CAPTURE_START = 0x04, S_IMAGE_HEADER = 0x10, S_CLEAR = 0x11, S_ECHO = 0x12,
            S_STROKE_COLOR = 0x13, S_STATUS = 0x14, S_IMAGE_START = 0x15, S_IMAGE_END = 0x16,
            S_IMAGE_DATA = 0x17, S_CLIP = 0x18;
    static final int T_BUTTON = 0x88, T_ACK = 0x89, T_NAK = 0x8a, T_ERROR = 0xff;

    private String terminalId = "";
    private boolean captureSent = false;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 3030;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        TabletServer app = new TabletServer();
        server.createContext("/terminal", app::handle);
        server.start();
        System.out.println("TabletServer listening on http://127.0.0.1:" + port + "/terminal");
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        try {
            if ("application/octet-stream".equals(type)) {
                binaryAnswer(ex, body);
            } else {
                xmlMessage(ex, body);
            }
        } catch (Exception e) {
            System.out.println("refused: " + e);
            send(ex, 400, "text/plain", String.valueOf(e.getMessage()).getBytes());
        }
    }

    private void xmlMessage(HttpExchange ex, byte[] body) throws Exception {
        System.out.println("terminal sent:\n" + new String(body, StandardCharsets.UTF_8));
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(body)).getDocumentElement();
        String id = text(root, "id");
        switch (root.getTagName()) {
        case "terminal_config":
            terminalId = id;
            captureSent = false;
            xml(ex, "<server_config>\n\t<id>" + id + "</id>\n\t<version>1.0</version>\n\t<wait_timeout>30</wait_timeout>"
                    + "\n\t<signpad_timeout>60</signpad_timeout>"
                    + "\n\t<binary_to_terminal><channel>HTTPS tunnel</channel></binary_to_terminal>"
                    + "\n\t<binary_from_terminal><channel>HTTPS tunnel</channel></binary_from_terminal>"
                    + "\n\t<next>terminal_capture</next>\n</server_config>");
            break;
        case "terminal_wait":
            if (!id.equals(terminalId)) {
                throw new IllegalArgumentException("terminal " + id + " has not sent its terminal_config");
            }
            if (!captureSent) {
                captureSent = true;
                xml(ex, "<server_capture>\n\t<id>" + id + "</id>\n\t<min_pressure>1</min_pressure>"
                        + "\n\t<click_detection>0</click_detection>\n\t<overall_timeout>60</overall_timeout>"
                        + "\n\t<trickle_timeout>10</trickle_timeout>\n\t<sample_format>0</sample_format>"
                        + "\n\t<hardware_button><action>2</action><name>OK</name></hardware_button>"
                        + "\n\t<virtual_button><action>3</action><min_x>0</min_x><max_x>100</max_x>"
                        + "<min_y>0</min_y><max_y>50</max_y></virtual_button>"
                        + "\n\t<next>terminal_capture</next>\n</server_capture>");
            } else {
                send(ex, 200, "application/octet-stream", commands());
            }
            break;
        default:
            throw new IllegalArgumentException("unexpected " + root.getTagName());
        }
    }

    /** One batch of binary commands, each: type, length (2 bytes, low byte first), payload. */
    private static byte[] commands() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        int size = png.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame(out, S_CLEAR);
        frame(out, S_ECHO, 1);
        frame(out, S_STROKE_COLOR, 0x00, 0x00, 0x90);
        frame(out, S_STATUS);
        frame(out, S_CLIP, 1, 10, 0, 20, 0, 100, 0, 50, 0);
        frame(out, S_IMAGE_START, 0);
        // The header's last four payload bytes give the PNG length, low byte first. For example, a
        // 300-byte PNG gives 44, 1, 0, 0.
        frame(out, S_IMAGE_HEADER, 0, 0, 0, 0, 0, size & 0xff, (size >> 8) & 0xff, (size >> 16) & 0xff, size >>> 24);
        frame(out, S_IMAGE_DATA, png.toByteArray());
        frame(out, S_IMAGE_END);
        frame(out, S_CAPTURE_START);
        return out.toByteArray();
    }

    private static void frame(ByteArrayOutputStream out, int type, int... payload) {
        byte[] bytes = new byte[payload.length];
        for (int i = 0; i < payload.length; i++) {
            bytes[i] = (byte) payload[i];
        }
        frame(out, type, bytes);
    }

    private static void frame(ByteArrayOutputStream out, int type, byte[] payload) {
        out.write(type);
        out.write(payload.length & 0xff);
        out.write((payload.length >> 8) & 0xff);
        out.write(payload, 0, payload.length);
    }

    private void binaryAnswer(HttpExchange ex, byte[] body) throws IOException {
        int button = -1;
        for (int i = 0; i + 3 <= body.length; ) {
            int type = body[i] & 0xff;
            int len = (body[i + 1] & 0xff) | ((body[i + 2] & 0xff) << 8);
            if (i + 3 + len > body.length) {
                throw new IllegalArgumentException("truncated message at " + i);
            }
            System.out.println("terminal answered " + name(type) + (len > 0 ? " payload " + (body[i + 3] & 0xff) : ""));
            if (type == T_BUTTON && len == 1) {
                button = body[i + 3] & 0xff;
            }
            i += 3 + len;
        }
        if (button < 0) {
            throw new IllegalArgumentException("no button in the terminal's answer");
        }
        xml(ex, "<server_done>\n\t<id>" + terminalId + "</id>\n</server_done>");
        System.out.println("session done, button " + button);
    }

    private static String name(int type) {
        switch (type) {
        case T_BUTTON: return "button";
        case T_ACK: return "ack";
        case T_NAK: return "nak";
        case T_ERROR: return "error";
        default: return "0x" + Integer.toHexString(type);
        }
    }

    private static String text(Element root, String tag) {
        return root.getElementsByTagName(tag).getLength() == 0 ? "" : root.getElementsByTagName(tag).item(0).getTextContent().trim();
    }

    private static void xml(HttpExchange ex, String xml) throws IOException {
        send(ex, 200, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // Unlike SignWebServer.send, an empty body is passed as length 0 here, which the JDK
        // server treats as chunked encoding.
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }
}
