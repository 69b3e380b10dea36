/*
 * A LinearLayout subclass that only adds the XML inflation constructor and otherwise behaves as
 * its parent.
 */
package cn.lorvaria.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 按比例布局的LinearLayout
 */
public class PercentLinearLayout extends android.widget.LinearLayout {

	public PercentLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
