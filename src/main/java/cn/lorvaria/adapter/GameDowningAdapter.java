/*
 * Backs a ListView of unfinished downloads, drawing each row from a DownloadInfo and preferring
 * the live copy held by DownloadManager over the list's own record. getView binds a view holder to
 * the row and, when the task has a running request, puts a DownloadRequestCallBackTY into its
 * ManagerCallBack, with a weak reference to the holder as the callback's user tag, so download
 * events redraw the row. A tap on the row button goes through loaddownlisten, which acts on the
 * task state: install, pause, resume, or drop a task whose file is gone. refresh uses loaddown to
 * pick the labels and progress. The caller's list is shared and changed in place when a row is
 * deleted or a download succeeds.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.activity.DownloadManagerActivity;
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

public class GameDowningAdapter extends BaseAdapter {

	private Context context;
	private DownloadManager downloadManager;
	private DbUtils db;
	/**
	 * The caller's own list; rows are removed from it directly, so the caller sees those removals.
	 */
	private  List<DownloadInfo> list;
	private  ListView listview;

	/**
	 * Shared by every adapter instance. Each constructor call overwrites it, and every file check
	 * builds downPath + file name + ".apk".
	 */
	public static String downPath = Environment.getExternalStorageDirectory()
			+ "/gamedogmarket/gamed/";

	public GameDowningAdapter(Context context,List<DownloadInfo> list,ListView listview) {
		this.context = context;
		this.list = list;
		this.listview = listview;

		 // Used only by loaddownlisten, to save a SUCCESS state before installing.
		 db = DbUtils.create(context,ContentDB.DNNAME);
		// 判断是否存在sd卡
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// With no mounted external storage, files are looked for under the app's internal data
			// directory instead.
			downPath = "/data/data/cn.lorvaria.market/gamedogmarket/gamed/";
		} else {
			downPath = Environment.getExternalStorageDirectory() + "/gamedogmarket/gamed/";
		}
		// The source of live task state and handlers that getView and loaddownlisten consult
		// before the list's record.
		downloadManager = DownloadService.getDownloadManager(context);
	}

	@Override
	public int getCount() {
		if (list != null)
			return list.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		// list.get is called before the null test, so an out-of-range position throws rather than
		// returning null.
		if (list != null && list.get(position) != null)
			return list.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position,  View view, ViewGroup parent) {
		// Looks the task up by its did. The manager's copy carries the handler and current state,
		// which the list's record may not have.
		DownloadInfo info = downloadManager.getDownloadInfoByid(list.get(position).getDid());
		// A row whose task the manager does not hold shows the list's own record.
		if (info == null) {
			info = list.get(position);
		}
		// A new view gets a holder injected and stored as its tag. A recycled view reuses its
		// holder, rebound to this row's info.
		if (view == null) {
			view	= View.inflate(context, R.layout.lorvaria_activity_downing_item, null);
			DownloadItemViewHolder holder = new DownloadItemViewHolder(info, listview);
			ViewUtils.inject(holder, view);
			view.setTag(holder);
			holder.refresh();
		} else{
			((DownloadItemViewHolder)(view.getTag())).update(info);
		}
		if (info != null) {
			DownloadItemViewHolder holder = (DownloadItemViewHolder) view.getTag();
			HttpHandler<File> handler = info.getHandler();
			// A handler means a request is running, and its callback decides who hears progress
			// events.
			if (handler != null) {
				RequestCallBack<File> callback = handler.getRequestCallBack();
				if (callback instanceof DownloadManager.ManagerCallBack) {
					DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callback;
					// A missing base callback, or one of another type, is replaced so events reach
					// this adapter. Only the second case asks for a redraw.
					if (managerCallBack.getBaseCallBack() == null) {
						managerCallBack.setBaseCallBack(new DownloadRequestCallBackTY(info));
					}
					if(!(managerCallBack.getBaseCallBack() instanceof DownloadRequestCallBackTY)) {
						managerCallBack.setBaseCallBack(new DownloadRequestCallBackTY(info));
						notifyDataSetChanged();
					}
				}
				// A weak reference lets the callback redraw the row without keeping the holder
				// alive. Each bind points the tag at the holder now showing this task.
				callback.setUserTag(new WeakReference<DownloadItemViewHolder>(holder));
			} else {
				// With no running request no events will arrive, so the row is drawn now from the
				// stored state.
				holder.refresh();
			}
		} else {
			DownloadItemViewHolder holder = (DownloadItemViewHolder) view.getTag();
			holder.refresh();
		}
		return view;
	}

	private class DownloadItemViewHolder {
		private DownloadInfo info;
		@ViewInject(R.id.progress_bar)
		ProgressBar progressBar;
		@ViewInject(R.id.download_btn_xiazai)
		Button stopBtn;
		@ViewInject(R.id.lorvaria_downing_appname)
		TextView txttitle;
		@ViewInject(R.id.lorvaria_dowing_size)
		TextView downloadsize;

		@ViewInject(R.id.lorvaria_downing_type)
		TextView txttype;
		@ViewInject(R.id.lorvaria_downing_icon)
		ImageView icon;

		@ViewInject(R.id.menu_detail)
		RelativeLayout menu_detail;//详情

		@ViewInject(R.id.menu_item)
		LinearLayout menu_item;

		@ViewInject(R.id.show_menu)
		PercentRelativeLayout show_menu;//菜单按钮

		@ViewInject(R.id.menu_delete)
		RelativeLayout menu_delete;//删除

		public DownloadItemViewHolder(DownloadInfo info, ListView view) {
			this.info = info;
		}

		public void update(DownloadInfo info) {
			this.info = info;
			refresh();
		}

		/**
		 * An installed copy whose version is the same or newer is launched instead of downloaded.
		 * An older installed copy, or none, goes to loaddownlisten. If the package check passes
		 * but no PackageInfo comes back, the tap does nothing.
		 */
		@OnClick(R.id.download_btn_xiazai)
		public void stop(View view) {
			if(PackageUtils.checkApkExist(context,info.getAppkey())){
				PackageInfo packageInfo = PackageUtils.getInstalledAppInfoByPackageName(context, info.getAppkey());
				if(packageInfo != null){
					if(packageInfo.versionCode < info.getVersionCode()){
						loaddownlisten(info, stopBtn, progressBar);
					}else {
						PackageUtils.startAPPFromPackageName(context, info.getAppkey());
					}
				}
			}else {
				loaddownlisten(info, stopBtn, progressBar);
			}
		}

		public void refresh() {
			if (info.getFileName() != null) {
				txttitle.setText(info.getFileName());
			}
			// The record's position doubles as the menu-open flag (0 closed, 1 open), so the menu
			// state survives row recycling.
			if (info.getPosition() == 0) {
				menu_item.setVisibility(View.GONE);
			} else {
				menu_item.setVisibility(View.VISIBLE);
			}
			// The listeners read the holder's info field when clicked, so they act on whatever
			// record the row shows at that moment.
			menu_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The order is file, then list entry, then manager stop and remove. A
					// DbException from stopDownload skips removeDownload and the redraw, although
					// the list entry is already gone.
					try {
						File file = new File(downPath+info.getFileName()+".apk");
						if (file.exists()){
							file.delete();
						}
						list.remove(info);
						downloadManager.stopDownload(info);
						downloadManager.removeDownload(info);
						notifyDataSetChanged();

					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			});
			show_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (menu_item.getVisibility() == View.VISIBLE){
						menu_item.setVisibility(View.GONE);
						info.setPosition(0);
					} else {
						menu_item.setVisibility(View.VISIBLE);
						info.setPosition(1);
					}
				}
			});
			menu_detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Copies the download's fields into an AppListItemData and passes it under the
					// "data" key to the detail screen.
					Intent intent = new Intent(context,LorvaRiaAppDetailActivity.class);
					Bundle bundle = new Bundle();
					AppListItemData appListItemData = new AppListItemData();
					appListItemData.setTitle(info.getFileName());
					appListItemData.setAppkey(info.getAppkey());
					appListItemData.setDid(info.getDid());
					appListItemData.setIcon(info.getIcon());
					appListItemData.setTypename(info.getTypename());
					appListItemData.setZq(info.getZq());
					appListItemData.setImgurls(info.getImgUrl());
					appListItemData.setWlink(info.getDownloadUrl());
					appListItemData.setId(info.getAppid());
					appListItemData.setRank(info.getRank());
					bundle.putSerializable("data", appListItemData);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			if (!TextUtils.isEmpty(info.getIcon())) {
				MainApplication.IMAGE_CACHE.get(info.getIcon(), icon);
			}
			// The label is "更新" for an older installed version and "打开" for a same or newer one,
			// and the latter skips the progress update. A missing app passes "继续" as loaddown's
			// fallback label.
			if(PackageUtils.checkApkExist(context,info.getAppkey())){
				PackageInfo packageInfo = PackageUtils.getInstalledAppInfoByPackageName(context, info.getAppkey());
				if(packageInfo != null){
					if(packageInfo.versionCode < info.getVersionCode()){
						stopBtn.setText("更新");
						loaddown(stopBtn,info ,"更新", progressBar,txttype,downloadsize);
					}else {
						stopBtn.setText("打开");
					}
				}
			}else {
				loaddown(stopBtn,info ,"继续", progressBar,txttype,downloadsize);
			}

		}

	}

	/**
	 * One instance per task. It forwards request events to the row holder found through userTag.
	 */
	private class DownloadRequestCallBackTY extends RequestCallBack<File> {

		private DownloadInfo downloadInfo;

		public DownloadRequestCallBackTY(DownloadInfo downloadInfo) {
			this.downloadInfo = downloadInfo;
		}

		private void refreshListItem() {
			// userTag stays null until getView has bound a row for this task, so early events are
			// dropped.
			if (userTag == null)
				return;
			DownloadItemViewHolder holder = ((WeakReference<DownloadItemViewHolder>) userTag).get();
			if (holder != null) {
				holder.refresh();
			}
		}

		@Override
		public void onStart() {
			refreshListItem();
			GameDowningAdapter.this.notifyDataSetChanged();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			refreshListItem();
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			refreshListItem();
			// The finished task leaves the shared list before the redraw, so its row disappears.
			// The download screen is refreshed through its static reference, and any exception
			// there is swallowed.
			list.remove(downloadInfo);

			GameDowningAdapter.this.notifyDataSetChanged();
			try {
				DownloadManagerActivity.downloadactivity.refush();
			}catch (Exception e){

			}

			// Hands the expected file path to the installer. This assumes the download landed at
			// downPath + file name + ".apk".
			PackageUtils.installNormal(GameDowningAdapter.this.context, downPath +  downloadInfo.getFileName() + ".apk");
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// The message text picks the toast: a timeout, a host that could not be resolved, or
			// any other failure.
			if(msg.contains("SocketTimeout")){
				ToastUtils.show(GameDowningAdapter.this.context, "网络连接超时，请重新下载");
			}else if(msg.contains("Unable to resolve host ")) {
				ToastUtils.show(GameDowningAdapter.this.context, "网络连接慢，请检查网络后重试");
			}else {
				ToastUtils.show(GameDowningAdapter.this.context, "下载失败请重新尝试");
			}
			refreshListItem();

		}

		@Override
		public void onCancelled() {
			refreshListItem();
		}
	}

	/**
	 * 根据下载状态刷新进度条、进度文字、状态文字和按钮文字
	 */
	private void loaddown(Button btnNewButton,final DownloadInfo itemData,String style,ProgressBar pb4, TextView txStyle,TextView txtProgress){

		if(itemData == null){
			return;
		}

		if(itemData.getFileLength() > 0) {
			pb4.setProgress((int) (itemData.getProgress() * 100 / itemData.getFileLength()));
			try {
				txtProgress.setText(new BigDecimal((Double.valueOf(itemData.getProgress()) / 1024) / 1024).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "M" + "/" + itemData.getSize() + "M");
			}catch (Exception e){

			}
		}else {
			pb4.setProgress(0);
			try {
				txtProgress.setText(new BigDecimal((Double.valueOf(itemData.getProgress())/1024)/1024).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue()+"M" +"/"+ itemData.getSize()+"M" );
			}catch (Exception e){

			}
		}
		final HttpHandler.State state = itemData.getState();
		switch (state) {

		case SUCCESS:
			// A finished task whose file is gone is removed from the manager. The user is told to
			// download again, and the row falls back to style.
			if(new File(downPath +  itemData.getFileName() + ".apk").exists()){
				btnNewButton.setText("安装");
			}else{
				try {
					downloadManager.removeDownload(itemData);
				} catch (DbException e) {
					e.printStackTrace();
				}
				try {
					DownloadManagerActivity.downloadactivity.refush();
				}catch (Exception e){

				}
				try {
					ToastUtils.show(context, "文件已经不存在,请到相关页面重新下载");
				}catch (Exception e){

				}
				btnNewButton.setText(style);
			}
			break;
		case WAITING:
			// The earlier label is kept because notifyDataSetChanged rebinds rows and calls back
			// into this method. Redrawing unconditionally would repeat without end.
			CharSequence shown = btnNewButton.getText();
			if (itemData.getHandler() == null){
				btnNewButton.setText(style);
			} else {
				btnNewButton.setText("等待");
			}
			txStyle.setText("等待");
			// Redrawn once when the row's text changes, not on every bind.
			if (!shown.equals(btnNewButton.getText())) {
				notifyDataSetChanged();
			}
			break;
		case STARTED:
			if (itemData.getHandler() == null){
				btnNewButton.setText(style);
			} else {
				btnNewButton.setText("准备");
			}
			txStyle.setText("准备");
			break;
		case LOADING:
			// LOADING with no handler means no request is running, so the row shows as paused and
			// offers to continue.
			if (itemData.getHandler() == null){
				btnNewButton.setText("继续");
				txStyle.setText("已暂停");
			} else {
				btnNewButton.setText("暂停");
				txStyle.setText("下载中");
			}
			break;
		case FAILURE:
			txStyle.setText("已暂停");
			btnNewButton.setText("继续");
			break;
		case CANCELLED:

			// A partial file left after cancelling means the download can resume. Without it, the
			// row falls back to style.
			if(new File(downPath +  itemData.getFileName() + ".apk").exists()){
				btnNewButton.setText("继续");
			}else{
				btnNewButton.setText(style);
			}
			txStyle.setText("已暂停");
			break;
		default:
			break;
		}
	}

	/**
	 * The action for a row button tap depends on the manager's state, not the row's record. If the
	 * manager has no task for the did, only the redraw at the end runs.
	 */
	private void loaddownlisten(final DownloadInfo itemData, final Button btnNewButton, final ProgressBar pb4){

		DownloadInfo info=  downloadManager.getDownloadInfoByid(itemData.getDid());
		if(info != null) {
			final HttpHandler.State state = info.getState();
			switch (state) {
			case SUCCESS:
				File file = new File(downPath +  info.getFileName() + ".apk");
				// The SUCCESS state is saved to the database before the installer is started.
				if (file.exists()) {
					btnNewButton.setText("安装");

					if (info != null) {
						try {
							info.setState(HttpHandler.State.SUCCESS);
							db.saveOrUpdate(info);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}


					PackageUtils.installNormal(context, file.getAbsolutePath());
				} else {
					try {
						downloadManager.removeDownload(info);
						try {
							DownloadManagerActivity.downloadactivity.refush();
						}catch (Exception e){

						}
						try {
							ToastUtils.show(context, "文件已经不存在,请到相关页面重新下载");
						}catch (Exception e){

						}
					} catch (DbException e) {
						e.printStackTrace();
					}
					ToastUtils.show(context, "此文件已经不存在");
				}
				break;
			case WAITING:
				// Tapping a waiting task takes it out of the queue.
				try {
					downloadManager.stopDownload(info);
				} catch (DbException e) {
					e.printStackTrace();
				}
				break;
			case STARTED:
				btnNewButton.setText("准备");
				break;
			case LOADING:
				// No running request: resume from the partial file if it exists. Otherwise drop
				// the task and tell the user. If removal fails, the break skips the toast and the
				// refresh.
				if (info.getHandler() == null) {
					File loadInfo = new File(downPath + info.getFileName()+ ".apk");
					if(loadInfo.exists()) {
						try {
							downloadManager.resumeDownload(info, new DownloadRequestCallBackTY(info));
						} catch (DbException e) {
							e.printStackTrace();
						}
					}else {
						try {
							downloadManager.removeDownload(info);
						} catch (Exception e) {
							e.printStackTrace();
							break;
						}
						try {
							ToastUtils.show(context, "文件已经不存在,请到相关页面重新下载");
						} catch (Exception e) {

						}
						try {
							DownloadManagerActivity.downloadactivity.refush();
						} catch (Exception e) {

						}
					}
				} else {
					// A running download is paused. The label is set first, and the final redraw
					// picks up the new state.
					btnNewButton.setText("暂停");
					btnNewButton.setClickable(true);
					try {
						downloadManager.stopDownload(info);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				break;
			case CANCELLED:
				// As with an idle LOADING task, resume needs the partial file. A failed removal
				// skips the toast and the refresh.
				File loadInfo = new File(downPath + info.getFileName()+ ".apk");
				if(loadInfo.exists()) {
					try {
						downloadManager.resumeDownload(info, new DownloadRequestCallBackTY(info));
					} catch (DbException e) {
						e.printStackTrace();
					}
				}else {
					try {
						downloadManager.removeDownload(info);
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
					try {
						ToastUtils.show(context, "文件已经不存在,请到相关页面重新下载");
					} catch (Exception e) {

					}
					try {
						DownloadManagerActivity.downloadactivity.refush();
					} catch (Exception e) {

					}
				}
				break;
			case FAILURE:
				try {
					// A failed download resumes only if its partial file remains. Otherwise it is
					// removed, and a DbException ends both paths.
					if(new File(downPath +  info.getFileName() + ".apk").exists()){
						downloadManager.resumeDownload(info, new DownloadRequestCallBackTY(info));
					}else{
						downloadManager.removeDownload(info);
						try {
							DownloadManagerActivity.downloadactivity.refush();
						}catch (Exception e){

						}
						try {
							ToastUtils.show(context, "文件已经不存在,请到相关页面重新下载");
						}catch (Exception e){

						}
					}
				} catch (DbException e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
			}
		}
		// Runs after every tap, so the row is redrawn from the state just changed.
		notifyDataSetChanged();

	}
}
