/*
 * Stand-in for the ad-config server (getAdzCfg.do), which cannot be reached here. It runs on
 * 127.0.0.1 and answers DAUNetConfig's GET as the client reads it: the cfgVer query value and
 * ENCODE_DATA, the base64url of the URL-encoded "key=value&..." request (EncryptUtil's easy
 * encoding). Its config is the JSON it is started with (an AdzConfig: appId, cfgVer, adzs) and the
 * country it is given. A request with another appId gets the server's appId with code "0" (the
 * client adopts it and asks again); a request already on the server's cfgVer gets code "1" with
 * only appId, cfgVer and country; otherwise the whole config with code "0" and the country. The
 * reply is encrypted with AES/CBC and Base64, as DAUConfigFileManger.getDecryptConfig reads it.
 * The client's hidden root address is not decoded in this build, so with DBT_SERVER_HOST set the
 * request arrives at "/" with its query; requests without ENCODE_DATA (e.g. /DbtRemoteConfig/)
 * get 404. Point the app at it with NetUtil.setServerHost(context, server.getUrl()).
 */
package com.weltaria.stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AdConfigServer {
    private static final String KEY = "YOUR_AES_KEY_16B";
    private static final String IV = "0000000000000000";

    private final HttpServer server;
    private final JsonObject config;
    private final String country;
    /** 收到的请求参数（cfgVer 与解码后的 ENCODE_DATA），供调用方查看 */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public AdConfigServer(String configJson, String country) throws IOException {
        this.config = JsonParser.parseString(configJson).getAsJsonObject();
        this.country = country;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        if (!query.containsKey("ENCODE_DATA")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        Map<String, String> request = parse(new String(Base64.getUrlDecoder().decode(query.get("ENCODE_DATA")), StandardCharsets.UTF_8));
        request.put("cfgVer", query.get("cfgVer"));
        requests.add(request);

        String appId = config.get("appId").getAsString();
        String cfgVer = config.get("cfgVer").getAsString();
        JsonObject reply;
        if (appId.equals(request.get("appId")) && cfgVer.equals(request.get("cfgVer"))) {
            reply = new JsonObject();
            reply.addProperty("code", "1");
            reply.addProperty("appId", appId);
            reply.addProperty("cfgVer", cfgVer);
        } else {
            reply = config.deepCopy();
            reply.addProperty("code", "0");
        }
        reply.addProperty("country", country);
        byte[] body = encrypt(reply.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String text) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (text != null) {
            for (String pair : text.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
