package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/*
 * Stand-in for the update server and the licence server, on this machine only.
 * /update serves the update file it is given; /verify always refuses.
 * Run: java stubs/server/StandInServer.java [port] [update file]
 */
public final class StandInServer implements HttpHandler {
    public final Path updateFile;

    public StandInServer(Path updateFile) {
        this.updateFile = updateFile;
    }

    public static HttpServer start(int port, Path updateFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new StandInServer(updateFile));
        server.start();
        return server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 404;
        byte[] body = "not found".getBytes(StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/verify")) {
            status = 403;
            body = "licence refused".getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/update") && updateFile != null && Files.exists(updateFile)) {
            status = 200;
            body = Files.readAllBytes(updateFile);
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port, args.length > 1 ? Path.of(args[1]) : null);
        System.out.println("stand-in server on http://127.0.0.1:" + port + "/ (update, verify)");
    }
}
