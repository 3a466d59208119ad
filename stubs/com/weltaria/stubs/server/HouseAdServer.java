/*
 * Stand-in for the house-ad server of com.valdarix.api (ad requests, config request, ad files and
 * tracking), which cannot be reached here. It runs on 127.0.0.1; point the app at it with
 * NetUtil.setServerHost(context, server.getUrl()). The SDK's own base addresses stay hidden (see
 * README "Hidden strings"), so its requests arrive at "/" with their query, and the server
 * dispatches on the query:
 * - the config request, which DobestAdsManager builds as the splash query with AdapterID 21,
 *   pid 1 and lid 1, gets the config given with setConfig (when one was given);
 * - any other request with an AdapterID is an ad request (RequestUtil.getURL): it gets the ads
 *   given with addAd for the position type asked for (rqtype), as the reply ResponseUtil reads,
 *   with the request's AdapterID as adid and its rqtype as type; each ad is handed out once (the
 *   SDK keeps what it gets in api.db); with none left it answers "no ad".
 * Files given with addFile are served under /files/, and every request under /track/ is recorded
 * in hits (path and query) and answered "ok". Anything else (e.g. /DbtRemoteConfig/) gets 404.
 */
package com.weltaria.stubs.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HouseAdServer extends StandInServer {
    private final Map<String, List<String>> ads = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private volatile String config;
    /** 收到的广告与配置请求（查询串） */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** 收到的上报（/track/ 下的路径和查询串） */
    public final List<String> hits = Collections.synchronizedList(new ArrayList<String>());

    public HouseAdServer() throws IOException {
        super("/");
    }

    /** 为广告位类型（rqtype，如 ban、itst、splash、video、feeds）加一条广告（adsinfo 中的一项，JSON），下发一次 */
    public void addAd(String positionType, String adJson) {
        ads.computeIfAbsent(positionType, k -> Collections.synchronizedList(new ArrayList<String>())).add(adJson);
    }

    /** 配置请求的回复（DbtAdsCfg.json 的格式） */
    public void setConfig(String configJson) {
        config = configJson;
    }

    /** 提供文件，返回它的地址 */
    public String addFile(String name, byte[] data) {
        files.put(name, data);
        return getUrl() + "/files/" + name;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (path.startsWith("/track/")) {
            hits.add(path + (rawQuery == null ? "" : "?" + rawQuery));
            reply(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
            reply(exchange, 200, "application/octet-stream", files.get(path.substring(7)));
            return;
        }
        Map<String, String> query = parse(rawQuery);
        if (!"/".equals(path) || !query.containsKey("AdapterID")) {
            reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        requests.add(rawQuery);
        String type = query.get("rqtype");
        String body;
        if (config != null && "21".equals(query.get("AdapterID")) && "1".equals(query.get("pid"))
                && "1".equals(query.get("lid")) && "splash".equals(type)) {
            body = config;
        } else {
            List<String> list = ads.get(type);
            Map<String, Object> head = new LinkedHashMap<>();
            if (list == null || list.isEmpty()) {
                head.put("status", "error");
                head.put("msg", "no ad");
                body = new Gson().toJson(head);
            } else {
                head.put("status", "success");
                head.put("msg", "");
                head.put("type", type);
                head.put("adid", Integer.parseInt(query.get("AdapterID")));
                head.put("count", list.size());
                String json = new Gson().toJson(head);
                synchronized (list) {
                    body = json.substring(0, json.length() - 1) + ",\"adsinfo\":[" + String.join(",", list) + "]}";
                    list.clear();
                }
            }
        }
        reply(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
