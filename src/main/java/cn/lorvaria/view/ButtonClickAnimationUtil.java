/*
 * Plays a quick grow animation on a view and runs the click callback only after it ends, so the
 * action follows the visual feedback.
 */
package cn.lorvaria.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * 按钮点击的缩放动画，结束后回调
 */
public class ButtonClickAnimationUtil {

	public interface ClickAnimation {
		void onClick(View view);
	}

	public static void animateClickView(final View view, final ClickAnimation callback) {
		// Grows to 1.3 times its size from the view's centre over 150 ms. Without setFillAfter,
		// the view returns to normal size when the animation ends.
		ScaleAnimation scale = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(150);
		scale.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				callback.onClick(view);
			}
		});
		view.startAnimation(scale);
	}
}
