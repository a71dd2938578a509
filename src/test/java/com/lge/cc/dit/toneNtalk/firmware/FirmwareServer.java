package com.lge.cc.dit.toneNtalk.firmware;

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
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The update server and the firmware download host, played by a small HTTP server on the loopback
 * address that the phone reaches as its HTTP proxy (the system proxy setting, which OkHttp and
 * HttpURLConnection honour), so no request leaves the machine.
 */
final class FirmwareServer implements AutoCloseable {

    /** "METHOD absolute-url" then, for a POST, the body as sent. */
    final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final ProxySelector previous = ProxySelector.getDefault();

    FirmwareServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            String body = read(exchange.getRequestBody());
            requests.add(exchange.getRequestMethod() + " " + uri + (body.isEmpty() ? "" : " " + body));
            byte[] answer = answers.get(uri.getPath());
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            }
            exchange.close();
        });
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

    /** What the server sends for a path. */
    void answer(String path, byte[] body) {
        answers.put(path, body);
    }

    /** The version check's answer: the XML, Base64-encoded as the server sends it. */
    void answerCheck(String xml) {
        answer("/servlet/CdnCheckBEInfoCmd.cbec", Base64.getEncoder().encode(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /** The XML request a logged POST carried. */
    static String decodedBody(String request) {
        return new String(Base64.getDecoder().decode(request.substring(request.lastIndexOf(' ') + 1)),
                StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
        server.stop(0);
        ProxySelector.setDefault(previous);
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
