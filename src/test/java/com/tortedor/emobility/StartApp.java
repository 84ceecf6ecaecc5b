package com.tortedor.emobility;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tortedor.emobility.app.App;
import com.tortedor.emobility.testutil.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import backend.StandInBackend;

/**
 * The README's start command (not part of the test run: surefire picks up *Test classes only):
 * {@code mvn -B test -Dtest=StartApp}. Starts the backend stand-in, points the app's stored backend
 * at it, launches the manifest's launcher activity as Android would, lets the first screen settle
 * and writes a PNG of its window to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class StartApp {

    private static final long SETTLE_MILLIS = 3000;

    @Test
    public void start() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        try (StandInBackend backend = StandIn.connect(app)) {
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> first = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(first, launcher).setup().get();

            long end = System.currentTimeMillis() + SETTLE_MILLIS;
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            ShadowLooper.idleMainLooper();

            View window = activity.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(picture));
            File png = new File("target", "start-screen.png").getAbsoluteFile();
            try (OutputStream out = new FileOutputStream(png)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Start screen (" + first.getSimpleName() + ", backend stand-in at " + backend.baseUrl() + "): " + png);
        }
    }
}
