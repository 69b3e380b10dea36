/*
 * Shows the app's download tasks in two sections, in progress and finished, and on update() builds
 * the lists of installed apps that have server updates, split into ignored and not ignored.
 * onAttach picks a download directory based on whether external storage is mounted and opens the
 * xUtils database. onCreateView inflates the view once, keeps it, and wires a SectionedAdapter
 * whose two child adapters read the downinglist and downed lists. refush() reads every stored
 * DownloadInfo row again and sorts it into those two lists by its state, by whether its apk file
 * exists, and by whether its package is installed; some tasks in other states are removed from the
 * manager. getUpdateList fills the static rowDataList and ignoreDataList on a worker thread, then
 * posts a message to a handler on the main looper.
 */
package cn.lorvaria.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.adapter.GameDownedAdapter;
import cn.lorvaria.adapter.GameDowningAdapter;
import cn.lorvaria.adapter.SectionedAdapter;
import cn.lorvaria.common.DataGeterImpl;
import cn.lorvaria.data.AppListItemData;
import cn.lorvaria.data.IgnoreUpdateData;
import cn.lorvaria.data.UpdateAppListItemData;
import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.fragment.LorvaRiaBaseFragment;
import cn.lorvaria.market.R;
import cn.lorvaria.sqlite.ContentDB;
import cn.lorvaria.tools.GetDataBackcall;
import cn.lorvaria.tools.MessageHandler;
import cn.lorvaria.tools.PackageTool;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.PackageUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler.State;
import com.lidroid.xutils.util.LogUtils;
import com.ruiyi.lib.hfb.umeng.UmengEvents;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载管理界面
 */
public class DownloadManagerActivity extends LorvaRiaBaseFragment {

    // 当前activity全局上下文
    public static DownloadManagerActivity downloadactivity;
    /**
     * Default path only; onAttach overwrites it each time the fragment attaches, and refush builds
     * each apk path as this directory plus the task's file name plus ".apk".
     */
    public static String downPath = Environment.getExternalStorageDirectory()
            + "/gamedogmarket/gamed/";
    private GameDownedAdapter downedAdapter;
    /**
     * Static, so it outlives any one fragment instance; each getUpdateList pass clears it and
     * refills it on a worker thread with installed, non-ignored apps that have updates.
     */
    public static List<UpdateAppListItemData> rowDataList = new ArrayList<UpdateAppListItemData>();
    // 忽略升级的应用
    public static List<UpdateAppListItemData> ignoreDataList = new ArrayList<UpdateAppListItemData>();
    /**
     * Created in onCreateView and used only by the first update pass, which asks it for the
     * server's update list.
     */
    private DataGeterImpl dataGeter;
    private GameDowningAdapter downingAdapter;
    private DbUtils db;
    private DownloadManager downloadManager;
    private List<DownloadInfo> downloadInfoList;
    /**
     * Cached server update list. It stays null until the first fetch calls back, and later
     * update() calls prune this same list instead of fetching again.
     */
    private List<AppListItemData> updateAppList;
    private View view;
    /**
     * True until the first update() starts a server fetch; an errorBackcall sets it back to true
     * so the fetch is retried.
     */
    private boolean isFristLoadUpdate = true;
    private MessageHandler messageHandler;
    private ListView lorvaria_base_list;
    /**
     * The adapters keep references to these two list objects, so refush must clear and refill them
     * in place rather than assign new lists.
     */
    private List<DownloadInfo> downinglist = new ArrayList<DownloadInfo>();
    private List<DownloadInfo> downed = new ArrayList<DownloadInfo>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // When external storage is not mounted, files go under the app's private data directory.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            downPath = Environment.getExternalStorageDirectory()
                    + "/gamedogmarket/gamed/";
        } else {
            downPath = "/data/data/cn.lorvaria.market/gamedogmarket/gamed/";
        }

        downloadManager = DownloadService.getDownloadManager(activity);
        // Opens the database at version 1; its upgrade listener does nothing, so no migration runs
        // on a version change.
        db = DbUtils.create(activity, ContentDB.DNNAME, 1,
                new DbUtils.DbUpgradeListener() {

                    @Override
                    public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {

                    }
                });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        // The view is cached in a field, so only the first call inflates the layout, creates the
        // helpers and adds the adapter sections; later calls return the same view.
        if (view == null) {
            downloadactivity = this;
            view = View.inflate(getActivity(), R.layout.lorvaria_activity_downing,
                    null);
            dataGeter = new DataGeterImpl();
            messageHandler = new MessageHandler(Looper.getMainLooper());
            loadview();
            loadlisten();
        }
        // A view can have only one parent, so the cached view is detached from its old container
        // before it is returned again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * 刷新下载列表的数据
     */
    public void refush() {
        downed.clear();
        downinglist.clear();
        // Redraws the emptied lists before the database read, so rows for tasks that are no longer
        // stored are not shown.
        adapter.notifyDataSetChanged();
        try {
            downloadInfoList = db.findAll(Selector.from(DownloadInfo.class));
            try {
                // Worked cases: file present and SUCCESS goes to downed; file present in any other
                // state goes to downing; file missing and SUCCESS goes to downed if the package
                // named by appkey is installed, otherwise it is removed; file missing and WAITING
                // or STARTED goes to downed if the package is installed, otherwise to downing;
                // file missing in any other state is removed.
                for (int i = 0; i < downloadInfoList.size(); i++) {
                    File file = new File(downPath
                            + downloadInfoList.get(i).getFileName() + ".apk");
                    // 如果文件存在的话
                    if (file.exists()) {
                        if (downloadInfoList.get(i).getState() == State.SUCCESS) {
                            downed.add(downloadInfoList.get(i));
                        } else {
                            downinglist.add(downloadInfoList.get(i));
                        }
                    }
                    else { // 文件不存在 判断任务是否时成功 成功 要判断是否已经安装
                        // 成功
                        if (downloadInfoList.get(i).getState() == State.SUCCESS
                                || downloadInfoList.get(i).getState() == State.WAITING
                                || downloadInfoList.get(i).getState() == State.STARTED) {

                            // The task's appkey is used as the package name when checking whether
                            // the app is installed.
                            if (PackageUtils.checkApkExist(getActivity(),
                                    downloadInfoList.get(i).getAppkey())) {
                                downed.add(downloadInfoList.get(i));
                            } else {
                                // 等待或者下载中
                                if (downloadInfoList.get(i).getState() == State.WAITING
                                        || downloadInfoList.get(i).getState() == State.STARTED) {
                                    downinglist.add(downloadInfoList.get(i));
                                } else {
                                    // 失败 或失败直接删除
                                    downloadManager.removeDownload(downloadInfoList
                                            .get(i));
                                }
                            }
                        } // 等待或者下载中
                        else if (downloadInfoList.get(i).getState() == State.WAITING
                                || downloadInfoList.get(i).getState() == State.STARTED) {
                            downinglist.add(downloadInfoList.get(i));
                        }
                        // 失败 或失败直接删除
                        else {
                            downloadManager.removeDownload(downloadInfoList.get(i));
                        }
                    }
                }
                // This notify tells both child adapters, through the sectioned adapter, that their
                // lists were refilled.
                adapter.notifyDataSetChanged();
            } catch (Exception e) {

                // An exception inside the loop ends the sorting; the lists keep whatever was
                // sorted up to that point, and the final notify is skipped.
                e.toString();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Built when the fragment is constructed, before any view exists; loadlisten adds its two
     * sections and attaches it to the list.
     */
    SectionedAdapter adapter = new SectionedAdapter() {
        @Override
        protected View getHeaderView(String caption, int index, View convertView,
                                     ViewGroup parent) {
            LinearLayout result = (LinearLayout) convertView;

            // A recycled convertView is assumed to be a LinearLayout inflated from
            // lorvaria_section_head.
            if (convertView == null) {
                result = (LinearLayout) getActivity().getLayoutInflater().inflate(
                        R.layout.lorvaria_section_head, null);

            }
            TextView v = (TextView) result.findViewById(R.id.text);
            // The header's divider is hidden for the first section (index 0) and shown for every
            // later section.
            if (index != 0) {
                result.findViewById(R.id.sectionhead).setVisibility(View.VISIBLE);
            } else {
                result.findViewById(R.id.sectionhead).setVisibility(View.GONE);
            }
            v.setText(caption);

            return (result);
        }
    };

    /**
     * Must run after the view is inflated and before loadlisten, which needs the list view.
     */
    private void loadview() {
        lorvaria_base_list = (ListView) view.findViewById(R.id.lorvaria_base_list);
    }

    private void loadlisten() {
        // 正在下载的
        try {
            // The section captions are the headers passed to getHeaderView; an exception building
            // either child adapter only skips that section.
            downingAdapter = new GameDowningAdapter(getActivity(), downinglist,
                    lorvaria_base_list);
            adapter.addSection("正在下载", downingAdapter);
        } catch (Exception e) {

        }
        // 下载完成的
        try {
            downedAdapter = new GameDownedAdapter(getActivity(), downed,
                    lorvaria_base_list);
            adapter.addSection("已完成", downedAdapter);
        } catch (Exception e) {
        }

        lorvaria_base_list.setAdapter(adapter);
    }

    @Override
    public void update() {
        // Called by the base fragment; it hands off to the worker threads in getUpdateList.
        getUpdateList();
    }

    private void getUpdateList() {
        // 如果第一次加载
        if (isFristLoadUpdate) {

            // 在线程中加载
            new Thread() {
                @Override
                public void run() {

                    // Runs on the worker thread; the installed non-system packages are keyed by
                    // package name so they can be matched against update items by appkey.
                    List<PackageInfo> appsList = PackageTool
                            .getInstalledNonSysAppList(getActivity());
                    final Map<String, PackageInfo> installAppsMap = new HashMap<String, PackageInfo>();

                    for (PackageInfo packageInfo : appsList) {

                        installAppsMap.put(packageInfo.packageName, packageInfo);
                    }
                    // 取更新数据上来
                    dataGeter.getUpdateApps(appsList, new GetDataBackcall() {

                        @Override
                        public void backcall(Object data) {
                            updateAppList = (List<AppListItemData>) data;
                            List<IgnoreUpdateData> ignoreData = new ArrayList<IgnoreUpdateData>();
                            try {
                                ignoreData = db.findAll(IgnoreUpdateData.class);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }

                            // 检测需要升级的数据和未安装的数据
                            UpdateAppListItemData tmpUpdateAppListItemData;

                            if (rowDataList != null && rowDataList.size() > 0)
                                rowDataList.clear();
                            if (ignoreDataList != null && ignoreDataList.size() > 0)
                                ignoreDataList.clear();
                            // Worked case: an update for an installed app that is in the ignore
                            // table goes to ignoreDataList, and its key is removed from the map,
                            // so it is not also added to rowDataList; an installed app that is not
                            // ignored goes to rowDataList; an update for an app that is not
                            // installed goes to neither list.
                            for (AppListItemData itemData : updateAppList) {
                                // 循环比较后台数据库中是否有忽略升级数据
                                if (ignoreData != null && ignoreData.size() > 0) {
                                    for (IgnoreUpdateData ignore : ignoreData) {
                                        if (ignore.getAppkey().equals(
                                                itemData.getAppkey())) {
                                            // The package info comes from the map and is null when
                                            // the ignored app is not installed.
                                            tmpUpdateAppListItemData = new UpdateAppListItemData(
                                                    ignore.getAppkey(),
                                                    installAppsMap.get(ignore
                                                            .getAppkey()), itemData);
                                            ignoreDataList
                                                    .add(tmpUpdateAppListItemData);
                                            installAppsMap.remove(ignore
                                                    .getAppkey());
                                        }
                                    }
                                }

                                if (installAppsMap.containsKey(itemData.getAppkey())) {
                                    tmpUpdateAppListItemData = new UpdateAppListItemData(
                                            itemData.getAppkey(), installAppsMap
                                            .get(itemData.getAppkey()), itemData);

                                    rowDataList.add(tmpUpdateAppListItemData);
                                }

                            }

                            // The posted mission's exec only reads the list size on the main
                            // thread.
                            Message tmpMsg = Message.obtain();
                            tmpMsg.obj = new MessageHandler.HandlerMission() {
                                @Override
                                public void exec() {
                                    rowDataList.size();
                                }
                            };
                            messageHandler.sendMessage(tmpMsg);
                        }

                        @Override
                        public void errorBackcall(Object errorMessage) {
                            // Nothing came: the next update() asks the server again.
                            isFristLoadUpdate = true;
                        }

                    }, getActivity());
                }
            }.start();

            // The flag is cleared as soon as the thread starts, not when the callback arrives. An
            // update() that comes before the first callback takes the else branch and finds
            // updateAppList still null; a failed fetch sets the flag again.
            isFristLoadUpdate = false;
        } else {
            // Later updates make no server call. They drop cached update entries that the
            // installed app has already reached, then rebuild both static lists from what remains.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // 检测updateAppList是否为空
                    if (updateAppList != null) {
                        // 增加判定是否更新完成多余数据
                        List<AppListItemData> waittingForRemove = new ArrayList<AppListItemData>();
                        List<PackageInfo> appsList = PackageTool
                                .getInstalledNonSysAppList(getActivity());

                        final Map<String, PackageInfo> installAppsMap = new HashMap<String, PackageInfo>();
                        // 先删除排除
                        for (PackageInfo packageInfo : appsList) {

                            installAppsMap.put(packageInfo.packageName, packageInfo);

                            // 检测updateAppList是否一直包含以前升级数据
                            for (AppListItemData appListItemData : updateAppList) {

                                // 同一应用版本号相等 则说明应用已升级（似乎需判断签名）
                                if (appListItemData.getAppkey().equals(packageInfo.packageName)
                                        && appListItemData.getVersioncode() == packageInfo.versionCode) {
                                    waittingForRemove.add(appListItemData);
                                }
                            }
                        }

                        // Removal is done after the loop so the cached list is not changed while
                        // it is being iterated; because the cached list itself is changed, the
                        // removed entries stay gone for later calls.
                        updateAppList.removeAll(waittingForRemove);

                        List<IgnoreUpdateData> ignoreData = new ArrayList<IgnoreUpdateData>();
                        try {
                            ignoreData = db.findAll(IgnoreUpdateData.class);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                        // 检测需要升级的数据和未安装的数据
                        UpdateAppListItemData tmpUpdateAppListItemData;

                        if (rowDataList != null && rowDataList.size() > 0)
                            rowDataList.clear();
                        if (ignoreDataList != null && ignoreDataList.size() > 0)
                            ignoreDataList.clear();
                        // Same matching as in the first pass: entries in the ignore table go to
                        // ignoreDataList and leave the map, and installed apps that remain go to
                        // rowDataList.
                        for (AppListItemData itemData : updateAppList) {
                            // 循环比较后台数据库中是否有忽略升级数据
                            if (ignoreData != null && ignoreData.size() > 0) {
                                for (IgnoreUpdateData ignore : ignoreData) {
                                    if (ignore.getAppkey().equals(itemData.getAppkey())) {
                                        tmpUpdateAppListItemData = new UpdateAppListItemData(
                                                ignore.getAppkey(),
                                                installAppsMap.get(ignore.getAppkey()),
                                                itemData);
                                        ignoreDataList.add(tmpUpdateAppListItemData);
                                        installAppsMap.remove(ignore.getAppkey());
                                    }
                                }
                            }

                            if (installAppsMap.containsKey(itemData.getAppkey())) {
                                tmpUpdateAppListItemData = new UpdateAppListItemData(
                                        itemData.getAppkey(),
                                        installAppsMap.get(itemData.getAppkey()),
                                        itemData);

                                rowDataList.add(tmpUpdateAppListItemData);
                            }

                        }

                        Message tmpMsg = Message.obtain();
                        tmpMsg.obj = new MessageHandler.HandlerMission() {
                            @Override
                            public void exec() {
                                rowDataList.size();
                            }
                        };

                        messageHandler.sendMessage(tmpMsg);
                    }
                }
            }).start();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume sorts the download lists again from the database.
        refush();
        UmengEvents.onPageStart(getActivity(), "downloadmanager");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The download list is backed up only when the view was built and a download manager
            // was obtained.
            if (lorvaria_base_list != null && downloadManager != null) {
                downloadManager.backupDownloadInfoList();
            }
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes when the page becomes visible, but only while attached, since refush needs an
        // Activity for the install check.
        if (isVisibleToUser && getActivity() != null) {
            refush();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengEvents.onPageEnd(getActivity(), "downloadmanager");
    }
}
