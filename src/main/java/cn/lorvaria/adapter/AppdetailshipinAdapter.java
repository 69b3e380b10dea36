/*
 * Grid of videos: each cell shows a DetailNews title and loads its litpic into the icon through
 * the shared image cache, reusing recycled cells.
 */
package cn.lorvaria.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import cn.lorvaria.data.DetailNews;
import cn.lorvaria.market.MainApplication;
import cn.lorvaria.market.R;

/**
 * 专区的视频(图片加标题)格子
 */
public class AppdetailshipinAdapter extends SimpleListAdapter<DetailNews> {

	public AppdetailshipinAdapter(Activity activity, List<DetailNews> list) {
		super(activity, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = row(convertView, R.layout.lorvaria_app_detail_grid_item);
		DetailNews news = list.get(position);
		TextView title = ViewHolder.get(convertView, R.id.title);
		ImageView icon = ViewHolder.get(convertView, R.id.icon);
		title.setText(news.getTitle());
		// The default image is set first, so a recycled cell does not show the previous item's
		// picture while the new one loads.
		icon.setImageResource(R.drawable.lorvaria_default_image);
		MainApplication.IMAGE_CACHE.get(news.getLitpic(), icon);
		return convertView;
	}
}
