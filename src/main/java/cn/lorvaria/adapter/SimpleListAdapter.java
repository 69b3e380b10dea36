/*
 * Base list adapter over a List held by reference: count, item and id come straight from the list
 * and the position. row reuses a recycled view or inflates the given layout.
 */
package cn.lorvaria.adapter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的基类：第 position 个条目就是列表中的第 position 个元素
 */
public abstract class SimpleListAdapter<T> extends BaseAdapter {
	protected final Context context;
	protected final List<T> list;

	protected SimpleListAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 可复用的行，没有时由 layout 新建
	 */
	protected View row(View convertView, int layout) {
		// Inflates with no parent, so the row's layout parameters are applied later by the
		// ListView.
		return convertView != null ? convertView : View.inflate(context, layout, null);
	}
}
