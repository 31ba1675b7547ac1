/*
 * Gives a location fix, launches the app, and then runs a fixed three-second loop that idles the
 * main looper so replies from the stub API get delivered. It then walks the decor view recursively
 * and renders the decor into a bitmap.
 */
package com.nortevan.android.apps.nortevan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortevan.android.apps.nortevan.activity.offers.MainActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start here (not a test; README): the launcher opens MainActivity2 in Robolectric, its
 * host, against the API replacement, with a location fix at -Dlat/-Dlng (the seed's place by
 * default). Prints the texts on screen and writes target/start.png.
 */
@RunWith(ApiTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The fix is given before the activity is built, so the location already exists when the
        // activity is created.
        Tests.fix(Double.parseDouble(System.getProperty("lat", "" + Tests.LAT)),
                Double.parseDouble(System.getProperty("lng", "" + Tests.LNG)));
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class, Tests.launcher()).setup().get();
        // Uses a fixed wait rather than a condition, because there is no single view to wait for;
        // the sleeps let background replies arrive between idles.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            Tests.idle();
            Thread.sleep(50);
        }
        View decor = activity.getWindow().getDecorView();
        System.out.println("API replacement: " + System.getProperty("nortevan.api"));
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        print(decor);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist or the stream fails to open.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    private static void print(View view) {
        // Hidden or gone subtrees are skipped entirely and empty texts are not printed, so only
        // readable text is listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
