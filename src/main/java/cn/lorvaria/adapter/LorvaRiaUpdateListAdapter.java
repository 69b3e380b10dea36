/*
 * Drives a ListView of installed apps that have updates: each row shows the installed icon, label
 * and version, the new version and size, and an update button backed by the shared
 * DownloadManager. getView binds or reuses a row holder and, when a download for the row has a
 * live handler, gives its callback a DownloadRequestCallBackUpdate and a weak reference to the
 * holder, so later download events redraw that row. A click on the update button goes to
 * loaddownlisten, which acts on the stored download state (stop, resume, restart or install),
 * while loaddown only draws that state. The arrow opens a per-row ignore/delete/detail menu;
 * changeImageVisable remembers the last toggled row to close its menu. The static downPath decides
 * where every APK is written and looked for.
 */
package cn.lorvaria.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.activity.LorvaRiaAppDetailActivity;
import cn.lorvaria.activity.LorvaRiaUpdateActivity;
import cn.lorvaria.data.AppListItemData;
import cn.lorvaria.data.IgnoreUpdateData;
import cn.lorvaria.data.UpdateAppListItemData;
import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.market.R;
import cn.lorvaria.sqlite.ContentDB;
import cn.lorvaria.view.NumberProgressBar;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.PackageUtils;
import com.lidroid.xutils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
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
import java.util.List;

public class LorvaRiaUpdateListAdapter extends BaseAdapter {

    /**
     * Rows are read from this list by position; ignoreUpdate removes entries from it directly.
     */
    private List<UpdateAppListItemData> list;

    private Activity context;

    /**
     * -1 until a row's menu is first toggled; changeImageVisable compares it with the clicked
     * position.
     */
    private int mLastPosition = -1;

    /**
     * Row view whose menu was toggled last; its tag is expected to be an UpdateItemViewHolder.
     */
    private View mLastView;
    /**
     * Opened on ContentDB.DNNAME in the constructor; used to persist DownloadInfo state and ignore
     * records.
     */
    private DbUtils db;
    private ListView listview;
    private int mLastVisibility = View.VISIBLE;
    /**
     * Holds the position of the most recent getView call.
     */
    private int currentPosition;
    private LorvaRiaUpdateActivity activityfragment;
    /**
     * Source of every DownloadInfo looked up by the app's did.
     */
    private DownloadManager downloadManager;

    /**
     * 下载路径
     */
    public static String downPath = Environment.getExternalStorageDirectory() + "/gamedogmarket/gamed/";

    /**
     * Nothing is assigned unless both the fragment and its activity are non-null; in that case
     * list stays null and getCount reports 0 rows.
     */
    public LorvaRiaUpdateListAdapter(LorvaRiaUpdateActivity activityfragment, List<UpdateAppListItemData> list, ListView listview) {
        if (activityfragment != null && activityfragment.getActivity() != null) {
            this.activityfragment = activityfragment;
            context = activityfragment.getActivity();
            this.list = list;
            this.listview = listview;
            db = DbUtils.create(context, ContentDB.DNNAME);
            // downPath is static, so this choice applies to every instance and to apkPath; the
            // adapter constructed last decides it for all.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                downPath = Environment.getExternalStorageDirectory() + "/gamedogmarket/gamed/";

            } else {
                downPath = "/data/data/cn.lorvaria.market/gamedogmarket/gamed/";
            }
            downloadManager = DownloadService.getDownloadManager(context);
        }
    }

    @Override
    public int getCount() {
        // A null list gives an empty ListView.
        if (list != null) {
            return list.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns null both for a null list and for a null entry at that position.
        if (list != null && list.get(position) != null) {
            return list.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift when ignoreUpdate removes an entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HttpHandler<File> handler = null;
        // Records the position being bound; it is overwritten on every bind.
        this.currentPosition = position;
        UpdateItemViewHolder holder = null;
        final UpdateAppListItemData updateappinfo = list.get(position);
        AppListItemData app = updateappinfo.getData();
        // Stores the row index on the data object.
        app.setPosition(position);
        // Null when the app has never been queued for download.
        DownloadInfo downloadInfo = downloadManager.getDownloadInfoByid(app.getDid());
        // A new view is inflated and ViewUtils.inject fills the @ViewInject fields and wires the
        // @OnClick methods. The holder goes into the tag so reuse and changeImageVisable can find
        // it. refresh can run only after inject, because the view fields are null before it.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.lorvaria_update_app_item, null);
            holder = new UpdateItemViewHolder(context, updateappinfo, downloadInfo, app, listview);
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
            holder.refresh();
        } else {
            // On a recycled view, the holder is rebound to this position's data; update also calls
            // refresh.
            holder = (UpdateItemViewHolder) convertView.getTag();
            holder.update(updateappinfo, downloadInfo, app);
        }
        // 箭头展开、收起这一行的忽略、删除、详情菜单
        final View row = convertView;
        final int rowPosition = position;
        // The listener is set on every bind so the captured row and position match the current
        // binding, not the one the view was created for.
        holder.arrowIcon.setOnClickListener(v -> changeImageVisable(row, rowPosition));
        // Only a download with a live handler gets its callback linked to this row; otherwise the
        // row is just redrawn from the stored state.
        if (downloadInfo != null && downloadInfo.getHandler() != null) {
            handler = downloadInfo.getHandler();
            RequestCallBack callBack = handler.getRequestCallBack();
            if (callBack instanceof DownloadManager.ManagerCallBack) {
                DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
                // An existing DownloadRequestCallBackUpdate is kept rather than replaced on each
                // rebind, so it keeps the app and DownloadInfo it was built with.
                if (managerCallBack.getBaseCallBack() == null ||
                        !(managerCallBack.getBaseCallBack() instanceof DownloadRequestCallBackUpdate)) {
                    managerCallBack.setBaseCallBack(new DownloadRequestCallBackUpdate(downloadInfo, app));
                }
            }
            // The weak reference lets refreshListItem redraw this holder without keeping it
            // reachable after the row is gone.
            callBack.setUserTag(new WeakReference<UpdateItemViewHolder>(holder));
        } else {
            //加载状态
            holder.refresh();
        }
        return convertView;
    }


    /**
     * 下载管理：
     * 下载、安装、暂停、断点下载等操作
     */
    private void loaddownlisten(DownloadInfo downloadInfo1, AppListItemData app, Button downloadingBt, NumberProgressBar progressBar, RelativeLayout uptateIgnore, RelativeLayout uptateDelete) {
        // Re-reads the record by did rather than using the downloadInfo1 parameter, so the action
        // matches the manager's current state.
        final DownloadInfo downloadInfo = downloadManager.getDownloadInfoByid(app.getDid());
        if (downloadInfo != null) {
            HttpHandler.State state = downloadInfo.getState();
            // WAITING and LOADING stop the download, and STARTED only relabels the button.
            // CANCELLED and FAILURE resume or restart. SUCCESS installs or downloads again.
            switch (state) {
                case WAITING:
                    try {
                        downloadManager.stopDownload(downloadInfo);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                case STARTED:
                    // 准备
                    downloadingBt.setText("准备");
                    break;
                case LOADING:
                    // 暂停
                    downloadingBt.setText("暂停");
                    progressBar.setVisibility(View.VISIBLE);
                    downloadingBt.setClickable(true);
                    try {
                        downloadManager.stopDownload(downloadInfo);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                case CANCELLED:
                    // 继续
                    if (new File(apkPath(app.getTitle())).exists()) {
                        try {
                            downloadManager.resumeDownload(downloadInfo,
                                    new DownloadRequestCallBackUpdate(downloadInfo, app));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // 文件不存在,重新下载
                        try {
                            downloadManager.removeDownload(downloadInfo);
                            downloadManager.addNewDownload(app.getWlink(), app.getTitle(), apkPath(app.getTitle()), true,
                                    false,
                                    new DownloadRequestCallBackUpdate(downloadInfo, app), app.getDid(), app);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case FAILURE:
                    try {
                        if (new File(apkPath(app.getTitle())).exists()) {
                            downloadManager.resumeDownload(downloadInfo,
                                    new DownloadRequestCallBackUpdate(downloadInfo, app));
                        } else {
                            downloadManager.removeDownload(downloadInfo);
                            downloadManager.addNewDownload(app.getWlink(), app.getTitle(), apkPath(app.getTitle()), true,
                                    false,
                                    new DownloadRequestCallBackUpdate(downloadInfo, app), app.getDid(), app);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                case SUCCESS:
                    // A SUCCESS record whose file has vanished is dropped and the download is
                    // restarted. Otherwise the state is saved again and the system installer is
                    // opened on the file.
                    File apkFile = new File(apkPath(app.getTitle()));
                    if (!apkFile.exists()) {
                        downloadingBt.setText("更新");
                        //文件不存在,重新下载
                        try {
                            downloadManager.removeDownload(downloadInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        try {
                            downloadManager.addNewDownload(app.getWlink(), app.getTitle(), apkPath(app.getTitle()), true,
                                    false,
                                    new DownloadRequestCallBackUpdate(downloadInfo, app), app.getDid(), app);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Once the APK is on disk, the row offers delete instead of ignore.
                        uptateIgnore.setVisibility(View.GONE);
                        uptateDelete.setVisibility(View.VISIBLE);
                        downloadingBt.setText("安装");
                        // 文件已经下载成功
                        if (downloadInfo != null) {
                            try {
                                // 刷新数据库中数据的状态，即改变状态值
                                downloadInfo.setState(HttpHandler.State.SUCCESS);
                                db.saveOrUpdate(downloadInfo);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                        // 文件已经下载
                        PackageUtils.installNormal(context, apkFile.getAbsolutePath());
                    }
                    break;
            }
        } else {
            // With no record, any leftover file with the same name is deleted first, so the new
            // download starts from an empty file.
            try {
                File apkFile = new File(apkPath(app.getTitle()));
                if (apkFile.exists()) {
                    apkFile.delete();
                }
                downloadManager.addNewDownload(app.getWlink(), app.getTitle(), apkPath(app.getTitle()),
                        true,
                        false,
                        new DownloadRequestCallBackUpdate(downloadInfo, app), app.getDid(), app);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        // Rebinding the list lets getView attach this row's weak reference to the callback of a
        // handler that was just created.
        notifyDataSetChanged();
    }

    /**
     * Example: with title "Foo" the result is downPath + "Foo.apk". File.getName keeps only the
     * last path segment, so title "a/b" gives downPath + "b.apk".
     */
    private static String apkPath(String title) {
        return downPath + new File(title + ".apk").getName();
    }

    /**
     * Set as the base callback of the manager's callback. Each event redraws the row named by the
     * user tag, and success also opens the installer.
     */
    private class DownloadRequestCallBackUpdate extends RequestCallBack<File> {
        private DownloadInfo downloadInfo;
        private AppListItemData app;

        public DownloadRequestCallBackUpdate(DownloadInfo downloadInfo, AppListItemData app) {
            this.downloadInfo = downloadInfo;
            this.app = app;
        }

        private void refreshListItem() {
            // userTag stays null until getView has attached a holder reference.
            if (userTag == null) {
                return;
            }
            // The cast relies on getView having stored a WeakReference to an UpdateItemViewHolder;
            // the holder may already be cleared.
            UpdateItemViewHolder holder = ((WeakReference<UpdateItemViewHolder>) userTag).get();
            if (holder != null) {
                holder.refresh();
            }
        }

        @Override
        public void onWait() {
            super.onWait();
            refreshListItem();
            // On wait and start, every row is rebound, not just this one.
            notifyDataSetChanged();
        }

        @Override
        public void onStart() {
            refreshListItem();
            notifyDataSetChanged();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            LogUtils.i("更新中..............");
            // Progress events redraw only the tagged row, so frequent updates do not rebind the
            // whole list.
            refreshListItem();
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            refreshListItem();
            // Uses the same title-based path the download was written to.
            PackageUtils.installNormal(context, apkPath(app.getTitle()));
            notifyDataSetChanged();
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // Chooses the toast by substrings of the failure message: socket timeout, unresolved
            // host, or a generic retry text.
            if (msg.contains("SocketTimeout")) {
                ToastUtils.show(context, "网络连接超时，请重新更新");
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
     * 正常下载数据的时候每条数据对应的控件进行更新
     * 状态改变时更新控件显示
     * @param downBtn
     * @param downloadInfo
     * @param app
     * @param text
     * @param progress_dl
     * @param member_rel
     * @param bottom_rel
     */

    private void loaddown(Button downBtn, DownloadInfo downloadInfo, AppListItemData app, String text, NumberProgressBar progress_dl, RelativeLayout member_rel, RelativeLayout bottom_rel) {
        // Progress is progress*100/fileLength in long arithmetic, truncated to int. For example,
        // 512 of 2048 bytes gives 25. A length of 0 or less shows 0 instead of dividing.
        if (downloadInfo != null) {
            if (downloadInfo.getFileLength() > 0) {
                progress_dl.setProgress((int) (downloadInfo.getProgress() * 100 / downloadInfo.getFileLength()));
                LogUtils.i("更新中" + (int) (downloadInfo.getProgress() * 100 / downloadInfo.getFileLength()));
            } else {
                progress_dl.setProgress(0);
            }

            HttpHandler.State state = downloadInfo.getState();
            // In WAITING, STARTED and LOADING, a record without a handler is drawn like an idle
            // row: default text and a hidden bar. Each state sets its own bar and text color.
            switch (state) {
                case WAITING:
                    if (downloadInfo.getHandler() == null) {
                        downBtn.setText(text);
                        progress_dl.setVisibility(View.GONE);
                    } else {
                        downBtn.setText("等待");
                        progress_dl.setVisibility(View.VISIBLE);
                    }
                    progress_dl.setReachedBarColor(0xffffc73b);
                    progress_dl.setProgressTextColor(0xffffc73b);
                    break;
                case STARTED:
                    if (downloadInfo.getHandler() == null) {
                        downBtn.setText(text);
                        progress_dl.setVisibility(View.GONE);
                    } else {
                        downBtn.setText("准备");
                        progress_dl.setVisibility(View.VISIBLE);
                    }
                    progress_dl.setReachedBarColor(0xff70a800);
                    progress_dl.setProgressTextColor(0xff70a800);
                    break;
                case LOADING:
                    if (downloadInfo.getHandler() == null) {
                        downBtn.setText(text);
                        progress_dl.setVisibility(View.GONE);
                    } else {
                        downBtn.setText("暂停");
                        progress_dl.setVisibility(View.VISIBLE);
                    }
                    progress_dl.setReachedBarColor(0xffff7900);
                    progress_dl.setProgressTextColor(0xffff7900);
                    break;
                case CANCELLED:
                    // A cancelled download can only continue if its partial file still exists.
                    // Otherwise the row looks idle.
                    if (new File(apkPath(app.getTitle())).exists()) {
                        //文件存在
                        downBtn.setText("继续");
                        progress_dl.setVisibility(View.VISIBLE);
                        progress_dl.setReachedBarColor(0xffe74c3c);
                        progress_dl.setProgressTextColor(0xffe74c3c);
                    } else {
                        downBtn.setText(text);
                        progress_dl.setVisibility(View.GONE);
                    }
                    break;
                case FAILURE:
                    downBtn.setText("继续");
                    progress_dl.setVisibility(View.VISIBLE);
                    progress_dl.setReachedBarColor(0xffe74c3c);
                    progress_dl.setProgressTextColor(0xffe74c3c);
                    break;
                // A SUCCESS record with no file is dropped so the row returns to idle. With the
                // file present, member_rel is hidden and bottom_rel is shown; refresh passes the
                // ignore and delete layouts as these two.
                case SUCCESS:
                    File apkFile = new File(apkPath(app.getTitle()));
                    if (!apkFile.exists()) {
                        try {
                            downloadManager.removeDownload(downloadInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        downBtn.setText(text);
                        progress_dl.setVisibility(View.GONE);
                    } else {
                        member_rel.setVisibility(View.GONE);
                        bottom_rel.setVisibility(View.VISIBLE);
                        downBtn.setText("安装");
                        progress_dl.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Without a record, the ignore entry is shown and delete is hidden.
            member_rel.setVisibility(View.VISIBLE);
            bottom_rel.setVisibility(View.GONE);
            downBtn.setText(text);
            progress_dl.setVisibility(View.GONE);
        }
    }

    /**
     * Opens or closes the menu of the given row after closing the previous row's menu when a
     * different position was clicked. Any exception, such as a tag of another type, is printed and
     * ignored.
     */
    public void changeImageVisable(View view, int position) {
        try {
            if (mLastView != null) {
                if (mLastPosition != position) {
                    // mLastView is a recycled row view, so by now it may show another position;
                    // its current holder's menu is what gets closed.
                    UpdateItemViewHolder lastHolder = (UpdateItemViewHolder) mLastView.getTag();
                    if (lastHolder.uptateMenu.getVisibility() == View.VISIBLE) {
                        lastHolder.arrowIcon.setBackgroundResource(R.drawable.lorvaria_zhankai);
                        lastHolder.uptateMenu.setVisibility(View.GONE);
                        mLastVisibility = View.GONE;
                    }
                }
            }
            // 当前位置
            mLastPosition = position;
            mLastView = view;
            UpdateItemViewHolder holder = (UpdateItemViewHolder) mLastView.getTag();
            // Switches between VISIBLE and GONE and swaps the arrow drawable to match. Any other
            // visibility is left unchanged.
            if (holder.uptateMenu.getVisibility() == View.VISIBLE) {
                holder.uptateMenu.setVisibility(View.GONE);
                holder.arrowIcon.setBackgroundResource(R.drawable.lorvaria_zhankai);

                mLastVisibility = View.GONE;
            } else if (holder.uptateMenu.getVisibility() == View.GONE) {
                holder.uptateMenu.setVisibility(View.VISIBLE);
                holder.arrowIcon.setBackgroundResource(R.drawable.lorvaria_shouqi);
                mLastVisibility = View.VISIBLE;
            }
            // Rebinds all rows after the toggle.
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * ListView Item  ViewHolder
     * 用于优化每个Item
     */
    private class UpdateItemViewHolder {

        @ViewInject(R.id.update_menu)
        public RelativeLayout uptateMenu;

        /**
         * These three are replaced by update() when the row is recycled, so the click handlers
         * always act on the app currently shown.
         */
        private UpdateAppListItemData updateInfo;
        private DownloadInfo downloadInfo;
        private AppListItemData app;
        @ViewInject(R.id.app_ico_img)
        ImageView icon;
        @ViewInject(R.id.app_name_text)
        TextView txttitle;
        @ViewInject(R.id.app_new_version)
        TextView app_version_new;
        @ViewInject(R.id.app_version_text)
        TextView app_version_current;
        @ViewInject(R.id.appsize)
        TextView appsize;
        //缓冲进度条
        @ViewInject(R.id.numberbar1)
        NumberProgressBar progressBar;
        //ArrowIcon
        @ViewInject(R.id.imageflag)
        public TextView arrowIcon;
        //update按键
        @ViewInject(R.id.update_app_btn)
        public Button updateBtn;
        @ViewInject(R.id.rel_hulue)
        public RelativeLayout uptateIgnore;
        @ViewInject(R.id.rel_delete)
        public RelativeLayout uptateDelete;
        @ViewInject(R.id.rel_detail)
        public RelativeLayout uptateDetail;
        private ListView lview;
        private Activity context;

        /**
         * Only stores the data. The view fields stay null until ViewUtils.inject runs on the
         * inflated row.
         */
        public UpdateItemViewHolder(Activity context, UpdateAppListItemData updateInfo, DownloadInfo downloadInfo, AppListItemData app, ListView mListView) {
            this.updateInfo = updateInfo;
            this.downloadInfo = downloadInfo;
            this.app = app;
            lview = mListView;
            this.context = context;

        }

        //更新
        @OnClick(R.id.update_app_btn)
        public void update(View view) {
            // The click handler overload; update(UpdateAppListItemData, ...) below is the rebind
            // method.
            loaddownlisten(downloadInfo, app, updateBtn, progressBar, uptateIgnore, uptateDelete);
        }

        //更新-忽略
        @OnClick(R.id.rel_hulue)
        public void ignoreUpdate(View view) {
            // Built before the row is rebound to another app by the refresh below.
            final IgnoreUpdateData ignore = new IgnoreUpdateData(updateInfo.getData().getVersioncode(), app.getAppkey());
            // Moves the entry from the activity's static rowDataList to ignoreDataList and
            // recomputes the size. It then drops the entry from this adapter's list and redraws
            // before the database write.
            LorvaRiaUpdateActivity.ignoreDataList.add(updateInfo);
            LorvaRiaUpdateActivity.rowDataList.remove(updateInfo);
            LorvaRiaUpdateActivity.setAppSize();
            list.remove(updateInfo);
            notifyDataSetChanged();
            activityfragment.showDialog();
            // The write runs on a separate thread off the UI thread. A DbException from the delete
            // or the save is only printed.
            new Thread() {
                @Override
                public void run() {
                    try {
                        // appkey is unique: a newer ignored version replaces the older one.
                        db.delete(IgnoreUpdateData.class, WhereBuilder.b("appkey", "=", ignore.getAppkey()));
                        db.saveBindingId(ignore);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }

            }.start();
        }

        //更新-详情
        @OnClick(R.id.rel_detail)
        public void lookUpdateDetail(View view) {
            //关于更新信息点击事件
            Intent intent = new Intent(context, LorvaRiaAppDetailActivity.class);
            // The detail activity gets the app under "data" and the flag "issoft" set to true.
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", app);
            bundle.putBoolean("issoft", true);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }

        //更新-删除应用
        @OnClick(R.id.rel_delete)
        public void uptateDelete(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("确定删除?");
            builder.setMessage(app.getTitle());
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Deletes the APK and the download record. The redraw then takes
                        // loaddown's no-record branch, which shows ignore again and hides delete.
                        File apkFile = new File(apkPath(app.getTitle()));
                        if (apkFile.exists()) {
                            apkFile.delete();
                        }
                        downloadManager.removeDownload(downloadInfo);
                        notifyDataSetChanged();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        /**
         * Rebinds a recycled holder to another position's data and redraws it.
         */
        public void update(UpdateAppListItemData updateInfo, DownloadInfo downloadInfo, AppListItemData app) {
            this.updateInfo = updateInfo;
            this.downloadInfo = downloadInfo;
            this.app = app;
            refresh();
        }

        public void refresh() {
            // The icon and label come from the installed package, not from the update data.
            // Without a package manager, a default image is used.
            if (context.getPackageManager() != null) {
                icon.setImageDrawable(updateInfo.getPackageInfo().applicationInfo.loadIcon(context.getPackageManager()));
            } else {
                icon.setImageResource(R.drawable.lorvaria_default_image);
            }
            txttitle.setText(updateInfo.getPackageInfo().applicationInfo.loadLabel(context.getPackageManager()).toString());
            // When the new version name equals the installed one, the version code is appended.
            // For example, installed "1.2" and new "1.2" with code 15 shows "V1.2-15"; new "1.3"
            // shows "V1.3".
            if (app.getVersions().equals(updateInfo.getPackageInfo().versionName)) {
                app_version_new.setText("V" + app.getVersions() + "-" + app.getVersioncode());
            } else {
                app_version_new.setText("V" + app.getVersions());
            }
            app_version_current.setText("版本：\tV " + updateInfo.getPackageInfo().versionName + "-");
            appsize.setText("大小:" + app.getSize() + "M");
            // "更新" is the idle button label. The ignore and delete layouts are passed as
            // member_rel and bottom_rel.
            loaddown(updateBtn, downloadInfo, app, "更新", progressBar, uptateIgnore, uptateDelete);
        }

    }


}
