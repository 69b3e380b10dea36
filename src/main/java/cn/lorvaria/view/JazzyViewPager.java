/*
 * A ViewPager that can animate pages while they slide and can be stopped from reacting to swipes.
 * The pagingEnabled flag gates both touch entry points, so setCurrentItem calls still change pages
 * while swipes are ignored.
 */
package cn.lorvaria.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 带切换效果的ViewPager，可关闭手势翻页
 */
public class JazzyViewPager extends ViewPager {
	private boolean pagingEnabled = true;

	public enum TransitionEffect {
		Standard, Tablet, ZoomIn
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(final TransitionEffect effect) {
		setPageTransformer(false, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				// Clamped to 0..1 so pages further away scale no more; e.g. position -0.5 gives
				// offset 0.5, and ZoomIn scales to 1 - 0.3 × 0.5 = 0.85.
				float offset = Math.min(1f, Math.abs(position));
				switch (effect) {
				case ZoomIn:
					page.setScaleX(1f - 0.3f * offset);
					page.setScaleY(1f - 0.3f * offset);
					break;
				case Tablet:
					page.setRotationY(-30f * Math.max(-1f, Math.min(1f, position)));
					break;
				default:
					break;
				}
			}
		});
	}

	public void setPagingEnabled(boolean enabled) {
		pagingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return pagingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return pagingEnabled && super.onTouchEvent(ev);
	}
}
