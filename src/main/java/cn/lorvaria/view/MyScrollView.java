/*
 * A ScrollView subclass that only adds the constructor used when inflating from XML.
 */
package cn.lorvaria.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可嵌套的ScrollView
 */
public class MyScrollView extends android.widget.ScrollView {

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
