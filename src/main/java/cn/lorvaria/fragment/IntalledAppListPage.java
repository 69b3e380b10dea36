/*
 * Lists installed non-system apps. onCreateView starts a thread that fills installedAppList and
 * indexes it by package name in installedAppsMap. It then posts a task to a main-looper handler
 * that builds the adapter and swaps the loading hint for the list. Once the adapter exists,
 * onResume rescans on a new thread and posts a list update only when the set of package names has
 * changed.
 */
package cn.lorvaria.fragment;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.lorvaria.adapter.InstalledAppListAdapter;
import cn.lorvaria.data.AppListItemData;
import cn.lorvaria.market.R;
import cn.lorvaria.tools.MessageHandler;
import cn.lorvaria.tools.PackageTool;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IntalledAppListPage extends BaseFragment {
	private List<AppListItemData> appItemList;
	private List<PackageInfo> installedAppList;
	private InstalledAppListAdapter adapter;
	private View installview;
	private boolean isFirstOpen = false;
	/**
	 * Package name to info; written from the worker threads in onCreateView and onResume.
	 */
	ConcurrentHashMap<String, PackageInfo> installedAppsMap;
	private Handler messageHandler;
	private View loadingTishi;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		installview = View.inflate(getActivity(),
				R.layout.installed_app_list_page, null);
		// Built on the main looper, so the posted missions run on the UI thread where the views
		// live.
		messageHandler = new MessageHandler(Looper.getMainLooper());
		installedAppList = new ArrayList<PackageInfo>();
		installedAppsMap = new ConcurrentHashMap<String, PackageInfo>();
		final ListView list = (ListView) installview
				.findViewById(R.id.app_list_view);
		loadingTishi = installview.findViewById(R.id.loading_tishi);
		new Thread() {

			public void run() {
				// The package scan runs off the main thread; the views are touched only from the
				// posted mission.
				installedAppList.addAll(PackageTool
						.getInstalledNonSysAppList(getActivity()));
				try {
					for (PackageInfo p : installedAppList) {
						installedAppsMap.put(p.packageName, p);
					}
				} catch (Exception e) {

				}

				Message message = Message.obtain();
				message.obj = new MessageHandler.HandlerMission() {

					@Override
					public void exec() {
						adapter = new InstalledAppListAdapter(getActivity(),
								installedAppList);
						list.setAdapter(adapter);
						list.setVisibility(View.VISIBLE);
						loadingTishi.setVisibility(View.GONE);
					}
				};
				messageHandler.sendMessage(message);
			}
		}.start();

		return installview;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isFirstOpen) {
			// A null adapter means the first load has not posted yet, so no rescan starts.
			if (adapter != null) {
				new Thread() {

					public void run() {
						List<PackageInfo> scannedAppList = PackageTool
								.getInstalledNonSysAppList(getActivity());
						// reload only when an app was added or removed
						boolean changed = false;
						// Example: last scan {a,b}, now {a,b,c}: the first pass meets c and stops.
						// Last scan {a,b,c}, now {a,b}: nothing new, so the full map {a,b} shows c
						// missing.
						Map<String, PackageInfo> scannedAppsMap = new HashMap<String, PackageInfo>();
						// The first pass looks for packages added since the last scan. It stops at
						// the first new one, so scannedAppsMap may be partial, but it is used only
						// when nothing new was found.
						for (PackageInfo pfi : scannedAppList) {
							scannedAppsMap.put(pfi.packageName, pfi);
							if (!installedAppsMap.containsKey(pfi.packageName)) {
								changed = true;
								break;
							}
						}
						if (changed == false) {
							// The second pass looks for packages removed since the last scan,
							// checked against the complete map scannedAppsMap.
							for (PackageInfo pfi : installedAppList) {
								if (!scannedAppsMap.containsKey(pfi.packageName)) {
									changed = true;
									break;
								}
							}
						}
						if (changed) {
							// The map is rebuilt here; the adapter's list changes on the main thread,
							// where the adapter reads it.
							installedAppsMap.clear();
							try {
								for (PackageInfo p : scannedAppList) {
									installedAppsMap.put(p.packageName, p);
								}
							} catch (Exception e) {

							}

							Message message = Message.obtain();
							message.obj = new MessageHandler.HandlerMission() {

								@Override
								public void exec() {
									// Refills the same list object the adapter was built with,
									// then notifies it.
									installedAppList.clear();
									installedAppList.addAll(scannedAppList);
									adapter.notifyDataSetChanged();
								}
							};
							messageHandler.sendMessage(message);
						}
					}
				}.start();
			}

		} else {
			isFirstOpen = false;
		}
		// Page tracking, closed by onPageEnd in onPause under the same name.
		MobclickAgent.onPageStart("IntalledAppListPage");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("IntalledAppListPage");
	}

}
