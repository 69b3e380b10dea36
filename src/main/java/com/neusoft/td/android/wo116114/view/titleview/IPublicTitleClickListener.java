/*
 * Callback through which the title bar reports a clicked view and its integer tag.
 */
package com.neusoft.td.android.wo116114.view.titleview;

import android.view.View;

/**
 * <p>TITLE:点击监听类</p>
 * <p>DESCRIPTION:点击监听类</p>
 */
public interface IPublicTitleClickListener {
	public void onTitleClickListener(View v, int tag);
}
