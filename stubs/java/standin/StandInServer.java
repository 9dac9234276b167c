/*
 * Stand-in for the servers the app calls, which can't be had here: the registration server
 * (appinstallation.php, appvalidation.php and the licence check codeverification.php, which
 * always refuses) and plain files from stubs/www (definitions, the store page). HTTP on
 * 127.0.0.1 at a free port, until stop().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInServer {

    private static final File WWW = new File("stubs/www");

    private final HttpServer server;
    private final List<Map<String, String>> installations = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> served = new ConcurrentHashMap<>();
    private volatile boolean valid = true;

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StandInServer start() throws IOException {
        return new StandInServer();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Points the app's servers at this one.
     */
    public void useForApp() {
        System.setProperty("registration.url", baseUrl() + "/ident12002/");
        System.setProperty("definitions.url", baseUrl() + "/ident12002/definitions.txt");
        System.setProperty("store.url", baseUrl() + "/store/apps/details?id=");
    }

    /**
     * appvalidation.php answers status 1 unless set invalid.
     */
    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * The form fields of each appinstallation.php call, oldest first.
     */
    public List<Map<String, String>> installations() {
        synchronized (installations) {
            return new ArrayList<>(installations);
        }
    }

    /**
     * Answers body to GET path from now on, in place of the file.
     */
    public void serve(String path, String body) {
        served.put(path, body);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        exchange.getResponseHeaders().set("Content-Type", "POST".equals(exchange.getRequestMethod())
                ? "application/json" : path.endsWith(".txt") ? "text/plain" : "text/html; charset=utf-8");
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                Map<String, String> form = parseForm(exchange.getRequestBody());
                if (path.equals("/ident12002/appinstallation.php")) {
                    installations.add(form);
                    send(exchange, 200, "{\"status\":1}");
                } else if (path.equals("/ident12002/appvalidation.php")) {
                    send(exchange, 200, "{\"status\":" + (valid ? 1 : 0) + "}");
                } else if (path.equals("/ident12002/codeverification.php")) {
                    send(exchange, 403, "{\"error\":\"licence refused\"}");
                } else {
                    send(exchange, 404, "");
                }
            } else if (served.containsKey(path)) {
                send(exchange, 200, served.get(path));
            } else {
                File file = new File(WWW, path);
                if (file.isFile()) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "");
                }
            }
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : bytes.toString(StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
