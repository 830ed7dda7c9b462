package de.norrolio.signdocmobile;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Runs one of the stand-in servers of stubs/server on 127.0.0.1, as the README starts them.
 */
public class StubServer implements AutoCloseable {
    public final int port;
    private final Process process;

    public StubServer(String source) throws IOException, InterruptedException {
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "stubs/server/" + source, Integer.toString(port))
                .redirectErrorStream(true).redirectOutput(new File("target/" + source + ".log")).start();
        for (int i = 0; i < 200; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        process.destroy();
        throw new IOException(source + " did not start");
    }

    public String url() {
        return "http://127.0.0.1:" + port;
    }

    @Override
    public void close() {
        process.destroy();
    }
}
