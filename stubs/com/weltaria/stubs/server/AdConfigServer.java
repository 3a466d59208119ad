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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AdConfigServer extends StandInServer {
    private final JsonObject config;
    private final String country;
    /** 收到的请求参数（cfgVer 与解码后的 ENCODE_DATA），供调用方查看 */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public AdConfigServer(String configJson, String country) throws IOException {
        super("/");
        this.config = JsonParser.parseString(configJson).getAsJsonObject();
        this.country = country;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        if (!query.containsKey("ENCODE_DATA")) {
            reply(exchange, 404, "");
            return;
        }
        Map<String, String> request = parse(decode(query.get("ENCODE_DATA")));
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
        reply(exchange, 200, encrypt(reply.toString()));
    }
}
