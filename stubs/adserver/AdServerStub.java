/*
 * Stand-in for the ad network's tracking, click-id and apk servers: not the real service, only
 * enough of it for the example and the tests, on 127.0.0.1.
 *   /click...  -> {"ret":0,"data":{"clickid":"<new id>","dstlink":"<an .apk url on this server>"}}
 *   *.apk      -> bytes made from the path (the path's UTF-8 bytes)
 *   otherwise  -> 200 "ok"
 * Every request is kept in requests and printed.
 * Alone: java stubs/adserver/AdServerStub.java [port]
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AdServerStub {
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final AtomicInteger clicks = new AtomicInteger();
    private final HttpServer server;

    /** port 0 takes a free port */
    public AdServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI();
        requests.add(request);
        System.out.println("ad server stand-in: " + request);
        String body = "ok";
        if (path.startsWith("/click")) {
            int id = clicks.incrementAndGet();
            body = "{\"ret\":0,\"data\":{\"clickid\":\"ck" + id + "\",\"dstlink\":\"" + url("/dl/app" + id + ".apk") + "\"}}";
        } else if (path.endsWith(".apk")) {
            body = path;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        AdServerStub stub = new AdServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("ad server stand-in on " + stub.url("/"));
    }
}
