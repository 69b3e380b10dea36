/*
 * Binds a list of game entries to rows that each show a title, icon, category, size, an optional
 * rank and one action button whose label and effect follow the game's install and download state.
 * getView builds or recycles a row holder, which reads the shared DownloadManager record for the
 * game's did and draws it through loaddown. A tap on the button goes through stop into
 * loaddownlisten, which starts, pauses, resumes, restarts or installs the download and then asks
 * the list to redraw. For a live request, getView attaches a DownloadRequestCallBackTY to the
 * manager's callback and tags that callback with a weak reference to the row holder, so download
 * events can refresh the row, show toasts or launch the installer. Downloaded packages are stored
 * at downPath plus the game title plus ".apk", and most branches choose between resume and restart
 * by whether that file exists.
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

/**
 * 游戏列表适配器
 */
public class LorvaRiaTyGameListAdapter extends BaseAdapter {
    /**
     * Used for inflating rows, package queries, toasts, broadcasts and starting installs.
     */
    private Context context;
    /**
     * Backing entries; getCount treats a null list as empty, but getView indexes it directly.
     */
    private List<AppListItemData> list;
    /**
     * Opened on ContentDB.DNNAME; in this adapter it is used only to save a finished download's
     * record when the install action runs.
     */
    private DbUtils db;
    /**
     * Shared manager from DownloadService; every row looks up its record here by the game's did,
     * so row state comes from the manager rather than from the views.
     */
    private DownloadManager downloadManager;
    /**
     * When true, each row shows its 1-based rank number in txttop.
     */
    private boolean showTop;
    private ListView listview;
    private int width;
    /**
     * Static and shared by every instance; each constructor call overwrites it, so the adapter
     * built last decides where all instances look for and save APKs. It must end with a slash
     * because file names are appended to it directly.
     */
    public static String downPath = Environment.getExternalStorageDirectory()
            + "/gamedogmarket/gamed/";

    public LorvaRiaTyGameListAdapter(Context context,
            List<AppListItemData> list, boolean starLevel, boolean showTop,
            ListView listview, int width) {
        this.context = context;
        this.list = list;
        this.width = width;
        this.listview = listview;
        this.showTop = showTop;
        db = DbUtils.create(context, ContentDB.DNNAME);
        String sdStatus = Environment.getExternalStorageState();
        // Any storage state other than MEDIA_MOUNTED switches to a folder under the app's data
        // directory.
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
            downPath = Environment.getExternalStorageDirectory()
                    + "/gamedogmarket/gamed/";
        } else {
            downPath = "/data/data/cn.lorvaria.market/gamedogmarket/gamed/";
        }
        downloadManager = DownloadService.getDownloadManager(context);
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the list is null or the slot holds null; a position out of range still
        // throws from List.get.
        return list != null && list.get(position) != null ? list.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 刷新列表并输出日志
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        Log.d("adapterlog", "notifyDataSetChanged()");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadItemViewHolder holder = null;
        // The position is written into the entry so refresh can number and colour the rank badge
        // from it.
        AppListItemData app = list.get(position);
        app.setPosition(position);
        // Null when the game has never been queued; the holder and loaddown treat null as not
        // downloaded.
        DownloadInfo downloadInfo = downloadManager
                .getDownloadInfoByid(app.getDid());
        // New rows inflate the layout and let ViewUtils fill the @ViewInject fields and wire the
        // @OnClick handler before the first render; recycled rows take the new record and entry
        // and render again.
        if (convertView == null) {
            convertView = View
                    .inflate(
                            context,
                            R.layout.lorvaria_frament_gamelist_ty_item, null);
            holder = new DownloadItemViewHolder(downloadInfo, app,
                    (ListView) listview);
            // Injection must come before refresh, because refresh writes to the injected views.
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
            holder.refresh();
        } else {
            holder = (DownloadItemViewHolder) convertView.getTag();
            holder.update(downloadInfo, app);
        }
        // Only a record with a live HttpHandler gets a new callback; with a null handler there is
        // no request to report events.
        if (downloadInfo != null) {
            HttpHandler<?> handler = downloadInfo.getHandler();
            if (handler != null) {
                RequestCallBack<?> calllBack = handler.getRequestCallBack();
                if (calllBack instanceof DownloadManager.ManagerCallBack) {
                    DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) calllBack;
                    DownloadRequestCallBackTY cb = new DownloadRequestCallBackTY(
                            downloadInfo, app);
                    // Each bind replaces the manager's base callback, so events from this request
                    // reach a callback built for the current entry.
                    managerCallBack.setBaseCallBack(cb);
                    DownloadItemViewHolder finalHolder = holder;
                    // The holder is held weakly so the pending request does not keep a
                    // scrolled-away row alive; as rows are recycled, the tag points at whichever
                    // holder bound this download last.
                    calllBack.setUserTag(new WeakReference<DownloadItemViewHolder>(
                            finalHolder));
                }
            }

        }
        return convertView;
    }

    /**
     * 下载控件
     */
    private void loaddownlisten(DownloadInfo downloadInfo, AppListItemData app,
            Button stopBtn, NumberProgressBar progressBar,
            TextView progresstxt, LinearLayout progresslayout) {
        // Reads the record again from the manager instead of using the downloadInfo argument, so
        // the tap acts on the current state even if the holder's copy is stale.
        DownloadInfo info = downloadManager.getDownloadInfoByid(app.getDid());
        if (null != info) {
            HttpHandler.State state = info.getState();
            // In each state the rule is the same: with no live handler the download is restarted
            // or resumed, with one it is stopped, and the apk file decides between restart and
            // resume.
            switch (state) {
            case WAITING:
                // A null handler means no request is running for this record; if the file is
                // missing the old record is dropped and a fresh download is queued, otherwise the
                // partial file is resumed. For example, title Foo checks downPath + "Foo.apk".
                if (info.getHandler() == null) {
                    File excuteFile = new File(downPath + app.getTitle()
                            + ".apk");
                    if (!excuteFile.exists()) {
                        try {
                            downloadManager.removeDownload(info);
                            downloadManager
                                    .addNewDownload(
                                            app.getWlink(),
                                            app.getTitle(),
                                            downPath + app.getTitle()
                                                    + ".apk", true, false,
                                            new DownloadRequestCallBackTY(
                                                    info, app), app
                                                    .getDid(), app);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            downloadManager.resumeDownload(info,
                                    new DownloadRequestCallBackTY(info,
                                            app));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A live handler means this tap pauses the download.
                    try {
                        downloadManager.stopDownload(info);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case STARTED:
                // The label is set before the branch, but the notifyDataSetChanged at the end
                // rebinds visible rows, so loaddown can overwrite it.
                stopBtn.setText("准备");
                if (info.getHandler() == null) {
                    File excuteFile = new File(downPath + app.getTitle()
                            + ".apk");
                    if (!excuteFile.exists()) {
                        try {
                            downloadManager.removeDownload(info);
                            downloadManager
                                    .addNewDownload(
                                            app.getWlink(),
                                            app.getTitle(),
                                            downPath + app.getTitle()
                                                    + ".apk", true, false,
                                            new DownloadRequestCallBackTY(
                                                    info, app), app
                                                    .getDid(), app);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            downloadManager.resumeDownload(info,
                                    new DownloadRequestCallBackTY(info,
                                            app));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    stopBtn.setClickable(true);
                    try {
                        downloadManager.stopDownload(info);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case LOADING:
                if (info.getHandler() == null) {
                    File excuteFile = new File(downPath + app.getTitle()
                            + ".apk");
                    if (!excuteFile.exists()) {
                        try {
                            downloadManager.removeDownload(info);
                            downloadManager
                                    .addNewDownload(
                                            app.getWlink(),
                                            app.getTitle(),
                                            downPath + app.getTitle()
                                                    + ".apk", true, false,
                                            new DownloadRequestCallBackTY(
                                                    info, app), app
                                                    .getDid(), app);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            downloadManager.resumeDownload(info,
                                    new DownloadRequestCallBackTY(info,
                                            app));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Keeps the progress area visible while the stop request is issued.
                    stopBtn.setText("暂停");
                    progressBar.setVisibility(View.VISIBLE);
                    progresslayout.setVisibility(View.VISIBLE);
                    try {
                        downloadManager.stopDownload(info);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Cancelled records skip the handler check; only the file decides between a fresh
            // download and a resume.
            case CANCELLED:
                File excuteFile = new File(downPath + app.getTitle() + ".apk");
                if (!excuteFile.exists()) {
                    try {
                        downloadManager.removeDownload(info);
                        downloadManager
                                .addNewDownload(
                                        app.getWlink(),
                                        app.getTitle(),
                                        downPath + app.getTitle() + ".apk",
                                        true, false,
                                        new DownloadRequestCallBackTY(info,
                                                app), app.getDid(), app);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        downloadManager.resumeDownload(info,
                                new DownloadRequestCallBackTY(info, app));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // A failed download resumes from the partial file when it exists; otherwise its record
            // is replaced by a new download. A DbException from either path is printed and the tap
            // has no further effect.
            case FAILURE:
                try {
                    File file = new File(downPath + app.getTitle() + ".apk");
                    if (file.exists()) {
                        try {
                            downloadManager.resumeDownload(info,
                                    new DownloadRequestCallBackTY(info, app));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    } else {
                        downloadManager.removeDownload(info);
                        downloadManager
                                .addNewDownload(
                                        app.getWlink(),
                                        app.getTitle(),
                                        downPath + app.getTitle() + ".apk",
                                        true, false,
                                        new DownloadRequestCallBackTY(info,
                                                app), app.getDid(), app);
                    }
                } catch (DbException e1) {
                    e1.printStackTrace();
                }
                break;
            // A finished download installs from its file; if the file has been deleted since, the
            // record is removed and the game is downloaded again.
            case SUCCESS:
                File file = new File(downPath + app.getTitle() + ".apk");
                if (!file.exists()) {
                    stopBtn.setText("下载");
                    try {
                        downloadManager.removeDownload(info);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    try {
                        downloadManager.addNewDownload(app.getWlink(),
                                app.getTitle(), downPath + app.getTitle()
                                        + ".apk", true, false,
                                new DownloadRequestCallBackTY(info, app),
                                app.getDid(), app);
                    } catch (DbException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    stopBtn.setText("安装");
                    if (info != null) {
                        try {
                            // Writes the SUCCESS state back to the database before starting the
                            // installer.
                            info.setState(HttpHandler.State.SUCCESS);
                            db.saveOrUpdate(info);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    PackageUtils.installNormal(context,
                            file.getAbsolutePath());
                }
                break;
            default:
                break;
            }
        } else {
            // No record yet: any old file with the same name is deleted first so the new download
            // does not find a file already at its path.
            try {
                File file = new File(downPath + app.getTitle() + ".apk");
                if (file.exists()) {
                    file.delete();
                }
                downloadManager.addNewDownload(app.getWlink(),
                        app.getTitle(), downPath + app.getTitle() + ".apk",
                        true, false,
                        new DownloadRequestCallBackTY(info, app),
                        app.getDid(), app);
            } catch (DbException e1) {
                e1.printStackTrace();
            }
        }
        // Asks the main fragment to update if one is set; any error there is ignored so it cannot
        // stop the list refresh below.
        try {
			if (LorvaRiaGameMainFragment.main != null) {
				LorvaRiaGameMainFragment.main.update();
			}
		} catch (Exception e) {
		}
        // Rebinds visible rows so their labels follow the state produced by the actions above.
        notifyDataSetChanged();
    }

    /**
     * 下载界面
     */
    private void loaddown(Button stopBtn, DownloadInfo downloadInfo,
            AppListItemData app, String text,
            NumberProgressBar progressBar, TextView txttype,
            TextView progresstxt, LinearLayout progresslayout,
            View app_start_level, LinearLayout lin_app_info) {
        // Only updates views and starts or stops nothing, except that SUCCESS with a missing file
        // removes the stale record.
        if (null != downloadInfo) {
            // A zero file length (not yet known) skips the percent division, which would divide by
            // zero, and leaves the bar at 0.
            if (downloadInfo.getFileLength() > 0) {
                long progress = downloadInfo.getProgress();
                long fileLength = downloadInfo.getFileLength();
                // Integer percent truncates: 512 of 2048 bytes gives 51200 / 2048 = 25, and 2047
                // of 2048 gives 99.
                int percent = (int) (progress * 100 / fileLength);
                progressBar.setProgress(percent);
                LogUtils.i("下载中" + percent);
                try {
                    // Downloaded bytes are turned into megabytes rounded half-up to two places;
                    // doubleValue drops trailing zeros, so 1572864 bytes shows as "1.5M/" followed
                    // by getSize and "M". Formatting errors are ignored and the old text stays.
                    Double s = Double.valueOf(downloadInfo.getProgress());
                    BigDecimal b = new BigDecimal(s / 1024 / 1024);
                    String sizeText = b.setScale(2, BigDecimal.ROUND_HALF_UP)
                            .doubleValue()
                            + "M/"
                            + downloadInfo.getSize() + "M";
                    progresstxt.setText(sizeText);
                } catch (Exception e) {
                }
            } else {
                // With an unknown length the size text is still shown, but the bar stays at 0.
                try {
                    Double s = Double.valueOf(downloadInfo.getProgress());
                    BigDecimal b = new BigDecimal(s / 1024 / 1024);
                    String sizeText = b.setScale(2, BigDecimal.ROUND_HALF_UP)
                            .doubleValue()
                            + "M/"
                            + downloadInfo.getSize() + "M";
                    progresstxt.setText(sizeText);
                } catch (Exception e) {
                }
                progressBar.setProgress(0);
            }
            // In each handled state the button label is set and either the progress area or the
            // info lines (type, remark, info block) are shown, never both; the bar's reached part
            // and text share one colour per state.
            HttpHandler.State state = downloadInfo.getState();
            switch (state) {
            case WAITING:
                // A WAITING record with no handler is not queued, so the row looks like a plain
                // download button.
                if (downloadInfo.getHandler() == null) {
                    stopBtn.setText("下载");
                    progresslayout.setVisibility(View.GONE);
                    txttype.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    app_start_level.setVisibility(View.VISIBLE);
                    lin_app_info.setVisibility(View.VISIBLE);
                } else {
                    stopBtn.setText("等待");
                    progresslayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    txttype.setVisibility(View.GONE);
                    app_start_level.setVisibility(View.GONE);
                    lin_app_info.setVisibility(View.GONE);
                }
                progressBar.setReachedBarColor(0xffffc73b);
                progressBar.setProgressTextColor(0xffffc73b);
                break;
            case STARTED:
                // STARTED with no handler offers "继续" (continue) but hides progress, unlike a
                // paused LOADING row.
                if (downloadInfo.getHandler() == null) {
                    stopBtn.setText("继续");
                    progresslayout.setVisibility(View.GONE);
                    txttype.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    app_start_level.setVisibility(View.VISIBLE);
                    lin_app_info.setVisibility(View.VISIBLE);
                } else {
                    stopBtn.setText("准备");
                    progressBar.setVisibility(View.VISIBLE);
                    progresslayout.setVisibility(View.VISIBLE);
                    txttype.setVisibility(View.GONE);
                    app_start_level.setVisibility(View.GONE);
                    lin_app_info.setVisibility(View.GONE);
                }
                progressBar.setReachedBarColor(0xff70a800);
                progressBar.setProgressTextColor(0xff70a800);
                break;
            case LOADING:
                // LOADING with no handler is a paused download: the label is "继续" and the bar
                // stays visible in the paused colour.
                if (downloadInfo.getHandler() == null) {
                    stopBtn.setText("继续");
                    progressBar.setVisibility(View.VISIBLE);
                    progresslayout.setVisibility(View.VISIBLE);
                    txttype.setVisibility(View.GONE);
                    app_start_level.setVisibility(View.GONE);
                    lin_app_info.setVisibility(View.GONE);
                    progressBar.setReachedBarColor(0xffe74c3c);
                    progressBar.setProgressTextColor(0xffe74c3c);
                } else {
                    stopBtn.setText("暂停");
                    progressBar.setVisibility(View.VISIBLE);
                    progresslayout.setVisibility(View.VISIBLE);
                    txttype.setVisibility(View.GONE);
                    app_start_level.setVisibility(View.GONE);
                    lin_app_info.setVisibility(View.GONE);
                    progressBar.setReachedBarColor(0xffff7900);
                    progressBar.setProgressTextColor(0xffff7900);
                }
                break;
            case CANCELLED:
                // CANCELLED with the file gone looks like a new item and uses the caller's label;
                // with the partial file present it offers "继续".
                File file = new File(downPath + app.getTitle() + ".apk");
                if (!file.exists()) {
                    stopBtn.setText(text);
                    progresslayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    txttype.setVisibility(View.VISIBLE);
                    app_start_level.setVisibility(View.VISIBLE);
                    lin_app_info.setVisibility(View.VISIBLE);
                } else {
                    stopBtn.setText("继续");
                    progresslayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    txttype.setVisibility(View.GONE);
                    progressBar.setReachedBarColor(0xffe74c3c);
                    app_start_level.setVisibility(View.GONE);
                    lin_app_info.setVisibility(View.GONE);
                    progressBar.setProgressTextColor(0xffe74c3c);
                }
                break;
            case FAILURE:
                stopBtn.setText("继续");
                progresslayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                app_start_level.setVisibility(View.GONE);
                lin_app_info.setVisibility(View.GONE);
                txttype.setVisibility(View.GONE);
                progressBar.setReachedBarColor(0xffe74c3c);
                progressBar.setProgressTextColor(0xffe74c3c);
                break;
            case SUCCESS:
                // Reuses the file variable declared in the CANCELLED case, which stays in scope
                // across the whole switch block.
                file = new File(downPath + app.getTitle() + ".apk");
                if (!file.exists()) {
                    try {
                        // The record is removed here so the next tap finds no record and queues a
                        // fresh download.
                        downloadManager.removeDownload(downloadInfo);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    stopBtn.setText(text);
                    progresslayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    txttype.setVisibility(View.VISIBLE);
                    app_start_level.setVisibility(View.VISIBLE);
                    lin_app_info.setVisibility(View.VISIBLE);
                } else {
                    stopBtn.setText("安装");
                    progresslayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    txttype.setVisibility(View.VISIBLE);
                    app_start_level.setVisibility(View.VISIBLE);
                    lin_app_info.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
            }
        } else {
            // With no record the row shows only the caller's label (download, update or launch)
            // and the info lines.
            stopBtn.setText(text);
            progresslayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            txttype.setVisibility(View.VISIBLE);
            app_start_level.setVisibility(View.VISIBLE);
            lin_app_info.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds a row's views, its current entry and its download record; update swaps the data and
     * refresh redraws the row from it. One holder is reused as its row is recycled, so refresh has
     * to set every view it touches on each branch.
     */
    private class DownloadItemViewHolder {
        private DownloadInfo downloadInfo;
        private AppListItemData app;
        private ListView lview;
        @ViewInject(R.id.lorvaria_tyadapter_appname)
        TextView txttitle;// 游戏标题
        @ViewInject(R.id.lorvaria_tyadapter_icon)
        ImageView icon;// 游戏图标
        @ViewInject(R.id.lorvaria_tyadapter_apptype)
        TextView txttype;// 游戏类型
        @ViewInject(R.id.lorvaria_tyadapter_appsize)
        TextView appsize;// 游戏大小
        @ViewInject(R.id.top_txt)
        TextView txttop;// 排行
        @ViewInject(R.id.download_btn_xiazai_layout)
        RelativeLayout stopBtnlayout;// 下载布局
        @ViewInject(R.id.game_app_start_level)
        TextView app_start_level;// 游戏备注
        @ViewInject(R.id.progress_bar)
        NumberProgressBar progressBar;// 进度条
        @ViewInject(R.id.download_btn_xiazai)
        Button stopBtn;// 下载按钮
        @ViewInject(R.id.progress_txt)
        TextView progresstxt;// 下载进度
        @ViewInject(R.id.progress_layout)
        LinearLayout progresslayout;
        @ViewInject(R.id.lin_app_info)
        LinearLayout lin_app_info;

        /**
         * Looks up the installed package by the entry's appkey: an older installed versionCode
         * (for example 3 against a listed 5) goes to the download flow as an update, an equal or
         * newer one launches the app, and a package reported present with no PackageInfo does
         * nothing. Games not installed always go to the download flow.
         */
        @OnClick(value = { R.id.download_btn_xiazai})
        public void stop(View view) {
            boolean b = PackageUtils.checkApkExist(context,
                    app.getAppkey());
            if (b) {
                PackageInfo packageInfo = PackageUtils.getInstalledAppInfoByPackageName(
                        context, app.getAppkey());
                if (packageInfo != null) {
                    if (packageInfo.versionCode < app.getVersioncode()) {

                        loaddownlisten(downloadInfo, app, stopBtn,
                                progressBar, progresstxt, progresslayout);
                    } else {
                        PackageUtils.startAPPFromPackageName(context,
                                app.getAppkey());
                    }
                }
            } else {
                loaddownlisten(downloadInfo, app, stopBtn, progressBar,
                        progresstxt, progresslayout);
            }
        }

        public DownloadItemViewHolder(DownloadInfo downloadInfo,
                AppListItemData video, ListView listview) {
            this.downloadInfo = downloadInfo;
            this.app = video;
            this.lview = listview;
        }

        /**
         * Called for recycled rows; the fields must be set before refresh because refresh reads
         * only them.
         */
        public void update(DownloadInfo downloadInfo, AppListItemData app) {
            this.downloadInfo = downloadInfo;
            this.app = app;
            refresh();
        }

        /**
         * Rank colours: positions 0, 1 and 2 each get their own colour and every other position
         * shares one; the shown number is position + 1, so position 0 reads "1".
         */
        public void refresh() {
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
                txttop.setText(app.getPosition() + 1 + "");
                txttop.setVisibility(View.VISIBLE);
            } else {
                txttop.setVisibility(View.GONE);
            }
            if (app.getTitle() != null) {
                txttitle.setText(app.getTitle());
            }
            if (app != null && app.getRank() == 1) {
            }
            // A missing type name shows "其他" (other), and a size of 0 shows "0M".
            if (app != null && app.getTypename() != null) {
                txttype.setText(app.getTypename());
            } else {
                txttype.setText("其他");
            }
            if (app != null && app.getSize() != 0) {
                appsize.setText(app.getSize() + "M");
            } else {
                appsize.setText("0M");
            }
            app_start_level.setText(app.getRemark());

            // Icons load through the shared image cache only when the entry has a non-empty icon
            // value.
            if (!TextUtils.isEmpty(app.getIcon())) {
                MainApplication.IMAGE_CACHE.get(app.getIcon(), icon);
            }
            // The install check picks the button: an older installed version gets the update label
            // and download state, the same or a newer one gets launch, and a game not installed
            // gets download.
            boolean b = PackageUtils.checkApkExist(
                    context, app.getAppkey());
            if (b) {
                PackageInfo packageInfo = PackageUtils.getInstalledAppInfoByPackageName(
                        context, app.getAppkey());
                if (packageInfo != null) {
                    if (packageInfo.versionCode < app.getVersioncode()) {
                        stopBtn.setText("更新");
                        stopBtn.setBackgroundResource(R.drawable.lorvaria_gamemain_adapter_down_yellow);
                        loaddown(stopBtn, downloadInfo, app, "更新",
                                progressBar, txttype, progresstxt,
                                progresslayout, app_start_level,
                                lin_app_info);
                    } else {
                        stopBtn.setText("启动");
                        stopBtn.setBackgroundResource(R.drawable.lorvaria_gamemain_adapter_down_green);
                        progressBar.setVisibility(View.GONE);
                        // Without a download record loaddown resets the progress and info lines
                        // a recycled row may still show.
                        loaddown(stopBtn, null, app, "启动", progressBar, txttype, progresstxt,
                                progresslayout, app_start_level, lin_app_info);
                    }
                } else {
                    // Reported installed but without package info: only the button background is
                    // set here.
                    stopBtn.setBackgroundResource(R.drawable.lorvaria_gamemain_adapter_down);
                }
            } else {
                stopBtn.setBackgroundResource(R.drawable.lorvaria_gamemain_adapter_down);
                loaddown(stopBtn, downloadInfo, app, "下载", progressBar,
                        txttype, progresstxt, progresslayout,
                        app_start_level, lin_app_info);
            }
        }
    }

    /**
     * Per-download event handler that redraws the row tagged on it and then the whole list; it
     * keeps its own record and entry, and the entry's title gives the path of the file to install.
     */
    private class DownloadRequestCallBackTY extends RequestCallBack<File> {
        public DownloadRequestCallBackTY(DownloadInfo downloadInfo,
                AppListItemData app) {
            this.downloadInfo = downloadInfo;
            this.app = app;
        }

        private DownloadInfo downloadInfo;
        private AppListItemData app;

        public AppListItemData getApp() {
            return app;
        }

        public void setApp(AppListItemData app) {
            this.app = app;
        }

        @SuppressWarnings("unchecked")
        private void refreshListItem() {
            // Without a tag there is no row to refresh; the callers still notify the whole list.
            if (userTag == null) {
                return;
            }
            // The tag is expected to be a WeakReference to a holder; the holder may already be
            // collected, which the null check before refresh covers.
            WeakReference<DownloadItemViewHolder> tag = (WeakReference<DownloadItemViewHolder>) userTag;
            DownloadItemViewHolder holder = tag.get();
            try {
                Log.d("adapterlog", holder.app.getTitle());
            } catch (Exception e) {
            }
            if (holder != null) {
                holder.refresh();
            }
        }

        @Override
        public void onWait() {
            super.onWait();
            refreshListItem();
            notifyDataSetChanged();
        }

        /**
         * Broadcasts DataTypeMap.ACTION when a download starts; a failure to send is ignored and
         * the row still refreshes.
         */
        @Override
        public void onStart() {
            try {
                Intent intent = new Intent(DataTypeMap.ACTION);
                context.sendBroadcast(intent);
            } catch (Exception e) {
            }

            refreshListItem();
            notifyDataSetChanged();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            LogUtils.i("下载中..............");
            Log.d("adapterlog", "下载中");
            refreshListItem();
        }

        @Override
        public void onCancelled() {
            refreshListItem();
            notifyDataSetChanged();
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            refreshListItem();
            PackageUtils.installNormal(context,
                    downPath + app.getTitle() + ".apk");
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
            notifyDataSetChanged();
        }
    }
}
