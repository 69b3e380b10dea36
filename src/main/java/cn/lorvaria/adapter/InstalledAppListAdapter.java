/*
 * Shows installed packages as rows with icon, label, version and an uninstall button that asks the
 * system to remove that package. RowViewCache is kept in each row's tag and finds child views
 * lazily, so a recycled row resolves its icon, name and version views only once.
 */
package cn.lorvaria.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.market.R;

import java.util.List;

public class InstalledAppListAdapter extends ArrayAdapter<PackageInfo> {

	private Context context;

	public InstalledAppListAdapter(Activity context, List<PackageInfo> list) {
		super(context, 0, list);
		this.context = context;
	}

	/**
	 * Holds the row view and looks up each child on first access. The uninstall button is the
	 * exception and is looked up again on every call to getUninstallBtn.
	 */
	public class RowViewCache {
		private View rowView;
		private ImageView icoImgView;
		private TextView nameTextView;
		private TextView verTextView;
		private Button uninstallBtn;

		public RowViewCache(View rowView) {
			this.rowView = rowView;
		}

		public ImageView getIcoImgView() {
			if (icoImgView == null) {
				icoImgView = (ImageView) rowView.findViewById(R.id.app_ico_img);
			}
			return icoImgView;
		}

		public TextView getNameTextView() {
			if (nameTextView == null) {
				nameTextView = (TextView) rowView.findViewById(R.id.app_name_text);
			}
			return nameTextView;
		}

		public TextView getVerTextView() {
			if (verTextView == null) {
				verTextView = (TextView) rowView.findViewById(R.id.app_version_text);
			}
			return verTextView;
		}

		public Button getUninstallBtn() {
			uninstallBtn = (Button) rowView.findViewById(R.id.uninstall_app_btn);
			return uninstallBtn;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PackageInfo appPackageInfo = getItem(position);
		RowViewCache cache;
		if (convertView == null) {
			convertView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.installed_app_list_item_view,
					null);
			cache = new RowViewCache(convertView);
			convertView.setTag(cache);
		}
		else {
			cache = (RowViewCache) convertView.getTag();
		}

		// Both branches set the same white colour, so every row gets a white background whatever
		// its position.
		if (position % 2 == 0) {
			convertView.setBackgroundColor(Color.rgb(255, 255, 255));
		}
		else {
			convertView.setBackgroundColor(Color.rgb(255, 255, 255));
		}

		cache.getIcoImgView().setImageDrawable(
				appPackageInfo.applicationInfo.loadIcon(context.getPackageManager()));
		cache.getNameTextView().setText(appPackageInfo.applicationInfo.loadLabel(getContext().getPackageManager())
				.toString());
		// String concatenation prints a null versionName as V null.
		cache.getVerTextView().setText("V " + appPackageInfo.versionName);
		// The listener is replaced on each bind. appPackageInfo is final, so the anonymous class
		// captures this row's package.
		cache.getUninstallBtn().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				uninstall(context, appPackageInfo.packageName);
			}
		});
		return convertView;
	}

	/**
	 * Builds a package: URI such as package:com.example.app and starts the system ACTION_DELETE
	 * activity for it. getView passes the hosting Activity as the context.
	 */
	public static void uninstall(Context context, String packageName) {
		Uri packageURI = Uri.parse("package:" + packageName);
		Intent myIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		context.startActivity(myIntent);
	}

}
