/*
 * Shows the page whose address comes in the "url" extra inside a WebView, with a progress bar, a
 * back button that walks the page history, and full-screen video. loadview configures the WebView
 * and its chrome client; intview wires the back button, loads the address and installs a client
 * that sends video links to another app and loads other links in place. The inner webclient moves
 * a page's full-screen view into videoframe and back, requesting landscape and then portrait, and
 * xCustomView records whether one is shown, which the back key checks. The running instance is
 * kept in the static detailwv.
 */
package cn.lorvaria.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorvaria.market.R;

import com.ruiyi.lib.hfb.umeng.UmengEvents;

import java.text.DecimalFormat;

public class DetailWebViewActivity extends Activity {

	private String url;
	private WebView bodyView;
	private float sumSize;
	private TextView sizename;
	private int version = 0;
	private boolean islandport;
	private final DecimalFormat df = new DecimalFormat("0.00");
	private FrameLayout videoframe;
	public ProgressBar bar;
	/**
	 * Set to the newest instance in onCreate.
	 */
	public static DetailWebViewActivity detailwv;

	public static String headTitle;

	/**
	 * Full-screen view handed over by onShowCustomView; non-null while one is shown, and onResume
	 * also clears it.
	 */
	private View xCustomView;
	/**
	 * Callback saved with that view and told when it is dismissed.
	 */
	private WebChromeClient.CustomViewCallback xCustomViewCallback;
	private webclient client;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as window features can only be requested before content
		// is set.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.lorvaria_app_detail_webview);
		detailwv = this;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			url = bundle.getString("url"); // 详情链接
		}
		loadview();
		intview();
	}

	// 初始化控件
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	private void loadview() {
		videoframe = (FrameLayout) findViewById(R.id.video_view);
		bodyView = (WebView) findViewById(R.id.webview);
		bar=(ProgressBar) findViewById(R.id.pb);

		WebSettings ws = bodyView.getSettings();
		ws.setJavaScriptEnabled(true); // 支持js

		bodyView.getSettings().setPluginState(WebSettings.PluginState.ON); // 支持插件
		bodyView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		bodyView.getSettings().setAllowFileAccess(false); // 不允许访问文件数据
		bodyView.getSettings().setDefaultTextEncodingName("UTF-8");
		bodyView.getSettings().setSupportMultipleWindows(true);
		bodyView.getSettings().setLoadWithOverviewMode(true); // 支持内容重新布局
		bodyView.getSettings().setUseWideViewPort(true); // 启用宽视口
		bodyView.getSettings()
				.setUserAgentString(
						"lorvaria/1.0 (Linux; Android 4.2.1; en-us; Nexus 4 Build/JOP40D) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19");

		client = new webclient();
		// The custom client, which drives the progress bar and full-screen video, is used only
		// above API 13; older versions get a plain client and no progress updates.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			bodyView.setWebChromeClient(client);
		} else {
			bodyView.setWebChromeClient(new WebChromeClient());
		}

		bodyView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 横竖屏条件切换
	 */

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// Called only when the activity handles the change itself; landscape hides the title and
		// progress bar, portrait shows them.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i("webview", "   现在是横屏1");
			findViewById(R.id.title).setVisibility(View.GONE);
			bar.setVisibility(View.GONE);
			islandport = false;
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.i("webview", "   现在是竖屏1");
			islandport = true;
			findViewById(R.id.title).setVisibility(View.VISIBLE);
			bar.setVisibility(View.VISIBLE);
		}
	}

	private void intview() {

		findViewById(R.id.float_layer_strategy_detail_back_img)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (bodyView.canGoBack()) {
							bodyView.goBack();
						} else
							finish();
					}
				});

		bodyView.loadUrl(url);
		bodyView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any link whose text contains .3gp, .mp4 or .flv anywhere goes to an outside
				// viewer through ACTION_VIEW; e.g. "a.mp4?x=1" matches too.
				if (url.indexOf(".3gp") != -1 || url.indexOf(".mp4") != -1
						|| url.indexOf(".flv") != -1) {
					Intent it = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					view.getContext().startActivity(it);
				} else {
					// A link to the starting address is dropped, so it is neither reloaded nor
					// added to the history.
					if (!url.equals(DetailWebViewActivity.this.url))
						view.loadUrl(url);
				}

				// Returning true means the WebView never follows a link by itself; every
				// navigation goes through the branches above.
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengEvents.onResume(this);
		if (bodyView != null)
			bodyView.onResume();
		// Drops the reference so inCustomView reports false after returning; the frame is not
		// touched here.
		if (xCustomView != null) {
			xCustomView = null;
		}
	}

	public boolean inCustomView() {
		return (xCustomView != null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first leaves full-screen video; otherwise it closes the activity instead of
			// stepping back in the page history.
			if (inCustomView()) {
				hideCustomView();
				return true;
			}
			finish();
		}
		return false;
	}

	public void hideCustomView() {
		client.onHideCustomView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (bodyView != null)
			bodyView.onPause();
		UmengEvents.onPause(this);
	}

	class webclient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Shown on every update and hidden at 100, so it is visible only while a load runs.
			bar.setVisibility(View.VISIBLE);
			bar.setProgress(newProgress);
			if (newProgress == 100) {
				bar.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Orientation and page visibility change before the check below, so they apply to a
			// refused view as well.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			bodyView.setVisibility(View.GONE);
			// Only one full-screen view at a time: a second one is dismissed at once through its
			// own callback.
			if (xCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}
			videoframe.addView(view);
			xCustomView = view;
			xCustomViewCallback = callback;
			videoframe.setVisibility(View.VISIBLE);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onHideCustomView() {
			// Nothing to undo when no full-screen view is shown, which makes hideCustomView a
			// no-op then.
			if (xCustomView == null)
				return;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			xCustomView.setVisibility(View.GONE);
			videoframe.removeView(xCustomView);
			xCustomView = null;
			videoframe.setVisibility(View.GONE);
			// The page is told its view is gone only after the frame has been emptied and hidden.
			xCustomViewCallback.onCustomViewHidden();
			bodyView.setVisibility(View.VISIBLE);
		}
	}

}
