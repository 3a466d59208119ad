package com.valdarix.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valdarix.api.utils.DBTDelegate;
import com.weltaria.common.net.NetUtil;
import com.weltaria.stubs.server.HouseAdServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Shared steps of the house-ad tests: the stand-in server behind DBT_SERVER_HOST, a host
 * Activity, a delegate that records its callbacks, and waiting for the network.
 */
final class HouseAdTestSupport {
    final HouseAdServer server;
    final Activity host;
    /**
     * Copy-on-write because callbacks may add events while waitFor iterates the list.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    final DBTDelegate delegate = new DBTDelegate() {
        public void onRecieveSuccess(View view) { events.add("success"); }
        public void onRecieveFailed(View view, String error) { events.add("failed"); }
        public void onDisplayed(View view) { events.add("displayed"); }
        public void onClicked(View view) { events.add("clicked"); }
        public void onClosedAd(View view) { events.add("closed"); }
        public void onSpreadPrepareClosed() { events.add("prepareClosed"); }
        public void onCompleted(View view) { events.add("completed"); }
    };

    HouseAdTestSupport() throws IOException {
        server = new HouseAdServer();
        // Sets the host for the whole application. A test that points it at another server changes
        // it for every view it creates afterwards.
        NetUtil.setServerHost(RuntimeEnvironment.getApplication(), server.getUrl());
        // setup() takes the Activity through resume, so views set as its content are attached.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper until the condition holds (at most 15 s). */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // At most 1500 rounds of 10 ms, about 15 s. Idling the main looper each round runs what
        // network callbacks post to it.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a condition met in the last round still passes.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    void waitForEvent(String event) throws InterruptedException {
        waitFor(event, () -> events.contains(event));
    }

    static byte[] image(String format, int width, int height, Color color) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    /** A tap: down then up at (x, y) of the view. */
    static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up comes 10 ms after down at the same point. Both go straight to the view, not through
        // the window.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The first view under root (depth first) with this id, or of this class when id is 0. */
    static <T extends View> T find(View root, int id, Class<T> cls) {
        // Id 0 means any id. The class must match either way.
        if ((id == 0 || root.getId() == id) && cls.isInstance(root)) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), id, cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The ad JSON (one adsinfo entry) with the given fields, e.g. "adtype", "img". */
    static String ad(String... fields) {
        // Fields are key/value pairs. An odd count throws when index i + 1 is read.
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < fields.length; i += 2) {
            if (i > 0) {
                sb.append(',');
            }
            String value = fields[i + 1];
            // Objects, arrays, integers and booleans are written unquoted, e.g. ("adsCloseType",
            // "3") gives "adsCloseType":3. A value shaped like a number cannot be sent as a
            // string.
            boolean raw = value.startsWith("{") || value.startsWith("[") || value.matches("-?\\d+|true|false");
            sb.append('"').append(fields[i]).append("\":").append(raw ? value : '"' + value + '"');
        }
        return sb.append('}').toString();
    }

    /** A tracking array: pairs of track type and URL. */
    static String tracking(String... pairs) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < pairs.length; i += 2) {
            // Type and URL are inserted unescaped, so a quote in either breaks the JSON.
            sb.append(i > 0 ? "," : "").append("{\"tkt\":\"").append(pairs[i]).append("\",\"tku\":[\"")
                    .append(pairs[i + 1]).append("\"]}");
        }
        return sb.append(']').toString();
    }

    String track(String name) {
        // Tests compare server.hits against "/track/" + name.
        return server.getUrl() + "/track/" + name;
    }

    void stop() {
        server.stop();
    }
}
