package com.weltaria.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdarix.api.view.BannerView;
import com.weltaria.common.act.v2.ActManager;
import com.weltaria.common.act.v2.MainAct;
import com.weltaria.common.net.NetUtil;
import com.weltaria.stubs.server.HouseAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Starts the program under Robolectric (see README): the manifest's Application and launcher
 * Activity, the start screen with its house splash, then the game screen with its house banner.
 * The house ads come from the house-ad stand-in server behind DBT_SERVER_HOST. Prints what each
 * screen shows and saves screenshots to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    @Test
    public void start() throws Exception {
        HouseAdServer houseAds = new HouseAdServer();
        houseAds.addAd("splash", imageAd(houseAds, "splash.png", 320, 480, new Color(0x3366cc), "\"adsCloseType\":1,\"countdown\":2000"));
        houseAds.addAd("ban", imageAd(houseAds, "ban.png", 320, 50, new Color(0xff8800), "\"adsCloseType\":3"));
        NetUtil.setServerHost(UserAppHelper.curApp(), houseAds.getUrl());
        Activity act = Robolectric.buildActivity(MainAct.class).setup().get();
        System.out.println("Application: " + UserAppHelper.curApp().getClass().getName());
        show(act, "start");
        // 启动画面与开屏广告之后进入游戏页，游戏页在底部展示 banner
        runUntil(() -> ActManager.getInstance().isGameActExist());
        runUntil(() -> findBanner(act.findViewById(android.R.id.content)) != null);
        System.out.println("game screen banner: " + findBanner(act.findViewById(android.R.id.content)).getClass().getName());
        show(act, "game");
        houseAds.stop();
    }

    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    private static View findBanner(View view) {
        if (view instanceof BannerView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findBanner(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String imageAd(HouseAdServer server, String name, int w, int h, Color color, String close) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.drawString("House ad", 10, h / 2);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return "{\"adtype\":\"img\",\"url\":\"" + server.addFile(name, png.toByteArray()) + "\"," + close
                + ",\"action\":{\"att\":\"0\",\"atu\":\"https://shop.example/app\"}}";
    }

    private static void show(Activity act, String name) throws Exception {
        View content = ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println(name + " screen shows: " + ((TextView) content).getText().toString().replace('\n', ' '));
        View decor = act.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/" + name + "-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
