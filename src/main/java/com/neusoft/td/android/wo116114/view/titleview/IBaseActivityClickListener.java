/*
 * Declares negative tag constants for the title bar's share, refresh, search and back buttons, and
 * a callback that receives a clicked view with its tag.
 */
package com.neusoft.td.android.wo116114.view.titleview;

import android.view.View;

public interface IBaseActivityClickListener {
	/**TAG_SHARE_ID title_share按钮的tag*/
	public static final int TAG_SHARE_ID = -7;
	/**TAG_REFRESH_ID title_refresh按钮的tag*/
	public static final int TAG_REFRESH_ID = -8;
	/**TAG_SEARCH_ID title_search按钮的tag*/
	public static final int TAG_SEARCH_ID = -9;
	/**TAG_BACK_ID title_back按钮的tag*/
	public static final int TAG_BACK_ID = -10;
	
	public void onBaseActivityClickListener(View v, int tag);
}
