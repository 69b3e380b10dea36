/*
 * Shows the user's cards in a ListView, one row per card with its title and card number. A tap on
 * any row whose id is not -1 opens LorvaRiaNoviciateCardDetailPage, with that card's aid stored
 * under "aid". The click listener is attached to the given ListView once, in the constructor.
 */
package cn.lorvaria.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.activity.LorvaRiaNoviciateCardDetailPage;
import cn.lorvaria.data.AppGiftNoData;
import cn.lorvaria.market.R;

import java.util.List;

public class LorvaRiaMyCardListAdapter extends ArrayAdapter<AppGiftNoData> {

	private Activity act;
	private ListView listView;

	public LorvaRiaMyCardListAdapter(Activity activity, List<AppGiftNoData> data, ListView lv)
	{
		// Resource id 0 is never used, since getView inflates lorvaria__mycard_item itself.
		super(activity, 0, data);
		listView=lv;
		act=activity;
		
		// This replaces any item-click listener the ListView already had, and getItem(pos) reads
		// from this adapter, so the list must be showing this adapter's rows.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos,
					long id) {
				// 更多[id=-1]特殊处理
				if (id != -1) {
					AppGiftNoData giftNoData = getItem(pos);
					Intent intent = new Intent(getContext(), LorvaRiaNoviciateCardDetailPage.class);
					Bundle bundle = new Bundle();
					bundle.putInt("aid", giftNoData.getAid());
					intent.putExtras(bundle);
					getContext().startActivity(intent);
				}
			}
		});
	}
	
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppGiftNoData giftNoData = getItem(position);
		// A new row is inflated on every call. The cast relies on the context being the Activity
		// passed to the constructor.
		View view = ((Activity) getContext())
				.getLayoutInflater().inflate(
						R.layout.lorvaria__mycard_item, null);
		TextView name=ViewHolder.getView(view, R.id.giftno_list_item_name_text);
		name.setText(giftNoData.getTitle());
		TextView cardNo=ViewHolder.getView(view, R.id.giftno_list_item_cardNo_text);
		cardNo.setText(giftNoData.getCardNo());

		return view;

	}
	

}
