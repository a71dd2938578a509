// Stand-in for the firmware update server and its download host (not the real service), built for
// StartExample and the tests, not into the app. A JDK HTTP server on the loopback address that the
// JVM reaches as its HTTP proxy (the system proxy setting, which OkHttp and HttpURLConnection
// honour), so whatever host the app names, no request leaves the machine. It holds one firmware
// (a version and a zip) per model and answers the version check by comparing versions; requests
// and answers are Base64-encoded XML, as the app sends and reads them.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UpdateServer implements AutoCloseable {
    public static final String CHECK = "CdnCheckBEInfoCmd.cbec";
    public static final String START_LOG = "CdnSWDownloadStartLogCmd.swd";
    public static final String END_LOG = "CdnSWDownloadEndLogCmd.ewd";
    private static final String OK = "900";
    private static final String UNKNOWN_MODEL = "404";

    /** Every request as "METHOD absolute-url", then for a POST the decoded XML it carried. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** The decoded XML of the download start and end logs, in the order they came. */
    public final List<String> downloadLogs = Collections.synchronizedList(new ArrayList<>());

    private final Map<String, String> versions = new ConcurrentHashMap<>();
    private final Map<String, byte[]> zips = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final ProxySelector previous = ProxySelector.getDefault();
    private int requestId;

    public UpdateServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, server.getAddress());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(proxy);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    /** Holds a firmware for a model, named as the app sends it without the region suffix ("LG HBS-830"). */
    public void hold(String model, String version, Path zip) throws IOException {
        versions.put(model, version);
        zips.put(model, Files.readAllBytes(zip));
    }

    @Override
    public void close() {
        server.stop(0);
        ProxySelector.setDefault(previous);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        String xml = "POST".equals(exchange.getRequestMethod())
                ? new String(Base64.getDecoder().decode(read(exchange.getRequestBody()).trim()), StandardCharsets.UTF_8) : "";
        requests.add(exchange.getRequestMethod() + " " + uri + (xml.isEmpty() ? "" : " " + xml));
        if (path.endsWith("/" + CHECK)) {
            send(exchange, encode(check(xml, "http://" + exchange.getRequestHeaders().getFirst("Host"))));
        } else if (path.endsWith("/" + START_LOG) || path.endsWith("/" + END_LOG)) {
            downloadLogs.add(xml);
            send(exchange, encode("<RESPONSE><RESULT_CD>" + OK + "</RESULT_CD><MSG>OK</MSG></RESPONSE>"));
        } else if (path.startsWith("/cdn/") && zips.containsKey(model(path))) {
            send(exchange, zips.get(model(path)));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    /** The answer to a version check: a newer firmware's place, an empty CDN_URL, or an unknown model. */
    private synchronized String check(String xml, String host) {
        String model = field(xml, "MODEL_NM").replaceFirst("_\\d+$", "");
        String held = versions.get(model);
        if (held == null) {
            return "<RESPONSE><RESULT_CD>" + UNKNOWN_MODEL + "</RESULT_CD><MSG>No firmware for " + model
                    + "</MSG></RESPONSE>";
        }
        if (compare(held, field(xml, "IMAGE_VER")) <= 0) {
            return "<RESPONSE><RESULT_CD>" + OK + "</RESULT_CD><MSG>OK</MSG><CDN_URL></CDN_URL></RESPONSE>";
        }
        String name = model.replace(' ', '_') + "_" + held + ".zip";
        return "<RESPONSE><RESULT_CD>" + OK + "</RESULT_CD><MSG>OK</MSG>"
                + "<CDN_URL>" + host + "/cdn/" + name + "</CDN_URL>"
                + "<IMAGE_SIZE>" + zips.get(model).length + "</IMAGE_SIZE>"
                + "<REQ_ID>" + field(xml, "PRODUCT_ID") + "_" + (++requestId) + "</REQ_ID>"
                + "<IMAGE_DIR>/cdn/</IMAGE_DIR><IMAGE_NAME>" + name + "</IMAGE_NAME>"
                + "<IMAGE_VER>" + held + "</IMAGE_VER></RESPONSE>";
    }

    /** The model whose zip a download path names: /cdn/LG_HBS-830_1.2.4.zip gives "LG HBS-830". */
    private String model(String path) {
        String name = path.substring("/cdn/".length());
        for (Map.Entry<String, String> held : versions.entrySet()) {
            if (name.equals(held.getKey().replace(' ', '_') + "_" + held.getValue() + ".zip")) {
                return held.getKey();
            }
        }
        return "";
    }

    /** Compares dotted versions part by part, numerically where both parts are numbers. */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0";
            String q = i < y.length ? y[i] : "0";
            int c = p.matches("\\d+") && q.matches("\\d+") ? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static String field(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim() : "";
    }

    private static byte[] encode(String xml) {
        return Base64.getEncoder().encode(xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
