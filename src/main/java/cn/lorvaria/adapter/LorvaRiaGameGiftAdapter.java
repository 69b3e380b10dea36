/*
 * Fills a ListView with gift entries and sends taps to the gift detail page. getView inflates each
 * row and sets the title, start text and end text. It then shows one of four buttons, chosen by
 * the gift's status code. A tap on any row button or on the row itself starts
 * LorvaRiaNoviciateCardDetailPage with the gift's aid stored under "aid". The row listener is
 * attached to the given ListView in the constructor.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.activity.LorvaRiaNoviciateCardDetailPage;
import cn.lorvaria.data.AppGiftNoData;
import cn.lorvaria.market.R;

import java.util.List;

public class LorvaRiaGameGiftAdapter extends ArrayAdapter<AppGiftNoData>{

	
	public LorvaRiaGameGiftAdapter(Activity activity, List<AppGiftNoData> data,ListView lv)
	{
		super(activity,0,data);
		// The listener field is already non-null here, because field initializers run right after
		// super returns and before the rest of the constructor body.
		lv.setOnItemClickListener(listener);
	}
	
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		AppGiftNoData gift = this.getItem(position);
		// A new row is inflated on each call instead of reusing convertView. The cast holds
		// because the constructor only accepts an Activity as context.
		convertView = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.lorvaria_game_gift_list_item, null);
		TextView game_gift_name = ViewHolder.getView(convertView, R.id.game_gift_item_name_tv);
		TextView game_gift_validity_start = ViewHolder.getView(convertView, R.id.game_gift_item_validity_start_tv);
		TextView game_gift_validity_final = ViewHolder.getView(convertView, R.id.game_gift_item_validity_final_tv);
		
		Button btn = ViewHolder.getView(convertView, R.id.game_gift_item_btn);
		Button btnYellow = ViewHolder.getView(convertView, R.id.game_gift_item_btn_yellow);
		Button btnOvertime = ViewHolder.getView(convertView, R.id.game_gift_item_btn_overtime);
		Button btnWait = ViewHolder.getView(convertView, R.id.game_gift_item_btn_wait);
		
		
		game_gift_name.setText(gift.getTitle());
		game_gift_validity_start.setText(gift.getDateline());
		game_gift_validity_final.setText(gift.getEndline());
		
		// Exactly one of the four buttons ends up visible: -2 shows the yellow one, -3 the
		// overtime one and 0 the plain one. Any other status, such as 1 or -1, shows the wait
		// button.
		if(-2 == gift.getStatus())
		{
			btnYellow.setVisibility(View.VISIBLE);
			btn.setVisibility(View.GONE);
			btnOvertime.setVisibility(View.GONE);
			btnWait.setVisibility(View.GONE);
			
		}else if(-3 == gift.getStatus())
		{
			btnOvertime.setVisibility(View.VISIBLE);
			btn.setVisibility(View.GONE);
			btnYellow.setVisibility(View.GONE);
			btnWait.setVisibility(View.GONE);
			
		}else if(gift.getStatus() == 0)
		{
			btnOvertime.setVisibility(View.GONE);
			btn.setVisibility(View.VISIBLE);
			btnYellow.setVisibility(View.GONE);
			btnWait.setVisibility(View.GONE);
			
		}else
		{
			btnOvertime.setVisibility(View.GONE);
			btn.setVisibility(View.GONE);
			btnYellow.setVisibility(View.GONE);
			btnWait.setVisibility(View.VISIBLE);
		}
		
		// Whichever button is visible, it opens the same detail page for this gift's aid.
		btn.setOnClickListener(new ClickListener(gift.getAid()));
		btnYellow.setOnClickListener(new ClickListener(gift.getAid()));
		btnOvertime.setOnClickListener(new ClickListener(gift.getAid()));
		btnWait.setOnClickListener(new ClickListener(gift.getAid()));

		return convertView;
	}
private class ClickListener implements View.OnClickListener {
		/**
		 * Fixed when the row is built, so a tap opens the gift that row was made for, whatever its
		 * list position is later.
		 */
		private final int aid;
		public ClickListener(int aid) {
			this.aid = aid;
		}

		//新手卡详情Activity跳转	
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(getContext(),
					LorvaRiaNoviciateCardDetailPage.class);
			Bundle bundle = new Bundle();
			bundle.putInt("aid", this.aid);
			intent.putExtras(bundle);
			getContext().startActivity(intent);
			
		}
	}
	private final AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int pos,long id) {
			// 更多[id=-1]特殊处理
			if (id != -1) {
				// Looks the gift up by list position, then passes its aid under the same "aid" key
				// that ClickListener uses.
				AppGiftNoData gift = getItem(pos);
				Intent intent = new Intent(getContext(),
						LorvaRiaNoviciateCardDetailPage.class);
				Bundle bundle = new Bundle();
				bundle.putInt("aid", gift.getAid());
				intent.putExtras(bundle);
				getContext().startActivity(intent);
			}
		}
	};

}
