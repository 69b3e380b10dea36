package cn.lorvaria.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.lorvaria.data.DetailZiliaoListData;
import cn.lorvaria.market.R;

/**
 * 专区资料的格子
 */
public class AppdetailziliaoAdapter extends BaseAdapter {
	private final Activity activity;
	private final List<DetailZiliaoListData> list;

	public AppdetailziliaoAdapter(Activity activity, List<DetailZiliaoListData> list) {
		this.activity = activity;
		this.list = list;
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
		title.setText(list.get(position).getTitle());
		return convertView;
	}
}
