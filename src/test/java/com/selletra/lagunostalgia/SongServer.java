package com.selletra.lagunostalgia;

import java.io.IOException;
import java.net.Socket;

/**
 * Starts the song server stand-in (stubs/server) on the port of the server_url resource and
 * waits until it answers; stop() ends it, so the next start() begins from its data file again.
 */
public class SongServer {

    private static Process process;

    public static void start() throws Exception {
        if (process != null) return;
        process = new ProcessBuilder("python3", "stubs/server/server.py", "8642").inheritIO().start();
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", 8642)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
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
