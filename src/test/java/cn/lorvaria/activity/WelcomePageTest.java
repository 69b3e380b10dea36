/*
 * Robolectric tests of the welcome page: it moves on to the main activity, and it shows a stored
 * start ad with a skip control. Ad state reaches the page through the app's files and preferences:
 * the saved image startad353.png and the statusad preference, where 1 shows the ad and 0 hides the
 * skip control.
 */
package cn.lorvaria.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import cn.lorvaria.Run;
import cn.lorvaria.market.MainActivity;
import cn.lorvaria.market.R;
import cn.trinea.android.common.util.PreferencesUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomePageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Waits until the application records a started activity, then takes it off the queue so the
     * next call sees the one after it.
     */
    private Intent nextStarted() {
        Run.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startOpensMainActivity() {
        Robolectric.buildActivity(WelcomePage.class).setup();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void storedAdIsShownAndSkippingOpensMainActivity() {
        // The start fetched ad 353 (status 1): its image is saved and the ad stored.
        Run.until(() -> Arrays.asList(app.fileList()).contains("startad353.png"));
        assertEquals(1, PreferencesUtils.getInt(app, "statusad"));
        WelcomePage page = Robolectric.buildActivity(WelcomePage.class).setup().get();
        View jump = page.findViewById(R.id.jump);
        assertEquals(View.VISIBLE, jump.getVisibility());
        // A non-null drawable shows that the saved image was loaded into the ad view.
        assertNotNull(((ImageView) page.findViewById(R.id.start_adr)).getDrawable());
        jump.performClick();
        // Skipping starts the main activity at once, so the intent is read without waiting.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noAdWhenStatusIsZero() {
        Run.until(() -> Arrays.asList(app.fileList()).contains("startad353.png"));
        // With the image already saved, status 0 must still hide the skip control and go straight
        // to the main activity.
        PreferencesUtils.putInt(app, "statusad", 0);
        WelcomePage page = Robolectric.buildActivity(WelcomePage.class).setup().get();
        assertEquals(View.GONE, page.findViewById(R.id.jump).getVisibility());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
