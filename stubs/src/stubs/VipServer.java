/*
 * Stand-in for the VIP server behind WeChat pay, a payment service that is not rebuilt: an HTTP
 * server on 127.0.0.1. POST /wx/mobile_pre_check/ decrypts the check the app encrypted with its
 * AES key, keeps it and answers a uuid; GET /wx/mobile_query_check/?uuid= answers status 0, as a
 * payment stand-in never reports a payment made.
 */
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

public class VipServer implements Closeable {
    /** The checks received, by the uuid they were answered with. */
    public final Map<String, JsonObject> checks = new ConcurrentHashMap<>();
    private final SecretKeySpec key;
    private final HttpServer server;

    public VipServer(String aesKey) throws IOException {
        key = new SecretKeySpec(aesKey.getBytes(UTF_8), "AES");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/wx/mobile_pre_check/", this::preCheck);
        server.createContext("/wx/mobile_query_check/", this::queryCheck);
        server.start();
    }

    /** host:port, as "getvipcfg" hands it to the app. */
    public String address() {
        return server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void preCheck(HttpExchange exchange) throws IOException {
        JsonObject rsp = new JsonObject();
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            String json = new String(cipher.doFinal(exchange.getRequestBody().readAllBytes()), UTF_8);
            String uuid = UUID.randomUUID().toString();
            checks.put(uuid, new JsonParser().parse(json).getAsJsonObject());
            rsp.addProperty("uuid", uuid);
            rsp.addProperty("error", 0);
            rsp.addProperty("description", "ok");
        } catch (Exception e) {
            rsp.addProperty("error", 1);
            rsp.addProperty("description", "the check cannot be read");
        }
        send(exchange, rsp);
    }

    private void queryCheck(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String uuid = query != null && query.startsWith("uuid=") ? query.substring(5) : "";
        boolean known = checks.containsKey(uuid);
        JsonObject rsp = new JsonObject();
        rsp.addProperty("status", 0);
        rsp.addProperty("error", known ? 0 : 1);
        rsp.addProperty("description", known ? "not paid" : "unknown check");
        send(exchange, rsp);
    }

    private static void send(HttpExchange exchange, JsonObject rsp) throws IOException {
        byte[] body = rsp.toString().getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
