// Stand-in for the firmware update server and its download host (not the real service), built for
// StartExample and the tests, not into the app. A JDK HTTP server on the loopback address that the
// JVM reaches as its HTTP proxy (the system proxy setting, which OkHttp and HttpURLConnection
// honour), so whatever host the app names, no request leaves the machine. It holds one firmware
// (a version and a zip) per model and answers the version check by comparing versions; requests
// and answers are Base64-encoded XML, as the app sends and reads them. Once an app is published,
// it is also the store's details page (https://play.google.com/store/apps/details?id=<package>):
// HTTPS requests reach a CONNECT tunnel to an HTTPS server whose certificate for the store's host
// is made for the run with the JDK's keytool, and which the JVM is set to trust meanwhile.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class UpdateServer implements AutoCloseable {
    private static final String CHECK = "CdnCheckBEInfoCmd.cbec";
    private static final String START_LOG = "CdnSWDownloadStartLogCmd.swd";
    private static final String END_LOG = "CdnSWDownloadEndLogCmd.ewd";
    private static final String OK = "900";
    private static final String UNKNOWN_MODEL = "404";
    private static final String STORE_HOST = "play.google.com";
    private static final String STORE_PAGE = "/store/apps/details";

    /**
     * Every request as "METHOD absolute-url", then for a POST the decoded XML it carried; a tunnel
     * as "CONNECT host:port".
     */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** The decoded XML of the download start and end logs, in the order they came. */
    public final List<String> downloadLogs = Collections.synchronizedList(new ArrayList<>());

    private final Map<String, String> versions = new ConcurrentHashMap<>();
    private final Map<String, byte[]> zips = new ConcurrentHashMap<>();
    /** The store's version of each published app, by package. */
    private final Map<String, String> store = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final ProxySelector previous = ProxySelector.getDefault();
    private int requestId;
    private HttpsServer https;
    private volatile ServerSocket tunnel;
    private SSLContext previousContext;
    private SSLSocketFactory previousFactory;

    public UpdateServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                ServerSocket t = tunnel;
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, "https".equalsIgnoreCase(uri.getScheme())
                        && t != null ? t.getLocalSocketAddress() : server.getAddress()));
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

    /**
     * Publishes an app on the store at this version. The first one starts the HTTPS side: a
     * certificate for the store's host made for the run, which the JVM trusts until close.
     */
    public synchronized void publish(String packageName, String version) throws IOException, GeneralSecurityException {
        if (tunnel == null) {
            SSLContext context = certificate();
            https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(context));
            https.createContext("/", this::handle);
            https.start();
            previousContext = SSLContext.getDefault();
            previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
            SSLContext.setDefault(context);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
            daemon(() -> accept(socket));
            tunnel = socket;
        }
        store.put(packageName, version);
    }

    @Override
    public synchronized void close() {
        server.stop(0);
        ProxySelector.setDefault(previous);
        if (tunnel != null) {
            try {
                tunnel.close();
            } catch (IOException ignored) {
                // already closed
            }
            https.stop(0);
            SSLContext.setDefault(previousContext);
            HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        }
    }

    /**
     * A key pair and self-signed certificate for the store's host, made with the JDK's keytool,
     * and a TLS context that serves with it and trusts it.
     */
    private static SSLContext certificate() throws IOException, GeneralSecurityException {
        Path dir = Files.createTempDirectory("store");
        Path file = dir.resolve("store.p12");
        String password = Long.toHexString(new SecureRandom().nextLong());
        String command = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        // The certificate is self-signed and valid for two days, where the real store's host
        // presents one from a public certificate authority. Only clients that use the JVM defaults
        // set in publish accept it.
        ProcessBuilder keytool = new ProcessBuilder(command, "-genkeypair", "-alias", "store", "-keyalg", "EC",
                "-dname", "CN=" + STORE_HOST, "-ext", "SAN=dns:" + STORE_HOST, "-validity", "2",
                "-storetype", "PKCS12", "-keystore", file.toString(), "-storepass:env", "STORE_PASSWORD")
                .redirectErrorStream(true);
        keytool.environment().put("STORE_PASSWORD", password);
        Process process = keytool.start();
        String output = read(process.getInputStream());
        try {
            if (process.waitFor() != 0) {
                throw new IOException("keytool: " + output);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file)) {
            keys.load(in, password.toCharArray());
        }
        Files.delete(file);
        Files.delete(dir);
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("store", keys.getCertificate("store"));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }

    private void accept(ServerSocket socket) {
        try {
            while (true) {
                Socket client = socket.accept();
                daemon(() -> connect(client));
            }
        } catch (IOException closed) {
            // close() ends the tunnel
        }
    }

    /** Takes a CONNECT to the store's host and joins the client to the HTTPS server. */
    private void connect(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString("US-ASCII").endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.write(b);
            }
            String line = head.toString("US-ASCII").split("\r\n")[0];
            requests.add(line.replaceFirst(" HTTP/.*", ""));
            OutputStream out = c.getOutputStream();
            if (!line.startsWith("CONNECT " + STORE_HOST + ":443 ")) {
                out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            try (Socket server = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
                daemon(() -> {
                    try {
                        in.transferTo(server.getOutputStream());
                        server.shutdownOutput();
                    } catch (IOException ignored) {
                        // either side closed
                    }
                });
                server.getInputStream().transferTo(out);
            }
        } catch (IOException ignored) {
            // either side closed
        }
    }

    private static void daemon(Runnable run) {
        Thread t = new Thread(run, "UpdateServer tunnel");
        t.setDaemon(true);
        t.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        if (exchange instanceof HttpsExchange) {
            requests.add(exchange.getRequestMethod() + " https://" + exchange.getRequestHeaders().getFirst("Host") + uri);
            // Only the details page of a published package answers here. Any other path or package
            // gives 404, while the real store serves many other pages on this host.
            String version = STORE_PAGE.equals(path) ? store.get(query(uri, "id")) : null;
            if (version == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            // The page carries only a title and the softwareVersion div, far less than the real
            // store's details page.
            send(exchange, ("<!DOCTYPE html><html><head><title>" + query(uri, "id") + "</title></head><body>"
                    + "<div class=\"content\" itemprop=\"softwareVersion\">" + version + "</div>"
                    + "</body></html>").getBytes(StandardCharsets.UTF_8));
            return;
        }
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

    /** A query parameter's value, or "". */
    private static String query(URI uri, String name) {
        for (String pair : uri.getQuery() == null ? new String[0] : uri.getQuery().split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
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
