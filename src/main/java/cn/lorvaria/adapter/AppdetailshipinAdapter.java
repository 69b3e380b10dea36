package cn.lorvaria.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import cn.lorvaria.data.DetailNews;
import cn.lorvaria.market.MainApplication;
import cn.lorvaria.market.R;

/**
 * 专区的视频(图片加标题)格子
 */
public class AppdetailshipinAdapter extends BaseAdapter {
	private final Activity activity;
	private final List<DetailNews> list;

	public AppdetailshipinAdapter(Activity activity, List<DetailNews> list) {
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
			convertView = View.inflate(activity, R.layout.lorvaria_app_detail_grid_item, null);
		}
		DetailNews news = list.get(position);
		TextView title = ViewHolder.get(convertView, R.id.title);
		ImageView icon = ViewHolder.get(convertView, R.id.icon);
		title.setText(news.getTitle());
		icon.setImageResource(R.drawable.lorvaria_default_image);
		MainApplication.IMAGE_CACHE.get(news.getLitpic(), icon);
		return convertView;
	}
}
