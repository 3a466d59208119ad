/*
 * Stand-in for the online country service, which cannot be reached here. It runs on 127.0.0.1
 * and answers GET /dbt/getMyArea.do with the ISO country code it was started with, in the JSON
 * form DevicesUtils.getOnlineOsCountryCode reads. Point the app at it with
 * NetUtil.setServerHost(context, server.getUrl()).
 */
package com.weltaria.stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class CountryServer {
    private final HttpServer server;
    /** 收到的请求数 */
    public final AtomicInteger requestCount = new AtomicInteger();

    public CountryServer(final String isoCode) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/dbt/getMyArea.do", exchange -> {
            requestCount.incrementAndGet();
            byte[] body = ("{\"isoCode\":\"" + isoCode + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
