/*
 * Starts a Java source file from stubs/server as a child process on a given or a free port and
 * blocks until the port accepts connections. The child's output and errors go to
 * target/<source>.log, which log() reads back. close() destroys the process, so a
 * try-with-resources block ends the server when the test finishes.
 */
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
    private final String source;
    private final Process process;

    public StubServer(String source) throws IOException, InterruptedException {
        this(source, freePort());
    }

    public StubServer(String source, int port) throws IOException, InterruptedException {
        this.port = port;
        this.source = source;
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "stubs/server/" + source, Integer.toString(port))
                .redirectErrorStream(true).redirectOutput(new File("target/" + source + ".log")).start();
        // Polls up to 200 times at 100 ms, about 20 seconds; the first successful connect returns,
        // otherwise the process is destroyed and an IOException is thrown.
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

    private static int freePort() throws IOException {
        // Port 0 makes the system pick a free port, whose number is read before the socket is
        // closed.
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    public String log() throws IOException {
        return new String(java.nio.file.Files.readAllBytes(new File("target/" + source + ".log").toPath()));
    }

    public String url() {
        return "http://127.0.0.1:" + port;
    }

    @Override
    public void close() {
        process.destroy();
    }
}
