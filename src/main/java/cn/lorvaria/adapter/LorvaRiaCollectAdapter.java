/*
 * Lists albums with picture, title and description. Tapping a row starts LorvaRiaCollectSubPage
 * and passes the whole CollectionListItemData as the Serializable extra "data". Rows are recycled
 * through SimpleListAdapter.row, and the image cache loads the picture after a default placeholder
 * is set.
 */
package cn.lorvaria.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import cn.lorvaria.activity.LorvaRiaCollectSubPage;
import cn.lorvaria.data.CollectionListItemData;
import cn.lorvaria.market.MainApplication;
import cn.lorvaria.market.R;

/**
 * 专辑列表，点击一行打开该专辑
 */
public class LorvaRiaCollectAdapter extends SimpleListAdapter<CollectionListItemData> {

	public LorvaRiaCollectAdapter(Context context, List<CollectionListItemData> list, ListView listView) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = row(convertView, R.layout.lorvaria_collect_item);
		final CollectionListItemData data = list.get(position);
		ImageView icon = ViewHolder.get(convertView, R.id.collect_item_icon);
		TextView name = ViewHolder.get(convertView, R.id.collect_item_name);
		TextView desc = ViewHolder.get(convertView, R.id.collect_item_desc);
		// The placeholder keeps a recycled row from showing the previous album's picture while the
		// new one loads.
		icon.setImageResource(R.drawable.lorvaria_default_image);
		MainApplication.IMAGE_CACHE.get(data.getLitpic(), icon);
		name.setText(data.getTitle());
		desc.setText(data.getDescription());
		// A new listener is attached on every bind, so a recycled row always opens the album now
		// shown in it, never the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, LorvaRiaCollectSubPage.class);
				Bundle bundle = new Bundle();
				// Passed whole through the Bundle, which works because CollectionListItemData
				// implements Serializable.
				bundle.putSerializable("data", data);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
