/*
 * Bootstraps the market app's shared process state: image cache and download folders, two Volley
 * request queues (one plain, one routed through a cookie-keeping Apache client), a main-looper
 * handler and push messaging. Once they are ready, the main process fetches the start-page ad and
 * every process posts the installed-app list to fetch the update list; both replies land in static
 * fields and preferences that other screens read. Ad data and its status live in shared fields
 * that both the ad reply and a push click overwrite. An uncaught-exception hook stops downloads
 * and then defers to the prior handler.
 */
package cn.lorvaria.market;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.lorvaria.activity.NewsDetailActivity;
import cn.lorvaria.common.DataTypeMap;
import cn.lorvaria.data.AdverData;
import cn.lorvaria.data.AppListItemData;
import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.receiver.GameInstalledReceiver;
import cn.lorvaria.sqlite.AddDataDao;
import cn.lorvaria.tools.MessageHandler;
import cn.lorvaria.tools.NetTool;
import cn.lorvaria.tools.PackageTool;
import cn.lorvaria.tools.PersistentCookieStore;
import cn.lorvaria.tools.TelephoneUtils;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.util.CacheManager;
import cn.trinea.android.common.util.PreferencesUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ToastUtils;
import com.lidroid.xutils.exception.DbException;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.common.UmLog;
import com.umeng.message.entity.UMessage;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permission.PermissionUtils;

public class MainApplication extends Application {
	/**
	 * Last ad parsed, written by the start-page ad reply and by a push click, and read later by
	 * the posted image task and the click routing.
	 */
	private AdverData addata = null;
	/**
	 * Ad status code shared by the ad request and push clicks; it is saved as "statusad" even when
	 * parsing fails, so a failure stores whatever value was last set.
	 */
	private int status;
	/**
	 * Plain Volley queue, used for image loads and the push download lookup; it does not share the
	 * cookie store.
	 */
	public static RequestQueue queue;
    private PushAgent mPushAgent;
    private DownloadManager downloadManager;
	public static RequestQueue queuecookie;// 创建一个请求队列对象
	/**
	 * Cookie store backed by the application context, attached to httpclient in onCreate so
	 * cookies outlive the process.
	 */
	public static PersistentCookieStore cookieStore;
	/**
	 * Apache client behind queuecookie; replaced in onCreate by one with a thread-safe connection
	 * manager.
	 */
	public static DefaultHttpClient httpclient;
	private boolean isfristload = true;
	public static Application gApp;
	/**
	 * Runs MessageHandler.HandlerMission tasks on the main looper; the ad reply uses it to start
	 * image loading.
	 */
	private Handler messageHandler;
	public static List<AppListItemData> updateAppList = null;//存放更新的应用的全局变量
	public static Object optionAdstart = null;//开机广告
	public static Object optionAd = null;

	// 缓存标识
	public static final String TAG_CACHE = "IMAGE_CACHE";

	/** 系统缓存器 */
	public static final ImageCache IMAGE_CACHE = CacheManager.getImageCache();

	/**
	 * Created lazily by getImageLoader and reused afterwards.
	 */
	ImageLoader mImageLoader;

	// 默认的Cache文件夹
	public static final String DEFAULT_CACHE_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/market/ImageCache";

	/**
	 * Default APK download folder, overwritten in onCreate depending on whether external storage
	 * is mounted.
	 */
	public static String downPath =Environment.getExternalStorageDirectory()
			+ "/gamedogmarket/gamed/";
	private PermissionUtils utils;
	@Override
	public void onCreate() {
		super.onCreate();
		utils=new PermissionUtils(this);
		gApp = this;

		// The image cache must be set up before the first activity asks for images, which is why
		// this runs first.
		IMAGE_CACHE.initData(getApplicationContext(), TAG_CACHE);
        IMAGE_CACHE.setContext(getApplicationContext());
        // Without mounted external storage, images are cached under the app's internal files
        // folder instead.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            IMAGE_CACHE.setCacheFolder(DEFAULT_CACHE_FOLDER);

        } else {
            IMAGE_CACHE.setCacheFolder("/data/data/cn.lorvaria.market/files");

        }
		// The same check picks the APK folder that bannerdown writes into.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			downPath = Environment.getExternalStorageDirectory()
					+ "/gamedogmarket/gamed/";
		} else {
			downPath = "/data/data/cn.lorvaria.market/gamedogmarket/gamed/";
		}
		// Kept in a field so a push-driven download can add or resume entries later.
		downloadManager = DownloadService.getDownloadManager(getApplicationContext());
		//创建volly请求队列
		queue = Volley.newRequestQueue(getApplicationContext());
		httpclient = new DefaultHttpClient();
		// 请求队列的多个线程同时使用这个client，需要线程安全的连接管理
		httpclient = new DefaultHttpClient(new ThreadSafeClientConnManager(httpclient.getParams(),
				httpclient.getConnectionManager().getSchemeRegistry()), httpclient.getParams());
		// A single store both persists cookies and feeds them to the client, so the ad and update
		// requests carry the same session.
		cookieStore = new PersistentCookieStore(gApp);
		httpclient.setCookieStore(cookieStore);
		HttpClientStack httpClientStack = new HttpClientStack(httpclient);
		// Every request added to queuecookie goes through httpclient and therefore shares its
		// cookies.
		queuecookie = Volley.newRequestQueue(getApplicationContext(),
				httpClientStack); // 使用带cookie的队列
		// Bound to the main looper, so posted tasks run on the UI thread whichever thread posts
		// them.
		messageHandler = new MessageHandler(Looper.getMainLooper());

		    // Returns null when the process list is unavailable or holds no matching pid; the ad
		    // is then skipped.
		    String processname = getProcessName(MainApplication.this, android.os.Process.myPid());
			if (processname != null) {
				// 只在主进程中加载启动页广告
				boolean defaultProcess = processname.equals("cn.lorvaria.market");
				if (defaultProcess) {
				   intadvertisementstartpage();
				 }
			}

		// Push setup and the update check run in every process, unlike the start-page ad.
		getUmengPush();
		getUpdateList();//获取更新列表
		// 应用安装、卸载时刷新各个列表(清单中注册的接收器收不到这两个广播)
		IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packageFilter.addDataScheme("package");
		// Registered in code with the "package" data scheme so install and removal broadcasts
		// reach it while the app runs.
		registerReceiver(new GameInstalledReceiver(), packageFilter);
		// Downloads are stopped first; the crash then goes on to the handler that was there before.
		final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Captured before replacement so the crash still reaches the original handler after
		// downloads are stopped.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {
				// A DbException while stopping is printed and ignored, so delegation below still
				// happens.
				try {
                    DownloadManager downloadManager= DownloadService.getDownloadManager(getApplicationContext());
                    downloadManager.stopAllDownload();
				} catch (DbException e) {
					e.printStackTrace();
				}
				// With no prior handler, the crash ends here after downloads stop.
				if (previousHandler != null) {
					previousHandler.uncaughtException(thread, throwable);
				}
			}
		});
	}



	/**
	 * 插入广告
	 */
	private void intadvertisementstartpage() {

		boolean isnet;//判断是否有网络
		Context context = getApplicationContext();
		isnet = NetTool.isConnecting(context);
		// Offline, the request is skipped, a toast is shown and optionAdstart is cleared.
		if (isnet) {
		// The channel comes from the manifest meta-data; if it is missing, getMetaValue returns
		// null and the query gets the literal text "null".
		String AdvertisementStartURL= DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=ad&a=view&id=353&"+
					"umengchannel="+ getMetaValue(getApplicationContext(),"UMENG_CHANNEL");
			JsonObjectRequest AdvertisementStart = new JsonObjectRequest(AdvertisementStartURL, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								status = response.getInt("status");
								JSONObject data = response.getJSONObject("data");
								// Copies the client's current cookies into the persistent store so
								// the next launch reuses them.
								List<Cookie> cookies = httpclient.getCookieStore().getCookies();
								for (Cookie cookie : cookies) {
									Log.e("phoneassist", cookie.getName());
									cookieStore.addCookie(cookie);
								}
								// Statuses 1 and 2 build the same AdverData from "data"; any other
								// status leaves addata as it was, possibly set by an earlier push
								// click.
								if (status == 1) {
									addata = new AdverData();
									addata.setAid(Integer.parseInt(data.getString("aid")));
									addata.setUrl(data.getString("url"));
									addata.setLitpic(data.getString("litpic"));
									addata.setName(data.getString("name"));
									addata.setToken(data.getString("token"));
								}
								if (status == 2) {
									addata = new AdverData();
									addata.setAid(Integer.parseInt(data.getString("aid")));
									addata.setUrl(data.getString("url"));
									addata.setLitpic(data.getString("litpic"));
									addata.setName(data.getString("name"));
									addata.setToken(data.getString("token"));
								}
								// Stored before the ad is compared so readers of "statusad" see
								// this reply's status.
								PreferencesUtils.putInt(getApplicationContext(), "statusad", status);
								if (addata != null) {
									String litpictest = PreferencesUtils.getString(getApplicationContext(), "startadver");
									// The ad is saved and its image fetched only when its litpic
									// differs from the one stored last time; an unchanged image
									// causes no extra work.
									if (litpictest == null || !litpictest.equals(addata.getLitpic())) {
										PreferencesUtils.putString(getApplicationContext(), "startadver", addata.getLitpic());
										AddDataDao addatadao = new AddDataDao(getApplicationContext());
										addatadao.saveAdverData(addata, status);
										// The image fetch is wrapped as a HandlerMission and
										// posted to the main looper rather than called inline.
										Message message = Message.obtain();
										message.obj = new MessageHandler.HandlerMission() {
											@Override
											public void exec() {
												// The listeners do nothing: the load only fills the
												// cache, whose putBitmap also writes the image to
												// internal storage.
												getImageLoader().get(addata.getLitpic(), new ImageLoader.ImageListener() {
													@Override
													public void onErrorResponse(VolleyError error) {

													}

													@Override
													public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

													}
												});

											}
										};
										messageHandler.sendMessage(message);
									}
								}
								isfristload = false;
							} catch (JSONException e) {
								e.printStackTrace();
								// A JSON error still records the status, possibly one read before
								// the failing field.
								PreferencesUtils.putInt(getApplicationContext(), "statusad", status);
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// A network failure clears the start ad and records the last known status.
					MainApplication.optionAdstart = null;
					PreferencesUtils.putInt(getApplicationContext(), "statusad", status);
				}
			});
			// Lets Volley answer a repeat of this request from its HTTP cache.
			AdvertisementStart.setShouldCache(true);//可以设置缓存
			MainApplication.queuecookie.add(AdvertisementStart);
		}else{
			ToastUtils.show(MainApplication.gApp,"断网了");
			MainApplication.optionAdstart=null;
		}
	}

	/**
	 * 加载图片的类
	 * @return
	 */
	public ImageLoader getImageLoader() {
		// Not synchronized, so the first call should come from one thread, as the main-looper task
		// does.
		if (mImageLoader == null) {

			// Capacity 20 counts entries, since no sizeOf is overridden.
			LruCache<String, Bitmap> cache = new LruCache<String , Bitmap>(20);
			mImageLoader = new  ImageLoader(queue, new ImageLoader.ImageCache() {

				@Override
				public void putBitmap(String key, Bitmap value) {
					cache.put(key, value);
					// Each bitmap that Volley caches is also written to internal storage, so
					// getBitmap2 can read it after a restart.
					saveBitmap2(value, key, MainApplication.this.getApplicationContext());
				}

				@Override
				public Bitmap getBitmap(String key) {
					return cache.get(key);
				}
			});
		}
		return mImageLoader;
	}

	public static void saveBitmap2(Bitmap bm, String path , Context context) {
		// Only the last path segment is used, e.g. "img/ad/a.jpg" gives "a.jpg"; two URLs ending
		// in the same name share one file.
		String fileName = path.substring(path.lastIndexOf("/") + 1);
		// 保存到data应用数据目录下
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE overwrites an existing file of that name in the app's files folder.
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/*
	 * 从data应用目录读取保存的图片
	 */
	public static Bitmap getBitmap2( String path  , Context context) {
		// Uses the same last-segment naming as saveBitmap2 so a URL maps back to the file it was
		// saved under.
		String fileName = path.substring(path.lastIndexOf("/") + 1);
		Bitmap bm = null;
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(fileName);
			// Reads the whole file in one buffer sized from available(); decodeByteArray returns
			// null if the bytes are not an image.
			byte[] b = new byte[fis.available()];
			fis.read(b);
			fis.close();
			bm = BitmapFactory.decodeByteArray(b, 0, b.length);
			return bm;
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
		// Reached when the file is missing or reading fails.
		return null;
	}

	/**
	 * 获取Manifest 内配置的UMENG_CHANNEL的值
	 * @param context
	 * @param metaKey
	 * @return
	 */
	public  String getMetaValue(Context context, String metaKey) {
		ApplicationInfo appInfo = null;
		String value = null;
		// Null inputs, a missing package or absent meta-data all end in null.
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			appInfo =context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (null != appInfo) {
				if (appInfo.metaData != null) {
					value = appInfo.metaData.getString(metaKey);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 获取进程名称
	 * **/
	private  String getProcessName(Context context, int pid) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		if (runningApps == null) {
			return null;
		}
		for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
			// The first process whose pid matches gives the name; the main process name equals the
			// package name.
			if (procInfo.pid == pid) {
				return procInfo.processName;
			}
		}
		return null;
	}

	/**
	 * 应用内的版本检查更新
	 * **/
	private void getUpdateList(){
		boolean isnet;//判断是否有网络
		Context context = this;
		isnet = NetTool.isConnecting(context);
		if(isnet) {
			//加载数据
			String urllist = DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=android&a=checkupdate";//获取更新列表
			// Gathered once when the request is built; getParams reads this list when the request
			// is sent.
			final List<PackageInfo> installAppList = PackageTool.getInstalledNonSysAppList(getApplicationContext());//系统中安装的所有应用
			final Map<String, PackageInfo> installAppsMap = new HashMap<String, PackageInfo>();//将应用的所用信息存储到map中
			StringRequest update = new StringRequest(Request.Method.POST, urllist, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					List<Cookie> cookies = httpclient.getCookieStore().getCookies();
					for (Cookie cookie : cookies) {
						Log.e("phoneassist", cookie.getName());
						cookieStore.addCookie(cookie);
					}
					try {
						// A null, empty or "false" body means no updates; otherwise the body must
						// parse as a JSON array, or JSONException leaves updateAppList unchanged.
						if (response != null && ! "false".equals(response) && ! "".equals(response)) {
							// 先校验返回内容是否为JSON数组
							new JSONArray(response);
							// Replaces the shared list wholesale; it stays null until the first
							// successful reply.
							MainApplication.updateAppList = new Gson().fromJson(response,new TypeToken<List<AppListItemData>>() {}.getType());

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.d("market","失败");
				}
			}) {
				@Override
				protected Map<String, String> getParams() {
					// Fills a package-name map that the request itself never reads again.
					for (PackageInfo appItem : installAppList) {
						installAppsMap.put(appItem.packageName, appItem);
					}
					// Puts separators only between entries, never before the first.
					boolean flag = true;
					StringBuilder localappinfoStr = new StringBuilder();
					for (PackageInfo pi : installAppList) {
						if (flag) {
							flag = false;
						} else {
							localappinfoStr.append("||||");
						}
						// Each app is "name|||versionCode", joined by "||||": apps a v3 and b v7
						// give "a|||3||||b|||7".
						localappinfoStr.append(pi.packageName + "|||"
								+ pi.versionCode);
					}
					String localapplist = localappinfoStr.toString();
					Map<String, String> map = new HashMap<String, String>();
					map.put("userAppInfos", localapplist);
					// Device identifiers are sent alongside the app list.
					map.put("imei", TelephoneUtils.getImei(MainApplication.this.getApplicationContext()));//获取IMEI
					map.put("mac", TelephoneUtils.getMacAddress(MainApplication.this.getApplicationContext()));//获取mac地址
					return map;
				}
			};
			// Turned off so each launch checks against the current install list.
			update.setShouldCache(false);
			MainApplication.queuecookie.add(update);
		}

	}
	 /**
	 * 初始化友盟推送相关内容
	 * **/
	private void getUmengPush() {
		//友盟推送相关内容
		mPushAgent = PushAgent.getInstance(this);
		/**
		 * 该Handler是在BroadcastReceiver中被调用，故
		 * 如果需启动Activity，需添加Intent.FLAG_ACTIVITY_NEW_TASK
		 * * */
		UmengMessageHandler messageHandler = new UmengMessageHandler() {
			/**
			 * 自定义消息的回调方法
			 * */
			@Override
			public void dealWithCustomMessage(final Context context, final UMessage msg) {
				// Posts to the calling thread's looper, delaying the click record and toast until
				// that thread's current work ends.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
						Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
					}
				});
			}

			/**
			 * 自定义通知栏样式的回调方法
			 * */
			@Override
			public Notification getNotification(Context context, UMessage msg) {
				// Builder id 1 draws title, text and both icons in a custom layout; any other id
				// falls back to the library's default notification.
				switch (msg.builder_id) {
					case 1:
						Notification.Builder builder = new Notification.Builder(context);
						RemoteViews myNotificationView = new RemoteViews(context.getPackageName(),
								R.layout.notification_view);
						myNotificationView.setTextViewText(R.id.notification_title, msg.title);
						myNotificationView.setTextViewText(R.id.notification_text, msg.text);
						myNotificationView.setImageViewBitmap(R.id.notification_large_icon,
								getLargeIcon(context, msg));
						myNotificationView.setImageViewResource(R.id.notification_small_icon,
								getSmallIconId(context, msg));
						builder.setContent(myNotificationView)
								.setSmallIcon(getSmallIconId(context, msg))
								.setTicker(msg.ticker)
								.setAutoCancel(true);

						// Returns the notification from the deprecated getNotification call.
						return builder.getNotification();
					default:
						//若填写的builder_id并不存在，使用默认样式
						return super.getNotification(context, msg);
				}
			}
		};
		mPushAgent.setMessageHandler(messageHandler);

		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				try {
					// The custom payload must be JSON with "status" and a "data" object holding
					// aid, url, litpic, name and token; any missing key aborts here.
					JSONObject   jsonObjectinfo = new JSONObject(msg.custom);
					status = jsonObjectinfo.getInt("status");
					JSONObject   jsonObject = jsonObjectinfo.getJSONObject("data");
					addata = new AdverData();
					addata.setStatus(jsonObjectinfo.getInt("status"));
					addata.setAid(Integer.parseInt(jsonObject.getString("aid")));
					addata.setUrl(jsonObject.getString("url"));
					addata.setLitpic(jsonObject.getString("litpic"));
					addata.setName(jsonObject.getString("name"));
					addata.setToken(jsonObject.getString("token"));
				} catch (JSONException e) {
					// An unreadable message opens nothing.
					e.printStackTrace();
					return;
				}
				// Status 2 downloads the app with that aid; any other status opens its detail
				// page.
				if (addata.getStatus() == 2) {
					bannerdown(addata.getAid());
				} else {
					// The detail page receives aid, title and litpic as strings.
					Intent intent = new Intent(getApplicationContext(),NewsDetailActivity.class);//进系详情页
					Bundle bundle = new Bundle();
					bundle.putString("aid", addata.getAid()+"");
					bundle.putString("title", addata.getName());
					bundle.putString("litpic", addata.getLitpic());
					intent.putExtras(bundle);
					// Required because the activity is started from the application context,
					// outside any task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		};
		mPushAgent.setNotificationClickHandler(notificationClickHandler);

		// Both outcomes are only logged; nothing else depends on the device token.
		mPushAgent.register(new IUmengRegisterCallback() {
			@Override
			public void onSuccess(String deviceToken) {
				UmLog.e("lorvaria", "device token: " + deviceToken);
			}
			@Override
			public void onFailure(String s, String s1) {
				UmLog.e("lorvaria", "device token: " + s+s1);
			}
		});

	}

	/**
	 * 推送下载：获取应用详情并开始下载
	 */
	private void bannerdown(final int aid ) {
		// The aid is put into the query unencoded; as an int it cannot break the URL.
		String urllist = "http://api.market.example/index.php?m=Android&a=view&aid="+ aid;

		StringRequest loadData = new StringRequest(urllist, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				AppListItemData appdata;
				try {
					// Malformed JSON and an empty reply both give null, handled just below.
					appdata = new Gson().fromJson(response, AppListItemData.class);
				} catch (JsonSyntaxException e) {
					appdata = null;
				}
				// An empty or unreadable reply starts no download.
				if (appdata == null) {
					return;
				}
				// The reply's id is replaced with the aid from the push, which the caller
				// supplied.
				appdata.setId(aid);
				// The main screen is opened first so the download can be followed in the app.
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				// Looked up by the reply's did, so a push for an app already queued resumes it
				// instead of adding a duplicate.
				DownloadInfo downloadInfo = downloadManager.getDownloadInfoByid(appdata.getDid());
				if (downloadInfo == null) {
					try {
						// The file goes to downPath under a name built from the title, e.g. "A/B"
						// becomes "A_B.apk".
						downloadManager.addNewDownload( appdata.getWlink(), appdata.getTitle(),
								downPath + apkFileName(appdata.getTitle()), true, false, null, appdata.getDid(), appdata);
					} catch (DbException e) {
						e.printStackTrace();
					}
				} else {
					try {
						// A DbException while adding or resuming is printed, but the toast still
						// says the download started.
						downloadManager.resumeDownload(downloadInfo, null);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				ToastUtils.show(getApplicationContext(), "应用已经开始下载,请在管理模块下载中查看");
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {


			}
		});
		loadData.setShouldCache(true);
		// Uses the plain queue, so this lookup sends no stored cookies.
		MainApplication.queue.add(loadData);
	}

	/**
	 * 由应用标题生成下载目录内的apk文件名
	 */
	private static String apkFileName(String title) {
		// Slashes become underscores so the title cannot create subfolders; a null title gives
		// "null.apk".
		return String.valueOf(title).replace('/', '_').replace('\\', '_') + ".apk";
	}
}
