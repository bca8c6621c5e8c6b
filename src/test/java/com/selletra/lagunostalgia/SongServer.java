/*
 * Keeps one python server process per JVM in a static field: start() launches it on port 8642 and
 * returns only once that process is both alive and accepting connections, and stop() kills it and
 * waits so the port is free for the next start.
 */
package com.selletra.lagunostalgia;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

/**
 * Starts the song server stand-in (stubs/server) on the port of the server_url resource and
 * waits until it answers (after any other run's server has left the port); stop() ends it, so
 * the next start() begins from its data file again.
 */
public class SongServer {

    private static Process process;

    public static void start() throws Exception {
        if (process != null) return;
        // While another run's server holds the port, ours exits at once: it is started again.
        for (int i = 0; i < 600; i++) {
            if (process == null || !process.isAlive()) {
                process = new ProcessBuilder("python3", "stubs/server/server.py", "8642").inheritIO().start();
            }
            Thread.sleep(100);
            try (Socket socket = new Socket("127.0.0.1", 8642)) {
                // A connection was accepted and our process is still running after 200 ms, so the
                // listener is ours; if it has exited, another server answered and the loop starts
                // ours again.
                if (!process.waitFor(200, TimeUnit.MILLISECONDS)) return;
            } catch (IOException e) {
                // not listening yet
            }
        }
        throw new IllegalStateException("song server did not start");
    }

    public static void stop() throws InterruptedException {
        if (process == null) return;
        process.destroy();
        process.waitFor();
        process = null;
    }
}
