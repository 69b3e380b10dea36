// Stand-in for Umeng push's message handler (an outside service, not rebuilt): the default behaviour the
// app's subclass falls back on.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    public Notification getNotification(Context context, UMessage msg) {
        return new Notification.Builder(context).setContentTitle(msg.title).setContentText(msg.text)
                .setTicker(msg.ticker).setSmallIcon(getSmallIconId(context, msg)).build();
    }

    public Bitmap getLargeIcon(Context context, UMessage msg) {
        return null;
    }

    public int getSmallIconId(Context context, UMessage msg) {
        return context.getApplicationInfo().icon;
    }
}
