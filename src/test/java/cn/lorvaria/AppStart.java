/*
 * Builds the welcome activity under Robolectric, takes the intent it starts and builds
 * MainActivity from it, then reads the decor view after five seconds. Native graphics mode makes
 * the view draw real pixels into the bitmap that is saved.
 */
package cn.lorvaria;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import cn.lorvaria.activity.WelcomePage;
import cn.lorvaria.market.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): launches the launcher WelcomePage, lets it open MainActivity, prints the
 * texts the screen shows and saves a screenshot to target/start-screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Robolectric.buildActivity(WelcomePage.class).setup();
        // peek leaves the intent queued, so the next line can take it with getNextStartedActivity.
        Run.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The deadline is fixed once; the condition stays false until five seconds of wall-clock
        // time have passed, giving the main screen time to load.
        long end = System.currentTimeMillis() + 5000;
        Run.until(() -> System.currentTimeMillis() > end);
        View root = main.getWindow().getDecorView();
        System.out.println("Screen texts: " + Run.texts(root));
        // createBitmap rejects zero sizes, so a root that was never laid out still yields a 1×1
        // image.
        Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The target directory must already exist relative to the working directory, or opening
        // the stream fails.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }
}
