// A stand-in for the game's website, for running the launcher app and its tests on this machine.
// Run from the repo root: java stubs/site/StandInSite.java 8080
// Values come from stubs/site/site.properties; data.zip and apk.apk are served from stubs/site/.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

public class StandInSite {
    static final Path DIR = Path.of("stubs/site");
    static final Properties S = new Properties();

    public static void main(String[] args) throws IOException {
        try (Reader r = Files.newBufferedReader(DIR.resolve("site.properties"))) {
            S.load(r);
        }
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StandInSite::handle);
        server.start();
        System.out.println("Stand-in site at http://127.0.0.1:" + port + "/");
    }

    static void handle(HttpExchange ex) throws IOException {
        String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
        String self = "http://" + ex.getRequestHeaders().getFirst("Host");
        switch (route) {
            case "POST /webapi/status.php" -> {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                int version = Integer.parseInt(form(body).getOrDefault("version", "0"));
                String status = S.getProperty("status", "");
                if (status.isEmpty()) {
                    status = version >= Integer.parseInt(S.getProperty("current_version")) ? "true" : "update";
                }
                json(ex, "{\"status\":\"" + status + "\"}");
            }
            case "GET /webapi/svstatus.php" -> json(ex, "{\"join\":" + S.getProperty("join")
                    + ",\"maxplayers\":" + S.getProperty("maxplayers")
                    + ",\"players\":" + S.getProperty("players")
                    + ",\"mode\":\"" + S.getProperty("mode")
                    + "\",\"ping\":\"" + S.getProperty("ping")
                    + "\",\"server\":" + S.getProperty("server") + "}");
            case "GET /webapi/data.php" -> link(ex, self + "/webapi/data.zip");
            case "GET /webapi/apk.php" -> link(ex, self + "/webapi/apk.apk");
            case "GET /tel.php" -> link(ex, S.getProperty("telegram"));
            case "GET /dis.php" -> link(ex, S.getProperty("discord"));
            case "GET /ins.php" -> link(ex, S.getProperty("instagram"));
            case "GET /webapi/learn.php" -> link(ex, S.getProperty("learn"));
            case "GET /shop" -> page(ex, "Store", "The store of the stand-in site.");
            case "GET /news.php" -> page(ex, "News", "No news on the stand-in site.");
            case "GET /help", "GET /help.php" -> page(ex, "Help", "Help from the stand-in site.");
            case "GET /webapi/data.zip" -> file(ex, DIR.resolve("data.zip"));
            case "GET /webapi/apk.apk" -> file(ex, DIR.resolve("apk.apk"));
            default -> send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return m;
    }

    static void link(HttpExchange ex, String url) throws IOException {
        json(ex, "{\"link\":\"" + url + "\"}");
    }

    static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    static void page(HttpExchange ex, String title, String text) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><p>" + text + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // Serves a whole file, or with "Range: bytes=N-" the rest of it from byte N (206).
    static void file(HttpExchange ex, Path path) throws IOException {
        byte[] all = Files.readAllBytes(path);
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range == null) {
            send(ex, 200, "application/octet-stream", all);
            return;
        }
        int start = Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')));
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (all.length - 1) + "/" + all.length);
        send(ex, 206, "application/octet-stream", Arrays.copyOfRange(all, start, all.length));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
