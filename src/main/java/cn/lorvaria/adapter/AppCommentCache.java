/*
 * Holds one inflated comment row and finds each child view by id the first time its getter is
 * called. It keeps the result, so later binds of a recycled row skip findViewById.
 * AppCommentAdapter stores one instance in each row's tag.
 */
package cn.lorvaria.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.market.R;

/**
 * 评论列表项的视图缓存，延迟查找并保存子控件
 */
public class AppCommentCache {
	/**
	 * The row every getter searches; it is fixed at construction, so one cache serves exactly one
	 * row.
	 */
	private final View baseView;
	private TextView nameTextView;
	private TextView timeTextView;
	private TextView commentTextView;
	private ImageView starImgView;
	private TextView fromTextView;
	private TextView dingNum;
	private Button dingBtn;

	public AppCommentCache(View baseView) {
		this.baseView = baseView;
	}



	public ImageView getStarImgView() {
		// A null field means the lookup has not run yet. If the id is absent from the row, the
		// lookup repeats on every call.
		if (starImgView == null) {
			starImgView = (ImageView) baseView.findViewById(R.id.app_detail_comment_img);
		}
		return starImgView;
	}


	public TextView getNameTextView() {
		if (nameTextView == null) {
			nameTextView = (TextView) baseView.findViewById(R.id.app_detail_comment_popname);
		}
		return nameTextView;
	}

	public TextView getCommentTextView() {
		if (commentTextView == null) {
			commentTextView = (TextView) baseView.findViewById(R.id.app_detail_comment_neirong);
		}
		return commentTextView;
	}

	public TextView getTimeTextView() {
		if (timeTextView == null) {
			timeTextView = (TextView) baseView.findViewById(R.id.app_detail_comment_time);
		}
		return timeTextView;
	}

	public Button getDingBtn() {
		if (dingBtn == null) {
			dingBtn = (Button) baseView.findViewById(R.id.ding);
		}
		return dingBtn;
	}

	public TextView getDingNum() {
		if (dingNum == null) {
			dingNum = (TextView) baseView.findViewById(R.id.ding_count);
		}
		return dingNum;
	}

	public TextView getFromtxt() {
		if (fromTextView == null) {
			fromTextView = (TextView) baseView.findViewById(R.id.form);
		}
		return fromTextView;
	}
}
