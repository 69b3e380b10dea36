package com.qihoo360.mobilesafe.service;

import android.app.Activity;

/** Ends the screen once its level has been applied. */
public class BrightnessTask implements Runnable {
	private final Activity activity;

	public BrightnessTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.finish();
	}
}
