/*
 * Shows one article chosen by the "aid" intent extra and lists up to five related articles below
 * it. onCreate reads the ids, creates a main-looper MessageHandler and an HttpUtils client, then
 * getStrategyDetail requests the article. NetAddress parses the response into getDataBackcall,
 * which posts a HandlerMission that fills the header, loads the article page into the WebView and
 * requests related items for the article's app id. That second response reaches
 * getRelativeStrategyBackcall, which posts another mission adding one clickable row per item; each
 * row opens a new instance of this activity for its article. In both callbacks, changes to the
 * views are made through messageHandler, which runs on the main looper.
 */
package cn.lorvaria.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorvaria.common.NetAddress;
import cn.lorvaria.data.AppNewsListData;
import cn.lorvaria.market.R;
import cn.lorvaria.tools.GetDataBackcall;
import cn.lorvaria.tools.MessageHandler;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ruiyi.lib.hfb.umeng.UmengEvents;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 攻略详情
 */
public class LorvaRiaStrategyDetailPage extends Activity {

    /**
     * Read from layout params in onCreate, so this is the declared size, which may be a constant
     * such as MATCH_PARENT rather than a measured width.
     */
    public int mWidth;
    public int mHeight;

    private ImageView imgBack;
    private ImageView imgClose;
    private TextView tvStrategyAppName;

    private TextView tvStrategyDetailName;
    private TextView tvStrategyDetailTime;
    private WebView wvStrategyDetailContent;
    private LinearLayout layoutRelativeStrategy;

    private HttpUtils httpUtils;
    private AppNewsListData strategyDetail;
    private LinearLayout layoutStrategyHeader;
    private LinearLayout layoutStrategyRelative;
    private ProgressBar pbLoading;

    /**
     * Article id from the intent, default 0; it is used both for the detail request and for the
     * page the WebView loads.
     */
    private int aid;
    /**
     * Starts as the intent value but is replaced by the app id from the detail response before the
     * related list is requested.
     */
    private int appId;
    private Handler messageHandler;

    private GetDataBackcall getDataBackcall = new GetDataBackcall() {
        @Override
        public void backcall(Object o) {
            // Expects an Object[] whose first element is the parsed AppNewsListData.
            strategyDetail = (AppNewsListData) ((Object[])o)[0];
            appId = strategyDetail.getAppID();
            Message msg = Message.obtain();
            msg.obj = new MessageHandler.HandlerMission() {
                @Override
                public void exec() {
                    tvStrategyDetailName.setText(strategyDetail.getTitle());
                    tvStrategyDetailTime.setText(strategyDetail.getPubdate());
                    // The page address is built from aid, not from any field of the response.
                    wvStrategyDetailContent.loadUrl("http://strategy.example/index.php?m=Article&a=show&aid="+aid);
                    pbLoading.setVisibility(View.GONE);
                    layoutStrategyHeader.setVisibility(View.VISIBLE);
                    // The related section is made visible before its request returns, so if that
                    // request fails the section is shown with no rows.
                    layoutStrategyRelative.setVisibility(View.VISIBLE);
                    // Page 0 with pageSize 5 limits the related list to at most five items.
                    String url = NetAddress.getNewFullUrl1("m=Article&a=lists", new String[][]{{"aid", (appId+"")}, {"type", "gonglue"}, {"page", "0"}, {"pageSize", "5"}});
                    httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                JSONObject object = new JSONObject(responseInfo.result);
                                NetAddress.getNewsListData(getRelativeStrategyBackcall, object);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {

                        }
                    });
                }
            };
            messageHandler.sendMessage(msg);
        }
        @Override
        public void errorBackcall(Object o) {

        }
    };

    private GetDataBackcall getRelativeStrategyBackcall = new GetDataBackcall() {
        @Override
        public void backcall(Object o) {
            // The list is taken from the first element of the Object[] without a type check.
            final List<AppNewsListData> appNewsList = (List<AppNewsListData>) ((Object[])o)[0];
            Message msg = Message.obtain();
            msg.obj = new MessageHandler.HandlerMission() {
                @Override
                public void exec() {
                    // Rows are only appended; this mission runs once per activity, after the
                    // single related-list request.
                    for (AppNewsListData appNews: appNewsList) {
                        invalidateViewToLayout(appNews);
                    }
                }
            };
            messageHandler.sendMessage(msg);
        }

        @Override
        public void errorBackcall(Object o) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorvaria__strategy_detail);
        aid = getIntent().getIntExtra("aid", 0);
        appId = getIntent().getIntExtra("appId", 0);
        // Binding to the main looper makes each posted HandlerMission run on the UI thread.
        messageHandler = new MessageHandler(Looper.getMainLooper());
        httpUtils = new HttpUtils();
        // Sets the HttpUtils cache expiry for this client to 5000 ms.
        httpUtils.configCurrentHttpCacheExpiry(5000L);
        mWidth = findViewById(R.id.float_layer_strategy_detail_layout).getLayoutParams().width;
        mHeight = findViewById(R.id.float_layer_strategy_detail_layout).getLayoutParams().height;
        initView();
        initListener();
        getStrategyDetail();
    }

    private void initView() {
        imgBack = (ImageView) findViewById(R.id.float_layer_strategy_detail_back_img);
        imgClose = (ImageView) findViewById(R.id.float_layer_strategy_detail_cancel_img);
        tvStrategyAppName = (TextView) findViewById(R.id.float_layer_strategy_detail_name_tv);
        tvStrategyDetailName = (TextView) findViewById(R.id.strategy_detail_name_tv);
        tvStrategyDetailTime = (TextView) findViewById(R.id.strategy_detail_time_tv);
        wvStrategyDetailContent = (WebView) findViewById(R.id.strategy_detail_content_wv);
        layoutRelativeStrategy = (LinearLayout) findViewById(R.id.strategy_detail_relate_item);
        pbLoading = (ProgressBar) findViewById(R.id.strategy_detail_loading);
        layoutStrategyHeader = (LinearLayout) findViewById(R.id.strategy_detail_main_msg);
        layoutStrategyRelative = (LinearLayout) findViewById(R.id.strategy_detail_relate_layout);
        // The header and related sections stay hidden until the detail response arrives.
        layoutStrategyHeader.setVisibility(View.GONE);
        layoutStrategyRelative.setVisibility(View.GONE);

        imgClose.setVisibility(View.GONE);
        tvStrategyAppName.setText("攻略");
        wvStrategyDetailContent.getSettings().setJavaScriptEnabled(true);
        wvStrategyDetailContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        wvStrategyDetailContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wvStrategyDetailContent.getSettings().setAllowFileAccess(false);
        wvStrategyDetailContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // Together with the wide viewport below, this makes the WebView start zoomed out to fit
        // the page width.
        wvStrategyDetailContent.getSettings().setLoadWithOverviewMode(true);
        wvStrategyDetailContent.getSettings().setUseWideViewPort(true);

        wvStrategyDetailContent.setWebChromeClient(new WebChromeClient());
    }

    private void initListener() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * On success the JSON goes to NetAddress.getNewsDetailData, which calls getDataBackcall; a
     * JSON parse error is only printed.
     */
    private void getStrategyDetail() {
        String url = NetAddress.getFullUrl("m=android&a=articleView", new String[][]{{"aid", String.valueOf(aid)}});
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    NetAddress.getNewsDetailData(getDataBackcall, object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On failure the loading bar is hidden and a toast shown, while the header and
                // related sections stay hidden.
                pbLoading.setVisibility(View.GONE);
                ToastUtils.show(LorvaRiaStrategyDetailPage.this, "数据访问有异常, 请稍后再试");
            }
        });
    }



    /**
     * Inflates one row per related item and appends it to layoutRelativeStrategy.
     */
    private void invalidateViewToLayout(final AppNewsListData appNews) {
        View view = LayoutInflater.from(this).inflate(R.layout.lorvaria__strategy_detail_item, null);
        TextView tvDetailName = (TextView) view.findViewById(R.id.relative_strategy_detail_name_tv);
        tvDetailName.setText(appNews.getTitle());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a new copy of this activity on top of the current one, passing the item's
                // own id as aid and its app id as appId.
                Intent intent = new Intent(LorvaRiaStrategyDetailPage.this, LorvaRiaStrategyDetailPage.class);
                intent.putExtra("aid", appNews.getId());
                intent.putExtra("appId", appNews.getAppID());
                startActivity(intent);
            }
        });
        layoutRelativeStrategy.addView(view);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the UmengEvents.onResume call in onResume.
        UmengEvents.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengEvents.onResume(this);
    }

}
