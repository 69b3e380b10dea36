package com.qihoo360.mobilesafe.service;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public class RefreshScreenBrightActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context c = getApplicationContext();
        View v = new View(c);
        v.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        setContentView(v);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            int value = extras.getInt("level");
            BrightnessHelper.setBrightness(this, value);
        }
        v.postDelayed(new BrightnessTask(this), 100);
    }

}
