/*
 * Stand-in for the statistics servers, which cannot be reached here. It runs on 127.0.0.1 and,
 * besides the online config it is started with (see OnlineConfigServer, so one DBT_SERVER_HOST
 * serves both), answers the form POSTs the statistics code sends: the in-house events
 * (DBTStatisticsQueue: DbtStatistics and DbtStatistics2), the ND events (NDStatisticHelper, with
 * apiVer) and the user properties (NDUserInfoAgent). Each decodes ENCODE_DATA (base64url of the
 * JSON, see EncryptUtil), checks that sign is its MD5, records the JSON and answers success in the
 * form the caller reads; a bad sign gets an error instead and is not recorded. Point the app at it
 * with NetUtil.setServerHost(context, server.getUrl()).
 */
package com.weltaria.stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class StatisticsServer extends OnlineConfigServer {
    public static final String EVENTS = "/DbtStatistics/event/upload";
    public static final String EVENTS2 = "/DbtStatistics2/event/upload";
    public static final String ND_EVENTS = "/nd/event";
    public static final String USER_INFO = "/nd/userinfo";

    /** 签名正确的请求：{路径, 解码后的 JSON} */
    public final List<String[]> received = Collections.synchronizedList(new ArrayList<String[]>());

    public StatisticsServer(Map<String, String> onlineConfig) throws IOException {
        super(onlineConfig);
        for (String path : new String[]{EVENTS, EVENTS2, ND_EVENTS, USER_INFO}) {
            server.createContext(path, this::handleUpload);
        }
    }

    /** 某个路径收到的 JSON，按到达顺序 */
    public List<String> bodies(String path) {
        List<String> bodies = new ArrayList<>();
        synchronized (received) {
            for (String[] r : received) {
                if (r[0].equals(path)) {
                    bodies.add(r[1]);
                }
            }
        }
        return bodies;
    }

    private void handleUpload(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parse(body(exchange));
        boolean ok = false;
        try {
            String json = decode(form.get("ENCODE_DATA"));
            ok = md5(json).equals(form.get("sign"));
            if (ok) {
                received.add(new String[]{path, json});
            }
        } catch (RuntimeException e) {
            // 无法解码，按签名错误回复
        }
        int status = 200;
        String reply;
        if (ND_EVENTS.equals(path)) {
            // apiVer 3.5 读纯数字，其余读 {"code","msg"}；0 为成功
            String code = ok ? "0" : "1001";
            reply = "3.5".equals(form.get("apiVer")) ? code : "{\"code\":" + code + ",\"msg\":\"\"}";
        } else if (USER_INFO.equals(path)) {
            reply = ok ? "{\"code\":\"0000\",\"msg\":\"\"}" : "{\"code\":\"1001\",\"msg\":\"bad sign\"}";
        } else {
            // 事件队列只看 HTTP 状态
            status = ok ? 200 : 400;
            reply = ok ? "{\"code\":\"0000\"}" : "{\"code\":\"1001\",\"msg\":\"bad sign\"}";
        }
        reply(exchange, status, reply);
    }
}
