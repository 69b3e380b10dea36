/*
 * Gives a tapped view a short flash: the shared instance starts a 300 ms alpha animation that goes
 * from 0.4 to fully opaque.
 */
package cn.lorvaria.tools;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * 点击时的闪烁效果
 */
public class AnimationUtil {
	private static final AnimationUtil instance = new AnimationUtil();

	public static AnimationUtil getInstance() {
		return instance;
	}

	public void setGleamView(View view) {
		AlphaAnimation gleam = new AlphaAnimation(0.4f, 1.0f);
		gleam.setDuration(300);
		view.startAnimation(gleam);
	}
}
