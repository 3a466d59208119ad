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

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class OnlineConfigServer extends StandInServer {
    public static final String PATH = "/DbtRemoteConfig/getParameter/obtain";

    private final Map<String, String> params;
    /** 收到的请求（解码后的 JSON），供调用方查看 */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public OnlineConfigServer(Map<String, String> params) throws IOException {
        super(PATH);
        this.params = new HashMap<>(params);
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        Map<String, Object> reply = new HashMap<>();
        try {
            String json = decode(query.get("ENCODE_DATA"));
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
        reply(exchange, 200, encrypt(new Gson().toJson(reply)));
    }
}
