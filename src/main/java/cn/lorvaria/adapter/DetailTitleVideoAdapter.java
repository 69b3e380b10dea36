/*
 * Tab strip for video categories, labelled with each DetailshipinChildren's typename.
 */
package cn.lorvaria.adapter;

import android.app.Activity;

import java.util.List;

import cn.lorvaria.data.DetailshipinChildren;

/**
 * 专区视频的分类标签
 */
public class DetailTitleVideoAdapter extends DetailTabAdapter<DetailshipinChildren> {

	public DetailTitleVideoAdapter(Activity activity, List<DetailshipinChildren> list, int color) {
		super(activity, list, color);
	}

	@Override
	String typename(DetailshipinChildren item) {
		return item.getTypename();
	}
}
