/*
 * Binds a list of AppGiftNoData entries into gift_item rows for a ListView, and opens
 * LorvaRiaNoviciateCardDetailPage for a chosen entry. The constructor installs a row click
 * listener on the given ListView. getView reuses rows through ViewHolder, fills in the name,
 * title, reward and icon, and shows one of four buttons picked by the entry's status. A row click
 * and a click on any of the four buttons build the same Intent, carrying the entry's aid as an int
 * and its icon URL as a string under the keys aid and icon.
 */
package cn.lorvaria.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.activity.LorvaRiaNoviciateCardDetailPage;
import cn.lorvaria.data.AppGiftNoData;
import cn.lorvaria.market.MainApplication;
import cn.lorvaria.market.R;

import java.util.List;

public class GiftAdapter extends ArrayAdapter<AppGiftNoData> {

	private ListView listView;
	/**
	 * A row id of -1 is ignored. Any other click looks up the item at the clicked position and
	 * starts the detail page with that item's aid and icon.
	 */
	private final AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (id != -1) {
				AppGiftNoData gift = getItem(position);
				Intent intent = new Intent(getContext(),
						LorvaRiaNoviciateCardDetailPage.class);
				Bundle bd1 = new Bundle();
				bd1.putInt("aid", gift.getAid());
				bd1.putString("icon", gift.getIcon());
				intent.putExtras(bd1);
				getContext().startActivity(intent);
			}
		}
	};

	/**
	 * Passes 0 as the layout resource because getView inflates gift_item itself. The given
	 * ListView only gets the item click listener here.
	 */
	public GiftAdapter(Activity activity, List<AppGiftNoData> list,
			ListView listView) {
		super(activity, 0, list);
		this.listView = listView;
		listView.setOnItemClickListener(listener);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppGiftNoData rd = getItem(position);
		Activity activity = (Activity) getContext();
		ViewHolder holder;
		// A new row finds its eight child views once and stores them in its tag, so a recycled
		// convertView skips the findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(
					R.layout.gift_item, null);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.game_gift_item_name_tv);
			holder.tvStartValidity = (TextView) convertView
					.findViewById(R.id.game_gift_item_shorttitle);
			holder.tvfinalValidity = (TextView) convertView
					.findViewById(R.id.game_gift_item_reward);
			holder.iconview = (ImageView) convertView
					.findViewById(R.id.icon);
			holder.btnGrabNumber_linghao = (Button) convertView
					.findViewById(R.id.game_gift_item_btn);
			holder.btnGrabNumber_taohao = (Button) convertView
					.findViewById(R.id.game_gift_item_btn_yellow);
			holder.btnGrabNumber_guoqi = (Button) convertView
					.findViewById(R.id.game_gift_item_btn_overtime);
			holder.btnGrabNumber_wait = (Button) convertView
					.findViewById(R.id.game_gift_item_btn_wait);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.titleView.setText(rd.getDname());
		holder.tvStartValidity.setText(rd.getTitle());
		// The reward text is trimmed before display, so leading and trailing whitespace from the
		// data is not shown.
		holder.tvfinalValidity.setText(rd.getReward().trim());

		// A null or empty icon URL skips the IMAGE_CACHE request entirely.
		if (!TextUtils.isEmpty(rd.getIcon())) {
			MainApplication.IMAGE_CACHE.get(rd.getIcon(), holder.iconview);
		}

		// Exactly one of the four buttons ends up visible: status -2 shows btnGrabNumber_taohao,
		// -3 shows btnGrabNumber_guoqi, 0 shows btnGrabNumber_linghao, and any other value, such
		// as 1 or 5, shows btnGrabNumber_wait. Every branch sets all four buttons because a
		// recycled row may still have a different one visible.
		if (-2 == rd.getStatus()) {
			holder.btnGrabNumber_taohao.setVisibility(View.VISIBLE);
			holder.btnGrabNumber_linghao.setVisibility(View.GONE);
			holder.btnGrabNumber_guoqi.setVisibility(View.GONE);
			holder.btnGrabNumber_wait.setVisibility(View.GONE);

		} else if (-3 == rd.getStatus()) {
			holder.btnGrabNumber_guoqi.setVisibility(View.VISIBLE);
			holder.btnGrabNumber_linghao.setVisibility(View.GONE);
			holder.btnGrabNumber_taohao.setVisibility(View.GONE);
			holder.btnGrabNumber_wait.setVisibility(View.GONE);

		} else if (rd.getStatus() == 0) {
			holder.btnGrabNumber_guoqi.setVisibility(View.GONE);
			holder.btnGrabNumber_linghao.setVisibility(View.VISIBLE);
			holder.btnGrabNumber_taohao.setVisibility(View.GONE);
			holder.btnGrabNumber_wait.setVisibility(View.GONE);
		} else {
			holder.btnGrabNumber_guoqi.setVisibility(View.GONE);
			holder.btnGrabNumber_linghao.setVisibility(View.GONE);
			holder.btnGrabNumber_taohao.setVisibility(View.GONE);
			holder.btnGrabNumber_wait.setVisibility(View.VISIBLE);

		}

		// Listeners are replaced on every bind, so a recycled row's buttons carry this entry's aid
		// and icon and not those of the entry the row showed before.
		holder.btnGrabNumber_linghao.setOnClickListener(new ClickListener(rd
				.getAid(), rd.getIcon()));
		holder.btnGrabNumber_taohao.setOnClickListener(new ClickListener(rd
				.getAid(), rd.getIcon()));
		holder.btnGrabNumber_guoqi.setOnClickListener(new ClickListener(rd
				.getAid(), rd.getIcon()));
		holder.btnGrabNumber_wait.setOnClickListener(new ClickListener(rd
				.getAid(), rd.getIcon()));

		return convertView;
	}

	/**
	 * Caches the child views of one gift_item row and lives in that row's tag.
	 */
	private class ViewHolder {
		private TextView titleView;
		TextView tvStartValidity;
		TextView tvfinalValidity;
		Button btnGrabNumber_linghao;
		Button btnGrabNumber_taohao;
		Button btnGrabNumber_guoqi;
		Button btnGrabNumber_wait;

		ImageView iconview;
	}

	/**
	 * Captures an entry's aid and icon URL at bind time, so a button click starts the detail page
	 * with the same extras as a row click.
	 */
	private class ClickListener implements View.OnClickListener {
		private final int aid;
		private final String url;

		public ClickListener(int aid, String url) {
			this.aid = aid;
			this.url = url;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getContext(),
					LorvaRiaNoviciateCardDetailPage.class);
			Bundle bd1 = new Bundle();
			bd1.putInt("aid", aid);
			bd1.putString("icon", url);
			intent.putExtras(bd1);
			getContext().startActivity(intent);
		}
	}
}
