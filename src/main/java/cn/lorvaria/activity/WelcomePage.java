/*
 * Splash screen that asks for runtime permissions and then either fades briefly into MainActivity
 * or shows a cached start-up ad for 5000 ms. The ad image is read from app-private storage, and
 * its record comes from AddDataDao, keyed by the "startadver" preference. Tapping the ad goes to
 * MainActivity and then either opens the ad URL or queues a download. The download first fetches
 * app details over Volley, then hands them to DownloadManager on a worker thread. UI work is
 * wrapped in HandlerMission objects and sent to messageHandler, which is bound to the main looper.
 * The static helpers store and read images in private files by the last path segment of a key, and
 * compute an uppercase MD5 of the signing certificate.
 */
package cn.lorvaria.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorvaria.data.AdverData;
import cn.lorvaria.data.AppListItemData;
import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.market.MainActivity;
import cn.lorvaria.market.MainApplication;
import cn.lorvaria.market.R;
import cn.lorvaria.sqlite.AddDataDao;
import cn.lorvaria.tools.MessageHandler;
import cn.lorvaria.tools.NetTool;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import cn.trinea.android.common.util.PreferencesUtils;

import com.google.gson.Gson;
import com.lidroid.xutils.ToastUtils;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import permission.PermissionUtils;

public class WelcomePage extends Activity {
    /**
     * Root of the inflated layout; jumpani animates it, so it must be set before any callback
     * reaches jumpani.
     */
    private View view;
    private Button jump;
    private ImageView startadr;
    private Handler messageHandler;
    /**
     * Stays null unless getAdvertisement finds a cached image and at least one matching record;
     * the ad click listener dereferences it whenever status is 1 or 2.
     */
    private AdverData adverData = null;
    /**
     * Copied from the ad record: 1 opens the ad URL in a browser, 2 starts a download, and any
     * other value (including the default 0) only goes to MainActivity.
     */
    private int status;//广告打开方式
    private Bitmap bitmapbendi;
    /**
     * Fade length in milliseconds used when no ad is shown, so the splash lasts about 1.5 seconds.
     */
    public static final int MAX_WATTING_TIME = 1500;
    /**
     * Request queue handed to the ImageLoader built in getImageLoader; the download request
     * instead goes to MainApplication.queue.
     */
    private RequestQueue mQueue;
    private List<AppListItemData> appItemList;
    public static Application gApp;
    private DownloadManager downloadManager;
    ImageLoader mImageLoader;
    /**
     * Download folder chosen in onCreate; resolveApkPath builds APK paths from it, so it must be
     * set before initDownload runs.
     */
    public static String downPath;
    public static TextView versionstr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so that every later post through jumpani or the Volley
        // callbacks finds a handler on the main looper.
        messageHandler = new MessageHandler(Looper.getMainLooper());
        super.onCreate(savedInstanceState);
        view = View.inflate(this, R.layout.welcame_page, null);
        LinearLayout startView = (LinearLayout) view.findViewById(R.id.app_start_view);
        setContentView(view);

        jump = (Button) startView.findViewById(R.id.jump);
        startadr = (ImageView) startView.findViewById(R.id.start_adr);
        jump.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                redirectTo();
            }
        });

        // Holds the activity for the permission lambdas, which call its methods and pass it to
        // AndPermission.
        WelcomePage page = this;
        PermissionUtils utils = new PermissionUtils(this);

        //请求权限
        if (Build.VERSION_CODES.O > Build.VERSION.SDK_INT) {
            // Granted: online with a non-zero "statusad" preference tries the cached ad; offline
            // or statusad 0 fades for 1500 ms.
            utils.requestPermission(data -> {
                        //通过权限之后直接开始操作
                        if (NetTool.isConnecting(page.getApplicationContext())) {
                            if (PreferencesUtils.getInt(page.getApplicationContext(), "statusad") == 0) {
                                jumpani(MAX_WATTING_TIME);
                            } else {
                                getAdvertisement();
                            }
                        } else {
                            jumpani(MAX_WATTING_TIME);
                        }
                    },
                    data -> {
                        //权限失败，如果权限已经全部被拒绝，弹一窗显示去设置打开权限
                        if (AndPermission.hasAlwaysDeniedPermission(page, data)) {
                            page.jumpani(MAX_WATTING_TIME);
                            //跳到设置窗口
                            utils.showSettingDialog(data);
                        }
                        page.jumpani(MAX_WATTING_TIME);
                    },
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.CAMERA);
        } else {
            utils.requestPermission(data -> {
                        //通过权限之后直接开始操作
                        if (NetTool.isConnecting(page.getApplicationContext())) {
                            if (PreferencesUtils.getInt(page.getApplicationContext(), "statusad") == 0) {
                                jumpani(MAX_WATTING_TIME);
                            } else {
                                getAdvertisement();
                            }
                        } else {
                            jumpani(MAX_WATTING_TIME);
                        }
                    },
                    data -> {
                        //权限失败，如果权限已经全部被拒绝，弹一窗显示去设置打开权限
                        if (AndPermission.hasAlwaysDeniedPermission(page, data)) {
                            page.jumpani(MAX_WATTING_TIME);
                            //跳到设置窗口
                            utils.showSettingDialog(data);
                        }
                        page.jumpani(MAX_WATTING_TIME);
                    },
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.CAMERA);
        }

        // Uses external storage when it is mounted and otherwise falls back to a folder under the
        // app data directory.
        String sdcardState = Environment.getExternalStorageState();
        if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
            downPath = Environment.getExternalStorageDirectory() + "/gamedogmarket/gamed/";
        } else {
            downPath = "/data/data/cn.lorvaria.market/gamedogmarket/gamed/";
        }
        downloadManager = DownloadService.getDownloadManager(this);
        // A session resumed within 30000 ms (30 s) counts as the same analytics session.
        MobclickAgent.setSessionContinueMillis(30000L);
        MobclickAgent.openActivityDurationTrack(false);
    }

    /**
     * Shows the ad only if three checks pass in order: the file named by "startadver" exists in
     * private storage, it decodes to a bitmap, and AddDataDao returns a record for that key; every
     * other case falls back to the 1500 ms fade.
     */
    private void getAdvertisement() {
        if (isFileExist(PreferencesUtils.getString(getApplicationContext(), "startadver"), getApplicationContext())) {
            bitmapbendi = getBitmap2(PreferencesUtils.getString(getApplicationContext(), "startadver"), getApplicationContext());
            if (bitmapbendi != null) {
                List<AdverData> collectList = new AddDataDao(
                        getApplicationContext()).getCollectList(PreferencesUtils.getString(getApplicationContext(), "startadver"));
                if (collectList != null && collectList.size() > 0) {
                    // Only the first matching record is used, and its status decides what a tap
                    // does.
                    adverData = collectList.get(0);
                    status = adverData.getStatus();
                    if (adverData != null) {
                        startadr.setImageBitmap(bitmapbendi);
                        jump.setVisibility(View.VISIBLE);
                        // The ad stays on screen for 5000 ms unless the user taps the skip button
                        // or the image first.
                        jumpani(5000);//5秒后跳转到主页
                    } else {
                        jumpani(MAX_WATTING_TIME);
                    }
                } else {
                    jumpani(MAX_WATTING_TIME);
                }
            } else {
                // The file exists but does not decode, so the default welcome image replaces it
                // before the short fade.
                startadr.setImageResource(R.drawable.welcome_new);
                jumpani(MAX_WATTING_TIME);
            }
        } else {
            jumpani(MAX_WATTING_TIME);
        }
        // Attached on every path; with no ad loaded, status stays 0 and a tap just goes to
        // MainActivity.
        startadr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                MobclickAgent.onEvent(WelcomePage.this, "phoneassist11");
                // MainActivity is started and this activity finished first; the browser intent or
                // download is then started from the finishing activity.
                redirectTo();
                //打开网页
                if (status == 1) {
                    Uri uri = Uri.parse(adverData.getUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    //开始下载
                } else if (status == 2) {
                    initDownload(adverData.getName());
                    ToastUtils.show(WelcomePage.this, "请在下载管理里查看正在下载的游戏...");
                }
            }
        });

    }

    /**
     * Strips everything up to the last "/" and looks for that name among the app's private files,
     * e.g. "ads/start.png" is checked as "start.png"; null gives false.
     */
    public static boolean isFileExist(String fileName, Context context) {
        if (fileName == null)
            return false;

        fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
        if (Arrays.asList(context.fileList()).contains(fileName))
            return true;
        return false;
    }

    /**
     * Builds the loader lazily on first call. The LruCache counts entries, so it keeps at most 20
     * bitmaps. Each bitmap put into it is also written to a private file, so getBitmap2 can later
     * reload it from the same key.
     */
    public ImageLoader getImageLoader() {

        if (mImageLoader == null) {
            LruCache<String, Bitmap> mImageCache = new LruCache<String, Bitmap>(
                    20);
            ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {
                @Override
                public void putBitmap(String key, Bitmap value) {
                    mImageCache.put(key, value);
                    saveBitmap2(value, key, getApplicationContext());
                }

                @Override
                public Bitmap getBitmap(String key) {

                    return mImageCache.get(key);
                }
            };
            mImageLoader = new ImageLoader(mQueue, imageCache);
        }
        return mImageLoader;
    }

    /**
     * 存储图片
     */
    public static void saveBitmap2(Bitmap bitmap, String fileName, Context context) {
        // Uses the same last-segment naming as isFileExist and getBitmap2, so all three agree on
        // one file per key.
        fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the stream again when compress or flush threw before the close in the try
            // block.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 读取相应的图片
     */
    public static Bitmap getBitmap2(String fileName, Context context) {
        // Returns null when the file cannot be opened or read, and decodeByteArray also yields
        // null when the bytes are not an image; getAdvertisement treats null as "show the default
        // image".
        fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
        FileInputStream fis = null;
        Bitmap bitmap = null;
        try {
            fis = context.openFileInput(fileName);
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
            bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;

    }


    /**
     * Encodes the text as UTF-8 URL form, e.g. a space becomes "+"; on an encoding failure it
     * returns the empty string.
     */
    private String initEncode(String data) {
        String results = "";
        try {
            results = URLEncoder.encode(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Sends the work to the main looper because it can be called from the permission callbacks.
     * The view fades from 0.8 to 1.0 alpha over time milliseconds, e.g. 1500 gives a 1.5 s fade.
     * When the animation ends, it goes to MainActivity.
     */
    private void jumpani(final int time) {
        Message msg = Message.obtain();
        msg.obj = new MessageHandler.HandlerMission() {
            @Override
            public void exec() {
                AlphaAnimation aa = new AlphaAnimation(0.8f,1.0f );
                aa.setDuration(time);
                view.startAnimation(aa);
                aa.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        redirectTo();
                    }
                });
            }
        };
        messageHandler.sendMessage(msg);
    }

    /**
     * Reached from the skip button, the ad tap and the end of a fade, and each call starts
     * MainActivity and finishes this activity.
     */
    private void redirectTo() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Does nothing when adverData is null. Otherwise it requests the app details for the ad's aid
     * and parses the JSON with Gson into AppListItemData. It then posts to the main thread, which
     * starts a worker thread for the DownloadManager calls.
     */
    private void initDownload(String name) {
        if (adverData != null) {

            String url = "http://appstore-api.example/index.php?m=Android&a=view&aid="
                    + adverData.getAid();
            JsonObjectRequest jr = new JsonObjectRequest(url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {

                                Gson gson = new Gson();
                                final AppListItemData data = gson
                                        .fromJson(response.toString(),
                                                AppListItemData.class);

                                Message msg = Message.obtain();
                                msg.obj = new MessageHandler.HandlerMission() {
                                    @Override
                                    public void exec() {

                                        if (adverData != null) {
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    // A title that would place the file outside downPath
                                                    // gives null, and the download is abandoned.
                                                    String apkPath = resolveApkPath(data.getTitle());
                                                    if (apkPath == null) {
                                                        return;
                                                    }
                                                    // The download link is replaced with the ad's URL,
                                                    // so the ad record decides what is fetched.
                                                    data.setWlink(adverData.getUrl());
                                                    // Looks the download up by did: no record means a
                                                    // new download, a record with its file present is
                                                    // resumed, and a record whose file is gone is
                                                    // removed and added again.
                                                    DownloadInfo downloadInfo = downloadManager.getDownloadInfoByid(data
                                                            .getDid());
                                                    if (downloadInfo == null) {

                                                        try {
                                                            downloadManager.addNewDownload(data.getWlink(), data
                                                                    .getTitle(), apkPath, true,
                                                                    false, null, data.getDid(), data);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }

                                                    } else {

                                                        File file = new File(apkPath);
                                                        if (file.exists()) {
                                                            try {
                                                                downloadManager.resumeDownload(downloadInfo, null);
                                                            } catch (DbException e) {
                                                                e.printStackTrace();
                                                            }
                                                        } else {

                                                            try {
                                                                downloadManager.removeDownload(downloadInfo);
                                                                downloadManager.addNewDownload(data.getWlink(), data
                                                                        .getTitle(), apkPath, true, false, null, data
                                                                        .getDid(), data);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }

                                                        }

                                                    }
                                                }
                                            }.start();
                                        }

                                    }

                                };
                                messageHandler.sendMessage(msg);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    Message msg = Message.obtain();
                    msg.obj = new MessageHandler.HandlerMission() {
                        @Override
                        public void exec() {
                            ToastUtils.show(WelcomePage.this, "网络异常，下载失败!");
                        }
                    };
                    messageHandler.sendMessage(msg);
                }
            });

            // Lets Volley keep and reuse a cached response for this details URL.
            jr.setShouldCache(true);
            MainApplication.queue.add(jr);

        }
    }

    /**
     * Builds downPath + title + ".apk" and accepts it only if its canonical path stays under the
     * canonical downPath. For example, title "Demo" yields ".../gamed/Demo.apk", but "../../x"
     * resolves outside the folder and returns null; an IOException also returns null.
     */
    private static String resolveApkPath(String title) {
        String path = downPath + title + ".apk";
        try {
            // The trailing separator stops a sibling folder such as "gamed2" from passing the
            // prefix test.
            String basePath = new File(downPath).getCanonicalPath() + File.separator;
            if (new File(path).getCanonicalPath().startsWith(basePath)) {
                return path;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the page timing that onResume opens; both calls must stay paired for the
        // analytics to match up.
        MobclickAgent.onPageEnd("WelcomePage");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("WelcomePage");
        MobclickAgent.onResume(this);
    }

    /**
     * 获取签名消息摘要
     *
     * @return 签名的消息摘要
     */
    public static String getSignatureMd5(Context context) {
        String signatureMd5 = null;
        try {
            final PackageManager pm = context.getPackageManager();
            // 获取包管理器
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);// 获取包信息

            Signature[] signatures = pi.signatures;
            if (signatures == null || signatures.length <= 0) {
                return null;
            }

            if (signatures.length > 0) {
                signatureMd5 = getMD5(signatures[0].toByteArray());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return signatureMd5;
    }

    /**
     * 获取字节数组摘要
     *
     * @param val byte[]
     * @return 大写十六进制的MD5字符串
     */
    public static String getMD5(byte[] val) {
        MessageDigest md;
        StringBuffer sb = new StringBuffer(32);
        try {
            md = MessageDigest.getInstance("MD5");
            byte[] m = md.digest(val);
            for (int i = 0; i < m.length; i++) {
                // Without the 0x100 offset, bytes below 0x10 would give one hex digit and shift
                // every later pair.
                sb.append(Integer.toHexString(0x0100 + (m[i] & 0x00FF)).toUpperCase().substring(1, 3));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return sb.toString();
    }


}
