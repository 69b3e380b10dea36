/*
 * Shows the detail page for the app passed in the arguments under data. onCreateView builds the
 * view once and keeps it. It fills the view first from that list-item data, then through
 * getnetinfo from a detail reply that Gson parses into datadetail. The reply replaces the
 * description, adds language, cost, screenshots and the publish time, and hides the error layout.
 * With no connection the error layout is shown, and a click on it retries. The screen width
 * measured in onCreateView sizes the screenshot adapter.
 */
package cn.lorvaria.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.lorvaria.activity.ImagePreviewActivity;
import cn.lorvaria.adapter.LorvariaImageAdapter;
import cn.lorvaria.common.NetAddress;
import cn.lorvaria.common.TimeUtils;
import cn.lorvaria.data.AppDetailData;
import cn.lorvaria.data.AppListItemData;
import cn.lorvaria.market.MainApplication;
import cn.lorvaria.market.R;
import cn.lorvaria.tools.NetTool;
import cn.lorvaria.view.HorizontalListView;
import cn.lorvaria.view.MyScrollView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ruiyi.lib.hfb.umeng.UmengEvents;

/**
 * 应用详情
 */
@SuppressLint("ClickableViewAccessibility")
public class LorvaRiaAppdetailFragment extends BaseFragment {

    private View detailview;
    private HorizontalListView horizeon_list;
    private TextView updatetime, desc, version, typename, appsize, appyuyan, appcoast;
    private int width;
    private boolean issoft;
    private AppListItemData appdata;
    private MyScrollView scrollview;
    /**
     * Null until a detail reply parses; the screenshot click handler reads its image URLs.
     */
    private AppDetailData datadetail;
    private View error_layout;
    private static Bitmap[] imgBitmaps;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // Measured on each call, but it only affects screenshot adapters built after it.
        width = wm.getDefaultDisplay().getWidth();

        // The inflated view is kept in a field, so later calls skip all loading and return the
        // same view.
        if (detailview == null) {
            showProgressDialog();
            detailview = View.inflate(getActivity(), R.layout.lorvaria_fragment_appdetail, null);
            // Without arguments, or without data in them, the progress dialog is shown with a
            // failure text and nothing is loaded.
            if (getArguments() == null) {

                showProgressDialog("数据读取失败");
            } else {
                appdata = (AppListItemData) getArguments().get("data");
                issoft = getArguments().getBoolean("issoft");
                if (appdata != null) {
                    //读取视图
                    loadview();
                    loadlisten();
                    getnetinfo();
                    if (issoft) {
                        detailview.findViewById(R.id.gonglue_line2).setVisibility(View.GONE);
                    }
                } else {
                    showProgressDialog("数据读取失败");
                }

            }
        }
        // A retained view may still be attached to the container of an earlier call; it is
        // detached first because a view can have only one parent.
        ViewGroup parent = (ViewGroup) detailview.getParent();
        if (parent != null) {
            parent.removeView(detailview);
        }

        return detailview;

    }

    private void loadview() {
        horizeon_list = (HorizontalListView) detailview.findViewById(R.id.gallery);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);
        horizeon_list.setAnimation(animation);
        scrollview = (MyScrollView) detailview.findViewById(R.id.scrollview);
        updatetime = (TextView) detailview.findViewById(R.id.updatetime);
        version = (TextView) detailview.findViewById(R.id.version);
        desc = (TextView) detailview.findViewById(R.id.desc);
        typename = (TextView) detailview.findViewById(R.id.apptype);
        appsize = (TextView) detailview.findViewById(R.id.appsize);
        appyuyan = (TextView) detailview.findViewById(R.id.applanague);
        appcoast = (TextView) detailview.findViewById(R.id.appcoast);
        error_layout = detailview.findViewById(R.id.public_baseactivity_error_include);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @SuppressLint("ClickableViewAccessibility")
    private void loadlisten() {
        if (appdata.getZq() == null || appdata.getZq().equals("")) {
        } else if (appdata.getZq().equals("false")) {
        }
        horizeon_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Clicks need items, and items exist only after a reply set the adapter from
                // datadetail, so datadetail is non-null whenever this runs.
                ImagePreviewActivity.showImagePrivew(getActivity(), pos, datadetail.getImgurls());
            }
        });
        // These texts come from the list item and serve until the reply: the time label has no
        // value yet, and the description is replaced by the full one.
        updatetime.setText("时间:");

        version.setText("版本:" + appdata.getVersions());
        typename.setText("类型:" + appdata.getTypename());
        appsize.setText("大小:" + appdata.getSize() + "M");
        desc.setText("" + appdata.getRemark());
    }

    /**
     * Loads the detail for the app id sent as aid; it is also the click handler of the error
     * layout, so it can run more than once.
     */
    private void getnetinfo() {
        if (NetTool.isConnecting(getActivity())) {
            String url = NetAddress.getAppdetail(new String[][]{{"aid", appdata.getId() + ""}});
            StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    // The reply may arrive after the fragment left its activity or while the
                    // activity is closing; then no view is touched.
                    if (getActivity() == null) {
                        return;
                    }
                    if (getActivity().isFinishing()) {
                        return;
                    }
                    hideProgerssDialog();
                    scrollview.setVisibility(View.VISIBLE);
                    error_layout.setVisibility(View.GONE);


                    Gson gson = new Gson();
                    try {
                        // A JsonSyntaxException is mapped to null so it takes the same early
                        // return as an empty reply.
                        datadetail = gson.fromJson(response, AppDetailData.class);
                    } catch (JsonSyntaxException e) {
                        datadetail = null;
                    }
                    // An empty or unreadable reply leaves the page as it is.
                    if (datadetail == null) {
                        return;
                    }

                    desc.setText("" + datadetail.getDescription());
                    appyuyan.setText("语言:" + datadetail.getLanguagename());
                    // A missing accreditname is shown as the free label.
                    appcoast.setText("资费:" + ((datadetail.getAccreditname() == null) ? "完全免费" : datadetail.getAccreditname()));

                    //截图
                    if (datadetail.getImgurls() != null) {

                        horizeon_list
                                .setAdapter(new LorvariaImageAdapter(getActivity(), datadetail.getImgurls(), width));


                    }
                    horizeon_list.setFadingEdgeLength(0);
                    horizeon_list.setSelection(1);

                    try {
                        // pubdate is read as seconds and scaled to milliseconds, e.g. 60 becomes
                        // 60000; a missing or non-numeric value throws and shows the unknown
                        // label.
                        long temp = Long.valueOf(datadetail.getPubdate());
                        updatetime.setText("时间:" + TimeUtils.getTime(temp * 1000));
                    } catch (Exception e) {
                        updatetime.setText("时间:" + "未知");
                    }


                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // The plain progress dialog is dismissed and replaced by one carrying a
                    // failure text.
                    hideProgerssDialog();

                    showProgressDialog("加载失败");
                }
            });
            stringRequest.setShouldCache(true);
            MainApplication.queue.add(stringRequest);

        } else {
            // Offline, the content is hidden behind the error layout; each click calls getnetinfo
            // again, which lands here again until a connection exists.
            scrollview.setVisibility(View.GONE);
            error_layout.setVisibility(View.VISIBLE);
            hideProgerssDialog();
            error_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getnetinfo();
                }
            });

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported to Umeng under this fragment's name.
        UmengEvents.onPageStart(getActivity(), "LorvaRiaAppdetailFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengEvents.onPageEnd(getActivity(), "LorvaRiaAppdetailFragment");
    }
}
