/*
 * Shows the splash screen while startup work runs in the background. onCreate records the static
 * instance, builds the shared device query string, initializes helpers, starts the network-check
 * and data-load threads, creates a main-looper handler, then sets up the loading animation and the
 * hidden version label. onStart either forwards the launching intent's extras to MainPage and
 * finishes, or starts an update-check thread. The update and network-error dialogs block until
 * MainPage.instance exists and are shown on that activity, not on this one. The static queryParams
 * string is built from the first collected PhoneInfo and appended to the update request URL.
 */
package cn.lorvaria.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.lorvaria.market.data.AppListItemData;
import cn.lorvaria.market.data.PhoneInfo;
import cn.lorvaria.market.image.util.LoadingView;
import cn.lorvaria.market.resource.ResourceManager;
import cn.lorvaria.market.sdk.SdkInitializer;
import cn.lorvaria.market.startup.StartupInitializer;
import cn.lorvaria.market.util.ApkUtil;
import cn.lorvaria.market.util.AppLogger;
import cn.lorvaria.market.util.AppVersionUtil;
import cn.lorvaria.market.util.ChannelUtil;
import cn.lorvaria.market.util.HttpFetcher;
import cn.lorvaria.market.util.PhoneInfoCollector;
import cn.lorvaria.market.util.ResponseDecoder;

import com.lorvaria.marketminiserver.DaemonServiceServer;

import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * @discription 欢迎界面
 */

public class WelcomePage extends Activity {

	/**
	 * Shared device parameters, each in the form "&key=value", appended to server request URLs;
	 * filled by buildQueryParams.
	 */
	private static String queryParams = "";

	LoadingView loadingView;
	
	long startTime=0;//欢迎界面启动时间
	
	private Context appContext;//应用程序上下文ApplicationContext

	/**
	 * Set true in onStart and false in onPause.
	 */
	private boolean isForeground = false;

	static WelcomePage startedInstance;

	public static WelcomePage instance;

	public static TextView versionView;

	/**
	 * Builds the string on first use when it is still empty; building reads WelcomePage.instance,
	 * so it depends on onCreate having set that field.
	 */
	public static String getQueryParams() {
		if("".equals(queryParams) || queryParams == null){
			buildQueryParams();
		}
		return queryParams;
	}

	/**
	 * Hashes the first signing certificate of this package. Returns null when there is no package
	 * info, no signatures, or any exception is thrown.
	 */
	private static String getSignatureMd5(Context context) {
		PackageManager localPackageManager;
		String packageName;
		localPackageManager = context.getPackageManager();
		packageName = context.getPackageName();
		try {
			PackageInfo packageInfo = localPackageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if (packageInfo != null) {
				Signature[] signatures = packageInfo.signatures;
				if (signatures != null && signatures.length > 0
						&& signatures.length != 0) {
					byte[] arrayOfByte = signatures[0].toByteArray();
					return md5Hex(arrayOfByte);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the MD5 digest as uppercase hex, 32 characters for the 16-byte digest, or null if
	 * hashing fails.
	 */
	private static String md5Hex(byte[] arrayOfByte) {
		int i = 0;
		StringBuffer localStringBuffer = new StringBuffer(32);
		try {
			MessageDigest localMessageDigest = MessageDigest
					.getInstance("MD5");
			arrayOfByte = localMessageDigest.digest(arrayOfByte);
			while (i < arrayOfByte.length) {
				// Setting bit 0x100 always gives three hex digits, so substring(1, 3) keeps both
				// digits including a leading zero: byte 0x0A becomes 0x10A, "10A", then "0A".
				int j = arrayOfByte[i] & 0xff | 0x100;
				String str = Integer.toHexString(j).toUpperCase()
						.substring(1, 3);
				localStringBuffer.append(str);
				i += 1;
			}
			return localStringBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Polls every 300 ms and blocks the calling thread until MainPage exists, because the dialog
	 * is attached to MainPage rather than to this splash activity.
	 */
	private void showUpdateDialog(final AppListItemData app) {
		// 等待MainPage实例化完成再弹出对话框，否则无法弹出
		while (MainPage.instance == null) {
			try {
				Thread.currentThread().sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// 对话框只能在主线程中创建和显示
		MainPage.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final AlertDialog.Builder builder = new AlertDialog.Builder(MainPage.instance);
				builder.setMessage("发现新版本，是否升级？");
				// The listeners receive this activity and the parsed app data, so confirming or
				// cancelling is handled relative to WelcomePage.
				builder.setPositiveButton("更新", new UpdateConfirmListener(WelcomePage.this, app));
				builder.setNegativeButton("取消", new UpdateCancelListener(WelcomePage.this));
				builder.show();
			}
		});
	}

	public static void releaseAll() {
		AppLogger.log("Welcomepage.releaseAll 退出程序-释放所有资源 [begin]");
		ResourceManager.releaseAll();
		AppLogger.log("Welcomepage.releaseAll 退出程序-释放所有资源 [end]");
	}
	
	/**
	 * Wraps a HandlerTask for this activity in a message so it runs on the main thread; handler is
	 * assigned in onCreate, so this needs onCreate to have run first.
	 */
	final synchronized void postToHandler(){
		Message message = Message.obtain();
		message.obj = new HandlerTask(this);
		handler.sendMessage(message);
	}
	
	private Handler handler;


	/**
	 * Only the first collected PhoneInfo is used, so an empty list throws. Spaces in the model
	 * become hyphens, e.g. "Nexus One" gives "model=Nexus-One", keeping the URL free of spaces.
	 */
	private static void buildQueryParams() {
		List<PhoneInfo> list = new ArrayList<PhoneInfo>();
		list = new PhoneInfoCollector().collect(WelcomePage.instance);
		queryParams = "&model="
				+ list.get(0).getModel().replaceAll(" ", "-") + "&release="
				+ list.get(0).getRelease() + "&width="
				+ list.get(0).getWidth() + "&height="
				+ list.get(0).getHeight() + "&macAddress="
				+ list.get(0).getMacAddtess()+"&source="+ChannelUtil.getSource(WelcomePage.instance);
	}

	/**
	 * Treats the network as available when either mobile or WiFi reports CONNECTED. It then waits
	 * 10 seconds and, if online, asks the server for a newer version. The return value reports
	 * only network availability, not whether an update was found; any request or parse error is
	 * logged and swallowed.
	 */
	public final boolean checkForUpdate() {
		// 检查移动网络或WiFi是否已连接
		ConnectivityManager connectivityManager = null;
		boolean isNetworkAvailable = true;
		connectivityManager = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE));
		NetworkInfo mobileNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// 没有移动网络或WiFi的设备上对应的NetworkInfo为null
		NetworkInfo.State mobileState = mobileNetworkInfo != null ? mobileNetworkInfo.getState() : null;
		NetworkInfo.State wifiState = wifiNetworkInfo != null ? wifiNetworkInfo.getState() : null;
		if (mobileState != NetworkInfo.State.CONNECTED
				&& wifiState != NetworkInfo.State.CONNECTED) {
			isNetworkAvailable = false;
		}
		try {
			// The 10-second sleep happens even when there is no network, delaying the result by
			// that much.
			Thread.currentThread().sleep(10000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		String str1 = "";
		String json = "";
		if (isNetworkAvailable) {
			str1 = "http://marketapi.appshop.example/index.php?m=android&a=appshop&appkey=cn.appshop.market&versioncode="
					+ AppVersionUtil.getVersionCode(this) + queryParams;
			try {
				InputStream is = HttpFetcher.fetch(str1,
						this);
				byte[] getReq = ResponseDecoder.decode(is);
				json = new String(getReq);
				AppLogger.log("WelcomePage  json:" + json);// 打印json串
				// The literal body "false" means no update; any other body must be a JSON object
				// with id, pubdate, rank, size, title, token and versions, or the parse throws
				// into the catch below.
				if (!json.equals("false")) {
					JSONObject json1 = new JSONObject(json);
					AppListItemData athacker = new AppListItemData();
					int j = json1.getInt("id");
					String pubdate = json1.getString("pubdate");
					String rank = json1.getString("rank");
					float sizeRog = Float.valueOf(json1.getString("size"));
					String title = json1.getString("title");
					String token = json1.getString("token");
					String versions = json1.getString("versions");
					int versionCode = AppVersionUtil.getVersionCode(this);

					athacker.setId(j);
					athacker.setName(title);
					athacker.setSize(sizeRog);
					athacker.setVersion(versions);
					athacker.setToken(token);
					// 这个地方所取图片的路径应该是动态获取，要修改的时候再改。
					athacker.setImageUrl("http://img1.appshop.example/2011/10/12/16-1110121SP60.png");
					// Records the currently installed version code, not the server's, on the item
					// passed to the update dialog.
					athacker.setVerionCode(versionCode);
					showUpdateDialog(athacker);
				}
			} catch (Exception e) {
				AppLogger.logException(e);
			}
		}
		return isNetworkAvailable;
	}

	/**
	 * Like showUpdateDialog it blocks until MainPage exists, but it builds and shows the dialog on
	 * the calling thread.
	 */
	public final void showNetworkErrorDialog() {
		// 等待MainPage实例化完成再弹出对话框，否则无法弹出
		while (MainPage.instance == null) {
			try {
				Thread.currentThread().sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		AppLogger.log("开始弹出网络连接失败对话框");
		final AlertDialog.Builder localAlertDialog = new AlertDialog.Builder(MainPage.instance);
		localAlertDialog.setTitle("网络连接失败");
		localAlertDialog.setMessage("网络连接失败，原因可能为网络不稳定或失效，请检查手机网络设置。");
		localAlertDialog.setPositiveButton("设置网络", new OpenNetworkSettingsListener(this));
		localAlertDialog.setNegativeButton("退出", new ExitListener(this));
		localAlertDialog.show();
	}
	
	//入口方法
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		//获取Application Context
		appContext = this.getApplicationContext();
		// Must be set before buildQueryParams, which reads WelcomePage.instance to collect phone
		// info and channel source.
		instance = this;
		// Android 2.2以下版本关闭http.keepAlive
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
			// Applies only when the SDK level, parsed from the string Build.VERSION.SDK, is below
			// FROYO (level 8).
			System.setProperty("http.keepAlive", "false");
		}
		//初始化请求中附带的手机信息参数
		buildQueryParams();
		
		StartupInitializer.init();//初始化
		
		ApkUtil.init(this);
		
		SdkInitializer.init(this);
		
		//检查网络
		new NetworkCheckThread(this).start();
		
		//加载数据
		new DataLoadThread(this).start();
		
		// Bound to the main looper so messages from postToHandler run on the UI thread even when
		// posted from the worker threads.
		handler = new UiHandler(Looper.getMainLooper());
		
		super.onCreate(savedInstanceState);
		//界面布局
		setContentView(R.layout.welcomepage);
		startService(new Intent(this, DaemonServiceServer.class));
		//欢迎界面进度条位置
		View progressBarView = findViewById(R.id.progressBarView);
			
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);

		loadingView = (LoadingView) findViewById(R.id.welcomepage_loadingview);
		// 欢迎界面帧动画
		int[] frameIds = new int[] { R.drawable.gd_loading_1,
				R.drawable.gd_loading_2, R.drawable.gd_loading_3,
				R.drawable.gd_loading_4, R.drawable.gd_loading_5,
				R.drawable.gd_loading_6 };
		loadingView.setFrames(frameIds);
		// 加载动画线程
		new LoadingAnimationThread(this).start();
		// 根据屏幕大小，相对布局进度条位置
		int yDimension = getWindowManager().getDefaultDisplay().getHeight();
		// Pushes the progress bar down to 71% of the screen height, e.g. 800 px gives a top
		// padding of 568 px.
		yDimension = (int) (yDimension * 0.71);
		progressBarView.setPadding(0, yDimension, 0, 0);
		// 版本名称
		versionView = (TextView) findViewById(R.id.versionCode);
		// The label is filled in but kept invisible, e.g. "版本：1.2(code:12)"; it is a public static
		// field so other code can reveal it.
		versionView.setVisibility(android.view.View.INVISIBLE);
		int versionCode = AppVersionUtil.getVersionCode(this);
		String str = "版本：" + AppVersionUtil.getVersionName(this) + "(code:" + versionCode + ")";
		versionView.setText(str);
		// Reports the activity start to the analytics agent, paired with its onPause/onResume
		// calls below.
		com.umeng.analytics.MobclickAgent.c(this);
	}
	
	@Override
	protected void onPause() {
		// Cleared before the superclass call so the flag is false as soon as pausing begins.
		isForeground = false;
		super.onPause();
		AppLogger.log("WelcomePage onPaused");
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {    
		super.onStart();
		Log.i("devtag", "testservice");
		AppLogger.log("getSignatureMd5:" + getSignatureMd5(appContext));
		startedInstance = this;
		isForeground = true;
		// Records the splash start time in milliseconds each time the activity comes to the
		// foreground.
		startTime=new Date().getTime();  
		Bundle bundle = this.getIntent().getExtras();
		// Any extras mean the launch came with app details: 13 string extras are copied to
		// MainPage (missing keys arrive as null) and this screen finishes without checking for
		// updates.
		if (bundle != null) {
			Intent intent = new Intent(this, MainPage.class);
			intent.putExtra("ac", bundle.getString("ac"));
			intent.putExtra("name", bundle.getString("name"));
			intent.putExtra("id", bundle.getString("id"));
			intent.putExtra("ip", bundle.getString("ip"));
			intent.putExtra("shorttitle", bundle.getString("shorttitle"));
			intent.putExtra("imgurl", bundle.getString("imgurl"));
			intent.putExtra("version", bundle.getString("version"));
			intent.putExtra("size", bundle.getString("size"));
			intent.putExtra("grade", bundle.getString("grade"));
			intent.putExtra("classid", bundle.getString("classid"));
			intent.putExtra("token", bundle.getString("token"));
			intent.putExtra("packagename", bundle.getString("packagename"));
			intent.putExtra("versionCode", bundle.getString("versionCode"));
			this.startActivity(intent);
			this.finish();
		} else {
				// Runs on every onStart without extras, so returning to this screen starts another
				// update check.
				new UpdateCheckThread(this).start();
		}
	}

}
