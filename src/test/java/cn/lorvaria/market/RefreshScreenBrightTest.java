/*
 * Robolectric test that the brightness activity sets its window to the level extra and then
 * finishes on its own.
 */
package cn.lorvaria.market;

import android.content.Intent;

import com.qihoo360.mobilesafe.service.RefreshScreenBrightActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RefreshScreenBrightTest {

    @Test
    public void appliesTheLevelThenEnds() {
        Intent intent = new Intent().putExtra("level", 128);
        RefreshScreenBrightActivity screen = Robolectric.buildActivity(RefreshScreenBrightActivity.class, intent).setup().get();
        // The window brightness is the 0 to 255 level as a fraction, so a level of 128 gives 128 /
        // 255, about 0.502.
        assertEquals(128 / 255f, screen.getWindow().getAttributes().screenBrightness, 0.001f);
        assertFalse(screen.isFinishing());
        // Running the main looper for 100 ms lets the queued finish run, so the activity is open
        // before this and finishing after it.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(screen.isFinishing());
    }
}
