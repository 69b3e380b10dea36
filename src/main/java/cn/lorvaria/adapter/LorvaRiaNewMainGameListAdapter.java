/*
 * Fills the rows of a game list and drives each row's download through a shared DownloadManager,
 * keyed by the app's did. getView creates or recycles a DownloadItemViewHolder, whose refresh
 * paints rank, title, type, size and icon, picks the button label from the installed package
 * version and hands the progress layout to loaddown. getView also re-points any running download's
 * ManagerCallBack at a new DownloadRequestCallBackTY, whose user tag is a weak reference to the
 * current holder. A button click goes through loaddownlisten, which starts, resumes, stops,
 * restarts or installs depending on the record's state and on whether the file at apkPath exists,
 * then notifies the list. Callbacks redraw the holder as the download moves and launch the
 * installer on success.
 */
package cn.lorvaria.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.common.DataTypeMap;
import cn.lorvaria.data.AppListItemData;
import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.fragment.LorvaRiaGameMainFragment;
import cn.lorvaria.market.MainApplication;
import cn.lorvaria.market.R;
import cn.lorvaria.sqlite.ContentDB;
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

public class LorvaRiaNewMainGameListAdapter extends BaseAdapter{
	/**
	 * Obtained from DownloadService in the constructor; every lookup of a row's record goes
	 * through getDownloadInfoByid with the app's did.
	 */
	private DownloadManager downloadManager;
	private boolean fristPicshow=false;
	private Context context;
	/**
	 * Static, so it is shared by all instances, and each constructor overwrites it; apkPath builds
	 * every target file path from it.
	 */
	public static String  downPath = Environment.getExternalStorageDirectory()+"/gamedogmarket/gamed/";
	private List<AppListItemData> list;

	private int width;

	private ListView listview;
	/**
	 * Opened on ContentDB.DNNAME; written only in the SUCCESS branch of loaddownlisten, to persist
	 * the record's state.
	 */
	private DbUtils db;

	/**
	 * When true, refresh shows a one-based rank number on each row.
	 */
	private boolean showTop=false;
	public LorvaRiaNewMainGameListAdapter(Context context,List<AppListItemData> list,boolean fristPic,boolean showtop,ListView listview,int width) {
		this.context =context;
		this.list = list;
		this.width=width;
		fristPicshow=fristPic;
		this.listview =listview;
		this.showTop=showtop;
		db = DbUtils.create(context, ContentDB.DNNAME);
		// With external storage mounted the files go under its root, otherwise under the app's
		// private data folder; because downPath is static, the most recently constructed adapter
		// decides the path for all of them.
		if (Environment.getExternalStorageState().equals(  
                Environment.MEDIA_MOUNTED)) { 
			LorvaRiaNewMainGameListAdapter.downPath = Environment.getExternalStorageDirectory()+"/gamedogmarket/gamed/";
		}else{
			LorvaRiaNewMainGameListAdapter.downPath = "/data/data/cn.lorvaria.market/"+"gamedogmarket/gamed/";
		}
		downloadManager = DownloadService.getDownloadManager(context);
	}
	/**
	 * A null list yields zero rows, so the ListView draws nothing instead of failing.
	 */
	public int getCount() {
		if(list != null){
			return list.size();
		}
		return  0;
	}
	/**
	 * Returns null both for a null list and for a null element at that position.
	 */
	public Object getItem(int position) {
		if(list !=null){
			if(list.get(position) != null){
				return list.get(position);
			}
		}
		return null;
	}
	/**
	 * The position doubles as the id, so ids shift when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		Log.d("adapterlog", "notifyDataSetChanged()");
	}
	/**
	 * The download record is looked up again on every call, so a row always reflects the manager's
	 * current state rather than what it held when first bound.
	 */
	public View getView(int position, View convertView, ViewGroup parent){
		AppListItemData app =list.get(position);
		// Stores the position on the item; refresh reads it to choose the rank colour and text.
		app.setPosition(position);
		DownloadItemViewHolder viewHolder = null;
		DownloadInfo downloadInfo = downloadManager.getDownloadInfoByid(app.getDid());

		// A fresh row must be injected before refresh, because the holder's view fields stay unset
		// until ViewUtils.inject fills them from the annotations.
		if(convertView ==null){
			convertView = View.inflate(context, R.layout.lorvaria_frament_gamelist_ty_item, null);
			viewHolder = new DownloadItemViewHolder(downloadInfo,app,listview);
			ViewUtils.inject(viewHolder,convertView);  //通过annotation绑定控件
			convertView.setTag(viewHolder);
			viewHolder.refresh();
		}else{
			viewHolder = (DownloadItemViewHolder)convertView.getTag();
			// A recycled row keeps its holder; update swaps in this position's record and app and
			// repaints, so nothing from the previous app remains on the row.
			viewHolder.update(downloadInfo, app);
		}
		// When a download is in flight, its ManagerCallBack gets a new callback carrying this
		// row's record and app, and the weak reference in the user tag lets that callback reach
		// the holder now showing this app without keeping it alive.
		if (downloadInfo != null) {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				RequestCallBack callBack = handler.getRequestCallBack();
				if (callBack instanceof DownloadManager.ManagerCallBack) {
					DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
					managerCallBack.setBaseCallBack(new DownloadRequestCallBackTY(downloadInfo,app));
					callBack.setUserTag(new WeakReference<DownloadItemViewHolder>(viewHolder));
				}
			}
		}
		return convertView;
	}

	/**
	 * Replaces slashes in the title so it cannot create subfolders: title "A/B" gives downPath +
	 * "A_B.apk"; a null title becomes "null.apk" through String.valueOf.
	 */
	private static String apkPath(String title) {
		return downPath + String.valueOf(title).replace('/', '_') + ".apk";
	}

	/**
	 * Handles a button click; it re-reads the record by did instead of using the passed
	 * downloadInfo, which may be stale. A null handler means no task is running for the record.
	 */
	private void loaddownlisten(final DownloadInfo downloadInfo,AppListItemData app,Button stopBtn,NumberProgressBar progressBar,TextView progresstxt,LinearLayout progressLayout){

		DownloadInfo bakdownloadinfo = downloadManager.getDownloadInfoByid(app.getDid());

		if(bakdownloadinfo !=null ){
			HttpHandler.State state = bakdownloadinfo.getState();
			switch (state) {
			// With no running task, an existing file is resumed; without one, the old record is
			// removed and a fresh download added; with a running task the click stops it.
			case WAITING:
				if(bakdownloadinfo.getHandler() == null){
					File apkzip = new File(apkPath(app.getTitle()));
					if(apkzip.exists()){
						try {
							downloadManager.resumeDownload(bakdownloadinfo,new DownloadRequestCallBackTY(bakdownloadinfo,app));
						} catch (DbException e) {
							e.printStackTrace();
						}
					}else{
						try {
							downloadManager.removeDownload(bakdownloadinfo);
							downloadManager.addNewDownload(
									app.getWlink(),
									app.getTitle(),
									apkPath(app.getTitle()),
									true,
									false,
									new DownloadRequestCallBackTY(bakdownloadinfo,app),
									app.getDid(),app);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}else{
					try {
						downloadManager.stopDownload(bakdownloadinfo);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				break;
			// Same flow as WAITING, except the label changes before anything is started or
			// stopped.
			case STARTED:
				stopBtn.setText("准备");
				if(bakdownloadinfo.getHandler() == null){
					File apkzip = new File(apkPath(app.getTitle()));
					if(apkzip.exists()){
						try {
							downloadManager.resumeDownload(bakdownloadinfo,new DownloadRequestCallBackTY(bakdownloadinfo,app));
						} catch (DbException e) {
							e.printStackTrace();
						}
					}else{
						try {
							downloadManager.removeDownload(bakdownloadinfo);
							downloadManager.addNewDownload(
									app.getWlink(),
									app.getTitle(),
									apkPath(app.getTitle()),
									true,
									false,
									new DownloadRequestCallBackTY(bakdownloadinfo,app),
									app.getDid(),app);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}else{
					try {
						downloadManager.stopDownload(bakdownloadinfo);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				break;
			// With no running task the record is marked CANCELLED before being resumed; with a
			// running task the click acts as pause, keeping the progress views visible while the
			// task is stopped.
			case LOADING:
				if(bakdownloadinfo.getHandler() == null){
					File apkzip = new File(apkPath(app.getTitle()));
					if(apkzip.exists()){
						try {
							bakdownloadinfo.setState(HttpHandler.State.CANCELLED);
							downloadManager.resumeDownload(bakdownloadinfo,new DownloadRequestCallBackTY(bakdownloadinfo,app));
						} catch (DbException e) {
							e.printStackTrace();
						}
					}else{
						try {
							downloadManager.removeDownload(bakdownloadinfo);
							downloadManager.addNewDownload(
									app.getWlink(),
									app.getTitle(),
									apkPath(app.getTitle()),
									true,
									false,
									new DownloadRequestCallBackTY(bakdownloadinfo,app),
									app.getDid(),app);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}else{
					stopBtn.setText("暂停");
					progressBar.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.VISIBLE);
					try {
						downloadManager.stopDownload(bakdownloadinfo);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				break;
			// If the file is present the state is saved as SUCCESS and the system installer
			// opened; if the file is gone the record is dropped and the download begins again from
			// scratch.
			case SUCCESS:
				File apk = new File(apkPath(app.getTitle()));
				if(apk.exists()){
					stopBtn.setText("安装");
					if(bakdownloadinfo !=null){
						try {
							bakdownloadinfo.setState(HttpHandler.State.SUCCESS);
							db.saveOrUpdate(bakdownloadinfo);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
					PackageUtils.installNormal(
							context,
							apk.getAbsolutePath());
				}else{
					stopBtn.setText("下载");
					try {
						downloadManager.removeDownload(bakdownloadinfo);
					} catch (DbException e) {
						e.printStackTrace();
					}
					try {
						downloadManager.addNewDownload(
								app.getWlink(),
								app.getTitle(),
								apkPath(app.getTitle()),
								true,
								false,
								new DownloadRequestCallBackTY(bakdownloadinfo,app),
								app.getDid(),app);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				break;
			// A file left on disk means a partial download that can be resumed; otherwise the
			// record is replaced by a new download.
			case CANCELLED:
				File apkzip = new File(apkPath(app.getTitle()));
				if(apkzip.exists()){
					try {
						downloadManager.resumeDownload(bakdownloadinfo,new DownloadRequestCallBackTY(bakdownloadinfo,app));
					} catch (DbException e) {
						e.printStackTrace();
					}
				}else{
					try {
						downloadManager.removeDownload(bakdownloadinfo);
						downloadManager.addNewDownload(
								app.getWlink(),
								app.getTitle(),
								apkPath(app.getTitle()),
								true,
								false,
								new DownloadRequestCallBackTY(bakdownloadinfo,app),
								app.getDid(),app);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				break;
			case FAILURE:
				// Remove and add share one try block here, so a DbException from removeDownload
				// also skips addNewDownload.
				try {
					File apkzipfail = new File(apkPath(app.getTitle()));
					if(apkzipfail.exists()){
						downloadManager.resumeDownload(bakdownloadinfo,new DownloadRequestCallBackTY(bakdownloadinfo,app));
					}else{
						downloadManager.removeDownload(bakdownloadinfo);
						downloadManager.addNewDownload(
								app.getWlink(),
								app.getTitle(),
								apkPath(app.getTitle()),
								true,
								false,
								new DownloadRequestCallBackTY(bakdownloadinfo,app),
								app.getDid(),app);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				break;      
			default:
				break;
			}
		}else{	//尚无下载记录
			try {
				File apkrm = new File(apkPath(app.getTitle()));
				if(apkrm.exists()){
					apkrm.delete();
				}
				downloadManager.addNewDownload(
						app.getWlink(),
						app.getTitle(),
						apkPath(app.getTitle()),
						true,	false,	new DownloadRequestCallBackTY(bakdownloadinfo,app),
						app.getDid(),app);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

		// Exceptions from the main fragment's update are swallowed so that notifyDataSetChanged
		// below still runs.
		try{
			if (LorvaRiaGameMainFragment.main != null)
				LorvaRiaGameMainFragment.main.update();
		}catch (Exception e){}
		// Redrawing makes getView fetch the new record and attach a callback to the handler just
		// created.
		notifyDataSetChanged();
	}

	/**
	 * Renders the row for a record's state; text is the idle label chosen by refresh ("下载", "更新"
	 * or "启动"), shown when there is nothing in progress. Only the SUCCESS branch with a missing
	 * file changes data, by removing the record.
	 */
	private void loaddown(Button stopBtn,DownloadInfo downloadInfo, AppListItemData app,String text,NumberProgressBar progressBar,TextView txttype,TextView progresstxt,LinearLayout progresslayout,View app_start_level,LinearLayout lin_app_info) {
		if(downloadInfo != null ){
			// Percent is progress times 100 over length: 5,242,880 of 10,485,760 bytes sets 50.
			if(downloadInfo.getFileLength() > 0){
				progressBar.setProgress((int) (downloadInfo.getProgress() * 100 / downloadInfo.getFileLength()));

				LogUtils.i("下载中"+(int) (downloadInfo.getProgress() * 100 / downloadInfo.getFileLength()));
				try {
					// Bytes become megabytes rounded half up to two places: 1,000,000 bytes is
					// 0.9537 and shows "0.95M/" followed by the record's size and "M". Any
					// exception only leaves the text unchanged.
					BigDecimal b1 = new BigDecimal(Double.valueOf(downloadInfo.getProgress()).doubleValue() / 1024 / 1024);
					progresstxt.setText(b1.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()+"M/"+downloadInfo.getSize()+"M");
				}catch (Exception e){}
			}else{
				try {
					BigDecimal b1 = new BigDecimal(Double.valueOf(downloadInfo.getProgress()).doubleValue() / 1024 / 1024);
					progresstxt.setText(b1.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()+"M/"+downloadInfo.getSize()+"M");
				}catch (Exception e){}
				progressBar.setProgress(0);
			}

			HttpHandler.State state = downloadInfo.getState();
			switch (state) {
			// No handler means no worker thread is downloading, so the row returns to its info
			// layout; with a handler the row waits and shows progress.
			case WAITING:
				if(downloadInfo.getHandler() ==null){
					//没有子线程去下载的时候
					stopBtn.setText("下载");
					progresslayout.setVisibility(View.GONE);
					app_start_level.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);// 隐藏 
					txttype.setVisibility(View.VISIBLE);	
					lin_app_info.setVisibility(View.VISIBLE);

				}else{
					//有子线程在现在下载的时候
					stopBtn.setText("等待");
					progresslayout.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					app_start_level.setVisibility(View.GONE);
					txttype.setVisibility(View.GONE);
					lin_app_info.setVisibility(View.GONE);			
				}
				progressBar.setReachedBarColor(0xffffc73b);// 进度条颜色
				progressBar.setProgressTextColor(0xffffc73b);//文字
				break;
			// A started record with no handler is offered as continue; with a handler it shows
			// progress while the task prepares.
			case STARTED:
				if(downloadInfo.getHandler() ==null){
					stopBtn.setText("继续");
					progresslayout.setVisibility(View.GONE);
					app_start_level.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);// 隐藏 
					txttype.setVisibility(View.VISIBLE);	
					lin_app_info.setVisibility(View.VISIBLE);
				}else{
					stopBtn.setText("准备");
					progressBar.setVisibility(View.VISIBLE);
					progresslayout.setVisibility(View.VISIBLE);
					app_start_level.setVisibility(View.GONE);
					txttype.setVisibility(View.GONE);
					lin_app_info.setVisibility(View.GONE);					
				}
				progressBar.setReachedBarColor(0xff70a800);// 进度条颜色
				progressBar.setProgressTextColor(0xff70a800);//文字
				break;
			// A loading record with no handler has been paused mid-download, so progress stays
			// visible with the continue label; with a handler it shows the pause label.
			case LOADING:
				if(downloadInfo.getHandler() ==null){
					stopBtn.setText("继续");
					progressBar.setVisibility(View.VISIBLE);
					progresslayout.setVisibility(View.VISIBLE);
					app_start_level.setVisibility(View.GONE);
					txttype.setVisibility(View.GONE);
					lin_app_info.setVisibility(View.GONE);
					progressBar.setReachedBarColor(0xffe74c3c);// 进度条颜色
					progressBar.setProgressTextColor(0xffe74c3c);//文字
				}else{
					stopBtn.setText("暂停");
					progressBar.setVisibility(View.VISIBLE);
					progresslayout.setVisibility(View.VISIBLE);
					app_start_level.setVisibility(View.GONE);
					txttype.setVisibility(View.GONE);
					lin_app_info.setVisibility(View.GONE);	
					progressBar.setReachedBarColor(0xffff7900);// 进度条颜色
					progressBar.setProgressTextColor(0xffff7900);//文字
				}
				break;
			// Whether a partial file exists decides between offering continue with progress shown
			// and falling back to the idle label.
			case CANCELLED:
				File apkcancels = new File(apkPath(app.getTitle()));
				if(apkcancels.exists()){
					stopBtn.setText("继续");
					progresslayout.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					app_start_level.setVisibility(View.GONE);
					progressBar.setReachedBarColor(0xffe74c3c);// 进度条颜色
					txttype.setVisibility(View.GONE);
					lin_app_info.setVisibility(View.GONE);
					progressBar.setProgressTextColor(0xffe74c3c);//文字
				}else{
					stopBtn.setText(text);
					progresslayout.setVisibility(View.GONE);
					app_start_level.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);// 隐藏 
					txttype.setVisibility(View.VISIBLE);
					lin_app_info.setVisibility(View.VISIBLE);
				}

				break;  
			// Failure always offers continue with progress shown, whether or not a partial file
			// exists.
			case FAILURE:
				stopBtn.setText("继续");
				progresslayout.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				txttype.setVisibility(View.GONE);
				lin_app_info.setVisibility(View.GONE);
				app_start_level.setVisibility(View.GONE);
				progressBar.setReachedBarColor(0xffe74c3c);// 进度条颜色
				progressBar.setProgressTextColor(0xffe74c3c);//文字
				break;  
			// The install label is shown only while the finished file exists.
			case SUCCESS:
				File apk = new File(apkPath(app.getTitle()));
				if(apk.exists()){ //安装
					stopBtn.setText("安装");
					progresslayout.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					app_start_level.setVisibility(View.VISIBLE);
					txttype.setVisibility(View.VISIBLE);
					lin_app_info.setVisibility(View.VISIBLE);
				}else{
					try {
						// Dropping the record means the next click takes the no-record path in
						// loaddownlisten and downloads anew.
						downloadManager.removeDownload(downloadInfo);
					} catch (DbException e) {
						e.printStackTrace();
					}
					stopBtn.setText(text);
					progresslayout.setVisibility(View.GONE);
					app_start_level.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);// 隐藏 
					txttype.setVisibility(View.VISIBLE);	
					lin_app_info.setVisibility(View.VISIBLE);
				}
				break;	       
			default:
				break;
			}
		}else{	 //尚无下载记录
			stopBtn.setText(text);
			progresslayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			app_start_level.setVisibility(View.VISIBLE);
			txttype.setVisibility(View.VISIBLE);
			lin_app_info.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Holds one row's injected views along with the record and app it currently shows; update
	 * replaces both when the row is recycled, and the callbacks reach it through a weak reference.
	 */
	private class DownloadItemViewHolder{

		@ViewInject(R.id.lorvaria_tyadapter_icon)
		ImageView icon; // 软件图标

		@ViewInject(R.id.lorvaria_tyadapter_appname)
		TextView txttitle; //软件名称

		@ViewInject(R.id.lorvaria_tyadapter_apptype)
		TextView txttype;// 类型

		@ViewInject(R.id.lorvaria_tyadapter_appsize)
		TextView appsize;  //大小

		@ViewInject(R.id.game_app_start_level)
		TextView app_start_level ;//级别

		@ViewInject(R.id.top_txt)
		TextView txttop; //排名

		@ViewInject(R.id.download_btn_xiazai)
		Button stopBtn;

		@ViewInject(R.id.download_btn_xiazai_layout)
		RelativeLayout stopBtn_layout;

		@ViewInject(R.id.progress_txt)
		TextView progresstxt;

		@ViewInject(R.id.progress_bar)//进度条
		NumberProgressBar progressBar;

		@ViewInject(R.id.progress_layout)
		LinearLayout progresslayout;

		@ViewInject(R.id.lin_app_info)
		LinearLayout lin_app_info;

		private DownloadInfo downloadInfo;
		private AppListItemData  app;
		private ListView lview;
		public DownloadItemViewHolder(DownloadInfo downloadInfo,AppListItemData  app,ListView lview) {
			this.downloadInfo = downloadInfo;
			this.app = app;
			this.lview = lview;
		}


		/**
		 * An installed app older than the list's version code goes through the download flow, an
		 * up-to-date one is launched, and a null PackageInfo makes the click do nothing; an app
		 * that is not installed always goes through the download flow.
		 */
		@OnClick(R.id.download_btn_xiazai)
		public void stop(View view){
			if(PackageUtils.checkApkExist(context, app.getAppkey())){
				PackageInfo packageInfo =  PackageUtils.getInstalledAppInfoByPackageName(context, app.getAppkey());
				if(packageInfo != null ){
					if(packageInfo.versionCode <	app.getVersioncode()){
						loaddownlisten(downloadInfo,app,stopBtn,progressBar,progresstxt,progresslayout);
					}else{
						PackageUtils.startAPPFromPackageName(context, app.getAppkey());
					}
				}
			}else{
				loaddownlisten(downloadInfo,app,stopBtn,progressBar,progresstxt,progresslayout);
			}
		}

		public void update(DownloadInfo downloadInfo,AppListItemData  app) {
			this.downloadInfo = downloadInfo;
			this.app = app;
			refresh();
		}
		/**
		 * The first three positions get their own rank colours and every other position shares
		 * one; the text is position plus one, so position 0 shows "1".
		 */
		public void refresh(){
			if(showTop){
				if(app.getPosition() == 0){
					txttop.setTextColor(0xffff7900);
				}else if(app.getPosition() == 1){
					txttop.setTextColor(0xffffaf00);
				}else if(app.getPosition() == 2){
					txttop.setTextColor(0xffffc100);
				}else{
					txttop.setTextColor(0xff1b1b1b);
				}
				txttop.setText(""+(app.getPosition()+1));
				txttop.setVisibility(View.VISIBLE);
			}else{
				txttop.setVisibility(View.GONE);
			}

			if(app.getTitle() !=null ){
				txttitle.setText(app.getTitle());
			}


			if(app !=null){
				app.getRank();
			}


			if(app !=null && app.getTypename() !=null ){
				txttype.setText(app.getTypename());
			}else{
				txttype.setText("其他");
			}
			// A size of zero shows "0M" rather than leaving the previous row's size.
			if(app !=null && app.getSize() !=0 ){
				appsize.setText(app.getSize()+"M");
			}else{
				appsize.setText("0M");
			}
			app_start_level.setText(app.getRemark());

			// The icon is fetched through the shared image cache only when a URL is present.
			if(!TextUtils.isEmpty(app.getIcon())){
				MainApplication.IMAGE_CACHE.get(app.getIcon(), icon);
			}

			// Install status picks the button: an older installed version gets the update label
			// and background, a current one gets the launch label, and an absent app gets the
			// download background.
			if(PackageUtils.checkApkExist(context, app.getAppkey())){
				PackageInfo packageInfo =  PackageUtils.getInstalledAppInfoByPackageName(context, app.getAppkey());
				if(packageInfo != null){
					if(packageInfo.versionCode < app.getVersioncode()){
						stopBtn.setText("更新");
						stopBtn.setBackgroundResource(R.drawable.lorvaria_gamemain_adapter_down_yellow);
						loaddown(stopBtn,downloadInfo,app,"更新",progressBar,txttype,progresstxt,progresslayout,app_start_level,lin_app_info);
					}else{
						stopBtn.setText("启动");
						stopBtn.setBackgroundResource(R.drawable.lorvaria_gamemain_adapter_down_green);
						// Without a download record loaddown resets the progress and info lines a
						// recycled row may still show.
						loaddown(stopBtn,null,app,"启动",progressBar,txttype,progresstxt,progresslayout,app_start_level,lin_app_info);
					}
				}else{
					// With no PackageInfo only the background changes; the label and progress
					// views keep whatever they showed before.
					stopBtn.setBackgroundResource(R.drawable.lorvaria_gamemain_adapter_down);
				}
			}else{
				stopBtn.setBackgroundResource(R.drawable.lorvaria_gamemain_adapter_down);
				loaddown(stopBtn,downloadInfo,app,"下载",progressBar,txttype,progresstxt,progresslayout,app_start_level,lin_app_info);
			}
		}
	}

	/**
	 * Relays download events to whichever holder the user tag points at; the record and app it
	 * carries are the ones passed in by getView or loaddownlisten.
	 */
	private class DownloadRequestCallBackTY extends RequestCallBack<File>{
		private DownloadInfo downloadInfo;
		private AppListItemData  app;

		public DownloadRequestCallBackTY(DownloadInfo downloadInfo,AppListItemData  app) {
			this.downloadInfo = downloadInfo;
			this.app = app;
		}

		public AppListItemData getApp() {
			return app;
		}

		public void setApp(AppListItemData app) {
			this.app = app;
		}

		/**
		 * Stops silently when no tag has been set or the holder has been collected; otherwise it
		 * repaints the holder and redraws the list.
		 */
		private void refreshListItem() {
			if (userTag == null) {
				return;
			}
			WeakReference<DownloadItemViewHolder> tag = (WeakReference<DownloadItemViewHolder>) userTag;
			DownloadItemViewHolder holder = tag.get();
			if (holder != null) {
				holder.refresh();
				notifyDataSetChanged();
			}
		}

		@Override
		public void onWait() {
			super.onWait();
			refreshListItem();
			notifyDataSetChanged();
		}

		@Override
		public void onStart() {
			try{
				Intent intent = new Intent(DataTypeMap.ACTION);
				context.sendBroadcast(intent);
			}catch (Exception e){
			}
			refreshListItem();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			LogUtils.i("下载中..............");
			Log.d("adapterlog", "下载中");
			refreshListItem();
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			refreshListItem();
			PackageUtils.installNormal(
					context,
					apkPath(app.getTitle()));
		}

		@Override
		public void onFailure(HttpException error, String msg) {

			if(msg != null && msg.contains("SocketTimeout")){
				ToastUtils.show(context,"网络连接超时，请重新下载");
			}else if(msg != null && msg.contains("Unable to resolve host ")){
				ToastUtils.show(context,"网络连接慢，请检查网络后重试");
			}else{
				ToastUtils.show(context,"下载失败请重新尝试");
			}
			refreshListItem();
		}

		@Override
		public void onCancelled() {
			refreshListItem();
		}
	}
}
