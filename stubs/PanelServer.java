// Stand-in for the panel server, which can't be had here: serves GET /api/config.php on
// 127.0.0.1 with the config JSON read from a file at every request, so an edit shows at the next
// refresh. Run: java stubs/PanelServer.java stubs/config.json 8080
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class PanelServer {
    public static void main(String[] args) throws Exception {
        Path file = Path.of(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        server.createContext("/api/config.php", exchange -> {
            byte[] body;
            int status = 200;
            try { body = Files.readAllBytes(file); } catch (Exception e) { body = e.toString().getBytes(); status = 500; }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        server.start();
        System.out.println("Panel stand-in on http://127.0.0.1:" + args[1] + "/api/config.php serving " + file);
    }
}
