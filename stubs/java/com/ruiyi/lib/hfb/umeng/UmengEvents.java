// Stand-in for the Umeng event helper (an outside analytics service, not rebuilt): every call does nothing.
package com.ruiyi.lib.hfb.umeng;

import android.content.Context;

public class UmengEvents {
    public static void onPageStart(Context context, String page) {
    }

    public static void onPageEnd(Context context, String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
