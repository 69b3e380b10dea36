/*
 * Shows the gift packs of one game, passed in as the "gameForGiftData" extra, together with a
 * single download button for that game. onCreate binds views and listeners, then starts two Volley
 * requests: one for the game's type and size, one for the first page of gifts. Later pages are
 * requested when the list is scrolled to its end, gated by pageNumber and isHaveNextPage. Replies
 * are parsed through NetAddress into GetDataBackcall objects, which post HandlerMission work to a
 * main-looper handler. The button's label and action follow the installed package version and the
 * DownloadManager record, redrawn by refresh() after game data arrives, on resume and on every
 * download callback.
 */
package cn.lorvaria.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.adapter.GiftAdapter;
import cn.lorvaria.common.DataTypeMap;
import cn.lorvaria.common.NetAddress;
import cn.lorvaria.data.AppGiftNoData;
import cn.lorvaria.data.AppListItemData;
import cn.lorvaria.data.GameForGiftData;
import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.market.MainApplication;
import cn.lorvaria.market.R;
import cn.lorvaria.sqlite.ContentDB;
import cn.lorvaria.tools.GetDataBackcall;
import cn.lorvaria.tools.MessageHandler;
import cn.lorvaria.view.CustomProgress;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.PackageUtils;
import com.lidroid.xutils.ToastUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.neusoft.td.android.wo116114.activity.BaseActivity;
import com.ruiyi.lib.hfb.umeng.UmengEvents;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼包游戏的礼包列表的页面
 *
 */
public class LorvaRiaGameForGiftListPage extends BaseActivity {
    /**
     * Static, so apkPath (also static) can build file paths from it. onCreate reassigns it from
     * the storage state before any download starts.
     */
    public static String downPath = Environment.getExternalStorageDirectory()
            + "/gamedogmarket/gamed/";
    /**
     * The game passed in by the intent; its did keys every request and the download record, and
     * its appkey and versioncode decide between download, update and launch.
     */
    GameForGiftData gameGiftDatas;
    private TextView gameNameTv;
    TextView gameTypeTv;
    TextView gameSizeTv;
    TextView tvGiftNumber;
    private ImageView gameIcon;
    private ImageView backBtn;
    private ImageView btn_search;
    private Button btnDownload;
    private CustomProgress progress_bar;
    ListView giftLv;
    RelativeLayout gameLayout;
    private RelativeLayout giftListLayout;
    RelativeLayout layoutNoresult;
    private View brokenNetView;
    TextView tvResultData;

    View loadMoreView;
    Handler handler;
    GiftAdapter giftAdapter;

    /**
     * Holds the first page's gifts and is the same list the adapter is built on, so later pages
     * are appended to it in place.
     */
    List<AppGiftNoData> giftDataList;
    /**
     * Starts true so the first scroll to the end may ask for page 2. Each reply overwrites it, and
     * the scroll listener clears it while a request is in flight.
     */
    boolean isHaveNextPage = true;
    /**
     * The page the next getUrl() call asks for; 1 for the first load, raised before each further
     * request.
     */
    int pageNumber = 1;

    /**** down ****/
    private DownloadManager downloadManager;
    /**
     * Reloaded from the DownloadManager by refresh() and loaddownlisten(), so it reflects the
     * manager's current record for this did, or null when there is none.
     */
    private DownloadInfo downloadInfo;
    private DbUtils db;
    float bigSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorvaria_game_for_gift_list);
        // Every reply callback below posts its UI work through this handler as a HandlerMission,
        // so view changes run on the main looper.
        handler = new MessageHandler(Looper.getMainLooper());
        gameGiftDatas = (GameForGiftData) getIntent().getSerializableExtra("gameForGiftData");
        db = DbUtils.create(this, ContentDB.DNNAME);
        // With external storage mounted, APKs go under its gamedogmarket/gamed folder. Otherwise a
        // fixed path under the app's data directory is used.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            downPath = Environment.getExternalStorageDirectory() + "/gamedogmarket/gamed/";
        } else {
            downPath = "/data/data/cn.lorvaria.market/gamedogmarket/gamed/";
        }
        downloadManager = DownloadService.getDownloadManager(this);
        // Order matters: the views must exist before listeners are set and before the loaders
        // touch them or their callbacks fire.
        initView();
        initListener();
        initGameData();
        initGiftData();
    }

    /**
     * Loads page 1 of the gifts. The progress dialog shown here is hidden by the reply's mission
     * or by the error listener.
     */
    private void initGiftData() {
        showProgressDialog();
        // The scroll listener is attached before the first reply, so it relies on isHaveNextPage
        // still being true at that point.
        giftLv.setOnScrollListener(scrollListener);
        String url = getUrl();
        StringRequest sr = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject listGiftJson = new JSONObject(s);
                    // The parser calls getDataBackCall.backcall with an Object[] of list, has-next
                    // flag, error code and message. A malformed body only prints the stack trace,
                    // leaving the dialog shown.
                    NetAddress.getCardGiftListData(getDataBackCall, listGiftJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideProgressDialog();
                giftLv.setVisibility(View.GONE);
            }
        });
        // Volley may answer repeated URLs from its cache. Because the page number is part of the
        // URL, each page is cached separately.
        sr.setShouldCache(true);
        MainApplication.queue.add(sr);
    }

    /*
     * giftLv滚动监听
     */
    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        // Acts only when scrolling ends with the last row visible. Clearing isHaveNextPage before
        // sending means further scrolls send nothing until a reply or an error sets it again.
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 滑到底自动加载
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                if (isHaveNextPage) {
                    // No further page is asked for until this one's reply tells whether there is one.
                    isHaveNextPage = false;
                    // For example, from page 1 this sends page=2. The reply goes to
                    // scrollDataBackCall, which appends rather than replacing the list.
                    pageNumber++;
                    String url = getUrl();
                    StringRequest sr = new StringRequest(url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            try {
                                JSONObject object = new JSONObject(s);
                                NetAddress.getCardGiftListData(scrollDataBackCall, object);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            hideProgressDialog();
                            // The gifts shown stay; the page is asked for again on the next scroll.
                            ToastUtils.show(LorvaRiaGameForGiftListPage.this, "数据访问有异常, 请稍后再试");
                            // Undoes the increment so the retry asks for the same page. For
                            // example, a failed page 3 leaves pageNumber at 2, and the next
                            // end-of-list scroll sends page=3 again.
                            pageNumber--;
                            isHaveNextPage = true;
                        }
                    });
                    sr.setShouldCache(true);
                    MainApplication.queue.add(sr);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    };
    /*
     * 获取游戏礼包列表页面的数据
     */
    final String getUrl() {
        // Reads the current pageNumber and the game's did each time. For a did of 42 on the second
        // page, the pairs are did=42 and page=2.
        return NetAddress.getNewFullUrl("m=apizhushou&a=lists&kstate=4",
                new String[][]{{"did", "" + gameGiftDatas.getDid()},
                        {"page", "" + pageNumber}});
    }

    /**
     * Handles the first page. It records whether more pages exist, keeps the list, then on the
     * main looper shows either an error message, an empty-result view or the list with its
     * adapter.
     */
    private final GetDataBackcall getDataBackCall = new GetDataBackcall() {
        @Override
        public void backcall(Object option) {
            // The Object[] slots are read by position: 0 list, 1 has-next flag, 2 error code, 3
            // message. The array shape must match what NetAddress builds.
            isHaveNextPage = (Boolean) ((Object[]) option)[1];
            giftDataList = (List<AppGiftNoData>) ((Object[]) option)[0];
            final int errcode = (Integer) ((Object[]) option)[2];
            final String msg = (String) ((Object[]) option)[3];
            Message m = Message.obtain();
            m.obj = new MessageHandler.HandlerMission() {
                @Override
                public void exec() {
                    hideProgressDialog();
                    // Codes -1 and -2 show the different_time and invalid_key strings in the
                    // no-result layout and leave the list untouched. Any other code is treated as
                    // success.
                    if (errcode == -1) {
                        layoutNoresult.setVisibility(View.VISIBLE);
                        tvResultData.setText(R.string.different_time);
                    } else if (errcode == -2) {
                        layoutNoresult.setVisibility(View.VISIBLE);
                        tvResultData.setText(R.string.invalid_key);
                    } else {
                        //页面头显示数量，classid为10086时取接口数量
                        if (gameGiftDatas.getClassid() == 10086) {
                            // When classid is 10086, the header shows the size of the first page
                            // returned, not a total. Any other classid uses the count carried in
                            // the intent data.
                            tvGiftNumber.setText(giftDataList.size() + "");
                        } else {
                            tvGiftNumber.setText(gameGiftDatas.getGiftNumber() + "");
                        }
                        // The footer is added before setAdapter, which older ListView versions
                        // require. It stays until scrollDataBackCall learns there is no next page.
                        if (isHaveNextPage) giftLv.addFooterView(loadMoreView);
                        // A null or empty first page hides the list and shows the no-result
                        // layout; no adapter is created in that case.
                        if (null != giftDataList && giftDataList.size() != 0) {
                            giftAdapter = new GiftAdapter(LorvaRiaGameForGiftListPage.this, giftDataList, giftLv);
                            giftLv.setAdapter(giftAdapter);
                        } else {
                            giftLv.setVisibility(View.GONE);
                            layoutNoresult.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };
            handler.sendMessage(m);

        }

        @Override
        public void errorBackcall(Object option) {
        }
    };

    /**
     * Handles pages after the first, with the same array layout as getDataBackCall. It needs
     * giftDataList and giftAdapter to have been set by a non-empty first page.
     */
    final GetDataBackcall scrollDataBackCall = new GetDataBackcall() {
        @Override
        public void backcall(Object option) {
            // Writing the flag back re-enables the scroll listener when the server reports another
            // page. When it reports none, the listener stays idle for good.
            isHaveNextPage = (Boolean) ((Object[]) option)[1];
            final int errcode = (Integer) ((Object[]) option)[2];
            final String msg = (String) ((Object[]) option)[3];
            Message m = Message.obtain();
            m.obj = new MessageHandler.HandlerMission() {
                @Override
                public void exec() {
                    if (errcode == -1) {
                        layoutNoresult.setVisibility(View.VISIBLE);
                        tvResultData.setText(R.string.different_time);
                    } else if (errcode == -2) {
                        layoutNoresult.setVisibility(View.VISIBLE);
                        tvResultData.setText(R.string.invalid_key);
                    } else {
                        // Removing the footer on the last page stops the load-more row from
                        // showing once nothing is left to fetch.
                        if (!isHaveNextPage) {
                            giftLv.removeFooterView(loadMoreView);
                        }
                        // Appending to the list the adapter already holds, then notifying, shows
                        // the new rows below the old ones without rebuilding the adapter.
                        giftDataList.addAll((List<AppGiftNoData>) ((Object[]) option)[0]);
                        giftAdapter.notifyDataSetChanged();
                    }
                }
            };
            handler.sendMessage(m);
        }

        @Override
        public void errorBackcall(Object option) {
        }
    };

    /*
     * 获取游戏信息
     */
    private void initGameData() {
        // The icon is loaded only when an image URL is present; the name is filled at once from
        // the intent data, before any request.
        if (!TextUtils.isEmpty(gameGiftDatas.getImageUrl())) {
            MainApplication.IMAGE_CACHE.get(gameGiftDatas.getImageUrl(), gameIcon);
        }
        gameNameTv.setText(gameGiftDatas.getName());

        // The did is appended straight into the query string, unlike getUrl's pair-based builder.
        String url = DataTypeMap.NetHeadURL.NEW_HEAD_URL()
                + "m=apizhushou&a=getKaDowns&did=" + gameGiftDatas.getDid();
        StringRequest sr = new StringRequest(url, response -> {
            try {
                JSONObject object = new JSONObject(response);
                // The parsed reply is handed back as a GameForGiftData, whose type and size fill
                // the header on the main looper.
                NetAddress.getGameGiftData(gameGiftDatas, new GetDataBackcall() {
                    @Override
                    public void backcall(Object option) {
                        final GameForGiftData data = (GameForGiftData) option;
                        Message msg = new Message();
                        msg.obj = new MessageHandler.HandlerMission() {
                            @Override
                            public void exec() {
                                gameTypeTv.setText(data.getTypename());
                                gameSizeTv.setText(data.getSize() + "M");
                                // The detail layout was hidden in initView and appears only for a
                                // non-zero size. For example, a size of 0 leaves it hidden, though
                                // the text still reads 0.0M or similar.
                                if (data.getSize() != 0) {
                                    gameLayout.setVisibility(View.VISIBLE);
                                }
                                bigSize = data.getSize();
                                // The button is redrawn here, once game details have arrived, as
                                // well as on resume.
                                refresh();
                            }
                        };
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void errorBackcall(Object option) {

                    }
                }, object);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, volleyError -> {
            // A failed game-details request also hides the gift list, even if the gift request
            // succeeds.
            hideProgressDialog();
            giftLv.setVisibility(View.GONE);

        });
        sr.setShouldCache(true);
        MainApplication.queue.add(sr);
    }

    private void initView() {
        gameIcon = (ImageView) findViewById(R.id.game_gift_game_icon);
        gameNameTv = (TextView) findViewById(R.id.game_gift_name_tv);
        gameTypeTv = (TextView) findViewById(R.id.game_gift_type_tv);
        gameSizeTv = (TextView) findViewById(R.id.game_gift_size_tv);
        tvGiftNumber = (TextView) findViewById(R.id.gift_list_header_number_tv);
        backBtn = (ImageView) findViewById(R.id.game_gift_back_btn);
        btn_search = (ImageView) findViewById(R.id.giftlist_search_btn);
        btnDownload = (Button) findViewById(R.id.game_gift_download_btn);
        progress_bar = (CustomProgress) findViewById(R.id.progress);
        giftLv = (ListView) findViewById(R.id.game_gift_list_view);
        giftListLayout = (RelativeLayout) findViewById(R.id.game_gift_list_layout);
        gameLayout = (RelativeLayout) findViewById(R.id.game_gift_detail_layout);
        layoutNoresult = (RelativeLayout) findViewById(R.id.none_result_layout);
        tvResultData = (TextView) findViewById(R.id.tv_result_data);
        // Hidden until a game with a non-zero size is reported.
        gameLayout.setVisibility(View.GONE);

        // Inflated once and reused. It is added as a list footer only while more pages remain.
        loadMoreView = LayoutInflater.from(this).inflate(R.layout.lorvaria_load_more, null);

    }

    private void initListener() {
        gameLayout.setOnClickListener(listener);
        btn_search.setOnClickListener(listener);
        backBtn.setOnClickListener(listener);
        btnDownload.setOnClickListener(listener);
        progress_bar.setOnClickListener(listener);
    }

    /**
     * One listener serves all clickable views. The download button and the progress bar both go to
     * downlisten, so tapping either one toggles or advances the download.
     */
    private final View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.game_gift_back_btn:
                    finish();
                    break;
                case R.id.giftlist_search_btn:
                    Intent searchIntent = new Intent(LorvaRiaGameForGiftListPage.this,
                            LorvaRiaSearchHelperActivity.class);
                    Bundle searchBundle = new Bundle();
                    searchBundle.putInt("pageType", DataTypeMap.PageType.GIFT_PAGE);
                    searchIntent.putExtras(searchBundle);
                    startActivity(searchIntent);
                    break;
                case R.id.game_gift_download_btn:
                    downlisten();
                    break;
                case R.id.progress:
                    downlisten();
                    break;
            }
        }
    };

    /*********
     * down
     ***********/

    private void downlisten() {
        // If the package is installed and older than versioncode, the download runs as an update;
        // if it is the same or newer, the app is launched. If it is not installed, the download
        // runs. An installed package whose info comes back null does nothing.
        if (PackageUtils.checkApkExist(mContext, gameGiftDatas.getAppkey())) {// 已经安装
            PackageInfo info = PackageUtils.getInstalledAppInfoByPackageName(
                    mContext, gameGiftDatas.getAppkey());
            if (info != null) {
                if (info.versionCode < gameGiftDatas.getVersioncode()) {
                    loaddownlisten(downloadInfo, gameGiftDatas, btnDownload, progress_bar);
                } else {
                    PackageUtils.startAPPFromPackageName(mContext, gameGiftDatas.getAppkey());
                }
            }
        } else {// 未安装
            loaddownlisten(downloadInfo, gameGiftDatas, btnDownload, progress_bar);
        }
    }

    /**
     * Reloads the record for this did, then sets the label and colour: yellow 更新 for an older
     * installed version, green 启动 for an up-to-date install, default 下载 otherwise. loaddown then
     * adjusts the label for any download state.
     */
    public void refresh() {
        downloadInfo = downloadManager.getDownloadInfoByid(gameGiftDatas.getDid());
        if (PackageUtils.checkApkExist(mContext, gameGiftDatas.getAppkey())) {// 已经安装，检查升级
            PackageInfo info = PackageUtils.getInstalledAppInfoByPackageName(
                    mContext, gameGiftDatas.getAppkey());
            if (info != null) {
                if (info.versionCode < gameGiftDatas.getVersioncode()) {
                    btnDownload.setText("更新");
                    btnDownload.setBackgroundResource(R.drawable.lorvaria_gamemain_adapter_down_yellow);
                    // btnDownload is passed as both btn and btnDownload, so both label updates in
                    // loaddown land on the same button.
                    loaddown(btnDownload, downloadInfo, gameGiftDatas, "更新", btnDownload, progress_bar);
                } else {
                    btnDownload.setText("启动");
                    btnDownload.setBackgroundResource(R.drawable.lorvaria_gamemain_adapter_down_green);
                }
            }
        } else {// 未安装,检查是否下载完成
            btnDownload.setBackgroundResource(R.drawable.lorvaria_gamemain_adapter_down);
            loaddown(btnDownload, downloadInfo, gameGiftDatas, "下载", btnDownload, progress_bar);
        }
    }

    /**
     * Replaces both slash kinds in the name so it stays a single file name under downPath. For
     * example, the name "a/b" gives downPath + "a_b.apk".
     */
    private static String apkPath(String name) {
        return downPath + String.valueOf(name).replace('/', '_').replace('\\', '_') + ".apk";
    }

    private void loaddownlisten(DownloadInfo downloadInfo, AppListItemData app,
                                Button btnDownload, CustomProgress progressBar) {
        // The downloadInfo argument is overwritten by the manager's current record, so the value
        // passed in has no effect. The branch below is chosen only from this lookup.
        downloadInfo = downloadManager.getDownloadInfoByid(app.getDid());
        if (downloadInfo != null) {
            HttpHandler.State state = downloadInfo.getState();
            switch (state) {
                // Waiting and loading downloads are stopped by this click. Started ones only get
                // their label changed.
                case WAITING:
                    // 停止
                    try {
                        downloadManager.stopDownload(downloadInfo);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                case STARTED:
                    btnDownload.setText("准备");
                    break;
                case LOADING:
                    // 停止
                    btnDownload.setText("暂停");
                    progressBar.setVisibility(View.VISIBLE);
                    btnDownload.setClickable(true);
                    try {
                        downloadManager.stopDownload(downloadInfo);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                // A stopped download resumes only if its partial file is still on disk. Otherwise
                // the old record is removed and a fresh download to the same path is added.
                case CANCELLED:// 停止后状态，数据据库中为这个状态，需要继续下载
                    // 继续
                    if (new File(apkPath(app.getName())).exists()) {// 检查本地
                        try {
                            downloadManager.resumeDownload(downloadInfo,
                                    new DownloadRequestCallBackTY(downloadInfo, app));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    } else {// 本地文件被删除
                        // 重新下载
                        try {
                            downloadManager.removeDownload(downloadInfo);
                            downloadManager.addNewDownload(app.getWlink(),
                                    app.getName(), apkPath(app.getName()), true,
                                    false, new DownloadRequestCallBackTY(downloadInfo, app), app.getDid(), app);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    break;
                // Failures follow the same rule as cancelled downloads: resume from the existing
                // file, or remove and start again when the file is gone.
                case FAILURE:
                    // 需要继续
                    try {
                        if(new File(apkPath(app.getName())).exists()){
                            downloadManager.resumeDownload(downloadInfo,
                                    new DownloadRequestCallBackTY(downloadInfo, app));
                        } else {
                            downloadManager.removeDownload(downloadInfo);
                            downloadManager.addNewDownload(app.getWlink(),
                                    app.getName(), apkPath(app.getName()), true,
                                    false, new DownloadRequestCallBackTY(downloadInfo, app), app.getDid(), app);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                // A finished download is installed from its file. If the file was deleted, the
                // record is removed and the download restarted.
                case SUCCESS:
                    // 先检查本地文件是否存在
                    File file = new File(apkPath(app.getName()));
                    if (!file.exists()) {
                        // 重新下载
                        btnDownload.setText("下载");
                        // 先从下载管理器删除
                        try {
                            downloadManager.removeDownload(downloadInfo);
                        } catch (DbException e1) {
                            e1.printStackTrace();
                        }
                        //重新开始下载
                        try {
                            downloadManager.addNewDownload(app.getWlink(),
                                    app.getName(), apkPath(app.getName()), true,
                                    false, new DownloadRequestCallBackTY(downloadInfo, app), app.getDid(), app);
                        } catch (DbException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        btnDownload.setText("安装");
                        if (downloadInfo != null) {
                            try {
                                // The SUCCESS state is written back through DbUtils before the
                                // installer is launched.
                                downloadInfo.setState(HttpHandler.State.SUCCESS);
                                db.saveOrUpdate(downloadInfo);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                        // 安装
                        PackageUtils.installNormal(mContext, file.getAbsolutePath());
                    }
                    break;
                default:
                    break;
            }
        } else {
            // With no record for this did, any leftover file at the target path is deleted first,
            // so the new download starts from an empty file.
            try {
                File file = new File(apkPath(app.getName()));
                if (file.exists()) {
                    file.delete();
                }
                // The icon is set from the image URL before the app object is handed to the
                // download manager.
                app.setIcon(app.getImageUrl());
                downloadManager.addNewDownload(app.getWlink(), app.getName(),
                        apkPath(app.getName()), true, false,
                        new DownloadRequestCallBackTY(downloadInfo, app), app.getDid(), app);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Only updates the views from the record; it starts or stops nothing, apart from removing a
     * finished record whose file is gone.
     */
    private void loaddown(Button btn, DownloadInfo downloadInfo,
                          AppListItemData app, String text, Button btnDownload,
                          CustomProgress progressBar) {
        if (downloadInfo != null) {
            // A zero or negative length skips the percentage and avoids dividing by zero. For
            // example, 3,000,000 of 12,000,000 bytes gives 3,000,000 × 100 / 12,000,000 = 25.
            if (downloadInfo.getFileLength() > 0) {
                progressBar.setTextSize(8);
                progressBar.setsize(app.getSize());
                progressBar.setCurrentSize(downloadInfo.getProgress());
                progressBar.setFileSize(downloadInfo.getFileLength());
                progressBar.setProgress((int) (downloadInfo.getProgress() * 100 / downloadInfo.getFileLength()));
            } else {
                progressBar.setProgress(0);
            }
            progressBar.setsize(app.getSize());
            HttpHandler.State state = downloadInfo.getState();
            switch (state) {
                case WAITING:
                    // With no handler attached, a waiting record shows the default text and the
                    // button. With one attached, it shows 等待.
                    if (downloadInfo.getHandler() == null) {
                        btn.setText(text);
                        btnDownload.setText(text);
                        btnDownload.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        btn.setText("等待");
                        btnDownload.setText("等待");
                        progressBar.setVisibility(View.GONE);
                    }
                    break;
                case STARTED:
                    // A started or loading record with a live handler hides the button and shows
                    // the progress bar, which is also clickable and routes to downlisten.
                    if (downloadInfo.getHandler() == null) {
                        btn.setText(text);
                        btnDownload.setText(text);
                        btnDownload.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        btn.setText("准备");
                        progressBar.setVisibility(View.VISIBLE);
                        btnDownload.setVisibility(View.GONE);
                    }
                    break;
                case LOADING:
                    if (downloadInfo.getHandler() == null) {
                        btn.setText(text);
                        btnDownload.setText(text);
                        btnDownload.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        // 停止
                        btn.setText("暂停");
                        progressBar.setVisibility(View.VISIBLE);
                        btnDownload.setVisibility(View.GONE);
                    }
                    break;
                // Shows 继续 only when the partial file exists. Otherwise it shows the default text,
                // matching loaddownlisten, which restarts from scratch in that case.
                case CANCELLED:
                    // 需要继续下载，文件存在否
                    if (new File(apkPath(app.getName())).exists()) {
                        btn.setText("继续");
                        progressBar.setVisibility(View.GONE);
                        btnDownload.setVisibility(View.VISIBLE);
                        btnDownload.setText("继续");
                    } else {
                        btn.setText(text);
                        progressBar.setVisibility(View.GONE);
                        btnDownload.setVisibility(View.VISIBLE);
                        btnDownload.setText(text);
                    }
                    break;
                case FAILURE:
                    // 需要继续下载
                    btn.setText("继续");
                    progressBar.setVisibility(View.GONE);
                    btnDownload.setVisibility(View.VISIBLE);
                    btnDownload.setText("继续");
                    break;
                case SUCCESS:
                    // 先检查本地文件是否存在
                    if (!new File(apkPath(app.getName())).exists()) {
                        // 本地文件被删除
                        try {
                            // Removing the record here means the next click finds no record in
                            // loaddownlisten and begins a fresh download.
                            downloadManager.removeDownload(downloadInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        btn.setText(text);
                        progressBar.setVisibility(View.GONE);
                        btnDownload.setVisibility(View.VISIBLE);
                        btnDownload.setText(text);
                    } else {
                        // 本地文件存在
                        btn.setText("安装");
                        progressBar.setVisibility(View.GONE);
                        btnDownload.setVisibility(View.VISIBLE);
                        btnDownload.setText("安装");
                    }
                    break;
                default:
                    break;
            }
        } else {
            // No record: the button shows the label chosen by refresh, 下载 or 更新, and the progress
            // bar is hidden.
            btn.setText(text);
            progressBar.setVisibility(View.GONE);
            btnDownload.setVisibility(View.VISIBLE);
            btnDownload.setText(text);
        }
    }

    // 便于下载管理，自定义requestCallback
    private class DownloadRequestCallBackTY extends RequestCallBack<File> {

        private DownloadInfo downloadInfo;
        private AppListItemData app;

        /**
         * One instance is made for each add or resume call; app supplies the name that decides
         * where onSuccess looks for the APK.
         */
        public DownloadRequestCallBackTY(DownloadInfo downloadInfo, AppListItemData app) {
            this.downloadInfo = downloadInfo;
            this.app = app;
        }

        /**
         * Every download event redraws the whole button through refresh(), which reloads the
         * record, so the view follows the manager's state.
         */
        private void refreshListItem() {
            refresh();
        }

        @Override
        public void onStart() {
            refreshListItem();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            LogUtils.i("下载中..............");

            refreshListItem();
        }

        /**
         * The install path is rebuilt with apkPath from the app name, the same path the download
         * was given.
         */
        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            refreshListItem();
            // 直接安装
            PackageUtils.installNormal(mContext,
                    apkPath(app.getName()));

        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // The toast is chosen by matching substrings of the failure message: a socket timeout,
            // an unresolved host, or anything else.
            if (msg.contains("SocketTimeout")) {
                ToastUtils.show(
                        mContext, "网络连接超时，请重新下载");
            } else if (msg.contains("Unable to resolve host ")) {
                ToastUtils.show(mContext,
                        "网络连接慢，请检查网络后重试");
            } else {
                ToastUtils.show(mContext,
                        "下载失败请重新尝试");
            }
            refreshListItem();
        }

        @Override
        public void onCancelled() {
            refreshListItem();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any exception from refresh is dropped, so onResume always goes on to
        // UmengEvents.onResume.
        try {
            refresh();
        } catch (Exception e) {
        }
        UmengEvents.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengEvents.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
