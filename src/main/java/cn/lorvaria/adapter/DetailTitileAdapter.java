package cn.lorvaria.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.lorvaria.data.DetailLitterTitle;
import cn.lorvaria.market.R;

/**
 * 专区资料的分类标签，选中的标签用 color 显示
 */
public class DetailTitileAdapter extends BaseAdapter {
	private final Activity activity;
	private final List<DetailLitterTitle> list;
	private final int color;
	private int selected;

	public DetailTitileAdapter(Activity activity, List<DetailLitterTitle> list, int color) {
		this.activity = activity;
		this.list = list;
		this.color = color;
	}

	/**
	 * 选中第 selected 个标签
	 */
	public void setView(int selected) {
		this.selected = selected;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.lorvaria_app_detail_title_item, null);
		}
		TextView title = ViewHolder.get(convertView, R.id.title);
		title.setText(list.get(position).getTypename());
		title.setTextColor(position == selected ? color : 0xff333333);
		return convertView;
	}
}
