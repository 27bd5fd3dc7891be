/*
 * Answers each request with the stub file that matches the request path, or with 404 when there is
 * none. Callers open and close it around each use with try-with-resources.
 */
package it.belvavo.pixelmoninstaller;

import it.belvavo.pixelmoninstaller.utils.ResourcesUtilities;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.sun.net.httpserver.HttpServer;

/** Serves the versions server stand-in (stubs/versions-server) on 127.0.0.1, on the port that installer.properties names. */
final class StandInServer implements AutoCloseable {

    static final Path FOLDER = Paths.get("stubs", "versions-server");
    /**
     * Read once when the class loads; both the port the server binds and the URLs the tests build
     * come from it. A failed read surfaces as an ExceptionInInitializerError.
     */
    static final URL VERSIONS_URL = versionsUrl();

    private final HttpServer server;

    StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", VERSIONS_URL.getPort()), 0);
        server.createContext("/", exchange -> {
            // Drops the leading slash, so /versions.json maps to FOLDER/versions.json.
            Path file = FOLDER.resolve(exchange.getRequestURI().getPath().substring(1));
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            // A length of -1 tells HttpServer that no body follows.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if(body != null)
                exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    private static URL versionsUrl() {
        try {
            return new URL(ResourcesUtilities.requireProperties("/installer.properties").getProperty("version_download_url"));
        } catch(IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
