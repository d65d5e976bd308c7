package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The backend replacement: a JDK HTTP server answering the app's endpoints in its wire format.
 * <p>
 * Request: the XML that UenRequest writes (root EPOSPROTOCOL, TRANDATE, TRANNONCE, PACKAGEMAC =
 * MD5 of the XML without PACKAGEMAC), either plain or as hex(RSA(aesKey)) + hex(AES(xml)) with the
 * server's public key. Reply: XML with RSPCOD/RSPMSG and the request's TRANNONCE, sent as
 * hex(RSA-private(aesKey)) + hex(AES(xml)), which UenXmlResponseBodyConverter decrypts with the
 * certificate in the app's assets. Paths: [ams/|rms/]appPort/NAME; NAME picks the endpoint.
 * It speaks HTTPS (the app's configs all name https) with the same certificate, or plain HTTP.
 */
public final class StubServer {

    /** One endpoint: reads the request fields, changes the store, returns the reply. */
    public interface Endpoint {
        Reply handle(Request request) throws Fail;
    }

    private final HttpServer server;
    private final Store store = new Store();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final PrivateKey privateKey = ServerKeys.privateKey();
    private final SecureRandom random = new SecureRandom();

    public StubServer(String host, int port, boolean https) throws IOException {
        if (https) {
            HttpsServer httpsServer = HttpsServer.create(new InetSocketAddress(host, port), 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(ServerKeys.sslContext()));
            server = httpsServer;
        } else {
            server = HttpServer.create(new InetSocketAddress(host, port), 0);
        }
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        Endpoints.registerAll(this, store);
    }

    public StubServer start() {
        server.start();
        log("listening on " + getScheme() + "://" + getHost() + ":" + getPort());
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String getHost() {
        return server.getAddress().getHostString();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The server's certificate, for a client's trust store. */
    public static X509Certificate certificate() {
        return ServerKeys.certificate();
    }

    public String getScheme() {
        return server instanceof HttpsServer ? "https" : "http";
    }

    public Store getStore() {
        return store;
    }

    void on(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    static void log(String msg) {
        System.out.println("[stubserver] " + msg);
    }

    /** The endpoint name: the path after appPort/, with any ams/ or rms/ prefix left out. */
    static String endpointName(String path) {
        int i = path.indexOf("appPort/");
        return i < 0 ? null : path.substring(i + "appPort/".length());
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = endpointName(path);
        byte[] file = "GET".equals(exchange.getRequestMethod()) ? store.files.get(path) : null;
        if (file != null) {
            send(exchange, 200, "image/png", file);
            return;
        }
        Endpoint endpoint = name == null ? null : endpoints.get(name);
        if (endpoint == null || !"POST".equals(exchange.getRequestMethod())) {
            log("404 " + exchange.getRequestMethod() + " " + path);
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Reply reply;
        Map<String, String> fields = null;
        try {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
            if (body.isEmpty()) {
                // The app's sign-out sends no body: the Authorization header names the session.
                fields = new HashMap<>();
            } else {
                String xml = body.startsWith("<") ? body : decryptRequest(body);
                fields = Xml.parse(xml);
                checkMac(xml, fields);
            }
            Request request = new Request(name, fields, exchange.getRequestHeaders().getFirst("Authorization"));
            reply = endpoint.handle(request);
        } catch (Fail f) {
            reply = Reply.error(f.code, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error("96", "系统异常");
        }
        if (fields != null && fields.get("TRANNONCE") != null) reply.put("TRANNONCE", fields.get("TRANNONCE"));
        if (fields != null && fields.get("TRANDATE") != null) reply.putIfAbsent("TRANDATE", fields.get("TRANDATE"));
        String xml = reply.toXml();
        log(path + " " + (fields == null ? "" : fields.get("TRANCODE")) + " -> " + reply.code());
        send(exchange, 200, encryptReply(xml).getBytes(StandardCharsets.UTF_8));
    }

    /** PACKAGEMAC is the MD5 (upper-case hex) of the same XML without the PACKAGEMAC element. */
    private static void checkMac(String xml, Map<String, String> fields) throws Fail {
        String mac = fields.get("PACKAGEMAC");
        if (mac == null) throw new Fail("98", "报文校验失败");
        String without = xml.replace("<PACKAGEMAC>" + mac + "</PACKAGEMAC>", "");
        if (md5(without).equalsIgnoreCase(mac)) return;
        Map<String, String> rest = new java.util.LinkedHashMap<>(fields);
        rest.remove("PACKAGEMAC");
        if (md5(Xml.write(rest)).equalsIgnoreCase(mac)) return;
        // The app keeps the fields in a HashMap: adding PACKAGEMAC may grow its table and so
        // reorder the fields it had hashed. Hash them again at each table size the map may have had.
        for (int capacity = 2; capacity <= 256; capacity *= 2) {
            Map<String, String> before = new HashMap<>(capacity, 1f);
            before.putAll(rest);
            if (md5(Xml.write(before)).equalsIgnoreCase(mac)) return;
        }
        throw new Fail("98", "报文校验失败");
    }

    private String decryptRequest(String body) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] aesKey = rsa.doFinal(Hex.decode(body.substring(0, 512)));
        return new String(aes(Cipher.DECRYPT_MODE, aesKey, Hex.decode(body.substring(512))), StandardCharsets.UTF_8);
    }

    private String encryptReply(String xml) {
        try {
            byte[] aesKey = new byte[16];
            random.nextBytes(aesKey);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, privateKey);
            return Hex.encode(rsa.doFinal(aesKey)) + Hex.encode(aes(Cipher.ENCRYPT_MODE, aesKey, xml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    static String md5(String text) {
        try {
            return Hex.encode(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        send(exchange, status, "text/plain; charset=UTF-8", body);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Standalone start: java stubserver.StubServer [port [http]] (default 8443, https), on 127.0.0.1. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        new StubServer("127.0.0.1", port, !(args.length > 1 && "http".equals(args[1]))).start();
    }
}
