/*
 * Lists software categories as rows, each showing an icon resource and a name from a
 * ClassifyAppListItemData. The Activity passed to the constructor is the adapter's context and
 * supplies the layout inflater.
 */
package cn.lorvaria.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.data.ClassifyAppListItemData;
import cn.lorvaria.market.R;

import java.util.List;

@SuppressWarnings("all")
public class LorvariaClassifyAppListAdapter extends
		ArrayAdapter<ClassifyAppListItemData> {


	private ListView listView;

	public LorvariaClassifyAppListAdapter(final Activity activity,List<ClassifyAppListItemData> list) {
		super(activity, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activity activity = (Activity) getContext();
		// A fresh row is inflated on every call and convertView is ignored, so no row is recycled.
		View view = activity.getLayoutInflater().inflate(R.layout.lorvaria_frament_softclass_item, null);
		ClassifyAppListItemData data = getItem(position);
		// Rows with an empty name keep the layout's default icon and text.
		if(!data.getNameString().equals("")){
			((ImageView)view.findViewById(R.id.classify_list_item_ico_img)).setImageResource(data.getIcoRes());
			((TextView)view.findViewById(R.id.ClassifyText)).setText(data.getNameString());
		}
		return view;
	}
}
