/*
 * Shows one article page in a WebView. onCreate reads the extras and initView wires the views and
 * WebView settings. A URL is then chosen: an article address built from aid, or the caller's own
 * url when aid is null or "-1". setView loads that URL. MyWebViewClient hands every followed link
 * to an outside ACTION_VIEW intent, and after each page finishes it injects script that routes
 * image taps through the imagelistner bridge to ImagePreviewActivity. webclient drives the
 * progress bar and swaps the WebView for fullscreen video in videoframe; its state in xCustomView
 * is shared with onKeyDown and hideCustomView.
 */
package cn.lorvaria.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorvaria.common.DataTypeMap;
import cn.lorvaria.data.NewsDetailInfo;
import cn.lorvaria.market.MainApplication;
import cn.lorvaria.market.R;
import cn.lorvaria.tools.MessageHandler;
import com.android.volley.RequestQueue;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯正文
 * 
 */
public class NewsDetailActivity extends Activity{

	private WebView bodyView;
	/**
	 * Callback handed over with the fullscreen video view; onHideCustomView calls it to tell the
	 * WebView that the view is gone.
	 */
	private WebChromeClient.CustomViewCallback xCustomViewCallback;
	private String url;
	private String title;
	private ImageView imgBack;
	private ImageView btn_search;

	/**
	 * 标题、发布时间
	 */
	private TextView tvStrategyDetailName, tvStrategyDetailTime;
	private RequestQueue mQueue;
	private String aid;
	private String date;
	private LinearLayout layoutStrategyHeader;
	private String litpic;
	/**
	 * Static and public, so it is shared by every instance; setView replaces it only when the
	 * detail info carries a non-empty list.
	 */
	public static List<String> videoList=new ArrayList<String>();
	private Button fullscreen_btn;
	int dingCount = 0;
	int caiCount = 0;
	private boolean iscai = true;
	private FrameLayout videoframe;
	/**
	 * Non-null exactly while a fullscreen video view sits in videoframe; inCustomView and both
	 * webclient video callbacks decide on it.
	 */
	private View xCustomView;
	/**
	 * Set by onConfigurationChanged: true after a switch to portrait, false after a switch to
	 * landscape.
	 */
	private boolean islandport;
	private View zhezhao;
	private Handler messageHandler;
	private ProgressBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.queue;
		Bundle b = getIntent().getExtras();
		aid = b.getString("aid");
		title = b.getString("title");
		litpic = b.getString("litpic");
		date = b.getString("date");
		// initView must run before the aid check, because the fallback branch hides
		// fullscreen_btn, which is only looked up in initView.
		initView();
		// An aid of null or "-1" marks a caller that supplies its own page, so title and url are
		// taken straight from the intent extras instead of the article address.
		if (aid == null || aid.equals("-1")) {
			title = getIntent().getStringExtra("title");
			url = getIntent().getStringExtra("url");
			fullscreen_btn.setVisibility(View.GONE);
		} else {
			// Otherwise the page is the article view for this aid; aid 123, for example, ends the
			// address with &aid=123.
			url = "http://api.appmarket.example/index.php?m=Article&a=show&aid=" + aid;
		}
		// setView is given null here, so it hides the fullscreen button and leaves videoList
		// unchanged before loading url.
		setView(null);
	}

	@SuppressLint({ "NewApi", "JavascriptInterface" })
	private void initView() {
		imgBack = (ImageView) findViewById(R.id.strategy_detail_back_img);
		btn_search = (ImageView) findViewById(R.id.btn_search);
		tvStrategyDetailName = (TextView) findViewById(R.id.strategy_detail_name_tv);
		tvStrategyDetailTime = (TextView) findViewById(R.id.strategy_detail_time_tv);
		bodyView = (WebView) findViewById(R.id.strategy_detail_content_wv);
		bar=(ProgressBar) findViewById(R.id.strategy_detail_loading);
		fullscreen_btn = (Button) findViewById(R.id.fullscreen_btn);
		layoutStrategyHeader = (LinearLayout) findViewById(R.id.strategy_detail_main_msg);
		// Tapping the overlay only hides it; no code in this class makes it visible again.
		zhezhao = this.findViewById(R.id.view_zhezhao);
		zhezhao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				zhezhao.setVisibility(View.GONE);
			}
		});
		videoframe = (FrameLayout) findViewById(R.id.video_view);
		// The title header stays hidden until setView has filled it in.
		layoutStrategyHeader.setVisibility(View.GONE);
		// JavaScript must be on, because both the image-tap script injected after each page load
		// and the imagelistner bridge run as page script.
		bodyView.getSettings().setJavaScriptEnabled(true);
		bodyView.getSettings().setPluginState(WebSettings.PluginState.ON);
		bodyView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		bodyView.getSettings().setAllowFileAccess(false);
		bodyView.getSettings().setDefaultTextEncodingName("UTF-8");
		bodyView.getSettings().setSupportMultipleWindows(true);
		bodyView.getSettings().setLoadWithOverviewMode(true);
		bodyView.getSettings().setUseWideViewPort(false);// 这个很关键
		bodyView.getSettings().setUserAgentString("lorvaria/1.0 (Linux; Android 4.2.1; en-us; Nexus 4 Build/JOP40D) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19");
		client = new webclient();
		// Only above API 13 does the WebView get the custom client. Older versions get a plain
		// WebChromeClient, so the progress bar is not driven by page progress and client's video
		// callbacks are never called, which leaves inCustomView false.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)bodyView.setWebChromeClient(client);
		else bodyView.setWebChromeClient(new WebChromeClient());
		bodyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		// The back arrow walks the WebView history first and closes the activity only when there
		// is nothing left to go back to; the hardware back key in onKeyDown does not do this.
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bodyView.canGoBack()) {
					bodyView.goBack();
					return;
				}
				finish();
			}
		});
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Fills the header, sets the fullscreen button's visibility from the detail info's list, and
	 * starts loading url with the bridge and page client attached. The progress bar is hidden
	 * right after loadUrl; webclient shows it again as progress arrives.
	 */
	@SuppressLint("JavascriptInterface")
	private void setView(NewsDetailInfo detailInfo) {
		if(detailInfo==null||detailInfo.getList()==null||detailInfo.getList().size() == 0){
			fullscreen_btn.setVisibility(View.GONE);
		}else{
			videoList = detailInfo.getList();
			fullscreen_btn.setVisibility(View.VISIBLE);
		}

		tvStrategyDetailName.setText(title);
		tvStrategyDetailTime.setText(date);
		bodyView.loadUrl(url);
		// The bridge object is exposed to page script as window.imagelistner, the name the
		// injected image script calls into.
		bodyView.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
		bodyView.setWebViewClient(new MyWebViewClient());
		bar.setVisibility(View.GONE);
		layoutStrategyHeader.setVisibility(View.VISIBLE);
	}

	// 给页面中的图片加上点击事件, 点击时打开图片预览
	@android.webkit.JavascriptInterface
	private void addImageClickListner() {
		// Runs script in the current page that collects every img src into one array, then gives
		// each image an onclick. The inner function captures its own i, so tapping the third image
		// calls openImage(array, 2) rather than passing the loop's final index.
		bodyView.loadUrl("javascript:(function(){" + "var objs = document.getElementsByTagName(\"img\"); var array = [];"
				+ "for(var i=0;i<objs.length;i++)  {" + "array.push(objs[i].src);"
				+ "}" + "for(var i=0;i<objs.length;i++)  {" + "    objs[i].onclick=(function(i)  " + "    { "
				+ "         return function(){" + "window.imagelistner.openImage(array,i);  " + "}" + "    })(i)  " + "}"
				+ "})()");
	}

	private String getUrl() {
		return DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=Article&a=view&aid=" + aid;
	}

	/**
	 * Bridge object whose annotated method page script can call; it holds the activity as the
	 * context for starting the preview.
	 */
	public class JavascriptInterface {
		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		/**
		 * Called from page script with all image srcs and the tapped index, which are passed on to
		 * ImagePreviewActivity in index-then-array order.
		 */
		@android.webkit.JavascriptInterface
		public void openImage(String[] imgs, int position) {
			ImagePreviewActivity.showImagePrivew(context, position, imgs);
		}
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape hides the header container, fullscreen button, title and time so the content
		// fills the screen. Portrait shows them again, the fullscreen button included. The
		// progress bar is hidden in both cases.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i("webview", "   现在是横屏1");
			findViewById(R.id.strategy_detail).setVisibility(View.GONE);
			fullscreen_btn.setVisibility(View.GONE);
			findViewById(R.id.strategy_detail_name_tv).setVisibility(View.GONE);
			findViewById(R.id.strategy_detail_time_tv).setVisibility(View.GONE);
			bar.setVisibility(View.GONE);
			islandport = false;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.i("webview", "   现在是竖屏1");
			islandport = true;
			fullscreen_btn.setVisibility(View.VISIBLE);
			findViewById(R.id.strategy_detail).setVisibility(View.VISIBLE);
			findViewById(R.id.strategy_detail_name_tv).setVisibility(View.VISIBLE);
			findViewById(R.id.strategy_detail_time_tv).setVisibility(View.VISIBLE);
			bar.setVisibility(View.GONE);
		}
	}

	/**
	 * Assigned in initView; hideCustomView goes through it even when the WebView was given a plain
	 * WebChromeClient.
	 */
	private webclient client;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The WebView is paused along with the activity, and onResume resumes it.
		if (bodyView != null) bodyView.onPause();
		 // The page name passed to onPageEnd must match the one given to onPageStart in onResume
		 // for the analytics pair to close.
		 MobclickAgent.onPageEnd("NewsDetailActivity");
		 MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (bodyView != null) bodyView.onResume();
		 MobclickAgent.onPageStart("NewsDetailActivity");
		 MobclickAgent.onResume(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first leaves fullscreen video if one is shown; otherwise it finishes at once,
		// without stepping back through WebView history. Other keys return false and are left
		// unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (inCustomView()) {
				hideCustomView();
				return true;
			}
			finish();
			return true;
		}
		return false;
	}

	public boolean inCustomView() {
		return (xCustomView != null);
	}

	public void hideCustomView() {
		client.onHideCustomView();
	}

	class webclient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar is made visible on every update and hidden only at 100, so a load reaching
			// 40 shows it at 40 and the final callback at 100 removes it.
			bar.setVisibility(View.VISIBLE);
			
			bar.setProgress(newProgress);
			
			if (newProgress == 100) {
				bar.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public Bitmap getDefaultVideoPoster() {

			return super.getDefaultVideoPoster();
		}

		@Override
		public View getVideoLoadingProgressView() {

			return super.getVideoLoadingProgressView();
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Landscape is requested and the WebView hidden before the duplicate check; if a video
			// view is already shown, the new one is declined at once through its own callback.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			bodyView.setVisibility(View.GONE);
			if (xCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}
			// The video view fills videoframe, and its callback is kept for onHideCustomView.
			videoframe.addView(view);
			xCustomView = view;
			xCustomViewCallback = callback;
			videoframe.setVisibility(View.VISIBLE);
			bodyView.getSettings().setJavaScriptEnabled(true);
			bodyView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		@Override
		public void onHideCustomView() {
			// Returns at once when no video view is shown, so a second call after the view is gone
			// does nothing.
			if (xCustomView == null) return;

			// Hide the custom view.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			xCustomView.setVisibility(View.GONE);

			// Remove the custom view from its container.
			videoframe.removeView(xCustomView);
			// xCustomView is cleared before the WebView is told, so inCustomView reports false
			// from here on.
			xCustomView = null;
			videoframe.setVisibility(View.GONE);
			xCustomViewCallback.onCustomViewHidden();
			// Show the content view.
			bodyView.getSettings().setJavaScriptEnabled(true);
			bodyView.getSettings().setPluginState(WebSettings.PluginState.ON);
			bodyView.setVisibility(View.VISIBLE);
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true means the WebView never navigates for a followed link; the URL goes
			// to whatever app handles ACTION_VIEW for it.
			Intent intent = new Intent();
	        intent.setAction(Intent.ACTION_VIEW);
	        Uri content_url = Uri.parse(url);
	        intent.setData(content_url);
			// The link opens in the viewer alone; a scheme that no app handles opens nothing.
			try {
		        startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// JavaScript is switched on again at both page start and page finish.
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			// Injected only after super has run on a finished page, because the img elements must
			// exist before handlers can be attached.
			addImageClickListner();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}
}
