/*
 * Lists article titles: each row shows only the title of the DetailNews at that position, on a row
 * reused through SimpleListAdapter.row.
 */
package cn.lorvaria.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import cn.lorvaria.data.DetailNews;
import cn.lorvaria.market.R;

/**
 * 专区的文章列表
 */
public class AppdetailNewlistAdapter extends SimpleListAdapter<DetailNews> {

	public AppdetailNewlistAdapter(Activity activity, List<DetailNews> list) {
		super(activity, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; only the title text is replaced.
		convertView = row(convertView, R.layout.lorvaria_app_detail_news_item);
		TextView title = ViewHolder.get(convertView, R.id.title);
		title.setText(list.get(position).getTitle());
		return convertView;
	}
}
