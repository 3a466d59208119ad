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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ReportServer extends StandInServer {
    /** 签名正确的上报，每条一个参数表 */
    public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final AtomicInteger badSign = new AtomicInteger();

    public ReportServer() throws IOException {
        super("/");
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod()) || !"/".equals(exchange.getRequestURI().getPath())) {
            reply(exchange, 404, "");
            return;
        }
        String line = body(exchange);
        int i = line.lastIndexOf("&sign=");
        if (i > 0 && md5(line.substring(0, i)).equals(line.substring(i + 6))) {
            reports.add(parse(line.substring(0, i)));
        } else {
            badSign.incrementAndGet();
        }
        reply(exchange, 200, "");
    }
}
