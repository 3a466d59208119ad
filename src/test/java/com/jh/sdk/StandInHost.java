package com.jh.sdk;

import android.media.MediaMetadataRetriever;

import com.sun.net.httpserver.HttpExchange;
import com.valdarix.api.utils.FileUtils;
import com.sun.net.httpserver.HttpServer;
import com.weltaria.stubs.server.AdConfigServer;
import com.weltaria.stubs.server.HouseAdServer;
import com.weltaria.stubs.server.ReportServer;
import com.weltaria.stubs.server.StatisticsServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import javax.imageio.ImageIO;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * One DBT_SERVER_HOST for the ad tests: forwards each request to the stand-in it is meant for
 * (report POSTs to the report server, ad-config requests to the ad-config server when one is
 * given, the rest to the house-ad server) and hands the house-ad server an image ad for each
 * position type the ad start asks for.
 */
public class StandInHost {
    public final HouseAdServer houseAds = new HouseAdServer();
    public final ReportServer reports = new ReportServer();
    /**
     * Port 0 takes a free port from the system, so hosts of different tests don't collide; getUrl
     * reads it back. Backlog 0 uses the system default.
     */
    private final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    private AdConfigServer adConfig;
    /**
     * Null until set; while null, the statistics paths fall through to the other servers.
     */
    private StatisticsServer statistics;

    public StandInHost() throws IOException {
        // The one context "/" takes every path, so every request goes through forward.
        server.createContext("/", this::forward);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setAdConfig(AdConfigServer adConfig) {
        this.adConfig = adConfig;
    }

    /** Online config and statistics (the paths the statistics server knows) go to this server. */
    public void setStatistics(StatisticsServer statistics) {
        this.statistics = statistics;
    }

    /**
     * An image ad (clickable, closable; a splash closes itself after 2 s; a banner opens its deep
     * link) of the position type, e.g. ban, itst, splash, feeds.
     */
    public void addImageAd(String positionType, int width, int height, int rgb) throws IOException {
        // The nano time keeps file names unique when one position type gets several ads.
        String url = houseAds.addFile(positionType + System.nanoTime() + ".png", png(width, height, rgb));
        // A splash closes by its 2000 ms countdown (close type 1), the others use close type 3;
        // only a banner gets a deep link.
        houseAds.addAd(positionType, "{\"adtype\":\"img\",\"url\":\"" + url + "\","
                + ("splash".equals(positionType) ? "\"adsCloseType\":1,\"countdown\":2000," : "\"adsCloseType\":3,")
                + ("ban".equals(positionType) ? "\"dl\":\"towerquest://open\"," : "")
                + "\"title\":\"House\",\"subhead\":\"House ad\",\"text\":\"Play\",\"Iconurl\":\"" + url + "\","
                + "\"action\":{\"att\":\"0\",\"atu\":\"https://shop.example/app\"}}");
    }

    /** A video ad of the position type (video or feeds), with its title, texts, icon and mp4. */
    public void addVideoAd(String positionType) throws IOException {
        String mp4 = positionType + System.nanoTime() + ".mp4";
        // The file is 4096 zero bytes; the duration the player reads comes from the metadata
        // registered below.
        String url = houseAds.addFile(mp4, new byte[4096]);
        // Keyed on the path the SDK stores the download at, so the 1000 ms here matches vDura.
        ShadowMediaMetadataRetriever.addMetadata(new File(FileUtils.getLocatDirPath(), mp4).getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        houseAds.addAd(positionType, "{\"adtype\":\"video\",\"title\":\"Tower Quest\",\"subhead\":\"Build it\","
                + "\"text\":\"Play now\",\"Iconurl\":\"" + houseAds.addFile("icon" + mp4 + ".png", png(64, 64, 0x2255ff)) + "\","
                + "\"action\":{\"att\":\"0\",\"atu\":\"https://shop.example/video\"},"
                + "\"vDtl\":{\"vUrl\":\"" + url + "\",\"vDura\":1000,\"keep\":1}}");
    }

    public void stop() {
        server.stop(0);
        houseAds.stop();
        reports.stop();
    }

    /**
     * A solid-color PNG of the given size, e.g. 0x993399 fills every pixel with that RGB.
     */
    private static byte[] png(int width, int height, int rgb) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return png.toByteArray();
    }

    /**
     * Relays one request to its target server and returns that server's answer as is.
     */
    private void forward(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String target;
        String path = exchange.getRequestURI().getPath();
        // Order matters: statistics paths win even for POSTs, then any POST is a report, then a
        // request whose query holds ENCODE_DATA is an ad-config request, and the rest go to the
        // house-ad server.
        if (statistics != null && (path.startsWith("/Dbt") || path.startsWith("/nd/"))) {
            target = statistics.getUrl();
        } else if ("POST".equals(exchange.getRequestMethod())) {
            target = reports.getUrl();
        } else if (adConfig != null && query != null && query.contains("ENCODE_DATA")) {
            target = adConfig.getUrl();
        } else {
            target = houseAds.getUrl();
        }
        // The raw path and query are passed on unchanged, so encoded characters reach the target
        // as sent.
        HttpURLConnection conn = (HttpURLConnection) new URL(target + exchange.getRequestURI().getRawPath()
                + (query == null ? "" : "?" + query)).openConnection();
        conn.setRequestMethod(exchange.getRequestMethod());
        // Only a POST has a body to copy.
        if ("POST".equals(exchange.getRequestMethod())) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream(); InputStream in = exchange.getRequestBody()) {
                in.transferTo(out);
            }
        }
        int code = conn.getResponseCode();
        byte[] body;
        // Below 400 the body is the input stream, otherwise the error stream, which can be null;
        // null gives an empty body.
        try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            body = in == null ? new byte[0] : in.readAllBytes();
        }
        // With HttpServer a length of 0 means chunked; for an empty body nothing is written and
        // close ends the response.
        exchange.sendResponseHeaders(code, body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
        // Closing ends the exchange; without it the client keeps waiting.
        exchange.close();
    }
}
