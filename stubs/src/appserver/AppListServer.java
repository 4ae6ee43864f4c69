/*
 * Small working replacement for the app-list server (the maker's backend), on this machine only.
 * GET /splash_11/<appID> answers the JSON of the data file (stubs/applist.json by default);
 * GET /send_token/?app_name=..&token=.. takes a push token send, keeps it and prints it;
 * anything else gets 404.
 * Start from the project folder: java stubs/src/appserver/AppListServer.java [port] [data file]
 */
package appserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppListServer {
    /** The query strings of the token sends received, oldest first. */
    public static final List<String> tokens = Collections.synchronizedList(new ArrayList<String>());

    public static HttpServer start(int port, final Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            int code = 200;
            byte[] body;
            if (path.matches("/splash_11/[^/]+")) {
                body = Files.readAllBytes(data);
            } else if (path.equals("/send_token/") && query != null) {
                tokens.add(query);
                System.out.println("token received: " + query);
                body = "ok".getBytes(StandardCharsets.UTF_8);
            } else {
                code = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(code, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/applist.json");
        start(port, data);
        System.out.println("app-list server on http://localhost:" + port + "/ serving " + data);
    }
}
