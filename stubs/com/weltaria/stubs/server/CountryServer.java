/*
 * Stand-in for the online country service, which cannot be reached here. It runs on 127.0.0.1
 * and answers GET /dbt/getMyArea.do with the ISO country code it was started with, in the JSON
 * form DevicesUtils.getOnlineOsCountryCode reads. Point the app at it with
 * NetUtil.setServerHost(context, server.getUrl()).
 */
package com.weltaria.stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class CountryServer extends StandInServer {
    private final String isoCode;
    /** 收到的请求数 */
    public final AtomicInteger requestCount = new AtomicInteger();

    public CountryServer(String isoCode) throws IOException {
        super("/dbt/getMyArea.do");
        this.isoCode = isoCode;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        requestCount.incrementAndGet();
        reply(exchange, 200, "{\"isoCode\":\"" + isoCode + "\"}");
    }
}
