/*
 * A base activity that looks up an error layout and calls the overridable update() hook both on
 * every resume and whenever a broadcast with DataTypeMap.ACTION arrives. The receiver is
 * registered in onCreate and unregistered in onDestroy; any exception from unregistering is
 * ignored. Subclasses put their refresh logic in update(), which does nothing here.
 */
package cn.lorvaria.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import cn.lorvaria.common.DataTypeMap;
import cn.lorvaria.market.R;

import com.neusoft.td.android.wo116114.activity.BaseActivity;

public class LorvaRiaBaseActivity extends BaseActivity {
    /**
     * 错误界面
     */
    public View error_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        error_layout = findViewById(R.id.public_baseactivity_error_include);

        IntentFilter filter = new IntentFilter();
        filter.addAction(DataTypeMap.ACTION);
        // myReceiver is a field initializer, so it already exists when onCreate registers it.
        registerReceiver(myReceiver, filter);
    }

    /**
     * 收到广播后刷新
     */
    public BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from unregistering, such as when the receiver was never registered, is
            // ignored, so destroy always completes.
            unregisterReceiver(myReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // update() runs on every resume as well as on each broadcast, so subclasses refresh
        // whenever they come back to the foreground.
        update();
    }

    /**
     * Hook for subclasses; it does nothing here.
     */
    public void update() {

    }
}
