/*
 * Stand-in for the ad report server that NetUtil.sendDataByDbtClient posts to, which cannot be
 * reached here. It runs on 127.0.0.1 and takes POST / with a form body "key=value&...&sign=MD5"
 * (DAUConstant.reportSever: sign is the MD5 of everything before "&sign="). It records each
 * report line whose sign matches, as a map, and counts the ones whose sign does not; other
 * requests (GET, /DbtRemoteConfig/) get 404. Point the app at it with
 * NetUtil.setServerHost(context, server.getUrl()).
 */
package com.weltaria.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ReportServer {
    private final HttpServer server;
    /** 签名正确的上报，每条一个参数表 */
    public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final AtomicInteger badSign = new AtomicInteger();

    public ReportServer() throws IOException {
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
        if (!"POST".equals(exchange.getRequestMethod()) || !"/".equals(exchange.getRequestURI().getPath())) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String line = read(exchange.getRequestBody());
        int i = line.lastIndexOf("&sign=");
        if (i > 0 && md5(line.substring(0, i)).equals(line.substring(i + 6))) {
            Map<String, String> report = new HashMap<>();
            for (String pair : line.substring(0, i).split("&")) {
                int j = pair.indexOf('=');
                if (j > 0) {
                    report.put(pair.substring(0, j), URLDecoder.decode(pair.substring(j + 1), "UTF-8"));
                }
            }
            reports.add(report);
        } else {
            badSign.incrementAndGet();
        }
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static String md5(String text) {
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
}
