/*
 * Shows a list of reply records in a list view, one row per map. Each row displays the map's
 * "nickname", "time", "content" and "replyAdr" values in four text views. Rows are recycled by
 * storing a ViewHolder in each inflated view's tag.
 */
package cn.lorvaria.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lorvaria.market.R;

import java.util.HashMap;
import java.util.List;

public class ReplyAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, Object>> list;

	public ReplyAdapter(Activity context, List<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty. With a count of 0 the list view never calls getView, which
		// reads the list without a null check.
		if (list != null) {
			return list.size();
		} else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		if (list != null) {
			return list.get(position);
		} else
			return null;
	}

	@Override
	public long getItemId(int position) {
		// Uses the position itself as the row id.
		return position;
	}

	@Override
	public View getView(int position, View contentview, ViewGroup parent) {
		ViewHolder holder;
		HashMap<String, Object> hashMap = list.get(position);

		// Inflates the row and looks up its four text views only for a brand-new row. A recycled
		// row already carries its holder as its tag, so the findViewById lookups are skipped.
		if (contentview == null) {
			holder = new ViewHolder();
			contentview = View.inflate(context,
					R.layout.lorvaria_topicdetail_convertion_item, null);
			holder.tv_person = (TextView) contentview
					.findViewById(R.id.convertion_person);
			holder.tv_date = (TextView) contentview
					.findViewById(R.id.convertion_time);
			holder.tv_content = (TextView) contentview
					.findViewById(R.id.convertion_content);
			holder.tv_adr = (TextView) contentview
					.findViewById(R.id.convertion_adr);
			contentview.setTag(holder);
		} else {
			holder = (ViewHolder) contentview.getTag();
		}
		// Each value is cast to String and then joined to "", so a missing key shows as the text
		// "null" rather than throwing. A value that is not a String throws ClassCastException at
		// the cast.
		holder.tv_person.setText(("" + (String) hashMap.get("nickname")));
		holder.tv_date.setText(("" + (String) hashMap.get("time")));
		holder.tv_content.setText(("" + (String) hashMap.get("content")));
		holder.tv_adr.setText(("" + (String) hashMap.get("replyAdr")));

		return contentview;
	}

	private class ViewHolder {

		private TextView tv_person;
		private TextView tv_date;
		private TextView tv_adr;
		private TextView tv_content;

	}
}
