/*
 * Binds a list of apps to rows that show title, category, size, remark, icon and an optional rank
 * badge, plus a button whose label and click action follow the app's install state and its record
 * in the shared DownloadManager. getView creates or reuses a DownloadItemViewHolder. It then hooks
 * a DownloadRequestCallBackMAIN into any running download and tags it with a weak reference to the
 * holder, so progress events redraw that row. A click goes to loaddownlisten, which starts,
 * pauses, resumes, restarts or installs by state, and loaddown maps the same state back to the
 * button label.
 */
package cn.lorvaria.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.activity.ImagePreviewActivity;
import cn.lorvaria.common.DataTypeMap;
import cn.lorvaria.data.AppListItemData;
import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.fragment.LorvaRiaGameMainFragment;
import cn.lorvaria.market.MainApplication;
import cn.lorvaria.market.R;
import cn.lorvaria.view.HorizontalListView;
import cn.lorvaria.view.NumberProgressBar;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.PackageUtils;
import com.lidroid.xutils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.List;

@SuppressWarnings("all")
public class GameMainPageGridAdapter extends BaseAdapter {

	/**
	 * Static, so it is shared by every instance and by the static apkPath; each constructor call
	 * reassigns it, so the most recently built adapter decides where all APKs are written and
	 * looked up.
	 */
	public static String downPath = Environment.getExternalStorageDirectory()
			+ "/gamedogmarket/gamed/";

	private List<AppListItemData> list;
	/**
	 * When true, the row at position 0 also shows the horizontal image strip.
	 */
	private boolean fristPicshow;
	/**
	 * When true, each row shows its 1-based rank number in its own color.
	 */
	private boolean showTop;
	/**
	 * Passed on to LorvariaImageAdapter when the image strip is built.
	 */
	private int width;
	private Context context;
	/**
	 * Parent list that is asked not to intercept touches while the image strip is dragged.
	 */
	private ListView listview;
	private DbUtils db;
	private DownloadManager downloadManager;

	public GameMainPageGridAdapter(Context context,
			List<AppListItemData> list, boolean fristPicshow,
			boolean showTop, ListView listview, int width) {
		this.context = context;
		this.list = list;
		this.width = width;
		this.fristPicshow = fristPicshow;
		this.listview = listview;
		this.showTop = showTop;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) { // 优先保存到SD卡中
			downPath = Environment.getExternalStorageDirectory()
					+ "/gamedogmarket/gamed/";
		} else { // 如果SD卡不存在或无法使用，则进入私有目录
			downPath = "/data/data/cn.lorvaria.market/gamedogmarket/gamed/";
		}
		// A single manager from DownloadService; every download lookup in this class goes through
		// it by app id.
		downloadManager = DownloadService.getDownloadManager(context);
	}

	@Override
	public int getCount() {
		if (list != null) {
			return list.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (list != null && list.get(position) != null) {
			return list.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds downPath plus the last path segment of the title plus ".apk", so a title "a/Game"
	 * gives downPath + "Game.apk" and a null title becomes "null.apk". Every existence check,
	 * resume, restart and install uses this path, so a file is found only while the title and
	 * downPath stay the same.
	 */
	private static String apkPath(String title) {
		return downPath + new File(String.valueOf(title)).getName() + ".apk";
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AppListItemData app = list.get(position);

		// The position is stored on the item because refresh decides the image strip and the rank
		// badge from it.
		app.setPosition(position);

		// Looked up by the app's id on every call, so a recycled row never keeps the previous
		// app's download record.
		DownloadInfo downloadInfo = downloadManager.getDownloadInfoByid(app
					.getDid());
		DownloadItemViewHolder holder;
		// A new row gets a holder whose annotated fields and click method are bound by
		// ViewUtils.inject; a recycled row's holder is repointed at this app through update.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.lorvaria_fragment_list_main, null);
				holder = new DownloadItemViewHolder(downloadInfo, app, listview);
				
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
				holder.refresh();
		} else {
			holder = (DownloadItemViewHolder) convertView.getTag();
			holder.update(downloadInfo, app);
		}

		// For a download with a live handler, its ManagerCallBack gets this adapter's callback as
		// its base when it has none or one of another kind. Its user tag becomes a weak reference
		// to this row's holder, which the callback reads to redraw the row without keeping the
		// view alive.
		if (downloadInfo != null) {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {

				RequestCallBack<File> callBack = handler.getRequestCallBack();
				if (callBack instanceof DownloadManager.ManagerCallBack) {
					DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
					if (managerCallBack.getBaseCallBack() == null) {
							managerCallBack
									.setBaseCallBack(new DownloadRequestCallBackMAIN(
											downloadInfo, app));
					}
					if (!(managerCallBack.getBaseCallBack() instanceof DownloadRequestCallBackMAIN)) {
							managerCallBack
									.setBaseCallBack(new DownloadRequestCallBackMAIN(
											downloadInfo, app));
						// The list is redrawn only after a callback of another kind has been
						// replaced.
						notifyDataSetChanged();
					}
				}
				callBack.setUserTag(new WeakReference<DownloadItemViewHolder>(
						holder));

			} else {
				holder.refresh();
			}
		} else {

			holder.refresh();

		}
		return convertView;
	}

	/**
	 * item中的下载按钮的点击监听
	 */
	private void loaddownlisten(final DownloadInfo fileinfo,
			AppListItemData app, final Button button,
			final NumberProgressBar progressBar, TextView progresstxt,
			LinearLayout progresslayout) {
		// The record is re-read by app id instead of taken from fileinfo, so the action follows
		// the current state. WAITING stops the download and STARTED only relabels. LOADING resumes
		// or restarts when no handler runs and pauses when one does. CANCELLED and FAILURE resume
		// when the partial APK exists and otherwise drop the record and start over. SUCCESS
		// installs, or starts over when the APK is gone. With no record, any old APK is deleted
		// and a fresh download is added.
		DownloadInfo downloadInfo = downloadManager.getDownloadInfoByid(app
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
				// No handler means nothing is transferring, so the click continues the download
				// instead of pausing it.
				if (downloadInfo.getHandler() == null) {
					File file = new File(apkPath(app.getTitle()));
					if (file.exists()) {
						try {
							downloadManager.resumeDownload(downloadInfo,
									new DownloadRequestCallBackMAIN(
											downloadInfo, app));
						} catch (DbException e) {
							e.printStackTrace();
						}
					} else {
						try {
							downloadManager.removeDownload(downloadInfo);
							downloadManager
									.addNewDownload(
											app.getWlink(),
											app.getTitle(),
											apkPath(app.getTitle()),
											true, false,
											new DownloadRequestCallBackMAIN(
													downloadInfo, app),
											app.getDid(), app);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					button.setText("暂停");
					button.setClickable(true);
					try {
						downloadManager.stopDownload(downloadInfo);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				break;
			case CANCELLED:
				File file = new File(apkPath(app.getTitle()));
				if (file.exists()) {
					try {
						downloadManager.resumeDownload(downloadInfo,
								new DownloadRequestCallBackMAIN(downloadInfo,
										app));
					} catch (DbException e) {
						e.printStackTrace();
					}
				} else {
					try {
						downloadManager.removeDownload(downloadInfo);
						downloadManager
								.addNewDownload(
										app.getWlink(),
										app.getTitle(),
										apkPath(app.getTitle()),
										true, false,
										new DownloadRequestCallBackMAIN(
												downloadInfo, app),
										app.getDid(), app);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case FAILURE:
				try {
					File files = new File(apkPath(app.getTitle()));
					if (files.exists()) {
						downloadManager.resumeDownload(downloadInfo,
								new DownloadRequestCallBackMAIN(downloadInfo,
										app));
					} else {
						downloadManager.removeDownload(downloadInfo);
						downloadManager
								.addNewDownload(
										app.getWlink(),
										app.getTitle(),
										apkPath(app.getTitle()),
										true, false,
										new DownloadRequestCallBackMAIN(
												downloadInfo, app),
										app.getDid(), app);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				break;
			case SUCCESS:
				File fileInstall = new File(apkPath(app.getTitle()));
				if (!fileInstall.exists()) {
					button.setText("下载");
					try {
						downloadManager.removeDownload(downloadInfo);
					} catch (DbException e) {
						e.printStackTrace();
					}
					try {
						downloadManager
								.addNewDownload(
										app.getWlink(),
										app.getTitle(),
										apkPath(app.getTitle()),
										true, false,
										new DownloadRequestCallBackMAIN(
												downloadInfo, app),
										app.getDid(), app);
					} catch (DbException e) {
						e.printStackTrace();
					}
				} else {
					button.setText("安装");
					if (downloadInfo != null) {
						try {
							downloadInfo.setState(HttpHandler.State.SUCCESS);
							if (db != null) {
								db.saveOrUpdate(downloadInfo);
							}
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
					PackageUtils.installNormal(context,
							fileInstall.getAbsolutePath());
				}
				break;
			}

		} else {
			// Deleting a leftover APK first makes the new download start from an empty file.
			try {
				File fileInstall = new File(apkPath(app.getTitle()));
				if (fileInstall.exists()) {
					fileInstall.delete();
				}

				downloadManager.addNewDownload(app.getWlink(),
						app.getTitle(), apkPath(app.getTitle()),
						true, false, new DownloadRequestCallBackMAIN(
								downloadInfo, app), app.getDid(), app);

			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		// Any exception from the fragment's update is swallowed, so the list below is still
		// redrawn.
		try {
			if (LorvaRiaGameMainFragment.main != null) {
				LorvaRiaGameMainFragment.main.update();
			}
		} catch (Exception e) {

		}
		GameMainPageGridAdapter.this.notifyDataSetChanged();
	}

	/**
	 * 根据下载状态更新按钮文字
	 */
	private void loaddown(Button button, final DownloadInfo downloadInfo,
			AppListItemData app, String buttonText,
			NumberProgressBar progressBar, TextView typeText,
			TextView progresstxt, LinearLayout progresslayout,
			View levelText, LinearLayout lin_app_info) {
		// The record is re-read by app id. buttonText, the download or update label passed in by
		// refresh, is shown when there is no record or nothing to resume. The level and type texts
		// are made visible in every branch.
		DownloadInfo fileinfo = downloadManager.getDownloadInfoByid(app
				.getDid());
		if (fileinfo != null) {
			double total =0 ;
			// The percentage is computed only for a positive length, which avoids dividing by
			// zero; 5242880 of 10485760 bytes gives 50, which goes to the log.
			if(fileinfo.getFileLength() > 0){
				fileinfo = downloadManager.getDownloadInfoByid(app.getDid());
				
				int percent = (int) (fileinfo.getProgress() * 100
						/ fileinfo.getFileLength());

				LogUtils.i("下载中" + percent);

				try {
					// Converts bytes to megabytes, rounded half up to two places: 5242880 bytes
					// gives 5.0 and 1572864 gives 1.5.
					total = Double.valueOf(fileinfo.getProgress()) / 1024 / 1024;
					total = new BigDecimal(total).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

				} catch (Exception e1) {
				}
			}else{
				try {
					total = Double.valueOf(fileinfo.getProgress()) / 1024 / 1024;
					total = new BigDecimal(total).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

				} catch (Exception e1) {
				}
			}

			HttpHandler.State state = fileinfo.getState();
			switch (state) {
			case WAITING:
				// A record without a handler is not running, so the plain start label is shown
				// instead of the waiting label.
				if (fileinfo.getHandler() == null) {
					button.setText(buttonText);
					levelText.setVisibility(View.VISIBLE);
					typeText.setVisibility(View.VISIBLE);
				} else {
					button.setText("等待");
					levelText.setVisibility(View.VISIBLE);
					typeText.setVisibility(View.VISIBLE);
				}

				break;
			case STARTED:
				if (fileinfo.getHandler() == null) {
					button.setText(buttonText);
					levelText.setVisibility(View.VISIBLE);
					typeText.setVisibility(View.VISIBLE);
				} else {
					button.setText("准备");
					levelText.setVisibility(View.VISIBLE);
					typeText.setVisibility(View.VISIBLE);
				}
				break;
			// A loading record with no handler was interrupted and reads "continue"; with a
			// handler the button offers "pause", which matches what loaddownlisten does on the
			// next click.
			case LOADING:
				if (fileinfo.getHandler() == null) {
					button.setText("继续");
					levelText.setVisibility(View.VISIBLE);
					typeText.setVisibility(View.VISIBLE);
				} else {
					button.setText("暂停");
					levelText.setVisibility(View.VISIBLE);
					typeText.setVisibility(View.VISIBLE);
				}
				break;
			// A cancelled download reads "continue" only while its partial APK is still on disk.
			case CANCELLED:
				File file = new File(apkPath(app.getTitle()));
				if (file.exists()) {
					button.setText("继续");
					levelText.setVisibility(View.VISIBLE);
					typeText.setVisibility(View.VISIBLE);
				} else {
					button.setText(buttonText);
					levelText.setVisibility(View.VISIBLE);
					typeText.setVisibility(View.VISIBLE);
				}
				break;
			case FAILURE:
				button.setText("继续");
				typeText.setVisibility(View.VISIBLE);
				levelText.setVisibility(View.VISIBLE);
				
				break;
			case SUCCESS:
				File files = new File(apkPath(app.getTitle()));
				// A finished record whose APK is gone is removed here, so the next click starts a
				// new download.
				if (!files.exists()) {
					try {
						downloadManager.removeDownload(fileinfo);
					} catch (DbException e) {
						e.printStackTrace();
					}

					button.setText(buttonText);
					levelText.setVisibility(View.VISIBLE);
					typeText.setVisibility(View.VISIBLE);
				} else {
					button.setText("安装");
					levelText.setVisibility(View.VISIBLE);
					typeText.setVisibility(View.VISIBLE);
				}
				break;
			}
		} else {
			button.setText(buttonText);
			levelText.setVisibility(View.VISIBLE);
			typeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Receives download events for one app. Each event redraws the row whose holder getView stored
	 * as a weak reference in userTag, and a finished download goes straight to the installer.
	 */
	private class DownloadRequestCallBackMAIN extends
			RequestCallBack<File> {

		private DownloadInfo downloadInfo;
		private AppListItemData app;

		public DownloadRequestCallBackMAIN(DownloadInfo downloadInfo,
				AppListItemData app) {
			this.downloadInfo = downloadInfo;
			this.app = app;
		}

		@SuppressWarnings("unchecked")
		private void refreshListItem() {
			// userTag stays null until getView tags the callback, and the holder may already have
			// been collected; in either case the redraw is skipped.
			if (userTag == null) {
				return;
			}
			WeakReference<DownloadItemViewHolder> tag = (WeakReference<DownloadItemViewHolder>) userTag;
			DownloadItemViewHolder holder = tag.get();
			if (holder != null) {
				holder.refresh();
			}
		}

		@Override
		public void onStart() {
			try{
				// Announces the start with a DataTypeMap.ACTION broadcast; a failure to send it is
				// ignored.
				Intent intent = new Intent(DataTypeMap.ACTION);
				context.sendBroadcast(intent);
			}catch (Exception e){
				
			}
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
			// Installs from the same apkPath the download was written to, derived again from the
			// title.
			PackageUtils.installNormal(context, GameMainPageGridAdapter.apkPath(app.getTitle()));
			notifyDataSetChanged();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// The message text picks the toast: a socket timeout, a failed host lookup, or a
			// generic download failure.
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

	private class DownloadItemViewHolder {
		private DownloadInfo downloadInfo;
		private AppListItemData app;
		private ListView lview;

		@ViewInject(R.id.download_btn_xiazai)
		Button stopBtn;

		@ViewInject(R.id.lorvaria_tyadapter_icon)
		ImageView icon;

		@ViewInject(R.id.lorvaria_tyadapter_appname)
		TextView txttitle;

		@ViewInject(R.id.lorvaria_tyadapter_apptype)
		TextView txttype;

		@ViewInject(R.id.progress_txt)
		TextView progresstxt;

		@ViewInject(R.id.lorvaria_tyadapter_appsize)
		TextView appsize;

		@ViewInject(R.id.game_app_start_level)
		TextView app_start_level;

		@ViewInject(R.id.lin_app_info)
		LinearLayout lin_app_info;

		@ViewInject(R.id.horizeon_list)
		HorizontalListView horizon;

		@ViewInject(R.id.top_txt)
		TextView txttop;

		public DownloadItemViewHolder(DownloadInfo downloadInfo,
				AppListItemData app, ListView lview) {
			this.downloadInfo = downloadInfo;
			this.app = app;
			this.lview = lview;
		}

		public void update(DownloadInfo downloadInfo, AppListItemData app) {
			this.downloadInfo = downloadInfo;
			this.app = app;
			refresh();
		}

		/**
		 * An installed app whose versionCode is lower than the listing's is downloaded as an
		 * update, an installed current app is launched, and an app that isn't installed is
		 * downloaded. When the installed package info can't be read, the click does nothing.
		 */
		@OnClick(R.id.download_btn_xiazai)
		public void stop(View view) {
			//判断应用是否安装
			if (PackageUtils.checkApkExist(context, app.getAppkey())) {

				/*
				 * **************************判断应用是否有更新***************
				 */
				//获取已安装的应用信息
				PackageInfo packageInfo = PackageUtils
						.getInstalledAppInfoByPackageName(context, app.getAppkey());
				if (packageInfo != null) {
					int newVersionCode = app.getVersioncode();
					//当前版本号
					int versionCode = packageInfo.versionCode;
					if (versionCode < newVersionCode) {
						//有更新，直接下载
						loaddownlisten(downloadInfo, app, stopBtn, null, progresstxt, null);
						

					} else {
						// 启动程序
						PackageUtils.startAPPFromPackageName(context,
								app.getAppkey());
					}

				}
			} else {
				loaddownlisten(downloadInfo, app, stopBtn, null, progresstxt, null);
				
			}
		}

		public void refresh() {
			// The image strip appears only on position 0 and only when fristPicshow is set; every
			// other row hides it, so a recycled row doesn't keep it.
			if (fristPicshow) {
				if (app.getPosition() == 0) {
					horizon.setVisibility(View.VISIBLE);
					horizon.setAdapter(new LorvariaImageAdapter(context, app
							.getImgurls(), width));
					horizon.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							ImagePreviewActivity.showImagePrivew(context,
									position - 1, app.getImgurls());
						}
					});
					// While the strip is dragged, the fragment's content view and the list are
					// asked not to intercept, so a horizontal swipe isn't taken as a vertical
					// scroll; cancel hands control back. Returning false leaves each event for the
					// strip itself.
					horizon.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							int action = event.getAction();
							switch (action) {
							case MotionEvent.ACTION_DOWN:

								break;
							case MotionEvent.ACTION_MOVE:
								if (LorvaRiaGameMainFragment.game_content != null) {
									LorvaRiaGameMainFragment.game_content
											.requestDisallowInterceptTouchEvent(true);
								}
								lview.requestDisallowInterceptTouchEvent(true);
								break;
							
							case MotionEvent.ACTION_UP:
								if (LorvaRiaGameMainFragment.game_content != null) {
									LorvaRiaGameMainFragment.game_content
											.requestDisallowInterceptTouchEvent(true);
								}
								lview.requestDisallowInterceptTouchEvent(true);
								break;
							case MotionEvent.ACTION_CANCEL:
								if (LorvaRiaGameMainFragment.game_content != null) {
									LorvaRiaGameMainFragment.game_content
											.requestDisallowInterceptTouchEvent(false);
								}
								lview.requestDisallowInterceptTouchEvent(false);
								break;
							case MotionEvent.ACTION_SCROLL:
								if (LorvaRiaGameMainFragment.game_content != null) {
									LorvaRiaGameMainFragment.game_content
											.requestDisallowInterceptTouchEvent(true);
								}
								lview.requestDisallowInterceptTouchEvent(true);
								break;
							}

							return false;
						}
					});
				} else {
					horizon.setVisibility(View.GONE);
				}
			} else {
				horizon.setVisibility(View.GONE);
			}
			// The badge shows position + 1, so position 0 reads 1; the first three positions each
			// get their own color and the rest share one.
			if(showTop){
				if(app.getPosition()==0){
					txttop.setTextColor(0xffff7900);
				}else if(app.getPosition()==1){
					txttop.setTextColor(0xffffaf00);
				}else if(app.getPosition()==2){
					txttop.setTextColor(0xffffc100);
				}else{
					txttop.setTextColor(0xff1b1b1b);
				}
				txttop.setText((app.getPosition()+1)+"");
				txttop.setVisibility(View.VISIBLE);
				
			}else{
				txttop.setVisibility(View.GONE);
			}
			if (app.getTitle() != null) {
				txttitle.setText(app.getTitle());
			}
			if (app != null) {
				app.getRank();
			}
			if (app != null && app.getTypename() != null) {
				txttype.setText(app.getTypename());
			} else {
				txttype.setText("其他");
			}
			// A size of 0 is shown as "0M"; any other size is shown with an "M" suffix.
			if (app != null && app.getSize() != 0) {
				appsize.setText(app.getSize() + "M");
			} else {
				appsize.setText("0M");
			}

			app_start_level.setText(app.getRemark());

			if (!TextUtils.isEmpty(app.getIcon())) {
				MainApplication.IMAGE_CACHE.get(app.getIcon(), icon);
			}
			// 判断应用是否安装
			if (PackageUtils.checkApkExist(context, app.getAppkey())) {

				/*
				 * **************************判断应用是否有更新***************
				 */
				// 获取已安装的应用信息
				PackageInfo packageInfo = PackageUtils
						.getInstalledAppInfoByPackageName(context,
								app.getAppkey());
				// The record is re-read here because an installed app may have been downloaded
				// since the holder was bound.
				downloadInfo = downloadManager.getDownloadInfoByid(app.getDid());
				if (packageInfo != null) {
					int newVersionCode = app.getVersioncode();
					int versionCode = packageInfo.versionCode;
					// A lower installed versionCode means an update exists. The label then goes
					// through loaddown, so an update already in progress shows its state;
					// otherwise the button reads "open".
					if (versionCode < newVersionCode) {
						stopBtn.setText("更新");
						loaddown(stopBtn, downloadInfo, app, "更新", null,
								txttype, progresstxt, null, app_start_level,
								lin_app_info);
					} else {
						stopBtn.setText("打开");
					}
				}
			} else {
				loaddown(stopBtn, downloadInfo, app, "下载", null, txttype,
						progresstxt, null, app_start_level, lin_app_info);
			}
		}
	}
}
