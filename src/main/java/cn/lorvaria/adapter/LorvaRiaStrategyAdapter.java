/*
 * Fills a ListView with the titles of AppNewsListData items and opens LorvaRiaStrategyDetailPage
 * when a row is tapped. The item listener set in the constructor reads the item at the tapped
 * position and passes its id and its app id as separate extras. Rows are recycled: a holder with
 * the title TextView is made when a row is first inflated and is fetched from the tag after that.
 */
package cn.lorvaria.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.activity.LorvaRiaStrategyDetailPage;
import cn.lorvaria.data.AppNewsListData;
import cn.lorvaria.market.R;

import java.util.List;

/**
 * 浮动内容中的数据填充
 */
public class LorvaRiaStrategyAdapter extends ArrayAdapter<AppNewsListData> {

    /**
     * getView always inflates lorvaria_strategy_item, so layoutId only matters where ArrayAdapter
     * inflates by itself, such as drop-down views.
     */
    public LorvaRiaStrategyAdapter(Activity activity, int layoutId, List<AppNewsListData> object, ListView listView) {
        super(activity, layoutId, object);
        // 监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows with id -1, the id the ListView gives header or footer entries, are not
                // opened.
                if (id != -1) {
                    //获取数据
                    AppNewsListData appNewsListData = getItem(position);
                    Intent intent = new Intent(getContext(), LorvaRiaStrategyDetailPage.class);
                    // The item id goes under "aid" and the app id under "appId". Both are set
                    // directly on the Intent rather than through a Bundle.
                    intent.putExtra("aid",appNewsListData.getId());
                    intent.putExtra("appId",appNewsListData.getAppID());
                    // 启动活动
                    getContext().startActivity(intent);
                }
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 获取该位置上的数据
        AppNewsListData appNewsListData = getItem(position);
        ViewHolder holder;
        //convertView为null的时候初始化convertView。
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //加载每个item的布局
            convertView = inflater.inflate(R.layout.lorvaria_strategy_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.float_layer_stratdgy_item_text);
            convertView.setTag(holder);
        } else {
            // Assumes any recycled view was inflated by this method, since only those views carry
            // a ViewHolder tag.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titleView.setText(appNewsListData.getTitle());
        return convertView;
    }

    private class ViewHolder {
        private TextView titleView;
    }
}
