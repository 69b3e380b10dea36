/*
 * Lists resource titles: each row shows the title of the DetailZiliaoListData at that position,
 * reusing recycled rows.
 */
package cn.lorvaria.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import cn.lorvaria.data.DetailZiliaoListData;
import cn.lorvaria.market.R;

/**
 * 专区资料的格子
 */
public class AppdetailziliaoAdapter extends SimpleListAdapter<DetailZiliaoListData> {

	public AppdetailziliaoAdapter(Activity activity, List<DetailZiliaoListData> list) {
		super(activity, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = row(convertView, R.layout.lorvaria_app_detail_title_item);
		TextView title = ViewHolder.get(convertView, R.id.title);
		title.setText(list.get(position).getTitle());
		return convertView;
	}
}
