/*
 * Shows popular apps in a GridView, each cell with an app title and an icon loaded through the
 * shared image cache. The adapter keeps its own references to the Activity and the list. Both
 * getView and the grid's item listener read items through that list field rather than through
 * getItem. Recycled cells carry a ViewHolder in their tag, so a cell is inflated only when the
 * grid supplies no convertView.
 */
package cn.lorvaria.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.activity.LorvaRiaAppDetailActivity;
import cn.lorvaria.data.AppListItemData;
import cn.lorvaria.market.MainApplication;
import cn.lorvaria.market.R;

import java.util.List;

/**
 * 搜索界面,热门下载
 */
public class LorvaRiaSearchHotAdapter extends ArrayAdapter<AppListItemData> {

    private Activity activity;
    private List<AppListItemData> list;

    public LorvaRiaSearchHotAdapter(Activity activity, List<AppListItemData> object, GridView gridView) {
        super(activity, 0, object);
        this.activity = activity;
        // Holds the same list reference that was passed to super.
        this.list = object;
        // 监听
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // There is no id check here, so every cell, including position 0, opens
                // LorvaRiaAppDetailActivity.
                Intent intent = new Intent(activity, LorvaRiaAppDetailActivity.class);
                Bundle bundle = new Bundle();
                // The page receives it under "data".
                bundle.putSerializable("data", list.get(position));
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        //convertView为null的时候初始化convertView。
        if (convertView == null) {
            //加载每个item的布局
            convertView = activity.getLayoutInflater().inflate(R.layout.lorvaria_search_hot_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 清除内边距
        convertView.setPadding(0, 0, 0, 0);
        // 获取该位置上的数据
        AppListItemData data = list.get(position);

        // 软件名字
        holder.getAppName().setText(data.getTitle());

        // 软件图标
        MainApplication.IMAGE_CACHE.get(data.getIcon(), holder.getAppIcon());
        return convertView;
    }

    /**
     * Wraps a cell's root view. Each getter returns its field if it is set, and otherwise looks
     * the child up with findViewById on that root.
     */
    private class ViewHolder {
        private final View view;
        private TextView tv_appName;
        private ImageView app_icon;

        public ViewHolder(View view) {
            this.view = view;
        }

        public TextView getAppName() {
            return tv_appName == null ? (TextView) view.findViewById(R.id.hot_item_name) : tv_appName;
        }

        public ImageView getAppIcon() {
            return app_icon == null ? (ImageView) view.findViewById(R.id.hot_item_image) : app_icon;
        }
    }
}
