/*
 * Shows a paged news list for the typeid and did passed in the fragment's arguments. onCreateView
 * reads the arguments, builds the views and starts GetDataTask(true) for page 1. Scrolling to the
 * end starts GetDataTask(false) for the next page, but only when next and isStatus are both true.
 * Each task queues a Volley JSON request, and NetAddress.getNewsRaidersData turns the reply into
 * an Object[] holding the has-next flag and the list. The result is applied through messageHandler
 * on the main looper, where isDropDown decides whether the list is replaced or appended to.
 */
package cn.lorvaria.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorvaria.adapter.NewsRaidersAdapter;
import cn.lorvaria.common.NetAddress;
import cn.lorvaria.data.NewsRaiders;
import cn.lorvaria.market.MainApplication;
import cn.lorvaria.market.R;
import cn.lorvaria.tools.MessageHandler;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.lidroid.xutils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 时讯综述内容列表
 */
public class NewsListPage extends LorvaRiaBaseFragment {


    private View newsview;

    private ListView listView;
    private List<NewsRaiders> newsList;
    private NewsRaidersAdapter newsRaidersAdapter;

    private ImageView btn_search;
    private ImageView btn_back;
    private TextView tvTitle;
    private Handler messageHandler;
    private ProgressBar proLoading;

    private RequestQueue mQueue;

    /**
     * One-based page number. It is raised before a next-page task starts and lowered if that page
     * fails.
     */
    private int pageNo = 1;
    /**
     * Starts false, so no paging happens until a reply reports another page.
     */
    private boolean next = false;
    /**
     * Stays false while a next-page request is pending. Every reply or failure sets it back to
     * true.
     */
    private boolean isStatus = true;

    private View emptyview;

    private String typeid;
    private int did;

    public NewsListPage() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        newsview = View.inflate(getActivity(), R.layout.news_list, null);
        messageHandler = new MessageHandler(Looper.getMainLooper());
        mQueue = MainApplication.queue;
        newsList = new ArrayList<NewsRaiders>();

        // The fragment must be created with arguments holding an int did and a String typeid,
        // because both are read here without a check.
        did = getArguments().getInt("did");
        typeid = getArguments().getString("typeid");

        intView();
        intData();

        new GetDataTask(true).execute();
        return newsview;
    }

    private void intView() {
        listView = (ListView) newsview.findViewById(R.id.listview);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 判断当前位置是否滚动到最后
                if (view.getLastVisiblePosition() == (view.getCount() - 1)
                        && isStatus) {
                    // 如果有下一页则加载下一页
                    if (next) {
                        // Raised before the task runs, so getUrl inside doInBackground reads the
                        // new page number.
                        pageNo++;
                        // Set again when this page's reply or failure comes.
                        isStatus = false;
                        new GetDataTask(false).execute();
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        proLoading = (ProgressBar) newsview.findViewById(R.id.progress_list);

        emptyview = newsview.findViewById(R.id.news_none_result_layout);
    }

    private String getUrl(int page) {
        // Asks for 10 items per page, filtered by typeid and did.
        return "http://newsapi.example/index.php?m=Article&a=lists&type=" + typeid + "&did=" + did + "&page=" + page
                + "&pageSize=10";
    }

    private class GetDataTask extends
            AsyncTask<Void, Void, List<NewsRaiders>> {

        /**
         * True for the first load, which replaces the list and adapter. False for later pages,
         * which are appended.
         */
        private boolean isDropDown = false;

        public GetDataTask(boolean isDropDown) {
            this.isDropDown = isDropDown;
        }

        @Override
        protected List<NewsRaiders> doInBackground(
                Void... params) {

            // The URL is built when the task runs, so it reads pageNo as it stands at that moment.
            String url = getUrl(pageNo);

            // method 0 is GET
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(0, url, (JSONObject) null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject arg) {
                    final Object[] data = NetAddress.getNewsRaidersData(arg);
                    // data[0] is the has-next flag and data[1] is the page's list. The flag is
                    // stored at once, and the list is used when the mission runs.
                    next = (boolean) data[0];

                    Message message = Message.obtain();

                    message.obj = new MessageHandler.HandlerMission() {
                        @Override
                        public void exec() {
                            isStatus = true;
                            // A later page that comes back empty changes nothing except isStatus,
                            // and next comes from the reply's own flag.
                            if (((List<NewsRaiders>) data[1]) != null && ((List<NewsRaiders>) data[1]).size() > 0) {
                                proLoading.setVisibility(View.GONE);

                                if (isDropDown) {
                                    // On the first load the reply's list becomes newsList, and a
                                    // new adapter is set on it.
                                    newsList = (List<NewsRaiders>) data[1];
                                    if (newsList.size() > 0) {
                                        newsRaidersAdapter = new NewsRaidersAdapter(getActivity(), newsList, listView, 0);
                                        listView.setAdapter(newsRaidersAdapter);
                                        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
                                    } else {
                                        listView.setEmptyView(emptyview);
                                    }
                                } else {
                                    // Later pages are appended to newsList, the list given to the
                                    // adapter, and then the adapter is notified.
                                    newsList.addAll((List<NewsRaiders>) data[1]);
                                    newsRaidersAdapter.notifyDataSetChanged();
                                }
                            } else if (isDropDown) {
                                listView.setEmptyView(emptyview);
                                proLoading.setVisibility(View.GONE);
                            }
                        }
                    };
                    messageHandler.sendMessage(message);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Message message = Message.obtain();
                    message.obj = new MessageHandler.HandlerMission() {
                        @Override
                        public void exec() {
                            isStatus = true;
                            // A failed first load shows the empty view; a failed later page is
                            // asked for again on the next scroll.
                            if (isDropDown) {
                                listView.setEmptyView(emptyview);
                                proLoading.setVisibility(View.GONE);
                            } else {
                                // Lowering pageNo makes the next scroll ask for the same page
                                // again.
                                pageNo--;
                                ToastUtils.show(getActivity(), "没有更多");
                            }
                        }
                    };
                    messageHandler.sendMessage(message);
                }
            }) {
                @Override
                public RetryPolicy getRetryPolicy() {
                    // Each attempt waits 5000 ms, failed requests are retried once, and the
                    // backoff multiplier of 1.0 keeps the timeout the same on the retry.
                    return new DefaultRetryPolicy(5000, 1, 1.0F);
                }

            };
            jsonObjectRequest.setShouldCache(true);
            mQueue.add(jsonObjectRequest);
            // Queuing returns at once, and the reply reaches the list later through the listeners
            // above.
            return newsList;
        }
    }

    private void intData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();
        // The analytics page start here is paired with the page end in onPause under the same
        // name.
        MobclickAgent.onPageStart("NewsListPage");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NewsListPage");
    }
}
