package cn.lorvaria.market;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.lorvaria.Run;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void updateCheckAtStartKeepsOnlyNewerApps() {
        // The first start's check (nothing installed yet) lands first.
        MainApplication.updateAppList1 = null;
        Run.until(() -> MainApplication.updateAppList1 != null);
        Run.installed("cn.example.app2001", 5);
        Run.installed("cn.example.app2002", 99);
        MainApplication.updateAppList1 = null;
        RuntimeEnvironment.getApplication().onCreate();
        Run.until(() -> MainApplication.updateAppList1 != null);
        assertEquals(1, MainApplication.updateAppList1.size());
        assertEquals("cn.example.app2001", MainApplication.updateAppList1.get(0).getAppkey());
    }

    @Test
    public void aCrashGoesOnToTheHandlerThatWasThere() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] seen = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> seen[0] = throwable);
        RuntimeEnvironment.getApplication().onCreate();
        RuntimeException crash = new RuntimeException("crash");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertEquals(crash, seen[0]);
    }
}
