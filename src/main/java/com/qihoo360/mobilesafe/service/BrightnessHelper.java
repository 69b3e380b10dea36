package com.qihoo360.mobilesafe.service;

import android.app.Activity;
import android.view.WindowManager;

public class BrightnessHelper {
	/** Applies a level of 0-255 to the screen's window brightness. */
	public static void setBrightness(Activity activity, int level) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = level / 255f;
		activity.getWindow().setAttributes(lp);
	}
}
