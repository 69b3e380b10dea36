/*
 * Joins several adapters into one list, each section opened by a caption row. Positions are
 * resolved by walking the sections in order, and each section's view types are shifted past type
 * 0, the header type. Any change reported by a child adapter is passed on through
 * notifyDataSetChanged or notifyDataSetInvalidated.
 */
package cn.lorvaria.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 分段列表：每段一个标题行和一个子适配器。每段的行各有自己的视图类型，子适配器变化时整个列表刷新
 */
public abstract class SectionedAdapter extends BaseAdapter {
	private static final int TYPE_SECTION_HEADER = 0;
	private final List<String> captions = new ArrayList<String>();
	private final List<Adapter> sections = new ArrayList<Adapter>();

	protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent);

	public void addSection(String caption, Adapter adapter) {
		captions.add(caption);
		sections.add(adapter);
		// The observer is not unregistered, so the child adapter keeps a reference to this
		// adapter.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	@Override
	public int getCount() {
		// Each section adds its items plus one header, e.g. sections of 2 and 3 items give 3 + 4 =
		// 7 rows.
		int total = 0;
		for (Adapter adapter : sections) {
			total += adapter.getCount() + 1;
		}
		return total;
	}

	@Override
	public int getViewTypeCount() {
		// Starts at 1 for the shared header type, then adds each child's type count.
		int total = 1;
		for (Adapter adapter : sections) {
			total += adapter.getViewTypeCount();
		}
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		// Example with sections of 2 and 3 items, one type each: position 4 is not in the first
		// section (size 3), so it becomes 1 with offset 2, and the result is 2 plus the second
		// child's type for index 0.
		int typeOffset = TYPE_SECTION_HEADER + 1;
		for (Adapter adapter : sections) {
			if (position == 0) {
				return TYPE_SECTION_HEADER;
			}
			int size = adapter.getCount() + 1;
			if (position < size) {
				return typeOffset + adapter.getItemViewType(position - 1);
			}
			position -= size;
			typeOffset += adapter.getViewTypeCount();
		}
		// Positions past the last section get IGNORE_ITEM_VIEW_TYPE; getItem and getView return
		// null for them.
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public Object getItem(int position) {
		for (int i = 0; i < sections.size(); i++) {
			if (position == 0) {
				// Header rows return the caption string, so callers of getItem get a String or a
				// child item.
				return captions.get(i);
			}
			int size = sections.get(i).getCount() + 1;
			if (position < size) {
				return sections.get(i).getItem(position - 1);
			}
			position -= size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only header rows are disabled; any other position, past-the-end ones included, counts as
		// enabled.
		return getItemViewType(position) != TYPE_SECTION_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int i = 0; i < sections.size(); i++) {
			if (position == 0) {
				return getHeaderView(captions.get(i), i, convertView, parent);
			}
			int size = sections.get(i).getCount() + 1;
			if (position < size) {
				// Children receive the recycled convertView as is; matching view types keep a
				// header view from being passed to a child.
				return sections.get(i).getView(position - 1, convertView, parent);
			}
			position -= size;
		}
		return null;
	}
}
