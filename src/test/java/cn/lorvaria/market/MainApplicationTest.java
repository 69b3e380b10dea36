/*
 * Robolectric tests of the application's start: the update check that onCreate runs, whose result
 * lands in the static MainApplication.updateAppList, and the default crash handler it installs,
 * which must hand each exception on to the handler set before it.
 */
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
        MainApplication.updateAppList = null;
        Run.until(() -> MainApplication.updateAppList != null);
        Run.installed("cn.example.app2001", 5);
        Run.installed("cn.example.app2002", 99);
        // Cleared again so that the wait below ends only on the check started by the next
        // onCreate.
        MainApplication.updateAppList = null;
        RuntimeEnvironment.getApplication().onCreate();
        Run.until(() -> MainApplication.updateAppList != null);
        assertEquals(1, MainApplication.updateAppList.size());
        assertEquals("cn.example.app2001", MainApplication.updateAppList.get(0).getAppkey());
    }

    @Test
    public void aCrashGoesOnToTheHandlerThatWasThere() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] seen = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> seen[0] = throwable);
        RuntimeEnvironment.getApplication().onCreate();
        RuntimeException crash = new RuntimeException("crash");
        // Goes through whatever default handler onCreate left in place, so the recorder sees the
        // crash only if that handler forwards it.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        // Restored before asserting, so a failed assertion does not leave the recorder as the
        // process-wide handler.
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertEquals(crash, seen[0]);
    }
}
