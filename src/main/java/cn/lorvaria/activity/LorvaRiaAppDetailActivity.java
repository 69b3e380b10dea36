/*
 * Shows one app's detail screen. It reads an AppListItemData from the launching intent, builds a
 * tabbed pager of detail, recommendation and optional extra and gift fragments, and drives a pair
 * of download buttons through download, pause, resume, install, update and launch. A tap on either
 * download button goes to downlisten, which compares the installed package version with the item's
 * version code and then either launches the app or passes control to loaddownlisten to start, stop
 * or resume a DownloadManager task. refresh and loaddown redraw the button labels and progress
 * bars from the stored DownloadInfo; refresh runs on resume and on every DownloadRequestCallBackTY
 * event. While the screen is resumed, a one-second scheduled task reattaches that callback to the
 * running download's handler, and tab highlighting must follow the order in which fragments are
 * added to the pager list.
 */
package cn.lorvaria.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.adapter.LorvaRiaFragmentPagerAdapter;
import cn.lorvaria.common.DataTypeMap;
import cn.lorvaria.data.AppListItemData;
import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.fragment.AppDetailFragmentTwo;
import cn.lorvaria.fragment.GameAppGiftFragment;
import cn.lorvaria.fragment.LorvaRiaAppdetailFragment;
import cn.lorvaria.fragment.LorvaRiaRecemendFragment;
import cn.lorvaria.market.MainApplication;
import cn.lorvaria.market.R;
import cn.lorvaria.sqlite.ContentDB;
import cn.lorvaria.view.CustomProgress;
import cn.lorvaria.view.JazzyViewPager;
import cn.lorvaria.view.NumberProgressBar;
import cn.lorvaria.view.PercentLinearLayout;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.PackageUtils;
import com.lidroid.xutils.ToastUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.ruiyi.lib.hfb.umeng.UmengEvents;
import com.sohu.cyan.android.sdk.api.CyanSdk;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LorvaRiaAppDetailActivity extends LorvaRiaBaseActivity implements OnClickListener {
    /**
     * Directory where APK files are written. onCreate overwrites it with an external-storage or
     * app-data path before any download can start, and apkPath appends "<title>.apk" to it.
     */
    public static String downPath = Environment.getExternalStorageDirectory() + "/gamedogmarket/gamed/";
    private CustomProgress bar;
    private Button bigbtn;

    private ImageView iv_back;
    private TextView basetitle;
    private ImageView base_search;
    private ImageView collect;

    private RelativeLayout layout1;
    private TextView top_txt;

    /**
     * Single-thread scheduler for the once-a-second callback reattachment task. onPause shuts it
     * down, and onResume builds a new one when it finds it shut down.
     */
    private ScheduledExecutorService threadPoolExecutor;
    /**
     * Latest DownloadInfo for appdata's did, set by refresh and by the scheduled task. The
     * progress bar's click handler stops the download it refers to, and it is null while no record
     * exists for the did.
     */
    private DownloadInfo downloadInfo;
    private DbUtils db;
    private DownloadManager downloadManager;
    private ImageView lorvaria_tyadapter_icon;
    private Button download_btn_xiazai;
    private TextView lorvaria_tyadapter_appname;
    private ImageView game_app_start_level;
    private TextView lorvaria_tyadapter_apptype;
    private NumberProgressBar progress_bar;
    /**
     * Item shown on this screen, read from the "data" extra. Every header field, the download
     * logic and the pager layout depend on it, and the layout also depends on its getZT() and
     * getKA() flags.
     */
    private AppListItemData appdata;
    /**
     * Read from the "issoft" extra, defaulting to false, and passed unchanged to the detail
     * fragment.
     */
    private boolean issoft;
    /**
     * Listener handed to DownloadManager for this item's downloads. loaddownlisten creates it
     * lazily, and the scheduled task in onResume replaces it on every run.
     */
    private DownloadRequestCallBackTY downloadRequestCallBackTY;

    private RelativeLayout bottom_layout;
    private TextView gamedogmain_bestchose;
    private TextView gamedogmain_top;
    private TextView gamedogmain_game;
    private View jx_line;
    private View bd_line;
    private View game_line;
    private PercentLinearLayout gamedogmainguide;
    /**
     * Public static, so other classes can reach the pager. Each instance's loadview overwrites it,
     * so it always refers to the pager of the most recently created detail screen.
     */
    public static JazzyViewPager game_content;
    private TextView gamedogmain_news;
    private View xw_line;
    private TextView gamedogmain_gl;
    private View gl_line;
    private TextView gamedogmain_gf;
    private View gf_line;
    /**
     * Set to the instance in onCreate, so when several detail screens have been opened it refers
     * only to the newest one.
     */
    public static LorvaRiaAppDetailActivity appdetail;
    public static CyanSdk sdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appdetail = this;
        sdk = CyanSdk.getInstance(getApplicationContext());
        setContentView(R.layout.lorvaria_activity_appdetail);
        // The item arrives as the serializable "data" extra. Without extras, no view is bound and
        // no listener is set; only the error view with "获取数据失败" is shown.
        Bundle bundle = getIntent().getExtras();
        issoft = getIntent().getBooleanExtra("issoft", false);
        if (bundle != null) {
            appdata = (AppListItemData) bundle.getSerializable("data");
            // Opens database version 1. The upgrade listener is empty, so a version change runs no
            // migration.
            db = DbUtils.create(getApplicationContext(), ContentDB.DNNAME, 1, new DbUtils.DbUpgradeListener() {
                @Override
                public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                }
            });
            // When external storage is mounted, APKs go under its gamedogmarket/gamed folder;
            // otherwise they go under the app's own data directory.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                downPath = Environment.getExternalStorageDirectory() + "/gamedogmarket/gamed/";
            } else {
                downPath = "/data/data/cn.lorvaria.market/gamedogmarket/gamed/";
            }
            // The download manager must be obtained before loadview, because loadview asks it
            // whether the item is saved in order to choose the collect icon.
            downloadManager = DownloadService.getDownloadManager(this);
            loadview();
            loadlisten();
        } else {
            showErrorView("获取数据失败");
        }
        // The executor is created even when the extras are missing, because onResume schedules its
        // task on it in every case.
        threadPoolExecutor = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * Binds every view by id, then sets the collect icon from DownloadManager.isSave. On a
     * DbException the stack trace is printed and the icon is left as laid out.
     */
    private void loadview() {
        layout1 = (RelativeLayout) findViewById(R.id.layout1);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        basetitle = (TextView) findViewById(R.id.basetitle);
        base_search = (ImageView) findViewById(R.id.base_search);
        top_txt = (TextView) findViewById(R.id.top_txt);
        lorvaria_tyadapter_icon = (ImageView) findViewById(R.id.lorvaria_tyadapter_icon);
        download_btn_xiazai = (Button) findViewById(R.id.download_btn_xiazai);
        lorvaria_tyadapter_appname = (TextView) findViewById(R.id.lorvaria_tyadapter_appname);
        game_app_start_level = (ImageView) findViewById(R.id.game_app_start_level);
        lorvaria_tyadapter_apptype = (TextView) findViewById(R.id.lorvaria_tyadapter_apptype);
        progress_bar = (NumberProgressBar) findViewById(R.id.progress_bar);
        gamedogmainguide = (PercentLinearLayout) findViewById(R.id.gamedogmainguide);
        gamedogmain_bestchose = (TextView) findViewById(R.id.gamedogmain_bestchose);
        gamedogmain_news = (TextView) findViewById(R.id.gamedogmain_news);
        gamedogmain_gl = (TextView) findViewById(R.id.gamedogmain_gl);
        gamedogmain_gf = (TextView) findViewById(R.id.gamedogmain_gift);
        gf_line = findViewById(R.id.gift_line);
        xw_line = findViewById(R.id.xw_line);
        gl_line = findViewById(R.id.gl_line);
        jx_line = findViewById(R.id.jx_line);
        gamedogmain_top = (TextView) findViewById(R.id.gamedogmain_top);
        bd_line = findViewById(R.id.bd_line);
        gamedogmain_game = (TextView) findViewById(R.id.gamedogmain_game);
        game_line = findViewById(R.id.game_line);
        game_content = (JazzyViewPager) findViewById(R.id.game_content);
        bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);
        bar = (CustomProgress) findViewById(R.id.progress);
        bigbtn = (Button) findViewById(R.id.bigdown);
        collect = (ImageView) findViewById(R.id.base_collect);
        try {
            if (downloadManager.isSave(appdata)) {
                collect.setImageResource(R.drawable.collected);
            } else {
                collect.setImageResource(R.drawable.collect);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * Wires all click handlers, fills the header from appdata, builds the pager's fragment list
     * and attaches the tab logic. It relies on loadview having bound every view first.
     */
    private void loadlisten() {
        // Toggles the saved state. Each tap either removes or saves appdata through
        // DownloadManager and then swaps the icon to match; if a DbException is thrown first, the
        // icon stays unchanged.
        collect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (downloadManager.isSave(appdata)) {
                        downloadManager.removeAppdata(appdata);
                        collect.setImageResource(R.drawable.collect);
                    } else {
                        downloadManager.saveAppdata(appdata);
                        collect.setImageResource(R.drawable.collected);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }

            }
        });
        // Opens the search helper activity with pageType set to HOME_PAGE.
        base_search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(LorvaRiaAppDetailActivity.this, LorvaRiaSearchHelperActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("pageType", DataTypeMap.PageType.HOME_PAGE);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // The small and the large download buttons both call downlisten, so either button acts on
        // the same download task.
        download_btn_xiazai.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                downlisten();
            }
        });
        bigbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                downlisten();
            }
        });
        // Tapping the custom progress bar stops the download held in the downloadInfo field, which
        // refresh and the scheduled task keep current.
        bar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    downloadManager.stopDownload(downloadInfo);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
        iv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        // The icon goes through the shared image cache only when its URL is non-empty; otherwise
        // the layout's default image stays.
        if (!TextUtils.isEmpty(appdata.getIcon())) {
            MainApplication.IMAGE_CACHE.get(appdata.getIcon(), lorvaria_tyadapter_icon);

        }
        if (appdata.getTitle() != null) {
            lorvaria_tyadapter_appname.setText(appdata.getTitle());
        }
        // Falls back to "其他" when the item has no type name.
        if (null != appdata && appdata.getTypename() != null) {
            lorvaria_tyadapter_apptype.setText(appdata.getTypename());
        } else {
            lorvaria_tyadapter_apptype.setText("其他");
        }
        // Rank picks the star image: 0 to 4 select the matching grade drawable, and every other
        // value, such as 5, 7 or -1, falls through to grade 5. The default of 5 applies only when
        // appdata is null.
        int level = 5;
        if (appdata != null) {
            level = appdata.getRank();
        }
        if (level == 0) {
            game_app_start_level.setBackgroundResource(R.drawable.lorvaria_app_grade_0);
        } else if (level == 1) {
            game_app_start_level.setBackgroundResource(R.drawable.lorvaria_app_grade_1);
        } else if (level == 2) {
            game_app_start_level.setBackgroundResource(R.drawable.lorvaria_app_grade_2);
        } else if (level == 3) {
            game_app_start_level.setBackgroundResource(R.drawable.lorvaria_app_grade_3);
        } else if (level == 4) {
            game_app_start_level.setBackgroundResource(R.drawable.lorvaria_app_grade_4);
        } else {
            game_app_start_level.setBackgroundResource(R.drawable.lorvaria_app_grade_5);
        }
        // Fragment order fixes the page indices that onPageSelected and onClick highlight. The
        // detail page is always index 0. With getZT() true, AppDetailFragmentTwo is index 1 and
        // recommendations index 2; otherwise recommendations are index 1. With getKA() true, the
        // gift page is appended last, so the list holds two to four pages.
        List<Fragment> list = new ArrayList<Fragment>();

        // The detail fragment receives the whole item plus the issoft flag.
        LorvaRiaAppdetailFragment detailFragment = new LorvaRiaAppdetailFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putSerializable("data", appdata);
        bundle1.putBoolean("issoft", issoft);
        detailFragment.setArguments(bundle1);
        list.add(detailFragment);

        // The newslayout tab is made visible only in this branch, where its page is added, so the
        // number of visible tabs matches the number of pages.
        if (appdata.getZT()) {
            findViewById(R.id.newslayout).setVisibility(View.VISIBLE);
            AppDetailFragmentTwo appDetailFragmentTwo = new AppDetailFragmentTwo();
            Bundle bundleb = new Bundle();
            bundleb.putSerializable("data", appdata);
            appDetailFragmentTwo.setArguments(bundleb);
            list.add(appDetailFragmentTwo);

            // The recommendation fragment is keyed by the item's classid and id and is built the
            // same way in both branches; only its index differs.
            LorvaRiaRecemendFragment recommendFragment = new LorvaRiaRecemendFragment();
            Bundle bundle2 = new Bundle();
            bundle2.putSerializable("classid", appdata.getClassid());
            bundle2.putSerializable("noteid", appdata.getId());
            recommendFragment.setArguments(bundle2);
            list.add(recommendFragment);
        } else {
            LorvaRiaRecemendFragment recommendFragment = new LorvaRiaRecemendFragment();
            Bundle bundle2 = new Bundle();
            bundle2.putSerializable("classid", appdata.getClassid());
            bundle2.putSerializable("noteid", appdata.getId());
            recommendFragment.setArguments(bundle2);
            list.add(recommendFragment);
        }
        // The gift tab becomes visible and the gift page, keyed by did, is added only when getKA()
        // is true.
        if (appdata.getKA()) {
            findViewById(R.id.giftlayout).setVisibility(View.VISIBLE);
            GameAppGiftFragment giftFragment = new GameAppGiftFragment();
            Bundle bundle3 = new Bundle();
            bundle3.putInt("did", appdata.getDid());
            giftFragment.setArguments(bundle3);
            list.add(giftFragment);
        }
        // A limit of 5 is larger than the biggest list of four pages, so every page stays created
        // while the user swipes.
        game_content.setOffscreenPageLimit(5);
        LorvaRiaFragmentPagerAdapter adapter = new LorvaRiaFragmentPagerAdapter(getSupportFragmentManager(), list);

        game_content.setAdapter(adapter);
        // Mirrors the swipe position onto the tabs. Each branch first calls clear, then paints the
        // tab for that index in ARGB 0xff2698ed and shows bottom_layout. For example, with getZT()
        // false and getKA() true the list is detail, recommend, gift, so position 2 highlights
        // gamedogmain_gf. In the news case the news underline is also made visible, not only
        // recoloured.
        game_content.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (appdata.getZT()) {
                    clear();
                    if (appdata.getKA()) {
                        if (position == 0) {
                            gamedogmain_bestchose.setTextColor(0xff2698ed);
                            jx_line.setBackgroundColor(0xff2698ed);
                            bottom_layout.setVisibility(View.VISIBLE);
                        } else if (position == 1) {
                            gamedogmain_news.setTextColor(0xff2698ed);
                            xw_line.setVisibility(View.VISIBLE);
                            xw_line.setBackgroundColor(0xff2698ed);
                            bottom_layout.setVisibility(View.VISIBLE);
                        } else if (position == 2) {
                            gamedogmain_game.setTextColor(0xff2698ed);
                            game_line.setBackgroundColor(0xff2698ed);
                            bottom_layout.setVisibility(View.VISIBLE);
                        } else if (position == 3) {
                            gamedogmain_gf.setTextColor(0xff2698ed);
                            gf_line.setBackgroundColor(0xff2698ed);
                            bottom_layout.setVisibility(View.VISIBLE);
                        }

                    } else {
                        if (position == 0) {
                            gamedogmain_bestchose.setTextColor(0xff2698ed);
                            jx_line.setBackgroundColor(0xff2698ed);
                            bottom_layout.setVisibility(View.VISIBLE);
                        } else if (position == 1) {
                            gamedogmain_news.setTextColor(0xff2698ed);
                            xw_line.setVisibility(View.VISIBLE);
                            xw_line.setBackgroundColor(0xff2698ed);
                            bottom_layout.setVisibility(View.VISIBLE);
                        } else if (position == 2) {
                            gamedogmain_game.setTextColor(0xff2698ed);
                            game_line.setBackgroundColor(0xff2698ed);
                            bottom_layout.setVisibility(View.VISIBLE);
                        }

                    }

                } else {
                    clear();
                    if (appdata.getKA()) {
                        if (position == 0) {
                            gamedogmain_bestchose.setTextColor(0xff2698ed);
                            jx_line.setBackgroundColor(0xff2698ed);
                            bottom_layout.setVisibility(View.VISIBLE);
                        } else if (position == 1) {
                            gamedogmain_game.setTextColor(0xff2698ed);
                            game_line.setBackgroundColor(0xff2698ed);
                            bottom_layout.setVisibility(View.VISIBLE);
                        } else if (position == 2) {
                            gamedogmain_gf.setTextColor(0xff2698ed);
                            gf_line.setBackgroundColor(0xff2698ed);
                            bottom_layout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (position == 0) {
                            gamedogmain_bestchose.setTextColor(0xff2698ed);
                            jx_line.setBackgroundColor(0xff2698ed);
                            bottom_layout.setVisibility(View.VISIBLE);
                        } else if (position == 1) {
                            gamedogmain_game.setTextColor(0xff2698ed);
                            game_line.setBackgroundColor(0xff2698ed);
                            bottom_layout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // Scroll offsets and scroll state changes are ignored; only the final page selection
            // updates the tabs.
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // All six tabs go to this activity's onClick. gamedogmain_top and gamedogmain_gl have no
        // branch there, so tapping them only clears every highlight.
        gamedogmain_bestchose.setOnClickListener(this);
        gamedogmain_top.setOnClickListener(this);
        gamedogmain_game.setOnClickListener(this);
        gamedogmain_news.setOnClickListener(this);
        gamedogmain_gl.setOnClickListener(this);
        gamedogmain_gf.setOnClickListener(this);

    }

    /**
     * Resets all six tab labels to opaque black text on a transparent background and all six
     * underline views to transparent. Callers then highlight exactly one tab.
     */
    private void clear() {
        gamedogmain_bestchose.setTextColor(0xff000000);
        gamedogmain_bestchose.setBackgroundColor(0x00000000);
        gamedogmain_top.setTextColor(0xff000000);
        gamedogmain_top.setBackgroundColor(0x00000000);
        gamedogmain_game.setTextColor(0xff000000);
        gamedogmain_game.setBackgroundColor(0x00000000);
        gamedogmain_news.setBackgroundColor(0x00000000);
        gamedogmain_news.setTextColor(0xff000000);
        gamedogmain_gl.setBackgroundColor(0x00000000);
        gamedogmain_gl.setTextColor(0xff000000);
        gamedogmain_gf.setBackgroundColor(0x00000000);
        gamedogmain_gf.setTextColor(0xff000000);
        jx_line.setBackgroundColor(0x00000000);
        bd_line.setBackgroundColor(0x00000000);
        game_line.setBackgroundColor(0x00000000);
        xw_line.setBackgroundColor(0x00000000);
        gl_line.setBackgroundColor(0x00000000);
        gf_line.setBackgroundColor(0x00000000);
    }

    /**
     * Decides what a download-button tap does. If the package named by getAppkey() is not
     * installed, or is installed with a lower versionCode than getVersioncode(), the download
     * logic runs; if it is installed at the same or a newer version, the app is launched. For
     * example, installed 12 and offered 15 leads to a download, while installed 15 and offered 15
     * leads to a launch. If the package check passes but no PackageInfo comes back, only update()
     * runs.
     */
    private void downlisten() {
        if (PackageUtils.checkApkExist(mContext, appdata.getAppkey()) == true) {
            PackageInfo packageInfo = PackageUtils.getInstalledAppInfoByPackageName(mContext,
                    appdata.getAppkey());
            if (packageInfo != null) {
                if (packageInfo.versionCode < appdata.getVersioncode()) {
                    loaddownlisten(downloadInfo, appdata, download_btn_xiazai, progress_bar, bigbtn, bar);
                } else {
                    PackageUtils.startAPPFromPackageName(mContext, appdata.getAppkey());
                }
            }
        } else {
            loaddownlisten(downloadInfo, appdata, download_btn_xiazai, progress_bar, bigbtn, bar);
        }
        // update() runs after every tap, whichever branch was taken.
        update();
    }

    /**
     * Acts on the task's current state, which it reads fresh from DownloadManager by did rather
     * than taking it from the downloadInfo argument. WAITING and LOADING tasks are stopped, and
     * STARTED only relabels the buttons. CANCELLED and FAILURE resume when the partial APK is on
     * disk and otherwise restart. SUCCESS installs the file, or restarts the download if the file
     * is gone. With no record at all, a new download starts.
     */
    private void loaddownlisten(DownloadInfo downloadInfo, AppListItemData app,
                                final Button download_btn_xiazai, final NumberProgressBar progress_bar, final Button bigbtn,
                                final ProgressBar bar) {
        DownloadInfo info = downloadManager.getDownloadInfoByid(app.getDid());
        // The callback is created at most once here and then reused, carrying the info found on
        // that first call. The scheduled task in onResume may already have set it.
        if (downloadRequestCallBackTY == null) {
            downloadRequestCallBackTY = new DownloadRequestCallBackTY(info, app);
        }
        if (info != null) {
            switch (info.getState()) {
                // A queued task is stopped, so tapping a waiting download cancels it instead of
                // letting it run.
                case WAITING:
                    try {
                        downloadManager.stopDownload(info);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                case STARTED:
                    download_btn_xiazai.setText("准备");
                    bigbtn.setText("准备");
                    break;
                // A running download is paused. The labels switch to "继续", the percentage bar
                // stays visible and the custom bar is hidden, and only then is stopDownload
                // called.
                case LOADING:

                    download_btn_xiazai.setText("继续");
                    bigbtn.setText("继续");
                    bigbtn.setVisibility(View.VISIBLE);
                    bar.setVisibility(View.GONE);
                    progress_bar.setVisibility(View.VISIBLE);
                    download_btn_xiazai.setClickable(true);
                    try {
                        downloadManager.stopDownload(info);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                // Resuming needs the partial file. If the file is missing, the old record is
                // removed and a new download is added for the same link, path and did, so progress
                // starts again from zero.
                case CANCELLED:


                    File apkFile = new File(apkPath(app));
                    if (apkFile.exists()) {
                        try {
                            downloadManager.resumeDownload(info, downloadRequestCallBackTY);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            downloadManager.removeDownload(info);
                            downloadManager.addNewDownload(app.getWlink(),
                                    app.getTitle(), apkPath(app),
                                    true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
                                    false, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
                                    downloadRequestCallBackTY, app.getDid(), app);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Follows the same resume-or-restart rule as CANCELLED, but a single try covers
                // every step, so a DbException skips whatever steps remain.
                case FAILURE:
                    try {
                        File afile = new File(apkPath(app));
                        if (afile.exists()) {
                            downloadManager.resumeDownload(info, downloadRequestCallBackTY);
                        } else {
                            downloadManager.removeDownload(info);
                            downloadManager.addNewDownload(app.getWlink(),
                                    app.getTitle(), apkPath(app),
                                    true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
                                    false, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
                                    downloadRequestCallBackTY, app.getDid(), app);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                // When the APK of a finished record still exists, the record is saved again as
                // SUCCESS and the installer is started. If the file was deleted, the record is
                // dropped and the download starts over.
                case SUCCESS:
                    File file = new File(apkPath(app));
                    if (file.exists() == true) {
                        download_btn_xiazai.setText("安装");
                        if (info != null) {
                            try {
                                info.setState(HttpHandler.State.SUCCESS);
                                db.saveOrUpdate(info);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                        PackageUtils.installNormal(mContext, file.getAbsolutePath());
                    } else {
                        download_btn_xiazai.setText("下载");
                        try {
                            downloadManager.removeDownload(info);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        try {
                            downloadManager.addNewDownload(app.getWlink(),
                                    app.getTitle(), apkPath(app),
                                    true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
                                    false, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
                                    downloadRequestCallBackTY, app.getDid(), app);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            // With no record for this did, any file already at the target path is deleted first.
            // The new download is told to continue existing files, so without this step it would
            // append to a leftover APK instead of starting from zero.
            try {
                File apkFile = new File(apkPath(app));
                if (apkFile.exists())
                    apkFile.delete();
                downloadManager.addNewDownload(app.getWlink(),
                        app.getTitle(), apkPath(app),
                        true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
                        false, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
                        downloadRequestCallBackTY, app.getDid(), app);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the APK path from the title. The title is kept when the canonical form of
     * base/title.apk still lies under the canonical download directory; otherwise only its last
     * path component is used. For example, title "Game" gives downPath + "Game.apk", while
     * "a/../../x" resolves outside the base and gives downPath + "x.apk". If canonicalisation
     * throws IOException, the last-component form is returned as well.
     */
    private String apkPath(AppListItemData data) {
        String name = data.getTitle() + ".apk";
        File base = new File(downPath);
        try {
            // The trailing separator keeps a sibling directory such as "gamed2" from passing the
            // prefix test against "gamed".
            String basePath = base.getCanonicalPath() + File.separator;
            if (new File(base, name).getCanonicalPath().startsWith(basePath)) {
                return downPath + name;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return downPath + new File(name).getName();
    }

    /**
     * Recomputes the button state from the installed package and the stored download, and saves
     * the current DownloadInfo in the field the progress bar's stop handler uses. If the package
     * is installed but older than getVersioncode(), the buttons get yellow styling and loaddown
     * runs with "更新" as the idle label. If it is installed at the same or a newer version, the
     * buttons show green "启动" with both bars hidden. If it is not installed, the buttons get
     * default styling and loaddown runs with "下载".
     */
    public void refresh() {
        downloadInfo = downloadManager.getDownloadInfoByid(appdata.getDid());
        if (PackageUtils.checkApkExist(mContext, appdata.getAppkey()) == true) {
            PackageInfo packageInfo = PackageUtils.getInstalledAppInfoByPackageName(mContext,
                    appdata.getAppkey());
            if (packageInfo != null) {
                if (packageInfo.versionCode < appdata.getVersioncode()) {
                    download_btn_xiazai.setText("更新");
                    download_btn_xiazai.setBackgroundResource(R.drawable.lorvaria_gamemain_adapter_down_yellow);
                    bigbtn.setBackgroundResource(R.drawable.lorvaria_appdetail_btn_yellow);
                    loaddown(download_btn_xiazai, downloadInfo, appdata, "更新", progress_bar,
                            lorvaria_tyadapter_apptype, bigbtn, bar);
                } else {
                    download_btn_xiazai.setText("启动");
                    bigbtn.setText("启动");
                    bigbtn.setVisibility(View.VISIBLE);
                    download_btn_xiazai.setBackgroundResource(R.drawable.lorvaria_gamemain_adapter_down_green);
                    bigbtn.setBackgroundResource(R.drawable.lorvaria_appdetail_btn_green);
                    progress_bar.setVisibility(View.GONE);
                    bar.setVisibility(View.GONE);
                }
            }
        } else {
            download_btn_xiazai.setBackgroundResource(R.drawable.lorvaria_gamemain_adapter_down);
            bigbtn.setBackgroundResource(R.drawable.lorvaria_appdetail_btn);
            loaddown(download_btn_xiazai, downloadInfo, appdata, "下载", progress_bar,
                    lorvaria_tyadapter_apptype, bigbtn, bar);
        }
    }

    /**
     * 按下载状态刷新按钮和进度条
     */
    private void loaddown(final Button btnText, DownloadInfo downloadInfo, AppListItemData data,
                          String method, NumberProgressBar progress_bar, TextView tv_typeText, Button btn_text_detail,
                          CustomProgress progressbar) {
        // Reads the record again by did, ignoring the downloadInfo argument, and draws its state.
        // method is the label shown whenever the task has no live handler or no file on disk, such
        // as "下载" or "更新".
        DownloadInfo info = downloadManager.getDownloadInfoByid(data.getDid());
        if (info != null) {
            // The percentage is progress*100/fileLength, computed only when the length is positive
            // so the division never divides by zero. For example, 512 of 2048 bytes gives 25. An
            // unknown length of 0 shows 0.
            if (info.getFileLength() > 0) {
                progressbar.setsize(data.getSize());
                progressbar.setCurrentSize(info.getProgress());
                progressbar.setFileSize(info.getFileLength());
                progress_bar.setProgress((int) (info.getProgress() * 100 / info.getFileLength()));
                LogUtils.i("下载中" + (int) (info.getProgress() * 100 / info.getFileLength()));
                progressbar.setProgress((int) (info.getProgress() * 100 / info.getFileLength()));
            } else {
                progress_bar.setProgress(0);
                progressbar.setProgress(0);
            }
            progressbar.setsize(data.getSize());
            switch (info.getState()) {
                // When getHandler() is null, WAITING, STARTED and LOADING all show the idle method
                // label with both bars hidden. With a handler, each state shows its own label and
                // its own bar colour.
                case WAITING:
                    if (info.getHandler() == null) {
                        btnText.setText(method);
                        progress_bar.setVisibility(View.GONE);
                        btn_text_detail.setText(method);
                        btn_text_detail.setVisibility(View.VISIBLE);
                        progressbar.setVisibility(View.GONE);
                    } else {
                        btnText.setText("等待");
                        btn_text_detail.setText("等待");
                        progressbar.setVisibility(View.GONE);
                        progress_bar.setVisibility(View.VISIBLE);
                        tv_typeText.setVisibility(View.GONE);
                    }
                    progress_bar.setReachedBarColor(0xffffc73b);
                    progress_bar.setProgressTextColor(0xffffc73b);
                    break;
                case STARTED:
                    if (info.getHandler() == null) {
                        btnText.setText(method);
                        progress_bar.setVisibility(View.GONE);
                        btn_text_detail.setText(method);
                        btn_text_detail.setVisibility(View.VISIBLE);
                        progressbar.setVisibility(View.GONE);
                    } else {
                        btnText.setText("准备");
                        progress_bar.setVisibility(View.VISIBLE);
                        progressbar.setVisibility(View.VISIBLE);
                        btn_text_detail.setVisibility(View.GONE);
                        tv_typeText.setVisibility(View.GONE);
                    }
                    progress_bar.setReachedBarColor(0xff70a800);
                    progress_bar.setProgressTextColor(0xff70a800);
                    break;
                case LOADING:
                    if (info.getHandler() == null) {
                        btnText.setText(method);
                        progress_bar.setVisibility(View.GONE);
                        btn_text_detail.setText(method);
                        btn_text_detail.setVisibility(View.VISIBLE);
                        progressbar.setVisibility(View.GONE);
                    } else {
                        btnText.setText("暂停");
                        progress_bar.setVisibility(View.VISIBLE);
                        progressbar.setVisibility(View.VISIBLE);
                        btn_text_detail.setVisibility(View.GONE);
                        tv_typeText.setVisibility(View.GONE);
                    }
                    progress_bar.setReachedBarColor(0xff2698ed);
                    progress_bar.setProgressTextColor(0xff2698ed);
                    break;
                // A cancelled task whose partial file is on disk offers "继续" with a red bar.
                // Without the file, it falls back to the idle label with both bars hidden.
                case CANCELLED:

                    File apkFile = new File(apkPath(data));
                    if (apkFile.exists()) {
                        btnText.setText("继续");
                        progress_bar.setVisibility(View.VISIBLE);
                        progress_bar.setReachedBarColor(0xffe74c3c);
                        progressbar.setVisibility(View.GONE);
                        btn_text_detail.setVisibility(View.VISIBLE);
                        btn_text_detail.setText("继续");
                        tv_typeText.setVisibility(View.GONE);
                        progress_bar.setProgressTextColor(0xffe74c3c);
                    } else {
                        btnText.setText(method);
                        progress_bar.setVisibility(View.GONE);
                        progressbar.setVisibility(View.GONE);
                        btn_text_detail.setVisibility(View.VISIBLE);
                        btn_text_detail.setText(method);
                    }
                    break;
                // FAILURE offers "继续" whether or not the file exists; on the next tap,
                // loaddownlisten decides between resuming and restarting.
                case FAILURE:
                    btnText.setText("继续");
                    progressbar.setVisibility(View.GONE);
                    btn_text_detail.setVisibility(View.VISIBLE);
                    btn_text_detail.setText("继续");
                    progress_bar.setVisibility(View.VISIBLE);
                    tv_typeText.setVisibility(View.GONE);
                    progress_bar.setReachedBarColor(0xffe74c3c);
                    progress_bar.setProgressTextColor(0xffe74c3c);
                    break;
                // SUCCESS with the file present offers "安装". If the file is gone, the stale record
                // is removed here and the idle label is shown instead.
                case SUCCESS:
                    File file = new File(apkPath(data));
                    if (file.exists() == true) {
                        btnText.setText("安装");
                        progressbar.setVisibility(View.GONE);
                        btn_text_detail.setVisibility(View.VISIBLE);
                        btn_text_detail.setText("安装");
                        progress_bar.setVisibility(View.GONE);
                    } else {
                        try {
                            downloadManager.removeDownload(info);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        btnText.setText(method);
                        progressbar.setVisibility(View.GONE);
                        btn_text_detail.setVisibility(View.VISIBLE);
                        btn_text_detail.setText(method);
                        progress_bar.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        } else {
            // No record for this did: the idle label is shown and both bars are hidden.
            btnText.setText(method);
            progress_bar.setVisibility(View.GONE);
            progressbar.setVisibility(View.GONE);
            btn_text_detail.setVisibility(View.VISIBLE);
            btn_text_detail.setText(method);
        }
    }

    /**
     * Redraws the buttons, then schedules a task that runs once per second at a fixed rate,
     * starting immediately. Each run builds a fresh callback and rereads the record by did. If the
     * record's handler has a DownloadManager.ManagerCallBack, the run sets the fresh callback as
     * its base, so download events reach this screen's refresh. Exceptions thrown while refreshing
     * or scheduling are caught by the empty catch and discarded.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            refresh();
            // onPause shuts the executor down, so a new one is needed after resuming
            if (threadPoolExecutor.isShutdown()) {
                threadPoolExecutor = Executors.newSingleThreadScheduledExecutor();
            }
            threadPoolExecutor.scheduleAtFixedRate(() -> {
                // The new callback carries the downloadInfo value from before the reread on this
                // same run.
                downloadRequestCallBackTY = new DownloadRequestCallBackTY(downloadInfo, appdata);
                downloadInfo = downloadManager.getDownloadInfoByid(appdata.getDid());
                if (downloadInfo != null) {
                    HttpHandler<File> httpHandler = downloadInfo.getHandler();
                    if (httpHandler != null) {
                        RequestCallBack<File> callBack = httpHandler.getRequestCallBack();
                        if (callBack instanceof DownloadManager.ManagerCallBack) {
                            DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
                            if (downloadRequestCallBackTY == null) {
                                downloadRequestCallBackTY = new DownloadRequestCallBackTY(downloadInfo, appdata);
                            }
                            managerCallBack.setBaseCallBack(downloadRequestCallBackTY);
                        }
                    }
                }
            }, 0, 1, TimeUnit.SECONDS);
        } catch (Exception e) {
        }
        // UmengEvents.onResume here and UmengEvents.onPause in onPause are called as a pair.
        UmengEvents.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengEvents.onPause(this);
        try {
            // shutdownNow stops the once-a-second task, and any exception is ignored. onResume
            // builds a replacement executor afterwards.
            threadPoolExecutor.shutdownNow();
        } catch (Exception e) {
        }
    }

    /**
     * Highlights the tapped tab and moves the pager to its page, using the same index layout that
     * loadlisten builds. For example, with getZT() true the news tab is page 1 and the game tab
     * page 2; with getZT() false the game tab is page 1 and the gift tab page 2. A tab with no
     * matching branch leaves every tab cleared and the page unchanged.
     */
    @Override
    public void onClick(View v) {
        clear();
        if (appdata.getZT()) {
            if (appdata.getKA()) {
                if (v.getId() == R.id.gamedogmain_bestchose) {
                    gamedogmain_bestchose.setTextColor(0xff2698ed);
                    jx_line.setBackgroundColor(0xff2698ed);
                    game_content.setCurrentItem(0);
                    bottom_layout.setVisibility(View.VISIBLE);
                } else if (v.getId() == R.id.gamedogmain_game) {
                    gamedogmain_game.setTextColor(0xff2698ed);
                    game_line.setBackgroundColor(0xff2698ed);
                    game_content.setCurrentItem(2);
                    bottom_layout.setVisibility(View.VISIBLE);
                } else if (v.getId() == R.id.gamedogmain_news) {
                    gamedogmain_news.setTextColor(0xff2698ed);
                    xw_line.setBackgroundColor(0xff2698ed);
                    game_content.setCurrentItem(1);
                    bottom_layout.setVisibility(View.VISIBLE);
                } else if (v.getId() == R.id.gamedogmain_gift) {
                    gamedogmain_gf.setTextColor(0xff2698ed);
                    gf_line.setBackgroundColor(0xff2698ed);
                    game_content.setCurrentItem(3);
                    bottom_layout.setVisibility(View.VISIBLE);
                }
            } else {
                if (v.getId() == R.id.gamedogmain_bestchose) {
                    gamedogmain_bestchose.setTextColor(0xff2698ed);
                    jx_line.setBackgroundColor(0xff2698ed);
                    game_content.setCurrentItem(0);
                    bottom_layout.setVisibility(View.VISIBLE);
                } else if (v.getId() == R.id.gamedogmain_game) {
                    gamedogmain_game.setTextColor(0xff2698ed);
                    game_line.setBackgroundColor(0xff2698ed);
                    game_content.setCurrentItem(2);
                    bottom_layout.setVisibility(View.VISIBLE);
                } else if (v.getId() == R.id.gamedogmain_news) {
                    gamedogmain_news.setTextColor(0xff2698ed);
                    xw_line.setBackgroundColor(0xff2698ed);
                    game_content.setCurrentItem(1);
                    bottom_layout.setVisibility(View.VISIBLE);
                }

            }

        } else {
            if (appdata.getKA()) {
                if (v.getId() == R.id.gamedogmain_bestchose) {
                    gamedogmain_bestchose.setTextColor(0xff2698ed);
                    jx_line.setBackgroundColor(0xff2698ed);
                    game_content.setCurrentItem(0);
                    bottom_layout.setVisibility(View.VISIBLE);

                } else if (v.getId() == R.id.gamedogmain_game) {
                    gamedogmain_game.setTextColor(0xff2698ed);
                    game_line.setBackgroundColor(0xff2698ed);
                    game_content.setCurrentItem(1);
                    bottom_layout.setVisibility(View.VISIBLE);
                } else if (v.getId() == R.id.gamedogmain_gift) {
                    gamedogmain_gf.setTextColor(0xff2698ed);
                    gf_line.setBackgroundColor(0xff2698ed);
                    game_content.setCurrentItem(2);
                    bottom_layout.setVisibility(View.VISIBLE);
                }
            } else {
                if (v.getId() == R.id.gamedogmain_bestchose) {
                    gamedogmain_bestchose.setTextColor(0xff2698ed);
                    jx_line.setBackgroundColor(0xff2698ed);
                    game_content.setCurrentItem(0);
                    bottom_layout.setVisibility(View.VISIBLE);

                } else if (v.getId() == R.id.gamedogmain_game) {
                    gamedogmain_game.setTextColor(0xff2698ed);
                    game_line.setBackgroundColor(0xff2698ed);
                    game_content.setCurrentItem(1);
                    bottom_layout.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Only forwards to the base class; downlisten calls it after each download-button action.
     */
    @Override
    public void update() {
        super.update();
    }

    @Override
    protected void onDestroy() {
        // Drops this screen's reference to the download callback when the activity is destroyed.
        downloadRequestCallBackTY = null;
        super.onDestroy();
    }

    /**
     * Receives DownloadManager events for this item and answers each one by redrawing the screen
     * through the outer activity's refresh.
     */
    private class DownloadRequestCallBackTY extends RequestCallBack<File> {
        private DownloadInfo downloadInfo;
        private AppListItemData app;

        public DownloadRequestCallBackTY(DownloadInfo downloadInfo, AppListItemData app) {
            this.downloadInfo = downloadInfo;
            this.app = app;
        }

        /**
         * 刷新页面的下载状态
         */
        private void refreshListItem() {
            // Delegates to the activity's refresh, which rereads the record by did and redraws
            // both buttons and both bars.
            refresh();
        }

        @Override
        public void onStart() {
            refreshListItem();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // Logs, then redraws on every progress event, so the percentage moves as bytes arrive.
            LogUtils.i("下载中..............");
            refreshListItem();
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            // After redrawing, starts the installer on the same path the download was written to,
            // which apkPath derives from the item's title.
            refreshListItem();
            PackageUtils.installNormal(mContext, apkPath(app));
        }

        @Override
        public void onFailure(HttpException error, String msg) {

            try {
                // The toast text depends on substrings of msg: one for a socket timeout, one for a
                // failed host lookup, and one for anything else. A null msg throws inside the try
                // and is discarded, so no toast appears, but the redraw below still runs.
                if (msg.contains("SocketTimeout")) {
                    ToastUtils.show(mContext, "网络连接超时，请重新下载");
                } else if (msg.contains("Unable to resolve host ")) {
                    ToastUtils.show(mContext, "网络连接慢，请检查网络后重试");
                } else {
                    ToastUtils.show(mContext, "下载失败请重新尝试");
                }
            } catch (Exception e2) {
            }
            refreshListItem();
        }

        @Override
        public void onCancelled() {
            // A cancelled download also triggers a redraw, so the buttons return to their resume
            // or idle labels.
            refreshListItem();
        }
    }
}
