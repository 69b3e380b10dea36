/*
 * A TextView subclass that adds only the constructor used when it is inflated from a layout.
 */
package cn.lorvaria.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 图标与文字居中的TextView
 */
public class DrawableCenterTextView extends android.widget.TextView {

	public DrawableCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
