/*
 * Lists NewsRaiders entries in news_list_item rows and opens NewsDetailActivity when one is
 * tapped. The constructor installs the item click listener on the given ListView, passing the
 * entry's aid, title, litpic and pubdate as string extras, with pubdate under the key date.
 * getView shows either the full or the short title depending on type, a friendly form of the
 * publish date, and a thumbnail through IMAGE_CACHE.
 */
package cn.lorvaria.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.activity.NewsDetailActivity;
import cn.lorvaria.data.NewsRaiders;
import cn.lorvaria.market.MainApplication;
import cn.lorvaria.market.R;
import cn.lorvaria.tools.StringUtils;

import java.util.List;

public class NewsRaidersAdapter extends BaseAdapter {
	private Context context;
	private List<NewsRaiders> list;
	private int type;

	public NewsRaidersAdapter(Activity activity, final List<NewsRaiders> list,
			final ListView listView, int type) {
		super();
		this.context = activity;
		this.list = list;
		this.type = type;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (id != -1) {
					NewsRaiders news;

					// When the ListView has header views, the clicked position counts them, so one
					// is subtracted: position 3 with a header maps to list index 2.
					if (listView.getHeaderViewsCount() == 0) {
						news = list.get(position);
					} else {

						news = list.get(position - 1);
					}
					Intent intent = new Intent(context, NewsDetailActivity.class);
					Bundle bd1 = new Bundle();
					bd1.putString("aid", news.getAid());
					bd1.putString("title", news.getTitle());
					bd1.putString("litpic", news.getLitpic());
					bd1.putString("date", news.getPubdate());
					intent.putExtras(bd1);
					context.startActivity(intent);
				}
			}
		});
	}

	@Override
	public int getCount() {
		// A null list counts as empty, and getItem returns null for it.
		if (list != null) {
			return list.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (list != null) {
			return list.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsRaiders news = list.get(position);
		// A new row is inflated on every call; convertView is not reused.
		View view = View.inflate(context,
				R.layout.news_list_item, null);
		TextView newsraiders_title = ViewHolder.get(view,
				R.id.tv_newsraiders_title);
		TextView newsraiders_date = ViewHolder.get(view,
				R.id.tv_newsraiders_date);
		ImageView iconview = ViewHolder.get(view, R.id.iv_icon);

		// A type of 1 shows the full title; any other value shows the short title.
		if (type == 1) {
			newsraiders_title.setText(news.getTitle());
		} else {
			newsraiders_title.setText(news.getShortTitle());
		}

		newsraiders_date.setText(StringUtils.friendly_time(news.getPubdate()));

		if (news.getLitpic() != null) {
			MainApplication.IMAGE_CACHE.get(news.getLitpic(), iconview);
		}
		return view;
	}

}
