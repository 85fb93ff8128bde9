/*
 * A lazily started HttpServer from the JDK maps each request path onto a file below
 * src/test/resources/site and answers 404 for anything that is not a regular file, so tests can
 * fetch the pages the bookmarks name.
 */
package bingo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Serves src/test/resources/site on http://127.0.0.1:8000/, the address that
 * bingo/data/bookmarks.html names. Started once per test JVM.
 */
public class LocalSite {
    public static final String BASE = "http://127.0.0.1:8000/";
    private static HttpServer server;

    public static synchronized void start() throws Exception {
        // A second call returns here, and synchronized keeps two threads from both binding the
        // port; after a BindException, server stays null, so the next call tries again.
        if (server != null) return;
        try {
            // A backlog of 0 leaves the queue length to the system default.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
        } catch (java.net.BindException e) {
            // a server of the same site already runs there (README: serving it by hand)
            return;
        }
        server.createContext("/", exchange -> {
            // The path is resolved against the working directory, so /astro4.html reads
            // src/test/resources/site/astro4.html.
            File file = new File("src/test/resources/site", exchange.getRequestURI().getPath());
            if (!file.isFile()) {
                // A length of -1 sends the status with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                // Only names ending in .pdf get application/pdf; every other file is labelled
                // text/html.
                String type = file.getName().endsWith(".pdf") ? "application/pdf" : "text/html";
                exchange.getResponseHeaders().set("Content-Type", type);
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }
}
