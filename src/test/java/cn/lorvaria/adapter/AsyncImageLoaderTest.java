/*
 * Checks that the first load of a URL returns null and delivers the image through the callback,
 * and that a new loader then returns it directly from the file cache without calling back.
 */
package cn.lorvaria.adapter;

import android.graphics.drawable.Drawable;

import cn.lorvaria.Run;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class AsyncImageLoaderTest {

    @Test
    public void downloadsAnImageOnceThenGivesItFromTheFileCache() {
        String url = "http://img.appmarket.example/images/icon101.png";
        AtomicReference<Drawable[]> called = new AtomicReference<>();
        // The array wrapper lets the reference tell "not called yet" apart from "called with a
        // null drawable".
        assertNull(new AsyncImageLoader().loadDrawable(url, (drawable, key) -> called.set(new Drawable[]{drawable})));
        Run.until(() -> called.get() != null);
        assertNotNull(called.get()[0]);
        // A new instance keeps the first loader object from serving this; the callback fails the
        // test if it runs.
        assertNotNull(new AsyncImageLoader().loadDrawable(url, (drawable, key) -> fail("asked the server again")));
    }
}
