/*
 * Stand-in for the device management (DM) server, which is not on this machine: a small HTTP server
 * on a free local port that keeps each device's unlock state (0 while locked, 30 once unlocked) and,
 * when given a file, keeps it there between runs.
 *   GET  /DMServer/DeviceState?id=&AUTH=&ACTION=get   the device's state, then a newline
 *   POST /unlock/code?cpu_id=                          the device's unlock code: its CPU ID signed
 *                                                      with the server's RSA key, in Base64
 *   POST /login?credData=&imei=&model=&carrier=        a session cookie and {"token":"..."}
 *   POST /unlock/status?status=1  (Cookie, AuthToken)  marks the session's device unlocked
 * A device that the server refuses gets 403 at login.
 */
package com.teltario.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DmServer implements Closeable {

    static final int UNLOCKED = 30;

    private final HttpServer server;
    private final Properties devices = new Properties();
    private final File stateFile;
    private final Map<String, String[]> sessions = new ConcurrentHashMap<>();
    private final Set<String> refused = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();
    private final KeyPair signingKey;

    /** Starts the server; stateFile may be null, for state kept in memory only. */
    public DmServer(File stateFile) throws IOException, GeneralSecurityException {
        this.stateFile = stateFile;
        if (stateFile != null && stateFile.exists()) {
            try (InputStream in = new FileInputStream(stateFile)) {
                devices.load(in);
            }
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        signingKey = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/DMServer/DeviceState", this::deviceState);
        server.createContext("/unlock/code", this::unlockCode);
        server.createContext("/login", this::login);
        server.createContext("/unlock/status", this::unlockStatus);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public PublicKey signingKey() {
        return signingKey.getPublic();
    }

    public void refuse(String deviceId) {
        refused.add(deviceId);
    }

    public int state(String deviceId) {
        return Integer.parseInt(devices.getProperty(deviceId, "0"));
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void deviceState(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String id = query.get("id");
        if (id == null || query.get("AUTH") == null || !"get".equals(query.get("ACTION"))) {
            answer(exchange, 400, "bad request");
            return;
        }
        answer(exchange, 200, state(id) + "\n");
    }

    private void unlockCode(HttpExchange exchange) throws IOException {
        String cpuId = query(exchange).get("cpu_id");
        if (cpuId == null || cpuId.isEmpty()) {
            answer(exchange, 400, "no cpu id");
            return;
        }
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(signingKey.getPrivate());
            signature.update(cpuId.getBytes(StandardCharsets.UTF_8));
            answer(exchange, 200, Base64.getEncoder().encodeToString(signature.sign()));
        } catch (GeneralSecurityException e) {
            answer(exchange, 500, e.toString());
        }
    }

    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String imei = query.get("imei");
        if (imei == null || imei.isEmpty() || query.get("credData") == null || refused.contains(imei)) {
            answer(exchange, 403, "refused");
            return;
        }
        String session = hex(16);
        String token = hex(16);
        sessions.put(session, new String[] {imei, token});
        exchange.getResponseHeaders().add("Set-Cookie", "DMSESSION=" + session + "; Path=/");
        answer(exchange, 200, "{\"token\":\"" + token + "\"}");
    }

    private void unlockStatus(HttpExchange exchange) throws IOException {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String[] session = null;
        if (cookie != null && cookie.startsWith("DMSESSION=")) {
            session = sessions.get(cookie.substring("DMSESSION=".length()).split(";")[0]);
        }
        if (session == null || !session[1].equals(exchange.getRequestHeaders().getFirst("AuthToken"))
                || !"1".equals(query(exchange).get("status"))) {
            answer(exchange, 401, "unauthorized");
            return;
        }
        synchronized (devices) {
            devices.setProperty(session[0], String.valueOf(UNLOCKED));
            if (stateFile != null) {
                try (OutputStream out = new FileOutputStream(stateFile)) {
                    devices.store(out, "DM server stand-in: device unlock states");
                }
            }
        }
        answer(exchange, 200, "{\"status\":1}");
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
