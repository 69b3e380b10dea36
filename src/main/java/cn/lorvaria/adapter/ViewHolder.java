/*
 * Caches a row view's child views in a SparseArray kept as that view's tag, so a child that was
 * found once is reused on later calls instead of being searched for again. The methods getView and
 * get do the same work.
 */
package cn.lorvaria.adapter;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {

	public static <T extends View> T getView(View convertView, int id) {
		// The tag must be unset or a SparseArray. Any other tag object makes this cast throw a
		// ClassCastException.
		SparseArray<View> viewHolder = (SparseArray<View>) convertView
				.getTag();// 获取保存在内的数据
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			// 首次使用时新建ViewHolder对象
			convertView.setTag(viewHolder);// 设置标签,保存数据
		}
		View childView = viewHolder.get(id);
		if (childView == null) // 判断对象是否已经存在，不存在就重新生成一下
		{
			childView = convertView.findViewById(id);// 查找控件对象
			viewHolder.put(id, childView);// 缓存控件对象
		}
		return (T) childView;
	}

	/**
	 * 简单缓存View，避免多次findView
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			convertView.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = convertView.findViewById(id);// 手动查找
			viewHolder.put(id, childView);
		}

		return (T) childView;
	}
}
