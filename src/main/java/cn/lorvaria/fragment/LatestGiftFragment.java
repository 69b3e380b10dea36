/*
 * Shows a paged list of gifts loaded from a remote list endpoint, starting with page 1 when the
 * view is first built. initData sends a Volley request, and NetAddress.getCardGiftListData parses
 * the JSON and calls getDataBackCall with an Object[] holding the list and a has-next-page
 * Boolean. Every view change is wrapped in a MessageHandler.HandlerMission and sent to a handler
 * built on the main looper, so it is handled on the main thread. Scrolling to the last row asks
 * for the next page through scrollDataBackCall, which appends to gameForGiftData. The fields
 * isHaveNextPage and pageNumber hold the paging state shared by the listener and the callbacks.
 */
package cn.lorvaria.fragment;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.adapter.GiftAdapter;
import cn.lorvaria.common.DataTypeMap;
import cn.lorvaria.common.NetAddress;
import cn.lorvaria.data.AppGiftNoData;
import cn.lorvaria.market.MainApplication;
import cn.lorvaria.market.R;
import cn.lorvaria.tools.GetDataBackcall;
import cn.lorvaria.tools.MessageHandler;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.lidroid.xutils.ToastUtils;
import com.ruiyi.lib.hfb.umeng.UmengEvents;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LatestGiftFragment extends BaseFragment {
    /**
     * Holds the first page's list from getDataBackCall; each later page is appended into this same
     * list before the adapter is notified.
     */
    private List<AppGiftNoData> gameForGiftData;
    private RelativeLayout viewSearchResultGift;
    private ListView lv_searchGift;
    private GiftAdapter giftAdapter;
    private TextView tv_noResult;
    /**
     * Set from each reply's Boolean. It is cleared while a next-page request is in flight, so
     * further scrolls send no duplicate request.
     */
    private boolean isHaveNextPage = true;
    /**
     * One-based page number sent in the URL. It is raised before each next-page request and
     * lowered again if that request fails.
     */
    private int pageNumber = 1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated only once per fragment instance, so the first request also runs
        // only once even when the view is recreated.
        if (viewSearchResultGift == null) {
            viewSearchResultGift = (RelativeLayout) inflater.inflate(R.layout.lorvaria_fragment_search_result_gift, container, false);
            loadMoreView = inflater.inflate(R.layout.lorvaria_load_more, null);
            handler = new MessageHandler(Looper.getMainLooper());
            initView();
            lv_searchGift.setFadingEdgeLength(0);
            // Stays hidden until a reply with at least one gift arrives.
            lv_searchGift.setVisibility(View.GONE);
            lv_searchGift.setOnScrollListener(scrollListener);
            initData();
        }
        // A cached root may still be attached to an earlier container, and returning it while it
        // has a parent would make the framework throw when it adds the view again.
        ViewGroup parent = (ViewGroup) viewSearchResultGift.getParent();
        if (parent != null) {
            parent.removeView(viewSearchResultGift);
        }
        return viewSearchResultGift;
    }

    private void initView() {
        lv_searchGift = (ListView) viewSearchResultGift.findViewById(R.id.search_result_gift_listview);
        tv_noResult = (TextView) viewSearchResultGift.findViewById(R.id.tv_search_none_result);
    }
    private void initData() {
        showProgressDialog();
        String url = getUrl();
        // A body that is not valid JSON is only printed and reaches neither callback.
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    NetAddress.getCardGiftListData(getDataBackCall, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley failures go to the same callback's error path, which hides the list and
                // shows the no-result text.
                getDataBackCall.errorBackcall(error);
            }
        });
        stringRequest.setShouldCache(true);
        MainApplication.queue.add(stringRequest);
    }
    /**
     * Hides the list, adds the broken-network view sized to the root's current width and height,
     * and shows a toast. The isAddBrokenNetView flag keeps that view from being added twice.
     */
    private void showErrorView() {
        Message message = Message.obtain();
        message.obj = new MessageHandler.HandlerMission() {

            @Override
            public void exec() {
                try {
                    lv_searchGift.setVisibility(View.GONE);
                    hideProgerssDialog();
                    initBrokenNetView();
                    if (!isAddBrokenNetView) {
                        viewSearchResultGift.addView(brokenNetView, new ViewGroup.LayoutParams(viewSearchResultGift.getWidth(), viewSearchResultGift.getHeight()));
                        isAddBrokenNetView = true;
                    }
                    ToastUtils.show(getActivity(), "网络状态不好哦,请检查网络是否正常");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        handler.sendMessage(message);
    }

    private String getUrl() {

       // The page size is fixed at 20, and only the page number changes between requests.
       return DataTypeMap.NetHeadURL.NEW_HEAD_URL() + "m=apizhushou&a=lists&kstate=4&pageSize=20&kstate=4&page="+pageNumber;
    }

    private final GetDataBackcall getDataBackCall = new GetDataBackcall() {
        @Override
        public void backcall(Object option) {
            // option is an Object[] with the list at index 0 and the has-next Boolean at index 1.
            // Both fields are set here, and the views change only when the posted mission runs.
            isHaveNextPage = (Boolean) ((Object[]) option)[1];
            gameForGiftData = (List<AppGiftNoData>) ((Object[]) option)[0];
            Message message = Message.obtain();
            message.obj = new MessageHandler.HandlerMission() {

                @Override
                public void exec() {
                    tv_noResult.setVisibility(View.GONE);
                    hideProgerssDialog();
                    // A null or empty first page shows the no-result text instead of the list.
                    if (gameForGiftData == null || gameForGiftData.size() == 0) {
                        lv_searchGift.setVisibility(View.GONE);
                        tv_noResult.setVisibility(View.VISIBLE);
                    } else {
                        // The footer is added only when another page exists and no footer is
                        // attached yet. This prevents a second footer when the data is loaded
                        // again.
                        if (isHaveNextPage && lv_searchGift.getFooterViewsCount() == 0 && loadMoreView != null) {
                            lv_searchGift.addFooterView(loadMoreView);
                        }
                        giftAdapter = new GiftAdapter(getActivity(), gameForGiftData, lv_searchGift);
                        lv_searchGift.setAdapter(giftAdapter);
                        lv_searchGift.setVisibility(View.VISIBLE);
                        // Clears the broken-network view once real data has been shown.
                        if (brokeView != null) {
                            brokeView.clearAnimation();
                            viewSearchResultGift.removeView(brokenNetView);
                        }
                    }
                }
            };
            handler.sendMessage(message);
        }

        @Override
        public void errorBackcall(Object error) {
            Message message = Message.obtain();
            message.obj = new MessageHandler.HandlerMission() {

                @Override
                public void exec() {
                    hideProgerssDialog();
                    lv_searchGift.setVisibility(View.GONE);
                    tv_noResult.setVisibility(View.VISIBLE);
                }
            };
            handler.sendMessage(message);
        }
    };

    private final GetDataBackcall scrollDataBackCall = new GetDataBackcall() {
        @Override
        public void backcall(Object option) {
            // The flag is updated right away, but the new items are appended only inside the
            // posted mission.
            isHaveNextPage = (Boolean) ((Object[]) option)[1];
            Message message = Message.obtain();
            message.obj = new MessageHandler.HandlerMission() {

                @Override
                public void exec() {
                    gameForGiftData.addAll((List<AppGiftNoData>) ((Object[]) option)[0]);
                    if (!isHaveNextPage) {
                        // On the last page the footer is removed, so the list count no longer
                        // includes it.
                        lv_searchGift.removeFooterView(loadMoreView);
                    }
                    giftAdapter.notifyDataSetChanged();
                }
            };
            handler.sendMessage(message);
        }

        @Override
        public void errorBackcall(Object error) {

        }

    };

    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 判断当前位置是否滚动到最后
            if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                // 如果有下一页则加载下一页
                if (isHaveNextPage) {
                    // No further page is asked for until this one's reply tells whether there is one.
                    isHaveNextPage = false;
                    // The page number is raised before getUrl, so the request asks for page 2
                    // after page 1.
                    pageNumber++;
                    String url = getUrl();
                    StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Replies go to scrollDataBackCall, which appends to the list
                                // instead of replacing it.
                                NetAddress.getCardGiftListData(scrollDataBackCall, jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The page is asked for again on the next scroll.
                            pageNumber--;
                            isHaveNextPage = true;
                        }
                    });
                    stringRequest.setShouldCache(true);
                    MainApplication.queue.add(stringRequest);
                }

            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end analytics events are paired in onResume and onPause under the same
        // page name.
        UmengEvents.onPageStart(getActivity(), "LatestGiftFragment");

    }

    @Override
    public void onPause() {
        super.onPause();
        UmengEvents.onPageEnd(getActivity(), "LatestGiftFragment");
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    private boolean isAddBrokenNetView = false;
    private ImageView brokeView;
    private View brokenNetView;
    private Handler handler;
    private View loadMoreView;

    private void initBrokenNetView() {
    }
}
