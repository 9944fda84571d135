// Stand-in for the TV service (a server that can't be had here): a small HTTP server on 127.0.0.1
// at the address the smarttv.serviceUrl property names. It serves the sample files under
// stubs/tvservice, the language's own copy first (?lang=), with {base} replaced by its address;
// bandwidth.bin is a probe of PROBE_BYTES bytes; POSTed error reports (error.php) are kept.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One HttpServer per JVM, started by start(), passes each request under the base path to handle,
 * which strips that path and answers error.php by storing the decoded form body, bandwidth.bin
 * with zero bytes, and anything else from the data folder.
 */
public final class TvService {
    public static final int PROBE_BYTES = 256 * 1024;
    private static final Path DATA = Paths.get("stubs", "tvservice");
    private static final List<Map<String, String>> sErrorReports =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private static HttpServer sServer;

    private TvService() {
    }

    public static String baseUrl() {
        return System.getProperty("smarttv.serviceUrl", "http://127.0.0.1:18080/android_v0316/");
    }

    /** Starts the service once per JVM. */
    public static synchronized void start() throws IOException {
        if (sServer != null) {
            return;
        }
        URI base = URI.create(baseUrl());
        sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", base.getPort()), 0);
        sServer.createContext(base.getPath(), TvService::handle);
        sServer.start();
    }

    /** The error reports received so far, each as its form fields. */
    public static List<Map<String, String>> errorReports() {
        return sErrorReports;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(URI.create(baseUrl()).getPath().length());
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        byte[] answer;
        if (path.equals("error.php")) {
            sErrorReports.add(form(new String(body, StandardCharsets.UTF_8)));
            answer = new byte[0];
        } else if (path.equals("bandwidth.bin")) {
            answer = new byte[PROBE_BYTES];
        } else {
            // For lang=de and path a.xml, this tries stubs/tvservice/de/a.xml, then
            // stubs/tvservice/a.xml; the startsWith check drops any path that normalizes outside
            // the data folder.
            Path file = DATA.resolve(query.getOrDefault("lang", "")).resolve(path).normalize();
            if (!Files.isRegularFile(file)) {
                file = DATA.resolve(path).normalize();
            }
            if (!file.startsWith(DATA) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            answer = Files.readAllBytes(file);
            if (!path.endsWith(".png")) {
                answer = new String(answer, StandardCharsets.UTF_8).replace("{base}", baseUrl())
                        .getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
