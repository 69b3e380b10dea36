package cn.lorvaria.market;

import android.Manifest;
import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as tests and the start run it: the market server replacement is up, external storage is
 * mounted and the runtime permissions are granted, as on a device whose user allowed them.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        try {
            marketserver.MarketServer.start(80);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(this).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CAMERA);
        super.onCreate();
    }
}
