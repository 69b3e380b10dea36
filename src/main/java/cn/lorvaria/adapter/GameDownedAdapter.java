/*
 * Lists download records in a ListView, binding each row's title, size, icon and action button to
 * the state of the matching task in the download manager. getView prefers the manager's copy of a
 * record, looked up by did, and attaches a DownloadRequestCallBackTY plus a weak reference to the
 * row's holder, so that download events can redraw that row. Button clicks go through
 * loaddownlisten, which stops, resumes, removes or installs depending on the task state. loaddown
 * only sets the button label and progress text. All rows share the list, the static download
 * directory and the manager.
 */
package cn.lorvaria.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.activity.LorvaRiaAppDetailActivity;
import cn.lorvaria.data.AppListItemData;
import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.market.MainApplication;
import cn.lorvaria.market.R;
import cn.lorvaria.sqlite.ContentDB;
import cn.lorvaria.view.PercentRelativeLayout;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.PackageUtils;
import com.lidroid.xutils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.List;

public class GameDownedAdapter extends BaseAdapter {
	private Context context;
	private List<DownloadInfo> list;
	private DownloadManager downloadManager;
	private DbUtils db;
	private ListView listview;
	/**
	 * Static and reassigned by every constructor, so all file checks in every instance use the
	 * path chosen by the most recently built adapter.
	 */
	public static String downPath = Environment.getExternalStorageDirectory()
			+ "/gamedogmarket/gamed/";

	public GameDownedAdapter(Context context, List<DownloadInfo> list,
			ListView listview) {
		super();
		this.context = context;
		this.list = list;
		this.listview = listview;
		// Used only in the SUCCESS branch of loaddownlisten, to persist the record's state.
		db = DbUtils.create(context, ContentDB.DNNAME);
		// When external storage is not mounted, the app's private data directory is used, and apk
		// files are looked up only under the chosen path.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			downPath = Environment.getExternalStorageDirectory()
					+ "/gamedogmarket/gamed/";
		} else {
			downPath = "/data/data/cn.lorvaria.market/gamedogmarket/gamed/";
		}
		downloadManager = DownloadService.getDownloadManager(context);
	}

	@Override
	public int getCount() {
		if (list != null) {
			return list.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position throws from list.get, and a null element gives null.
		if (list != null && list.get(position) != null) {
			return list.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The manager's instance carries the live handler and state, while the list element may be
		// a separate object with the same did.
		DownloadInfo downloadInfo = downloadManager
				.getDownloadInfoByid(list.get(position).getDid());
		// A row whose task the manager does not hold shows the list's own record.
		if (downloadInfo == null) {
			downloadInfo = list.get(position);
		}
		DownloadItemViewHolder holder = null;
		// New rows get a holder whose annotated fields are injected from the inflated view.
		// Recycled rows rebind their existing holder to this position's record through update,
		// which also refreshes it.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.lorvaria_activity_downed_item, null);
			holder = new DownloadItemViewHolder(downloadInfo, listview, list);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
			holder.refresh();
		} else {
			holder = (DownloadItemViewHolder) convertView.getTag();
			holder.update(downloadInfo);
		}

		if (downloadInfo != null) {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				RequestCallBack callBack = handler.getRequestCallBack();
				// Only a ManagerCallBack gets this adapter's callback as its base. An existing
				// DownloadRequestCallBackTY is kept, so rebinding does not replace it, and it
				// keeps the record it was created with.
				if (callBack instanceof DownloadManager.ManagerCallBack) {
					DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
					if (managerCallBack.getBaseCallBack() == null
							|| !(managerCallBack.getBaseCallBack() instanceof DownloadRequestCallBackTY)) {
						managerCallBack
								.setBaseCallBack(new DownloadRequestCallBackTY(
										downloadInfo));
					}
				}
				// The holder is held weakly so a long-running download does not keep the row's
				// views alive. Each bind overwrites the tag, so events redraw whichever holder was
				// bound last.
				callBack.setUserTag(new WeakReference<>(holder));
			} else {
				// With no handler there are no events to follow, so the row is drawn once from the
				// record.
				holder.refresh();
			}
		} else {
			holder.refresh();
		}
		return convertView;
	}

	/**
	 * Receives events for one download and redraws the row held in userTag. On success it drops
	 * the record from the list and starts installing downPath plus the file name plus ".apk".
	 */
	private class DownloadRequestCallBackTY extends RequestCallBack<File> {

		private DownloadInfo downloadInfo;

		public DownloadRequestCallBackTY(DownloadInfo downloadInfo) {
			this.downloadInfo = downloadInfo;
		}

		private void refreshListItem() {
			if (userTag == null) {
				return;
			}
			// Unchecked cast. getView tags callbacks with a WeakReference to a
			// DownloadItemViewHolder.
			WeakReference<DownloadItemViewHolder> weakReference = (WeakReference<DownloadItemViewHolder>) userTag;
			DownloadItemViewHolder holder = weakReference.get();
			if (holder != null) {
				holder.refresh();
			}
		}

		@Override
		public void onStart() {
			refreshListItem();
			notifyDataSetChanged();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			refreshListItem();
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			refreshListItem();
			// List.remove matches by equals, so this removes the list element only if it equals
			// the manager's record.
			list.remove(downloadInfo);
			notifyDataSetChanged();
			PackageUtils.installNormal(context, downPath
					+ downloadInfo.getFileName() + ".apk");
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// The message text selects one of three toasts: a timeout, a host that cannot be
			// resolved, or a generic failure.
			if (msg.contains("SocketTimeout")) {
				ToastUtils.show(context, "网络连接超时，请重新下载");
			} else if (msg.contains("Unable to resolve host ")) {
				ToastUtils.show(context, "网络连接慢，请检查网络后重试");
			} else {
				ToastUtils.show(context, "下载失败请重新尝试");
			}
			refreshListItem();
		}

		@Override
		public void onCancelled() {
			refreshListItem();
		}
	}

	/**
	 * Holds the injected views of one row and the record they show. update swaps the record when
	 * the row is recycled.
	 */
	private class DownloadItemViewHolder {
		@ViewInject(R.id.lorvaria_downing_appname)
		TextView txttitle;
		@ViewInject(R.id.lorvaria_downing_icon)
		ImageView icon;
		@ViewInject(R.id.lorvaria_dowing_size)
		TextView downloadsize;
		@ViewInject(R.id.download_btn_xiazai)
		Button stopBtn;

		@ViewInject(R.id.show_menu)
		PercentRelativeLayout show_menu;
		@ViewInject(R.id.menu_item)
		LinearLayout menu_item;
		@ViewInject(R.id.menu_detail)
		RelativeLayout menu_detail;
		@ViewInject(R.id.menu_delete)
		RelativeLayout menu_delete;

		private List<DownloadInfo> list;
		private DownloadInfo downloadInfo;

		public DownloadItemViewHolder(DownloadInfo downloadInfo,
				ListView listView, List<DownloadInfo> list) {
			super();
			this.downloadInfo = downloadInfo;
			this.list = list;
		}

		/**
		 * The download action runs if the app is not installed, or if it is installed with a
		 * versionCode below the record's. Otherwise the installed app is launched. If the package
		 * exists but no PackageInfo comes back, nothing happens.
		 */
		@OnClick(R.id.download_btn_xiazai)
		public void stop(View v) {
			if (PackageUtils.checkApkExist(context,
					downloadInfo.getAppkey())) {
				PackageInfo info = PackageUtils.getInstalledAppInfoByPackageName(
						context, downloadInfo.getAppkey());
				if (info != null) {
					if (info.versionCode < downloadInfo.getVersionCode()) {
						loaddownlisten(downloadInfo, stopBtn);
					} else {
						PackageUtils.startAPPFromPackageName(
								context,
								downloadInfo.getAppkey());
					}
				}
			} else {
				loaddownlisten(downloadInfo, stopBtn);
			}
		}

		public void update(DownloadInfo downloadInfo) {
			this.downloadInfo = downloadInfo;
			this.refresh();
		}

		/**
		 * Listeners are recreated on each call. They read the holder's downloadInfo field when
		 * clicked, so they act on the record from the latest update.
		 */
		public void refresh() {
			if (downloadInfo.getFileName() != null)
				txttitle.setText(downloadInfo.getFileName());
			if (downloadInfo.getSize() != 0)
				downloadsize.setText(downloadInfo.getSize() + "M");
			// getPosition serves as the menu-open flag: 0 hides the menu and any other value shows
			// it. show_menu toggles it on the record, so the menu state survives row recycling.
			if (downloadInfo.getPosition() == 0) {
				menu_item.setVisibility(View.GONE);
			} else {
				menu_item.setVisibility(View.VISIBLE);
			}
			menu_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try {
						// Delete removes the apk file, the list entry and the manager's task, then
						// redraws. The result of file.delete is ignored.
						File file = new File(downPath
								+ downloadInfo.getFileName() + ".apk");
						if (file.exists()) {
							file.delete();
						}
						list.remove(downloadInfo);
						downloadManager.removeDownload(downloadInfo);
						notifyDataSetChanged();
					} catch (DbException e) {
						e.printStackTrace();
					}

				}
			});
			show_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (menu_item.getVisibility() == View.VISIBLE) {
						menu_item.setVisibility(View.GONE);
						downloadInfo.setPosition(0);
					} else {
						menu_item.setVisibility(View.VISIBLE);
						downloadInfo.setPosition(1);
					}
				}
			});

			menu_detail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							LorvaRiaAppDetailActivity.class);
					Bundle bundle = new Bundle();
					// The detail screen receives the record's fields copied into an
					// AppListItemData under the key "data".
					AppListItemData data = new AppListItemData();
					data.setTitle(downloadInfo.getFileName());
					data.setAppkey(downloadInfo.getAppkey());
					data.setDid(downloadInfo.getDid());
					data.setIcon(downloadInfo.getIcon());
					data.setTypename(downloadInfo.getTypename());
					data.setZq(downloadInfo.getZq());
					data.setImgurls(downloadInfo.getImgUrl());
					data.setWlink(downloadInfo.getDownloadUrl());
					data.setId(downloadInfo.getAppid());
					data.setRank(downloadInfo.getRank());
					bundle.putSerializable("data", data);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			if (!TextUtils.isEmpty(downloadInfo.getIcon())) {
				MainApplication.IMAGE_CACHE.get(downloadInfo.getIcon(), icon);
			}

			// Same version comparison as stop. A lower installed version gets the update label and
			// yellow background, and loaddown may then relabel it by state. An equal or higher
			// version gets the launch label and green background. A missing app gets the default
			// background, with the continue label as loaddown's fallback.
			if (PackageUtils.checkApkExist(context,
					downloadInfo.getAppkey())) {
				PackageInfo info = PackageUtils.getInstalledAppInfoByPackageName(
						context, downloadInfo.getAppkey());
				if (info != null) {
					if (info.versionCode < downloadInfo
							.getVersionCode()) {
						stopBtn.setText("更新");
						stopBtn.setBackgroundResource(R.drawable.lorvaria_gamemain_adapter_down_yellow);
						loaddown(stopBtn, downloadInfo, "更新",
								downloadsize);
					} else {
						stopBtn.setText("启动");
						stopBtn.setBackgroundResource(R.drawable.lorvaria_gamemain_adapter_down_green);
					}
				}
			} else {
				stopBtn.setBackgroundResource(R.drawable.lorvaria_gamemain_adapter_down);
				loaddown(stopBtn, downloadInfo, "继续", downloadsize);
			}
		}
	}

	/**
	 * Works on the manager's copy found by did. If there is none, only the redraw at the end runs.
	 * WAITING and LOADING stop the task, and STARTED only relabels the button. CANCELLED and
	 * FAILURE resume when the partial file exists and drop the record otherwise. SUCCESS installs
	 * if the file exists, and otherwise removes the record and shows a toast.
	 */
	private void loaddownlisten(DownloadInfo data, Button button) {
		DownloadInfo downloadInfo = downloadManager.getDownloadInfoByid(data
				.getDid());
		if (downloadInfo != null) {
			HttpHandler.State state = downloadInfo.getState();
			switch (state) {
			case WAITING:
				try {
					downloadManager.stopDownload(downloadInfo);
				} catch (DbException e) {
					e.printStackTrace();
				}
				break;
			case STARTED:
				button.setText("准备");
				break;
			case LOADING:
				button.setText("暂停");
				button.setClickable(true);
				try {
					downloadManager.stopDownload(downloadInfo);
				} catch (DbException e) {
					e.printStackTrace();
				}
				break;
			// Resuming needs the partial apk under downPath. A fresh callback is passed, so later
			// events reach this adapter.
			case CANCELLED:
				if (new File(downPath + downloadInfo.getFileName() + ".apk")
						.exists()) {
					try {
						downloadManager
								.resumeDownload(downloadInfo,
										new DownloadRequestCallBackTY(
												downloadInfo));
					} catch (DbException e) {
						e.printStackTrace();
					}
				} else {
					try {
						list.remove(downloadInfo);
						downloadManager.removeDownload(downloadInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case FAILURE:
				try {
					if (new File(downPath + downloadInfo.getFileName() + ".apk")
							.exists()) {
						downloadManager
								.resumeDownload(downloadInfo,
										new DownloadRequestCallBackTY(
												downloadInfo));
					} else {
						list.remove(downloadInfo);
						downloadManager.removeDownload(downloadInfo);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				break;
			case SUCCESS:
				File file = new File(downPath + downloadInfo.getFileName()
						+ ".apk");
				// A finished record whose file is gone is removed from both the list and the
				// manager before the toast is shown.
				if (!file.exists()) {
					try {
						list.remove(downloadInfo);
						downloadManager.removeDownload(downloadInfo);
						notifyDataSetChanged();
					} catch (DbException e) {
						e.printStackTrace();
					}
					ToastUtils.show(context, "此文件已经不存在");
					break;
				}
				button.setText("安装");
				// The SUCCESS state is written again and saved, so the stored record matches
				// before the installer is opened.
				if (downloadInfo != null) {
					try {
						downloadInfo
								.setState(HttpHandler.State.SUCCESS);
						db.saveOrUpdate(downloadInfo);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				PackageUtils.installNormal(context, file.getAbsolutePath());
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Sets the label and the progress text only. text is the fallback label used when WAITING,
	 * STARTED or LOADING has no handler attached, or when the apk file is missing for CANCELLED or
	 * SUCCESS.
	 */
	private void loaddown(Button btn, DownloadInfo data, String text,
			TextView downsize) {
		if (data != null) {
			// Progress text is written only when the file length is known. Otherwise the size set
			// by refresh stays.
			if (data.getFileLength() > 0) {
				try {
					// Progress bytes are converted to megabytes, rounded half-up to two places.
					// For example, 5,767,168 / 1,048,576 = 5.5, which shows as "5.5M/" followed by
					// getSize and "M".
					Double percent = new BigDecimal(data.getProgress()
							/ (1024 * 1024.0)).setScale(2,
							BigDecimal.ROUND_HALF_UP).doubleValue();
					downsize.setText(percent + "M" + "/" + data.getSize() + "M");
				} catch (Exception e) {
				}
			}
			HttpHandler.State state = data.getState();

			switch (state) {
			case WAITING:
				// The label before this change, used to decide whether a redraw is needed.
				CharSequence shown = btn.getText();
				if (data.getHandler() == null) {
					btn.setText(text);
				} else {
					btn.setText("等待");
				}
				// Redrawn once when the row's text changes, not on every bind.
				if (!shown.equals(btn.getText())) {
					notifyDataSetChanged();
				}
				break;
			case STARTED:
				if (data.getHandler() == null) {
					btn.setText(text);
					break;
				}
				btn.setText("准备");
				break;
			case LOADING:
				if (data.getHandler() == null) {
					btn.setText(text);
					break;
				}
				btn.setText("暂停");
				break;
			case CANCELLED:
				// The continue label is shown only when a partial file exists to resume from.
				if (new File(downPath + data.getFileName() + ".apk").exists())
					btn.setText("继续");
				else
					btn.setText(text);
				break;
			case SUCCESS:
				if (new File(downPath + data.getFileName() + ".apk").exists())
					btn.setText("安装");
				else {
					// The record goes after this bind, not while the list is laid out.
					listview.post(new Runnable() {
						@Override
						public void run() {
							try {
								list.remove(data);
								downloadManager.removeDownload(data);
								notifyDataSetChanged();
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					});
					btn.setText(text);
				}
				break;
			}
		}
	}
}
