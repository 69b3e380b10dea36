/*
 * Renders a list of app entries whose rows show a download, update, install or launch button tied
 * to the DownloadManager record found by each app's did. getView binds a DownloadItemViewHolder to
 * every row and, when the record has a live HTTP handler, puts a DownloadRequestCallBackTY in the
 * manager's callback and stores a weak reference to the holder as that callback's user tag, so
 * progress events redraw the row. A button click goes through stop to loaddownlisten, which
 * starts, pauses, resumes, restarts or installs the download and then notifies the adapter.
 * refresh draws the row, and loaddown maps the record's state to the button label and the
 * visibility of the progress and info views. The static downPath is shared by all instances and
 * read by apkPath for every file location.
 */
package cn.lorvaria.adapter;

import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.activity.ImagePreviewActivity;
import cn.lorvaria.data.AppListItemData;
import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.fragment.LorvaRiaGameMainFragment;
import cn.lorvaria.market.MainApplication;
import cn.lorvaria.market.R;
import cn.lorvaria.sqlite.ContentDB;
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

public class LorvaRiaCollectSubAdapter extends BaseAdapter {
	/**
	 * Shared by every instance: each constructor overwrites it, so the path chosen by the most
	 * recently built adapter is the one apkPath uses everywhere.
	 */
	public static String downPath = Environment.getExternalStorageDirectory()
			+ "/gamedogmarket/gamed/";
	/**
	 * When true, only the row at position 0 shows the horizontal screenshot strip.
	 */
	private boolean fristPicshow;
	private DownloadManager downloadManager;
	private Context context;
	private List<AppListItemData> list;
	/**
	 * When true, each row shows its 1-based rank, coloured by position.
	 */
	private boolean showTop;
	/**
	 * Handed to every holder so the screenshot strip can stop this list from taking over its
	 * drags.
	 */
	private ListView listview;
	private int width;
	/**
	 * Used only when a finished download is found on disk, to store its SUCCESS state.
	 */
	private DbUtils db;

	public LorvaRiaCollectSubAdapter(Context context, List<AppListItemData> list,
									boolean fristPicshow, boolean showTop, ListView listview, int width) {
		super();
		this.context = context;
		this.list = list;
		this.fristPicshow = fristPicshow;
		this.listview = listview;
		this.showTop = showTop;
		this.width = width;
		db = DbUtils.create(context, ContentDB.DNNAME);

		// Uses external storage only when it is mounted; otherwise files go under the package's
		// own data directory.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			downPath = Environment.getExternalStorageDirectory()
					+ "/gamedogmarket/gamed/";
		} else {
			downPath = "/data/data/cn.lorvaria.market/" + "gamedogmarket/gamed/";
		}
		downloadManager = DownloadService.getDownloadManager(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView draws no rows instead of failing.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		// A null element yields null; a position outside the list still throws from List.get.
		return list != null && list.get(position) != null ? list
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row index is stored on the data item because refresh reads it for the first-row
		// strip and the rank colours; it must be set before any refresh.
		AppListItemData app = list.get(position);
		app.setPosition(position);
		// A null result means this app has no download record, and the row is drawn in its idle
		// state.
		DownloadInfo dinfo = downloadManager.getDownloadInfoByid(app
				.getDid());
		DownloadItemViewHolder holder = null;
		// A new row inflates the layout and builds a holder, and injection must run before refresh
		// because refresh writes to the injected views.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.lorvaria_activity_collectsublist_item, null);
			holder = new DownloadItemViewHolder(dinfo, app, listview);

			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
			holder.refresh();
		} else {
			// A recycled row keeps its holder; update swaps in this position's app and record and
			// redraws.
			holder = (DownloadItemViewHolder) convertView.getTag();
			holder.update(dinfo, app);
		}

		if (dinfo != null) {
			HttpHandler<File> handler = dinfo.getHandler();
			if (handler != null) {
				RequestCallBack<File> callBack = handler.getRequestCallBack();
				if (callBack instanceof DownloadManager.ManagerCallBack) {
					DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
					// With no base callback, this adapter's own is installed, and the check below
					// then passes without notifying. A base callback of another class is replaced
					// too, and only that case triggers a full list redraw.
					if (managerCallBack.getBaseCallBack() == null) {
						managerCallBack
								.setBaseCallBack(new DownloadRequestCallBackTY(
										dinfo, app));
					}
					if (!(managerCallBack.getBaseCallBack() instanceof DownloadRequestCallBackTY)) {
						managerCallBack
								.setBaseCallBack(new DownloadRequestCallBackTY(
										dinfo, app));
						notifyDataSetChanged();
					}
				}
				// The weak reference lets the callback find the row to redraw without keeping the
				// holder alive after the ListView drops it.
				callBack.setUserTag(new WeakReference<DownloadItemViewHolder>(
						holder));
			} else {
				// Without a handler nothing is running, so the row is drawn once from the stored
				// record.
				holder.refresh();
			}
		} else {
			holder.refresh();
		}

		return convertView;
	}

	/**
	 * Holds the app and download record a row currently shows, plus its injected views; stop
	 * handles button clicks and refresh redraws everything.
	 */
	private class DownloadItemViewHolder {
		private DownloadInfo downloadInfo;
		private AppListItemData app;
		private ListView lview;

		public DownloadItemViewHolder(DownloadInfo downloadInfo,
									  AppListItemData app, ListView lview) {
			this.downloadInfo = downloadInfo;
			this.app = app;
			this.lview = lview;
		}

		/**
		 * Each annotated field is filled by ViewUtils.inject from the view with that id in the row
		 * layout.
		 */
		@ViewInject(R.id.lorvaria_tyadapter_apptype)
		TextView txttype;

		@ViewInject(R.id.download_btn_xiazai)
		Button stopBtn;

		@ViewInject(R.id.download_btn_xiazai_layout)
		RelativeLayout stopBtn_layout;

		@ViewInject(R.id.lorvaria_tyadapter_icon)
		ImageView icon;

		@ViewInject(R.id.lorvaria_tyadapter_appname)
		TextView txttitle;

		@ViewInject(R.id.lorvaria_tyadapter_appsize)
		TextView appsize;

		@ViewInject(R.id.game_app_start_level)
		TextView app_start_level;

		@ViewInject(R.id.progress_bar)
		NumberProgressBar progressBar;

		@ViewInject(R.id.top_txt)
		TextView txttop;

		@ViewInject(R.id.progress_txt)
		TextView progresstxt;

		@ViewInject(R.id.progress_layout)
		LinearLayout progresslayout;

		@ViewInject(R.id.horizeon_list)
		HorizontalListView horizon;

		@ViewInject(R.id.lin_app_info)
		LinearLayout lin_app_info;

		/**
		 * Installed with a lower versionCode than the listing (say 3 against 5) goes to
		 * loaddownlisten; installed at the same or a higher version launches the app; not
		 * installed goes to loaddownlisten. If the package exists but no PackageInfo comes back,
		 * the click does nothing.
		 */
		@OnClick(R.id.download_btn_xiazai)
		public void stop(View v) {
			if (PackageUtils.checkApkExist(context, app.getAppkey())) {
				PackageInfo info = PackageUtils.getInstalledAppInfoByPackageName(context, app.getAppkey());
				if (info != null) {
					if (info.versionCode < app.getVersioncode()) {
						// twice down or update
						loaddownlisten(downloadInfo, app, stopBtn,
								progressBar, progresstxt, progresslayout);
					} else {
						// start
						PackageUtils.startAPPFromPackageName(context, app.getAppkey());
					}
				}
			} else {

				loaddownlisten(downloadInfo, app, stopBtn, progressBar,
						progresstxt, progresslayout);
			}
		}

		public void update(DownloadInfo downloadInfo, AppListItemData app) {
			this.downloadInfo = downloadInfo;
			this.app = app;
			refresh();
		}

		public void refresh() {

			// The strip is shown only when the flag is set and this item sits at position 0; every
			// other row hides it so a recycled view does not keep it.
			if (fristPicshow) {
				if (app.getPosition() == 0) {
					horizon.setVisibility(View.VISIBLE);
					horizon.setAdapter(new LorvariaImageAdapter(context, app
							.getImgurls(), width));
					horizon.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
												View view, int position, long id) {
							ImagePreviewActivity
									.showImagePrivew(context, position - 1,
											app.getImgurls());

						}
					});
					// On move, up and scroll it asks both the fragment's game_content and the list
					// not to intercept, so horizontal drags stay with the strip; cancel allows
					// interception again. Returning false lets the strip still handle every event
					// itself.
					horizon.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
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
							case MotionEvent.ACTION_SCROLL:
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
							default:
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

			// A size of 0 is shown as "0M".
			if (app != null && app.getSize() != 0) {
				appsize.setText(app.getSize() + "M");
			} else {
				appsize.setText(0 + "M");
			}

			// Positions 0, 1 and 2 each get their own colour and every later position a shared
			// one.
			if (showTop) {
				if (app.getPosition() == 0) {
					txttop.setTextColor(0xffff7900);
				} else if (app.getPosition() == 1) {
					txttop.setTextColor(0xffffaf00);
				} else if (app.getPosition() == 2) {
					txttop.setTextColor(0xffffc100);
				} else {
					txttop.setTextColor(0xff1b1b1b);
				}
				// Integer addition happens before string concatenation, so position 2 shows "3",
				// not "21".
				txttop.setText(app.getPosition() + 1 + "");
				txttop.setVisibility(View.VISIBLE);
			} else {
				txttop.setVisibility(View.GONE);
			}

			if (app.getTitle() != null) {
				txttitle.setText(app.getTitle());
			}
			if (app != null) 
				app.getRank();
		

			// A missing type name falls back to the label "其他" (other).
			if (app != null && app.getTypename() != null) {
				txttype.setText(app.getTypename());
			} else {
				txttype.setText("其他");
			}

			app_start_level.setText(app.getRemark());
			// The icon is requested from the shared image cache only when its URL is non-empty.
			if(!TextUtils.isEmpty(app.getIcon())){
				MainApplication.IMAGE_CACHE.get(app.getIcon(), icon);
			}

			// Installed but older shows "更新" (update) together with any download progress;
			// installed and current shows "启动" (launch); not installed shows "下载" (download).
			// Installed with no PackageInfo only resets the button background and leaves its text
			// as it was.
			if (PackageUtils.checkApkExist(context,app.getAppkey())) {
				PackageInfo info = PackageUtils.getInstalledAppInfoByPackageName(context, app.getAppkey());
				if (info != null) {
					if (info.versionCode < app.getVersioncode()) {
						stopBtn.setText("更新");
						stopBtn.setBackgroundResource(R.drawable.lorvaria_gamemain_adapter_down_yellow);
						loaddown(stopBtn, downloadInfo, app, "更新", progressBar,
								txttype, progresstxt, progresslayout,
								app_start_level, lin_app_info);
					} else {
						stopBtn.setText("启动");
						stopBtn.setBackgroundResource(R.drawable.lorvaria_gamemain_adapter_down_green);
						// Without a download record loaddown resets the progress and info lines a
						// recycled row may still show.
						loaddown(stopBtn, null, app, "启动", progressBar, txttype, progresstxt,
								progresslayout, app_start_level, lin_app_info);
					}
				} else {
					stopBtn.setBackgroundResource(R.drawable.lorvaria_gamemain_adapter_down);

				}
			} else {
				stopBtn.setBackgroundResource(R.drawable.lorvaria_gamemain_adapter_down);

				loaddown(stopBtn, downloadInfo, app, "下载", progressBar,
						txttype, progresstxt, progresslayout, app_start_level,
						lin_app_info);
			}

		}

	}

	/**
	 * Slashes and backslashes in the title become underscores, so the file always lands directly
	 * in downPath: "A/B" gives downPath + "A_B.apk". A null title gives "null.apk", and titles
	 * that match after this replacement share one file.
	 */
	private static String apkPath(AppListItemData item) {
		String name = String.valueOf(item.getTitle()).replace('/', '_')
				.replace('\\', '_');
		return downPath + name + ".apk";
	}

	/**
	 * Looks up the record again by did instead of using the holder's copy, so a record created
	 * after the row was bound is still seen.
	 */
	private void loaddownlisten(DownloadInfo dinfo, AppListItemData app,
								Button stopBtn, NumberProgressBar progressBar,
								TextView progresstxt, LinearLayout progresslayout) {
		DownloadInfo downloadInfo = downloadManager.getDownloadInfoByid(app
				.getDid());
		if (downloadInfo != null) {
			HttpHandler.State state = downloadInfo.getState();
			switch (state) {
			// A queued download is stopped, so a click on a waiting row cancels it.
			case WAITING:
				try {
					downloadManager.stopDownload(downloadInfo);

				} catch (DbException e1) {
					e1.printStackTrace();
				}
				break;
			// A download that is starting only has its label changed to "准备" (prepare).
			case STARTED:

				stopBtn.setText("准备");
				break;
			case LOADING:

				// No handler means the download is not running. It resumes from the partial file
				// when one exists; otherwise the record is removed and a fresh download is added
				// under the same did.
				if (downloadInfo.getHandler() == null) {
					File f = new File(apkPath(app));
					if (f.exists()) {

						try {
							downloadManager
									.resumeDownload(
											downloadInfo,
											(new DownloadRequestCallBackTY(
													downloadInfo, app)));

						} catch (DbException e) {
							e.printStackTrace();
						}
					} else {
						try {
							downloadManager.removeDownload(downloadInfo);
							downloadManager.addNewDownload(app
									.getWlink(), app.getTitle(),
									apkPath(app), true, false,
									new DownloadRequestCallBackTY(downloadInfo,
											app), app.getDid(), app);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				} else {
					// A running download is paused; the label and views set here are redrawn by
					// the notify at the end.
					stopBtn.setText("暂停");
					progressBar.setVisibility(View.VISIBLE);
					progresslayout.setVisibility(View.VISIBLE);
					try {
						downloadManager.stopDownload(downloadInfo);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				break;
			// A cancelled download resumes when its partial file exists and restarts from scratch
			// otherwise.
			case CANCELLED:

				File f = new File(apkPath(app));
				if (f.exists()) {

					try {
						downloadManager.resumeDownload(downloadInfo,
								(new DownloadRequestCallBackTY(downloadInfo,
										app)));

					} catch (DbException e) {
						e.printStackTrace();
					}
				} else {
					try {
						downloadManager.removeDownload(downloadInfo);
						downloadManager.addNewDownload(app.getWlink(), app.getTitle(),
								apkPath(app), true, false,
								(new DownloadRequestCallBackTY(downloadInfo,
										app)), app.getDid(), app);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			// A failed download follows the same rule: resume from the partial file, or remove the
			// record and download again.
			case FAILURE:
				try {

					File f2 = new File(apkPath(app));
					if (f2.exists()) {
						downloadManager
								.resumeDownload(
										downloadInfo,
										(new DownloadRequestCallBackTY(
												downloadInfo, app)));
					} else {
						downloadManager.removeDownload(downloadInfo);
						downloadManager.addNewDownload(app
								.getWlink(), app.getTitle(),
								apkPath(app), true, false,
								new DownloadRequestCallBackTY(downloadInfo,
										app), app.getDid(), app);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}

				break;
			// When the file is present its state is stored as SUCCESS and the system installer
			// opens it; when it has gone, the record is replaced by a new download.
			case SUCCESS:


				File file = new File(apkPath(app));
				if (file.exists()) {

					stopBtn.setText("安装");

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

				} else {
					stopBtn.setText("下载");

					try {
						downloadManager.removeDownload(downloadInfo);
					} catch (DbException e) {
						e.printStackTrace();
					}
					try {
						downloadManager.addNewDownload(app
								.getWlink(), app.getTitle(),
								apkPath(app), true, false,
								new DownloadRequestCallBackTY(downloadInfo,
										app), app.getDid(), app);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}

				break;
			default:
				break;
			}

		} else {
			try {

				// Without a record, any file left at the path is deleted first so the new download
				// does not build on stale bytes.
				File file = new File(apkPath(app));
				if (file.exists()) {
					file.delete();
				}
				downloadManager.addNewDownload(app
						.getWlink(), app.getTitle(),
						apkPath(app), true, false,
						new DownloadRequestCallBackTY(downloadInfo, app),
						app.getDid(), app);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

		// Redrawing the whole list lets every row pick up the new state, and getView attaches this
		// adapter's callback to any handler just created.
		notifyDataSetChanged();
	}

	/**
	 * Sets the label and visibilities from the record's state; text is the label used when the row
	 * is idle. The only side effect is dropping a SUCCESS record whose file is gone.
	 */
	private void loaddown(Button stopBtn, DownloadInfo dinfo,
						  AppListItemData app, String text,
						  NumberProgressBar progressBar, TextView txttype,
						  TextView progresstxt, LinearLayout progresslayout, View app_start_level,
						  LinearLayout lin_app_info) {

		if (dinfo != null) {
			if (dinfo.getFileLength() > 0) {
				// Multiplying before dividing keeps integer precision: 5,242,880 bytes of
				// 20,971,520 gives 25.
				progressBar.setProgress((int) (dinfo.getProgress() * 100 / dinfo
						.getFileLength()));
				LogUtils.i("下载中" + (int) (dinfo.getProgress() * 100 / dinfo.getFileLength()));
				try {
					double d = (double) dinfo.getProgress();
					// Bytes become megabytes rounded half-up to two places: 5,242,880 gives 5.0,
					// shown as "5.0M/" followed by the record's size. Any exception leaves the old
					// text in place.
					progresstxt.setText(new BigDecimal(d/1024/1024).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "M" + "/" + dinfo.getSize() + "M");
				} catch (Exception e) {

				}
			} else {
				// With an unknown file length the bar stays at 0, but the text still shows the
				// bytes received.
				progressBar.setProgress(0);
				try {
					double d = (double) dinfo.getProgress();
					progresstxt.setText(new BigDecimal(d/1024/1024).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "M" + "/" + dinfo.getSize() + "M");
				} catch (Exception e) {

				}
			}

			HttpHandler.State state = dinfo.getState();
			switch (state) {
			case WAITING:

				// A waiting record with no handler is drawn as idle; with a handler the row shows
				// "等待" (wait) and the progress views.
				if (dinfo.getHandler() == null) {
					stopBtn.setText(text);
					progresslayout.setVisibility(View.GONE);
					app_start_level.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					txttype.setVisibility(View.VISIBLE);
					lin_app_info.setVisibility(View.VISIBLE);
				} else {
					stopBtn.setText("等待");
					progresslayout.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					app_start_level.setVisibility(View.GONE);
					txttype.setVisibility(View.GONE);
					lin_app_info.setVisibility(View.GONE);
				}
				progressBar.setReachedBarColor(0xffffc73b);
				progressBar.setProgressTextColor(0xffffc73b);
				break;
			case STARTED:

				// The same split as WAITING: idle without a handler, "准备" with progress views when
				// one exists.
				if (dinfo.getHandler() == null) {
					stopBtn.setText(text);
					progresslayout.setVisibility(View.GONE);
					app_start_level.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					txttype.setVisibility(View.VISIBLE);
					lin_app_info.setVisibility(View.VISIBLE);
				} else {
					stopBtn.setText("准备");
					progressBar.setVisibility(View.VISIBLE);
					progresslayout.setVisibility(View.VISIBLE);
					app_start_level.setVisibility(View.GONE);
					txttype.setVisibility(View.GONE);
					lin_app_info.setVisibility(View.GONE);
				}
				progressBar.setReachedBarColor(0xff70a800);
				progressBar.setProgressTextColor(0xff70a800);
				break;
			case LOADING:

				// Without a handler the download is paused and the label offers "继续" (continue);
				// with one it is running and offers "暂停" (pause).
				if (dinfo.getHandler() == null) {
					stopBtn.setText("继续");
					progressBar.setVisibility(View.VISIBLE);
					progresslayout.setVisibility(View.VISIBLE);
					app_start_level.setVisibility(View.GONE);
					txttype.setVisibility(View.GONE);
					lin_app_info.setVisibility(View.GONE);
					progressBar.setReachedBarColor(0xffe74c3c);
					progressBar.setProgressTextColor(0xffe74c3c);
				} else {
					stopBtn.setText("暂停");
					progressBar.setVisibility(View.VISIBLE);
					progresslayout.setVisibility(View.VISIBLE);
					app_start_level.setVisibility(View.GONE);
					txttype.setVisibility(View.GONE);
					lin_app_info.setVisibility(View.GONE);
				}
				progressBar.setReachedBarColor(0xffff7900);
				progressBar.setProgressTextColor(0xffff7900);
				break;
			case CANCELLED:

				// Whether a partial file exists decides between "继续" with progress and the idle
				// layout.
				File f = new File(apkPath(app));
				if (f.exists()) {
					stopBtn.setText("继续");
					progresslayout.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					app_start_level.setVisibility(View.GONE);
					progressBar.setReachedBarColor(0xffe74c3c);
					txttype.setVisibility(View.GONE);
					lin_app_info.setVisibility(View.GONE);
					progressBar.setProgressTextColor(0xffe74c3c);
				} else {
					stopBtn.setText(text);
					progresslayout.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					app_start_level.setVisibility(View.VISIBLE);
					txttype.setVisibility(View.VISIBLE);
					lin_app_info.setVisibility(View.VISIBLE);
				}
				break;
			case FAILURE:
				// A failed record always offers "继续" and keeps the progress bar visible.
				stopBtn.setText("继续");
				progresslayout.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				txttype.setVisibility(View.GONE);
				lin_app_info.setVisibility(View.VISIBLE);
				app_start_level.setVisibility(View.GONE);
				progressBar.setReachedBarColor(0xffe74c3c);
				progressBar.setProgressTextColor(0xffe74c3c);
				break;
			case SUCCESS:

				// A finished file offers "安装" (install). If it has gone, the record is removed, so
				// the next click takes loaddownlisten's no-record branch and starts over.
				File file = new File(apkPath(app));
				if (file.exists()) {

					stopBtn.setText("安装");
					progresslayout.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					app_start_level.setVisibility(View.GONE);
					txttype.setVisibility(View.VISIBLE);
					lin_app_info.setVisibility(View.VISIBLE);
				} else {
					try {
						downloadManager.removeDownload(dinfo);
					} catch (DbException e) {
						e.printStackTrace();
					}
					stopBtn.setText(text);
					progresslayout.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					app_start_level.setVisibility(View.VISIBLE);
					txttype.setVisibility(View.VISIBLE);
					lin_app_info.setVisibility(View.VISIBLE);
				}

				break;
			default:
				break;
			}

		} else {
			// With no record the row shows its idle label and the app info, with progress views
			// hidden.
			stopBtn.setText(text);
			try {
				progresslayout.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				app_start_level.setVisibility(View.VISIBLE);
				txttype.setVisibility(View.VISIBLE);
				lin_app_info.setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Forwards download events to the row whose holder sits in userTag; getView installs it, and
	 * so does loaddownlisten whenever it starts or resumes a download.
	 */
	private class DownloadRequestCallBackTY extends RequestCallBack<File> {
		private DownloadInfo downloadInfo;
		private AppListItemData app;

		public DownloadRequestCallBackTY(DownloadInfo downloadInfo,
										 AppListItemData app) {
			this.downloadInfo = downloadInfo;
			this.app = app;
		}

		private void refreshListItem() {
			// userTag stays null until getView sets it, and the weak reference empties once the
			// holder is collected; either way nothing is redrawn.
			if (userTag == null)
				return;
			DownloadItemViewHolder holder = ((WeakReference<DownloadItemViewHolder>) userTag)
					.get();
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
			LogUtils.i("下载中..............");
			refreshListItem();
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			refreshListItem();
			PackageUtils.installNormal(context, apkPath(app));
			notifyDataSetChanged();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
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
}
