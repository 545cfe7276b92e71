package game.kemco.activation;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the vendor's version server, which can't be had here: an HTTPS server on
 * 127.0.0.1:443 that takes the launcher's POST form at /smartphone_app_management/ver_check.php.
 * It holds the newest version code and download address of each package it was started with. It
 * answers an empty body when the reported current_versioncode is not older than the newest, and
 * otherwise one line: the download address.
 * Start: java VersionServer KEYSTORE.p12 PASSWORD PACKAGE=CODE,URL ...
 */
public class VersionServer {
    private final Map<String, String[]> newest = new HashMap<String, String[]>();
    private final HttpsServer server;
    private volatile Map<String, String> lastForm;

    /**
     * Each release is "package=code,url". The PKCS12 key store holds the server's certificate.
     */
    public VersionServer(String keyStore, String password, String... releases) throws Exception {
        for (String release : releases) {
            int eq = release.indexOf('=');
            int comma = release.indexOf(',', eq);
            this.newest.put(release.substring(0, eq), new String[]{release.substring(eq + 1, comma), release.substring(comma + 1)});
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keyStore);
        try {
            ks.load(in, password.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        this.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        this.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        this.server.createContext("/smartphone_app_management/ver_check.php", this::answer);
        this.server.start();
    }

    public static void main(String[] args) throws Exception {
        String[] releases = new String[args.length - 2];
        System.arraycopy(args, 2, releases, 0, releases.length);
        new VersionServer(args[0], args[1], releases);
        System.out.println("VersionServer listening on 127.0.0.1:443");
    }

    /**
     * The last form received, field by field, as the launcher sent it.
     */
    public Map<String, String> lastForm() {
        return this.lastForm;
    }

    public void stop() {
        this.server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        this.lastForm = form;
        String[] release = this.newest.get(form.get("package_name"));
        String answer = "";
        if (release != null && Integer.parseInt(form.get("current_versioncode")) < Integer.parseInt(release[0])) {
            answer = release[1] + "\n";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
