/*
 * Shows gift search results for a keyword, loaded page by page over Volley. Each reply is handed
 * to NetAddress.getCardGiftListData together with one of two callbacks, which read an Object[]
 * holding the list and the has-next flag. getDataBackCall handles the first page and builds a new
 * adapter; scrollDataBackCall handles later pages and appends to the same list. Both callbacks
 * post their UI work as HandlerMission objects to a main-looper MessageHandler. onCreateView only
 * sets up the views and the keyword; setParams, which onResume also calls while the page is
 * visible, resets to page 1 and starts the request.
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

import cn.lorvaria.adapter.LorvaRiaSearchGiftAdapter;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LorvaRiaSearchGiftFragment extends BaseFragment {
	private ListView lv_searchGift;//搜索结果列表
	private LorvaRiaSearchGiftAdapter giftAdapter;
	/**
	 * List from the first-page reply; later pages are appended into it, and the adapter wraps this
	 * same list.
	 */
	private List<AppGiftNoData> gameForGiftData;
	/**
	 * Posts HandlerMission objects to the main thread.
	 */
	private Handler handler;
	private TextView tv_noResult;
	private View brokenNetView;
	private ImageView brokeView;
	private RelativeLayout viewSearchResultGift;
	/**
	 * Footer added when the first page says more exist and removed when a later page says none
	 * remain.
	 */
	private View loadMoreView;
	private boolean isHaveNextPage=true;//用于判断是否有下一页
	private int pageNumber=1;
	/**
	 * Keeps the no-network view from being added to the layout more than once.
	 */
	private boolean isAddBrokenNetView = false;//是否添加断网的界面
	
	/**
	 * Replaced by the "keyword" argument when arguments are present.
	 */
	private String keyword="";//要搜索内容的关键字
	private String keywordEncode;
	
	/**
	 * 初始化界面
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewSearchResultGift = (RelativeLayout) inflater.inflate(R.layout.lorvaria_fragment_search_result_gift, container,false);
		loadMoreView = inflater.inflate(R.layout.lorvaria_load_more, null);
		
		// The main looper makes the missions run on the UI thread, whatever thread the callbacks
		// arrive on.
		handler=new MessageHandler(Looper.getMainLooper());
		initView();
		lv_searchGift.setFadingEdgeLength(0);
		// Stays hidden until a first page arrives with at least one row.
		lv_searchGift.setVisibility(View.GONE);
		//设置滑动事件监听器
		lv_searchGift.setOnScrollListener(scrollListener);
		// The keyword is encoded only for pageType GIFT_PAGE. Otherwise keywordEncode stays null, and
		// getUrl concatenates it as the text "null".
		Bundle args = getArguments();
		if (args != null) {
			keyword = args.getString("keyword");
			int pageType = args.getInt("pageType");
			if(pageType == DataTypeMap.PageType.GIFT_PAGE){//搜索
				initEncode(keyword);
			}
		}
		return viewSearchResultGift;
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		lv_searchGift = (ListView) viewSearchResultGift.findViewById(R.id.search_result_gift_listview);
		tv_noResult = (TextView) viewSearchResultGift.findViewById(R.id.tv_search_none_result);
	}
	
	private void initEncode(String key) {
		try {
			keywordEncode = URLEncoder.encode(key, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
	}
	/**
	 * 获取网路数据
	 */
	private void initData() {
		showProgressDialog();
		String url = getUrl();
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					//解析数据
					NetAddress.getCardGiftListData(getDataBackCall, jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				getDataBackCall.errorBackcall(error);
			}
		});
		request.setShouldCache(true);
		MainApplication.queue.add(request);
	}
	/**
	 * 返回要实现的的访问数据的url
	 * @return
	 */
	private String getUrl() {
		// With encoded keyword "abc" and page 2 this gives the head URL followed by
		// "m=apilt&a=lists&keyword=abc&page=2".
		return DataTypeMap.NetHeadURL.NEW_HEAD_URL() + "m=apilt&a=lists&keyword=" + keywordEncode+"&page="+pageNumber;
	}
	/**
	 * 用于获取网络数据并解析后的回调
	 */
	private final GetDataBackcall getDataBackCall = new GetDataBackcall() {
			
			@Override
			public void errorBackcall(Object option) {
				// Message.obtain takes a pooled message; obj carries the mission that the handler
				// runs.
				Message msg = Message.obtain();
				msg.obj = new MessageHandler.HandlerMission() {
					
					@Override
					public void exec() {
						hideProgerssDialog();
						lv_searchGift.setVisibility(View.GONE);
						tv_noResult.setVisibility(View.VISIBLE);
						
					}
				};
				handler.sendMessage(msg);
			}
			
			@Override
			public void backcall(Object option) {
				// Index 1 holds the has-next flag and index 0 the rows; both are read on the
				// calling thread, before the mission runs.
				isHaveNextPage=(boolean) ((Object[]) option)[1];
				//获取第一页的数据
				gameForGiftData = (List<AppGiftNoData>) ((Object[]) option)[0];
				Message msg = Message.obtain();
				msg.obj = new MessageHandler.HandlerMission() {

					@Override
					public void exec() {
						tv_noResult.setVisibility(View.GONE);
						hideProgerssDialog();
						if (gameForGiftData != null
								&& gameForGiftData.size() != 0) {
							// Adds the footer only when more pages exist and no footer is present
							// yet, so it is never added twice.
							if(isHaveNextPage&&lv_searchGift.getFooterViewsCount()==0){
								if(loadMoreView!=null){
									lv_searchGift.addFooterView(loadMoreView);
								}
							}
							// A new adapter per first-page load makes each new search replace the
							// old rows instead of extending them.
							giftAdapter = new LorvaRiaSearchGiftAdapter(getActivity(),gameForGiftData,lv_searchGift);
							lv_searchGift.setAdapter(giftAdapter);
							lv_searchGift.setVisibility(View.VISIBLE);
							// When brokeView is set, stops its animation and takes the no-network
							// view out of the layout.
							if (brokeView != null) {
								brokeView.clearAnimation();
								viewSearchResultGift.removeView(brokenNetView);
							}
						} else {
							lv_searchGift.setVisibility(View.GONE);
							tv_noResult.setVisibility(View.VISIBLE);
						}
					}
				};
				handler.sendMessage(msg);
			}
		};
	
	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			//判断是否滑动至最后一个item
			if(view.getLastVisiblePosition() == view.getCount()-1&&isHaveNextPage){
				// No further page is asked for until this one's reply tells whether there is one.
				isHaveNextPage = false;
				pageNumber++;
				String url = getUrl();
				StringRequest request = new StringRequest(url, new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							NetAddress.getCardGiftListData(scrollDataBackCall, jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The page is asked for again on the next scroll.
						pageNumber--;
						isHaveNextPage = true;
					}
				});
				request.setShouldCache(true);
				MainApplication.queue.add(request);
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};
	
	/**
	 * 填充每一页数据的回调
	 */
	private final GetDataBackcall scrollDataBackCall = new GetDataBackcall() {
		@Override
		public void errorBackcall(Object option) {
		}
		
		@Override
		public void backcall(Object option) {
			// Restores the flag from the reply, which lets scrolling ask for pages again only if
			// the server reports one.
			isHaveNextPage=(boolean) ((Object[]) option)[1];
			Message msg = Message.obtain();
			msg.obj = new MessageHandler.HandlerMission() {
				@Override
				public void exec() {
					// Relies on the first-page callback having already set gameForGiftData and
					// giftAdapter.
					gameForGiftData.addAll((List<AppGiftNoData>) ((Object[]) option)[0]);
					// Last page reached, so the loading footer is taken away.
					if(!isHaveNextPage){
						lv_searchGift.removeFooterView(loadMoreView);
					}
					giftAdapter.notifyDataSetChanged();
				}
			};
			handler.sendMessage(msg);
		}
	};
	/**
	 * 初始化错误界面
	 */
	private void showErrorView() {
		Message msg = Message.obtain();
		msg.obj = new MessageHandler.HandlerMission() {
			@Override
			public void exec() {
				try {
					lv_searchGift.setVisibility(View.GONE);
					hideProgerssDialog();
					initBrokenNetView();
					if (!isAddBrokenNetView) {
						// Sized to the container's current pixel width and height, which are 0 if
						// it has not been laid out yet.
						viewSearchResultGift.addView(brokenNetView,
								new ViewGroup.LayoutParams(viewSearchResultGift
										.getWidth(),
										viewSearchResultGift
												.getHeight()));
						isAddBrokenNetView = true;
					}
					ToastUtils.show(getActivity(),
							"网络状态不好哦,请检查网络是否正常");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		handler.sendMessage(msg);
	}

	private void initBrokenNetView() {
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads from the first page, only when this page is the visible one.
		if (getUserVisibleHint()) {
			setParams(keyword);
		}
		UmengEvents.onPageStart(getActivity(), "LorvaRiaSearchGiftFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		UmengEvents.onPageEnd(getActivity(), "LorvaRiaSearchGiftFragment");
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * 提供给外层fragment再次获取Fragment时使用 
	 * @param keyword
	 */
	public void setParams(String keyword) {
		// Needs the view to exist. The footer is removed first so the first-page callback can add
		// it again if the new results have more pages.
		this.keyword = keyword;
		pageNumber = 1;
		if(lv_searchGift.getFooterViewsCount()!=0&&loadMoreView!=null){
			lv_searchGift.removeFooterView(loadMoreView);
		}
		initEncode(keyword);
		initData();
	}
	
}
