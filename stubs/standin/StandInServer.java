// Stand-in for the game's servers: one HTTPS server on port 443 of the loopback address that the
// JVM hosts file gives the server names, with the key store of system property "standin.keystore"
// (password "standin"). Each stand-in API is an HttpHandler registered below for its domains; a
// request goes to the handler whose domain its Host header names.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    private static final Map<String, HttpHandler> DOMAINS = new LinkedHashMap<>();

    static {
        // One line per stand-in API: the handler and the domains it answers for.
        route(new ImageApi(), "cdn.platform.example");
        route(new PlatformApi(), "platform.example");
        route(new OAuthApi(), "vendor.example", "account.example", "publisher.example", "apis.naver.com");
    }

    /** Kept in the system properties, so a second Robolectric sandbox finds the running server. */
    private static final String RUNNING = "standin.server";

    private StandInServer() {
    }

    static void route(HttpHandler handler, String... domains) {
        for (String domain : domains) {
            DOMAINS.put(domain, handler);
        }
    }

    /** Starts the server once; later calls hand the running server this class loader's handlers. */
    public static synchronized void start() {
        try {
            HttpsServer server = (HttpsServer) System.getProperties().get(RUNNING);
            if (server == null) {
                char[] password = "standin".toCharArray();
                KeyStore keys = KeyStore.getInstance("JKS");
                try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
                    keys.load(in, password);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keys, password);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("mapi.platform.example"), 443), 0);
                server.setHttpsConfigurator(new HttpsConfigurator(ssl));
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread thread = new Thread(r, "standin");
                    thread.setDaemon(true);
                    return thread;
                }));
                server.start();
                System.getProperties().put(RUNNING, server);
            } else {
                server.removeContext("/");
            }
            server.createContext("/", StandInServer::dispatch);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server: " + e, e);
        }
    }

    /** Stops the server, as a server that is down; start brings it back. */
    public static synchronized void stop() {
        HttpsServer server = (HttpsServer) System.getProperties().remove(RUNNING);
        if (server != null) {
            server.stop(0);
        }
    }

    private static void dispatch(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        for (Map.Entry<String, HttpHandler> entry : DOMAINS.entrySet()) {
            if (host.equals(entry.getKey()) || host.endsWith("." + entry.getKey())) {
                entry.getValue().handle(ex);
                return;
            }
        }
        send(ex, 404, "text/plain", "no such host: " + host);
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        System.out.println("Server: " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host")
                + ex.getRequestURI().getPath() + " -> " + status);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
