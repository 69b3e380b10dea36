/*
 * Binds each GameForGiftData to a freshly inflated row with icon, name and gift count, and turns a
 * tap into an Activity launch. There are two routes to the launch. The ListView item listener,
 * installed by the constructor, looks the item up by position when the row is tapped. The detail
 * button gets a ClickListener that holds the item it was bound with. The adapter must be built
 * with the very ListView it feeds, because the constructor replaces that list's item click
 * listener.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.activity.LorvaRiaGameForGiftListPage;
import cn.lorvaria.data.GameForGiftData;
import cn.lorvaria.market.MainApplication;
import cn.lorvaria.market.R;

import java.util.List;

/**
 * Lists games with their gift counts. Tapping a row or its detail button opens
 * LorvaRiaGameForGiftListPage, with the whole item serialized under "gameForGiftData".
 */
public class LorvaRiaNoviciateCardAdapter extends ArrayAdapter<GameForGiftData> {

    private final AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows whose id is -1 are skipped. ArrayAdapter uses the position as the id, so only
            // entries the ListView itself reports as -1, such as added header or footer views, are
            // left out.
            if (id != -1) {
                GameForGiftData gameForGiftData = getItem(position);
                Intent intent = new Intent(getContext(), LorvaRiaGameForGiftListPage.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("gameForGiftData", gameForGiftData);
                intent.putExtras(bundle);
                // 启动活动
                getContext().startActivity(intent);
            }
        }
    };

    public LorvaRiaNoviciateCardAdapter(Activity activity, List<GameForGiftData> object, ListView listView) {
        super(activity, 0, object);
        // This overwrites any item click listener already set on this ListView.
        listView.setOnItemClickListener(listener);
    }

    /**
     * convertView is ignored and a new row is inflated on every call, which is why the ViewHolder
     * lint check is suppressed.
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 获取该位置上的数据
        GameForGiftData gameForGiftData = getItem(position);
        // 加载每个item的布局
        View view = View.inflate(getContext(), R.layout.lorvaria_noviciate_card_item_view, null);
        // 游戏图标
        ImageView iconImageView = LorvaRiaViewHolder.get(view, R.id.noviciate_card_item_ico_img);
        iconImageView.setTag(gameForGiftData.getId());
        MainApplication.IMAGE_CACHE.get(gameForGiftData.getImageUrl(), iconImageView);
        // 游戏名称
        TextView nameTextView = LorvaRiaViewHolder.get(view, R.id.noviciate_card_item_name_tv);
        nameTextView.setText(gameForGiftData.getName());
        // 礼包数量
        TextView giftNumberTextView = LorvaRiaViewHolder.get(view, R.id.noviciate_card_item_gift_number_tv);
        // Appending "" turns the count into text, so an int count is not taken by setText as a
        // string resource id.
        giftNumberTextView.setText(gameForGiftData.getGiftNumber() + "");
        // 查看详情
        ImageView detailImageView = LorvaRiaViewHolder.get(view, R.id.noviciate_card_item_btn);
        detailImageView.setOnClickListener(new ClickListener(gameForGiftData));

        return view;
    }

    /**
     * Holds the item captured when the row was bound, so the button opens that item even if the
     * list changes afterwards.
     */
    private class ClickListener implements View.OnClickListener {

        private final GameForGiftData gameForGiftData;

        public ClickListener(GameForGiftData gameForGiftData) {
            this.gameForGiftData = gameForGiftData;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(), LorvaRiaGameForGiftListPage.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("gameForGiftData", gameForGiftData);
            intent.putExtras(bundle);
            // 启动活动
            getContext().startActivity(intent);
        }
    }
}
