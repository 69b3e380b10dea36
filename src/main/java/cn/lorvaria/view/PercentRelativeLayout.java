/*
 * A RelativeLayout subclass that only adds the XML inflation constructor and otherwise behaves
 * exactly as its parent.
 */
package cn.lorvaria.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 按比例布局的RelativeLayout
 */
public class PercentRelativeLayout extends android.widget.RelativeLayout {

	public PercentRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
