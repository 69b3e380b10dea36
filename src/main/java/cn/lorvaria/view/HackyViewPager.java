/*
 * A ViewPager whose intercept step returns false when the pager throws IllegalArgumentException.
 * That touch is then not intercepted and stays with the child, such as a zoomable image.
 */
package cn.lorvaria.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放缩放图片的ViewPager：多点触控时ViewPager可能抛出的 IllegalArgumentException 不再传出
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
