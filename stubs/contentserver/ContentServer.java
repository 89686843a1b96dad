package contentserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the content server that the country backgrounds from the twelfth country on are
 * downloaded from (outside code that can't be had): a plain HTTP file server on this machine's
 * loopback address. GET /PATH answers the file PATH below its folder (here the BG folders beside
 * this file) with its length, anything else 404.
 * Start it from the project folder: java stubs/contentserver/ContentServer.java [PORT [FOLDER]]
 * (8765, the port of the app's setting content_url, and stubs/contentserver by default).
 */
public class ContentServer {
    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            if (!exchange.getRequestMethod().equals("GET") || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File folder = new File(args.length > 1 ? args[1] : "stubs/contentserver");
        start(port, folder);
        System.out.println("content server on http://127.0.0.1:" + port + "/ serving " + folder);
    }
}
