package de.norrolio.signdocmobile.tabletprovider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;
import android.preference.PreferenceManager;

import de.norrolio.signdocmobile.StubServer;
import de.norrolio.signdocmobile.TabletMode;
import de.norrolio.signdocmobile.utils.TransportChannelHttp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabletProviderTest {

    /** A tablet server on the provider's port that notes each request's size and gives one reply. */
    private static HttpServer server(String type, String reply, List<Integer> sizes) throws Exception {
        // Tries to bind up to 51 times, i from 0 to 50, 100 ms apart, about five seconds; on the
        // attempt with i == 50 the bind error is rethrown.
        HttpServer server = null;
        // the port may still be held by a server of another test that is shutting down
        for (int i = 0; server == null; i++) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 3030), 0);
            } catch (IOException busy) {
                if (i == 50) {
                    throw busy;
                }
                Thread.sleep(100);
            }
        }
        server.createContext("/", ex -> {
            // Records each request body's length, which the tests compare with the size handed to
            // sendMessage.
            sizes.add(ex.getRequestBody().readAllBytes().length);
            ex.getResponseHeaders().add("Content-Type", type);
            // reply.length() counts chars, which equals the bytes written for the ASCII replies
            // passed here.
            ex.sendResponseHeaders(200, reply.length());
            ex.getResponseBody().write(reply.getBytes());
            ex.close();
        });
        server.start();
        return server;
    }

    /** Cancels tablet mode's wait, so its five-second task does not hold up later tests' tasks. */
    private static void cancelWait() {
        // Dismisses the most recent dialog and idles the looper so the dismissal is processed
        // before the next step.
        ShadowDialog.getLatestDialog().dismiss();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static ServerMsg parse(String xml) throws Exception {
        return ServerMsgParser.parseServer(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    @Test
    public void terminalMessagesWriteTheirXml() throws Exception {
        TerminalWait wait = new TerminalWait();
        wait.setID("T<1>");
        // The expected XML escapes < and > in the id as &lt; and &gt; and indents the id element
        // with a tab.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<terminal_wait>\n\t<id>T&lt;1&gt;</id>\n</terminal_wait>", wait.writeXml());
        TerminalInit init = new TerminalInit();
        init.setID("T1");
        assertTrue(init.writeXml().contains("<terminal_init>\n\t<id>T1</id>"));
        // A TerminalToken with no id set must throw when written.
        try {
            new TerminalToken().writeXml();
            fail("a message without id");
        } catch (Exception expected) {
        }
    }

    @Test
    public void serverMessagesParse() throws Exception {
        ServerMsg done = parse("<server_done><id>T1</id><error></error></server_done>");
        assertEquals(ServerMsg.MessageType.SM_SERVER_DONE, done.getType());

        // The parsed buttons keep document order: the hardware button named OK first, then the
        // virtual button with action 3.
        ServerCapture cap = (ServerCapture) parse("<server_capture><id>T1</id><min_pressure>3</min_pressure>"
                + "<hardware_button><action>2</action><name>OK</name></hardware_button>"
                + "<virtual_button><action>3</action><min_x>0</min_x><max_x>100</max_x><min_y>0</min_y><max_y>50</max_y></virtual_button>"
                + "<next>terminal_capture</next></server_capture>");
        assertEquals(3, cap.getMinPressure());
        assertEquals(2, cap.getButtons().size());
        assertEquals("OK", ((HardWareButton) cap.getButtons().get(0)).mButtonName);
        assertEquals(3, cap.getButtons().get(1).getAction());

        ServerConfig cfg = (ServerConfig) parse("<server_config><id>T1</id><version>1.5</version><wait_timeout>30</wait_timeout>"
                + "<next>terminal_capture</next></server_config>");
        // Compared with zero tolerance; 1.5 is exactly representable as a double.
        assertEquals(1.5, cfg.getVersion(), 0.0);
        assertEquals(30, cfg.getWaitTimeout());
        try {
            // An unknown root element must be rejected with an exception.
            parse("<server_nonsense/>");
            fail();
        } catch (Exception expected) {
        }
    }

    @Test
    public void binaryFramesRoundTripLowByteFirst() {
        BinaryMessagesBuilder b = new BinaryMessagesBuilder();
        byte[] big = new byte[300];
        // Only the last payload byte is set, so the round trip also checks that the payload's end
        // survives.
        big[299] = (byte) 0xfe;
        b.add((byte) 0x89);
        b.add((byte) 0x17, big, big.length);
        // The payload length 300 = 0x012c appears at offsets 4 and 5 low byte first: 0x2c, then
        // 0x01.
        assertEquals(0x2c, b.getData()[4]);
        assertEquals(0x01, b.getData()[5]);
        // A 0x10000-byte payload is one more than a 16-bit length can hold, 0xffff, so add must
        // return false.
        assertFalse(b.add((byte) 1, new byte[0x10000], 0x10000));

        BinaryMessagesParser p = new BinaryMessagesParser();
        p.importBytes(b.getData());
        BinaryMessagesParser.BinaryMessage m = p.nextMessage();
        assertEquals(0x89, m.mMessage);
        m = p.nextMessage();
        assertEquals(0x17, m.mMessage);
        assertArrayEquals(big, m.mPayload);
        // After the two frames, nextMessage signals the end with RC_END as the message code.
        assertEquals(BinaryMessagesParser.RC_END, p.nextMessage().mMessage);
        // Both helpers read little-endian: fe ff gives 0xfffe and 01 02 03 04 gives 0x04030201.
        assertEquals(0xfffe, BinaryHelper.u16toInt(new byte[] { (byte) 0xfe, (byte) 0xff }, 0));
        assertEquals(0x04030201, BinaryHelper.u32toInt(new byte[] { 1, 2, 3, 4 }, 0));
    }

    @Test
    public void imageBufferStartsAfreshForEachImage() {
        BinaryImageData img = new BinaryImageData();
        img.resizeImage(2);
        assertTrue(img.readData(new byte[] { 1, 2 }));
        // Resizing to one byte must start a new buffer rather than append to the first image, so
        // getBytes yields only {3}.
        img.resizeImage(1);
        assertTrue(img.readData(new byte[] { 3 }));
        assertArrayEquals(new byte[] { 3 }, img.getBytes());
    }

    @Test
    public void wholeSessionReachesServerDone() throws Exception {
        // The server script is given port 3030, the same port the provider and the server helper
        // use.
        try (StubServer server = new StubServer("TabletServer.java", 3030)) {
            TabletProvider provider = new TabletProvider("127.0.0.1", "T1", new DummyCaptureDevice(), new TransportChannelHttp());
            Thread thread = new Thread(provider);
            thread.start();
            // The session must end on its own within 20 seconds; a thread still alive after the
            // join fails the test.
            thread.join(20000);
            assertFalse(thread.isAlive());
            String log = server.log();
            assertTrue(log, log.contains("<terminal_config>"));
            assertTrue(log, log.contains("<terminal_wait>"));
            // echo, stroke colour, status, clip and image end are acked, clear and image data are
            // silent, and capture reports the first button
            assertTrue(log, log.contains("terminal answered ack\nterminal answered ack\nterminal answered ack\n"
                    + "terminal answered ack\nterminal answered ack\nterminal answered button payload 2\n"));
            assertTrue(log, log.contains("session done, button 2"));
        }
    }

    @Test
    public void tabletModeNeedsServerAndTerminalId() {
        // With no tablet server preference the first toast asks for the server; with the server
        // set but no terminal id, the second start asks for the terminal id.
        Robolectric.buildActivity(TabletMode.class).setup();
        assertEquals("Set the tablet server in the settings.", ShadowToast.getTextOfLatestToast());
        cancelWait();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("tabletserverUrlPref", "127.0.0.1").commit();
        Robolectric.buildActivity(TabletMode.class).setup();
        assertEquals("Set the terminal id in the settings.", ShadowToast.getTextOfLatestToast());
        cancelWait();
    }

    @Test
    public void providerCopesWithRepliesItDoesNotExpect() throws Exception {
        // Only the provider's binary helper is used before its thread starts below.
        TabletProvider provider = new TabletProvider("127.0.0.1", "T1", new DummyCaptureDevice(), new TransportChannelHttp());
        // a stroke colour without payload takes the default colour
        assertTrue(provider.mBinary.processStrokeColor(null, new BinaryMessagesBuilder()));

        List<Integer> sizes = Collections.synchronizedList(new ArrayList<Integer>());
        HttpServer server = server("text/plain", "hello", sizes);
        try {
            // binary goes out at its given size, not the buffer's
            TransportChannelHttp channel = new TransportChannelHttp();
            channel.init();
            channel.setTabletServer("http://127.0.0.1:3030/terminal");
            // Ten bytes are passed with a size of 4, and the server must receive a 4-byte body.
            assertEquals(ITransportChannel.ReturnCode.rc_ok, channel.sendMessage(new byte[10], 4).getReturnCode());
            assertEquals(Integer.valueOf(4), sizes.get(0));
            // a reply of another content type ends the session
            Thread thread = new Thread(provider);
            thread.start();
            thread.join(5000);
            // Whether the thread is still alive after five seconds is noted first; the extra input
            // and the second join then give a still-running provider a chance to finish before the
            // assertion fails.
            boolean spinning = thread.isAlive();
            provider.addInput(new TabletInput(22));
            thread.join(5000);
            assertFalse(spinning);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void tabletModeKeepsServingWhileCaptureIsOpen() throws Exception {
        List<Integer> sizes = Collections.synchronizedList(new ArrayList<Integer>());
        // The server answers every request with the same server_config, and each request it
        // receives adds an entry to sizes.
        HttpServer server = server("application/xml",
                "<server_config><id>T1</id><version>1.0</version><next>terminal_capture</next></server_config>", sizes);
        try {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("tabletserverUrlPref", "127.0.0.1").putString("terminalIDPref", "T1").commit();
            ActivityController<TabletMode> mode = Robolectric.buildActivity(TabletMode.class).setup();
            // the capture activity opens over tablet mode
            mode.pause().stop();
            // Requests are counted before and after a 500 ms wait; a larger count shows tablet
            // mode still contacts the server while stopped.
            int served = sizes.size();
            Thread.sleep(500);
            assertTrue(sizes.size() > served);
            cancelWait();
            // The wait dialog is cancelled before destroy, and the server is stopped in finally so
            // port 3030 is free for the next test.
            mode.destroy();
        } finally {
            server.stop(0);
        }
    }
}
