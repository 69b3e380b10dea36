/*
 * Shows search results for strategy articles in a paged list, one page of 20 at a time. setParams
 * starts each search: it resets to page 1, URL-encodes the keyword and calls initData, which
 * queues a Volley request built by getUrl. The JSON reply goes to NetAddress.getNewsListData,
 * whose callback hands back the item list and a has-next flag; view updates are posted to a
 * main-looper handler. Scrolling to the bottom while isHaveNext is true asks for the next page,
 * and its items are appended through scrollToGetDataCallBack. pageNumber, isHaveNext, appNewsList
 * and keywordEncode are shared by all of these paths, and setParams needs onCreateView to have run
 * first.
 */
package cn.lorvaria.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.adapter.LorvaRiaStrategyAdapter;
import cn.lorvaria.common.DataTypeMap;
import cn.lorvaria.common.NetAddress;
import cn.lorvaria.data.AppNewsListData;
import cn.lorvaria.market.MainApplication;
import cn.lorvaria.market.R;
import cn.lorvaria.tools.GetDataBackcall;
import cn.lorvaria.tools.MessageHandler;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.lidroid.xutils.ToastUtils;
import com.ruiyi.lib.hfb.umeng.UmengEvents;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LorvaRiaSearchStrategyFragment extends BaseFragment{
	
	private ListView lvSearchResult;
	private TextView tv_noResult;
	private View loadMoreView;
	private String keyword;
	/**
	 * URL-encoded UTF-8 form of keyword that getUrl puts in the request; it stays null until
	 * initEncode first runs.
	 */
	private String keywordEncode;
	/**
	 * Set from the first page's reply; each later page is added to this same list before the
	 * adapter is told to refresh.
	 */
	private List<AppNewsListData> appNewsList;
	private LorvaRiaStrategyAdapter appNewsListAdapter;
	
	private String channel;
	
	private View brokenNetView;

	private boolean isAddBrokenNetView=false;
	private ImageView brokeView;
	private RelativeLayout rootView;
	
	/**
	 * Page that getUrl asks for: reset to 1 by setParams, raised before a next-page request and
	 * lowered again if that request fails.
	 */
	private int pageNumber=1;
	/**
	 * Has-next flag from the latest reply; scroll loading runs only while it is true.
	 */
	private boolean isHaveNext;

	//获取屏幕大小
	private int width;
	private int height;
	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView=(RelativeLayout)inflater.inflate(R.layout.lorvaria_fragment_search_result_strategy, null);
		//listview的脚注
		loadMoreView = inflater.inflate(R.layout.lorvaria_load_more, null);
		//新建消息句柄
		messageHandler=new MessageHandler(Looper.getMainLooper());
		//获取屏幕大小
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		// Three quarters of the screen height, e.g. 1920 px gives 1440.
		height = dm.heightPixels*3/4;
		initView(rootView);
		Bundle bundle=getArguments();
		if(bundle!=null){
			keyword=bundle.getString("keyword");
			// The keyword is encoded here only when pageType is GONGLUE_PAGE. setParams encodes it again for
			// every new search.
			if(bundle.getInt("pageType")==DataTypeMap.PageType.GONGLUE_PAGE){
				initEncode(keyword);
			}
		}
		return rootView;
	}
	
	

	private void initView(View root) {
		lvSearchResult=(ListView)root.findViewById(R.id.search_result_strategy_list);
		tv_noResult=(TextView)root.findViewById(R.id.tv_search_none_result);
		lvSearchResult.setOnScrollListener(scrollListener);
	}
	
	/**
	 * If encoding throws, keywordEncode keeps its previous value.
	 */
	private void initEncode(String keyword){
		try {
			keywordEncode=URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
	}
	Context context;
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context=activity;
	}
	
	private Handler messageHandler;
	
	/**
	 * Always fetches the page held in pageNumber; setParams sets it to 1 before calling this.
	 */
	private void initData(){
		
		showProgressDialog();
		tv_noResult.setVisibility(View.GONE);
		String url = getUrl();
		StringRequest sr = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject=new JSONObject(response);
							NetAddress.getNewsListData(getDataBackCall, jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showErrorView();
					}
				});
		 // Lets Volley answer a repeat of the same URL from its cache.
		 sr.setShouldCache(true);
		 MainApplication.queue.add(sr);
	}

	private void showErrorView() {
		Message message=Message.obtain();
		message.obj=new MessageHandler.HandlerMission() {
			
			@Override
			public void exec() {
			}
		};
		messageHandler.sendMessage(message);
	}

	private void initBrokenNetView() {
	}

	/**
	 * Type is fixed to gonglue and pageSize to 20; only page and keyword change, e.g. page=2 after
	 * the first scroll load.
	 */
	private String getUrl() {
		String url_info=NetAddress.getSearchFullUrl("m=Article&a=lists",
				new String[][]{
			{"type","gonglue"},
			{"page",pageNumber+""},
			{"pageSize","20"},
			{"keyword",keywordEncode}
				});
		return url_info;
	}
	
	/**
	 * Handles a first-page reply: options[0] is the item list and options[1] the has-next flag.
	 * Both are stored at once, but the views are changed only inside the posted mission.
	 */
	private GetDataBackcall getDataBackCall = new GetDataBackcall() {
		@SuppressWarnings("unchecked")
		@Override
		public void backcall(Object option) {
			Object[] options = (Object[]) option;
			isHaveNext = (Boolean) options[1];
			appNewsList = (List<AppNewsListData>) options[0];
			Message message = Message.obtain();
			message.obj = new MessageHandler.HandlerMission() {
				@Override
				public void exec() {
					try{
						tv_noResult.setVisibility(View.GONE);
						hideProgerssDialog();
						//先判断列表是否为空
						if (appNewsList==null || appNewsList.size() == 0) {
							lvSearchResult.setVisibility(View.GONE);
							tv_noResult.setVisibility(View.VISIBLE);
						}else {
							// A new adapter is built for every first-page reply, so an earlier
							// search's items are dropped.
							appNewsListAdapter = new LorvaRiaStrategyAdapter(
									getActivity(), 0, appNewsList, lvSearchResult);
							if(isHaveNext){
								// The footer goes on only when another page exists and none is
								// attached yet. It is added before setAdapter, which older Android
								// versions require.
								if(lvSearchResult.getFooterViewsCount()==0 && loadMoreView!=null){
									lvSearchResult.addFooterView(loadMoreView);
								}
							}
							lvSearchResult.setAdapter(appNewsListAdapter);
							lvSearchResult.setVisibility(View.VISIBLE);	
							if(brokeView!=null){
								//停止动画
								brokeView.clearAnimation();
								rootView.removeView(brokenNetView);
							}
						}	
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			};
			messageHandler.sendMessage(message);
		}

		@Override
		public void errorBackcall(Object option) {
			Message message = Message.obtain();
			message.obj = new MessageHandler.HandlerMission() {
				@Override
				public void exec() {
					hideProgerssDialog();
					lvSearchResult.setVisibility(View.GONE);
					tv_noResult.setVisibility(View.VISIBLE);
				}
			};
			messageHandler.sendMessage(message);
		}
	};

	/**
	 * Triggers a next-page load when scrolling stops or starts with the last row showing.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getCount includes the footer, so with 20 items and the footer the count is 21 and
			// the check passes once row 20, the footer, is visible.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				// 检测到已经拉到最下，之后将会加载下一页数据。
				if (isHaveNext) {
					// No further page is asked for until this one's reply tells whether there is one.
					isHaveNext = false;
					// Raised before getUrl so the request asks for the following page, e.g. 1
					// becomes 2.
					pageNumber++;
					String url_next = getUrl();
						StringRequest stringRequest = new StringRequest(
								url_next, new Response.Listener<String>() {
									@Override
									public void onResponse(String response) {
										try {
											JSONObject jsonObject = new JSONObject(
													response);
											NetAddress.getNewsListData(
													scrollToGetDataCallBack,
													jsonObject);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError arg0) {
										ToastUtils.show(
														getActivity(),
														"数据访问有异常, 请稍后再试");
										// The page is asked for again on the next scroll.
										pageNumber--;
										isHaveNext = true;
									}
								});
						stringRequest.setShouldCache(true);
						MainApplication.queue.add(stringRequest);

				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};
	/**
	 * Handles a next-page reply: it restores isHaveNext from options[1], which lets the next
	 * scroll load again, and appends the items.
	 */
	private GetDataBackcall scrollToGetDataCallBack = new GetDataBackcall() {
		@Override
		public void backcall(Object option) {
			Object[] options = (Object[]) option;
			isHaveNext = (Boolean) options[1];
			// Copied to a final local so the anonymous mission can read it.
			final Object[] option_final = options;
			Message message = Message.obtain();
			message.obj = new MessageHandler.HandlerMission() {
				@SuppressWarnings("unchecked")
				@Override
				public void exec() {
					appNewsList.addAll((List<AppNewsListData>) option_final[0]);
					if (!isHaveNext) {
						// With no further page the footer is taken off, so the bottom row no
						// longer shows the load-more view.
						lvSearchResult.removeFooterView(loadMoreView);
					}
					// 适配器更新数据
					appNewsListAdapter.notifyDataSetChanged();
				}
			};
			messageHandler.sendMessage(message);
		}
		@Override
		public void errorBackcall(Object arg0) {
			Message message = Message.obtain();
			message.obj = new MessageHandler.HandlerMission() {
				@Override
				public void exec() {
					hideProgerssDialog();
				}
			};
			messageHandler.sendMessage(message);
		}

	};
	
	/**
	 * Starts a fresh search; lvSearchResult must already exist, so it is only valid after
	 * onCreateView.
	 */
	public  void setParams(String keyword){
		this.keyword=keyword;
		pageNumber=1;
		if(lvSearchResult.getFooterViewsCount()!=0 && loadMoreView!=null){
			// The footer is removed so the new result can decide afresh whether to show it.
			lvSearchResult.removeFooterView(loadMoreView);
		}
		initEncode(keyword);
		initData();	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads from the first page on resume, only while the fragment is visible.
		if(this.getUserVisibleHint()){
			setParams(keyword);
		}
		// Paired with onPageEnd in onPause under the same page name.
		UmengEvents.onPageStart(getActivity(), "LorvaRiaSearchStrategyFragment");
	}
	

	@Override
	public void onPause() {
		super.onPause();
		UmengEvents.onPageEnd(getActivity(), "LorvaRiaSearchStrategyFragment");
	}	
}
