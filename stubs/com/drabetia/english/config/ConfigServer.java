// Stand-in for the app's configuration servers (primary-config.example for the app configuration,
// primary-host.example for the ads configuration), which can't be had here. A small HTTP server on
// this machine that answers as a plain-http proxy: point the JVM's http.proxyHost/http.proxyPort at
// it, and a request for http://<host>/... gets the key=value text of the file given for that host.
// Any other host or a missing file answers 404. Each requested address is kept in `requested`.
package com.drabetia.english.config;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigServer {
    private final HttpServer server;
    public final List<String> requested = new CopyOnWriteArrayList<>();

    /** Serves each host's file on the loopback port (0 picks a free one). */
    public ConfigServer(int port, Map<String, Path> files) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            requested.add(exchange.getRequestURI().toString());
            String host = exchange.getRequestURI().getHost();
            if (host == null) host = exchange.getRequestHeaders().getFirst("Host");
            Path file = files.get(host);
            byte[] body = file != null && Files.exists(file) ? Files.readAllBytes(file) : new byte[0];
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Sends this JVM's requests through the server; https ones it refuses, as they can't be had. */
    public void useAsProxy() {
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(getPort()));
        }
    }

    public void stop() {
        server.stop(0);
    }
}
