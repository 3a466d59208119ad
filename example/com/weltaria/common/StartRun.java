package com.weltaria.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltaria.common.act.v2.MainAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program under Robolectric (see README): the manifest's Application and launcher
 * Activity, the start screen, then the game screen. Prints what each screen shows and saves
 * screenshots to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    @Test
    public void start() throws Exception {
        Activity act = Robolectric.buildActivity(MainAct.class).setup().get();
        System.out.println("Application: " + UserAppHelper.curApp().getClass().getName());
        show(act, "start");
        ShadowLooper.idleMainLooper(StartAct.START_SCREEN_MILLIS, java.util.concurrent.TimeUnit.MILLISECONDS);
        show(act, "game");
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
