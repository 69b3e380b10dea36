package cn.lorvaria.market;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.lorvaria.Run;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    static PackageInfo installed(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    @Test
    public void updateCheckAtStartKeepsOnlyNewerApps() {
        installed("cn.example.app2001", 5);
        installed("cn.example.app2002", 99);
        MainApplication.updateAppList1 = null;
        RuntimeEnvironment.getApplication().onCreate();
        Run.until(() -> MainApplication.updateAppList1 != null);
        assertEquals(1, MainApplication.updateAppList1.size());
        assertEquals("cn.example.app2001", MainApplication.updateAppList1.get(0).getAppkey());
    }
}
