/*
 * Stand-in for every server the app talks to (map service, sign-in/pay service, data host,
 * translation service, location host). One JDK HttpServer answers all of them: runs and tests
 * point the JVM's proxy settings (http.proxyHost/https.proxyHost) at it, so the hosts stay as the
 * code names them. https requests arrive as CONNECT and are relayed to a local HttpsServer whose
 * self-signed certificate (made with the JDK's keytool) becomes the JVM's trust store.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer implements HttpHandler {
    private static final String STORE_PASS = "stubpass";
    private final Map<String, HttpHandler> routes = new ConcurrentHashMap<>();
    private final Map<String, Boolean> downHosts = new ConcurrentHashMap<>();
    private HttpServer http;
    private HttpsServer https;
    private ServerSocket connectProxy;
    public final SignService sign = new SignService();
    public final MapService map = new MapService();

    public StubServer() {
        sign.register(this);
        map.register(this);
        new DataHost().register(this);
        new TranslateService().register(this);
        new LocationService().register(this);
    }

    /** Routes every request whose path starts with prefix to handler (replacing an earlier one). */
    public void handle(String prefix, HttpHandler handler) {
        routes.put(prefix, handler);
    }

    /** A host that is down answers 503 to every request. */
    public void setHostDown(String host, boolean down) {
        if (down) downHosts.put(host, true); else downHosts.remove(host);
    }

    /** Starts the servers on free loopback ports and points this JVM's proxy and trust settings at them. */
    public StubServer start() throws Exception {
        InetAddress lo = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        http.createContext("/", this);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        File store = makeKeyStore();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, STORE_PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASS.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(lo, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();

        connectProxy = new ServerSocket(0, 50, lo);
        Thread t = new Thread(this::acceptConnects, "stub-connect");
        t.setDaemon(true);
        t.start();

        System.setProperty("http.proxyHost", lo.getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
        System.setProperty("https.proxyHost", lo.getHostAddress());
        System.setProperty("https.proxyPort", String.valueOf(connectProxy.getLocalPort()));
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        try {
            if (connectProxy != null) connectProxy.close();
        } catch (IOException ignored) {
        }
    }

    private static File keyStore;

    /** One self-signed certificate for api.myip.la per process. */
    private static synchronized File makeKeyStore() throws Exception {
        if (keyStore != null) return keyStore;
        File store = File.createTempFile("stub-tls", ".p12");
        store.delete();
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=api.myip.la",
                "-ext", "SAN=dns:api.myip.la", "-storetype", "PKCS12", "-keystore", store.getAbsolutePath(),
                "-storepass", STORE_PASS, "-keypass", STORE_PASS).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) throw new IOException("keytool failed");
        store.deleteOnExit();
        keyStore = store;
        return store;
    }

    /** Answers CONNECT and relays the tunnel to the local https server. */
    private void acceptConnects() {
        while (!connectProxy.isClosed()) {
            try {
                Socket client = connectProxy.accept();
                new Thread(() -> tunnel(client), "stub-tunnel").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void tunnel(Socket client) {
        try (Socket c = client; Socket upstream = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                head.write(b);
                byte[] h = head.toByteArray();
                int n = h.length;
                if (n >= 4 && h[n - 4] == '\r' && h[n - 3] == '\n' && h[n - 2] == '\r' && h[n - 1] == '\n') break;
            }
            if (!head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ")) return;
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            c.getOutputStream().flush();
            Thread back = new Thread(() -> pump(upstream, c));
            back.start();
            pump(c, upstream);
            back.join();
        } catch (Exception ignored) {
        }
    }

    private static void pump(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestURI().getHost();
            if (host == null) {
                host = ex.getRequestHeaders().getFirst("Host");
                if (host != null) host = host.replaceAll(":\\d+$", "");
            }
            if (host != null && downHosts.containsKey(host)) {
                send(ex, 503, "");
                return;
            }
            String path = ex.getRequestURI().getPath();
            HttpHandler best = null;
            int bestLen = -1;
            for (Map.Entry<String, HttpHandler> e : routes.entrySet()) {
                if (path.startsWith(e.getKey()) && e.getKey().length() > bestLen) {
                    best = e.getValue();
                    bestLen = e.getKey().length();
                }
            }
            if (best == null) {
                send(ex, 404, "");
            } else {
                best.handle(ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "");
        } finally {
            ex.close();
        }
    }

    public static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    public static void send(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, text.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    public static void send(HttpExchange ex, int code, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    /** A file under the stub data folder (stubs/data, or the stub.data system property). */
    public static Path data(String name) {
        return Paths.get(System.getProperty("stub.data", "stubs/data"), name);
    }

    public static String readData(String name) throws IOException {
        Path p = data(name);
        return Files.exists(p) ? new String(Files.readAllBytes(p), StandardCharsets.UTF_8) : null;
    }
}
