/*
 * Stand-in for the online-config server, which cannot be reached here. It runs on 127.0.0.1 and
 * answers POST /DbtRemoteConfig/getParameter/obtain as DBTOnlineConfigNew expects: it decodes the
 * ENCODE_DATA query value (base64url of the JSON request, see EncryptUtil), checks that sign is
 * its MD5, and replies with the parameters it was started with, wrapped in AES/CBC with the key
 * and IV the client uses. A bad sign gets an error code. Point the app at it with
 * NetUtil.setServerHost(context, server.getUrl()).
 */
package com.weltaria.stubs.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class OnlineConfigServer {
    public static final String PATH = "/DbtRemoteConfig/getParameter/obtain";
    private static final String KEY = "YOUR_AES_KEY_16B";
    private static final String IV = "0000000000000000";

    protected final HttpServer server;
    private final Map<String, String> params;
    /** 收到的请求（解码后的 JSON），供调用方查看 */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public OnlineConfigServer(Map<String, String> params) throws IOException {
        this.params = new HashMap<>(params);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        Map<String, Object> reply = new HashMap<>();
        try {
            String json = new String(Base64.getUrlDecoder().decode(query.get("ENCODE_DATA")), StandardCharsets.UTF_8);
            requests.add(json);
            if (!md5(json).equals(query.get("sign"))) {
                reply.put("code", "1001");
                reply.put("msg", "bad sign");
            } else {
                long now = System.currentTimeMillis();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
                reply.put("code", "0000");
                reply.put("unixTimeStamp", now);
                reply.put("zoneTime", sdf.format(new Date(now)));
                reply.put("paramValueMap", params);
            }
        } catch (RuntimeException e) {
            reply.put("code", "1000");
            reply.put("msg", "bad request");
        }
        byte[] body = encrypt(new Gson().toJson(reply)).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    query.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format(Locale.ENGLISH, "%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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
