/*
 * Tab strip for resource categories, labelled with each DetailLitterTitle's typename.
 */
package cn.lorvaria.adapter;

import android.app.Activity;

import java.util.List;

import cn.lorvaria.data.DetailLitterTitle;

/**
 * 专区资料的分类标签
 */
public class DetailTitileAdapter extends DetailTabAdapter<DetailLitterTitle> {

	public DetailTitileAdapter(Activity activity, List<DetailLitterTitle> list, int color) {
		super(activity, list, color);
	}

	@Override
	String typename(DetailLitterTitle item) {
		return item.getTypename();
	}
}
