/*
 * Base for tab strips: subclasses supply each item's label through typename, and setView marks one
 * position, which getView draws in the given color while the others stay grey.
 */
package cn.lorvaria.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import cn.lorvaria.market.R;

/**
 * 专区的分类标签，选中的标签用 color 显示
 */
abstract class DetailTabAdapter<T> extends SimpleListAdapter<T> {
	private final int color;
	/**
	 * Starts at 0, so the first tab is highlighted until setView is called.
	 */
	private int selected;

	DetailTabAdapter(Activity activity, List<T> list, int color) {
		super(activity, list);
		this.color = color;
	}

	/**
	 * 标签上的文字
	 */
	abstract String typename(T item);

	/**
	 * 选中第 selected 个标签
	 */
	public void setView(int selected) {
		this.selected = selected;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = row(convertView, R.layout.lorvaria_app_detail_title_item);
		TextView title = ViewHolder.get(convertView, R.id.title);
		title.setText(typename(getItem(position)));
		// Unselected tabs use opaque dark grey 0xff333333; only the position equal to selected
		// gets color.
		title.setTextColor(position == selected ? color : 0xff333333);
		return convertView;
	}
}
