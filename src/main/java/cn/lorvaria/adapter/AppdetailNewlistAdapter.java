package cn.lorvaria.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.lorvaria.data.DetailNews;
import cn.lorvaria.market.R;

/**
 * 专区的文章列表
 */
public class AppdetailNewlistAdapter extends BaseAdapter {
	private final Activity activity;
	private final List<DetailNews> list;

	public AppdetailNewlistAdapter(Activity activity, List<DetailNews> list) {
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
			convertView = View.inflate(activity, R.layout.lorvaria_app_detail_news_item, null);
		}
		TextView title = ViewHolder.get(convertView, R.id.title);
		title.setText(list.get(position).getTitle());
		return convertView;
	}
}
