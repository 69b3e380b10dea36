/*
 * Feeds a list of suggestion strings into single-line rows for the search box's auto-complete.
 * Each row's TextView is found once, when the row is inflated, and kept in a ViewHolder stored as
 * the view's tag, so recycled rows skip the lookup.
 */
package cn.lorvaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lorvaria.market.R;

import java.util.List;

/**
 * 搜索框自动补全提示适配器
 */
public class LorvaRiaSearchNoticeAdapter extends BaseAdapter {

    /**
     * The list is kept by reference and read again on every call.
     */
    List<String> listStrs;
    Context conx;
    String tempKeyString;

    public LorvaRiaSearchNoticeAdapter(Context context, List<String> list) {
        this.listStrs = list;
        this.conx = context;
    }

    @Override
    public int getCount() {
        return this.listStrs.size();
    }

    @Override
    public Object getItem(int position) {
        return listStrs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, since plain strings carry none.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) conx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.lorvaria_suggest_item, null);
            holder.titleView = (TextView) view.findViewById(R.id.suggest_item_text);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        //搜索框的内容提示
        holder.titleView.setText(listStrs.get(position));
        return view;
    }

    /**
     * A single view type means every recycled row came from this adapter and has a ViewHolder tag.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    private class ViewHolder {
        private TextView titleView;
    }
}
