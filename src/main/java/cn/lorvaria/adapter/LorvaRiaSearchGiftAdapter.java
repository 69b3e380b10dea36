/*
 * Fills search results with gift rows that show the title, the start and end dates and one status
 * button, and opens the gift's detail page on tap. The constructor hooks the ListView's item
 * listener, which reads the aid from the item at the tapped position. getView also gives all four
 * buttons a ClickListener carrying the aid copied at bind time, so both routes send the same int
 * extra.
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

/**
 * 搜索结果中的礼包列表
 */

public class LorvaRiaSearchGiftAdapter extends ArrayAdapter<AppGiftNoData> {

    /**
     * Tapping a row opens LorvaRiaNoviciateCardDetailPage. Only the gift's aid is passed, as an int
     * under "aid".
     */
    public LorvaRiaSearchGiftAdapter(Activity activity, List<AppGiftNoData> object, ListView listView) {
        super(activity, 0, object);
        // 监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows with id -1 are ignored. The adapter's own ids are positions, so this skips
                // only entries the ListView reports as -1.
                if (id != -1) {
                    //获取数据
                    AppGiftNoData appGiftNoData = getItem(position);
                    Intent intent = new Intent(getContext(), LorvaRiaNoviciateCardDetailPage.class);
                    Bundle bundle = new Bundle();
                    // The aid is stored with putInt, so the detail page has to read it back as an
                    // int under this key.
                    bundle.putInt("aid", appGiftNoData.getAid());
                    intent.putExtras(bundle);
                    // 启动活动
                    getContext().startActivity(intent);
                }
            }
        });
    }

    /**
     * Each call inflates a new row and never reuses convertView.
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 获取该位置上的数据
        AppGiftNoData appGiftNoData = getItem(position);
        // 加载每个item的布局
        View view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.lorvaria_search_gift_item, null);
        // 礼包名称
        TextView nameTextView = ViewHolder.getView(view, R.id.game_gift_item_name_tv);
        nameTextView.setText(appGiftNoData.getTitle());
        // 生效时间
        TextView startTimeTextView = ViewHolder.getView(view, R.id.game_gift_item_validity_start_tv);
        startTimeTextView.setText(appGiftNoData.getDateline());
        // 结束时间
        TextView finalTimeTextView = ViewHolder.getView(view, R.id.game_gift_item_validity_final_tv);
        finalTimeTextView.setText(appGiftNoData.getEndline());
        Button allDrawnButton = ViewHolder.getView(view, R.id.game_gift_item_btn);
        Button linkDetailButton = ViewHolder.getView(view, R.id.game_gift_item_btn_yellow);
        // 已过期
        Button overdueButton = ViewHolder.getView(view, R.id.game_gift_item_btn_overtime);
        Button waitDeleteButton = ViewHolder.getView(view, R.id.game_gift_item_btn_wait);

        // 按礼包状态只显示其中一个按钮
        if (-2 == appGiftNoData.getStatus()) {
            linkDetailButton.setVisibility(View.VISIBLE);
            allDrawnButton.setVisibility(View.GONE);
            overdueButton.setVisibility(View.GONE);
            waitDeleteButton.setVisibility(View.GONE);
        }
        // 已过期
        else if (-3 == appGiftNoData.getStatus()) {
            overdueButton.setVisibility(View.VISIBLE);
            allDrawnButton.setVisibility(View.GONE);
            linkDetailButton.setVisibility(View.GONE);
            waitDeleteButton.setVisibility(View.GONE);
        }
        // 正常可领
        else if (appGiftNoData.getStatus() == 0) {
            overdueButton.setVisibility(View.GONE);
            allDrawnButton.setVisibility(View.VISIBLE);
            linkDetailButton.setVisibility(View.GONE);
            waitDeleteButton.setVisibility(View.GONE);
        }
        else {
            overdueButton.setVisibility(View.GONE);
            allDrawnButton.setVisibility(View.GONE);
            linkDetailButton.setVisibility(View.GONE);
            waitDeleteButton.setVisibility(View.VISIBLE);
        }
        // 所有按钮都打开礼包详情
        allDrawnButton.setOnClickListener(new ClickListener(appGiftNoData.getAid()));
        linkDetailButton.setOnClickListener(new ClickListener(appGiftNoData.getAid()));
        overdueButton.setOnClickListener(new ClickListener(appGiftNoData.getAid()));
        waitDeleteButton.setOnClickListener(new ClickListener(appGiftNoData.getAid()));

        return view;
    }

    /**
     * Keeps only the int aid rather than the whole item, which matches what the item listener
     * passes.
     */
    private class ClickListener implements View.OnClickListener {

        private final int aid;

        public ClickListener(int aid) {
            this.aid = aid;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(), LorvaRiaNoviciateCardDetailPage.class);
            Bundle bundle = new Bundle();
            bundle.putInt("aid", aid);
            intent.putExtras(bundle);
            // 启动活动
            getContext().startActivity(intent);
        }
    }
}
