// Stand-in for Umeng analytics (an outside service, not rebuilt): every call does nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void setSessionContinueMillis(long millis) {
    }

    public static void openActivityDurationTrack(boolean track) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
