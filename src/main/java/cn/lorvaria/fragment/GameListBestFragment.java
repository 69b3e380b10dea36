/*
 * Loads a game list from the server one page at a time and shows it in a ListView whose adapter
 * reads the shared list_data. onCreateView builds the layout once and starts the first request.
 * intNetData sends a Volley request whose callbacks refill or extend list_data and remove the
 * load-more footer. The scroll listener asks for the next page when the last row is visible, and
 * it shares pageNumber, isHaveNextPage and loading with those callbacks. The adapter is registered
 * in DataTypeMap.adapterlist while the view lives and is removed in onDestroyView.
 */
package cn.lorvaria.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.lorvaria.activity.LorvaRiaAppDetailActivity;
import cn.lorvaria.adapter.LorvaRiaTyGameListAdapter;
import cn.lorvaria.common.DataTypeMap;
import cn.lorvaria.common.NetAddress;
import cn.lorvaria.data.AppListItemData;
import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.market.MainApplication;
import cn.lorvaria.market.R;
import cn.lorvaria.tools.NetTool;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ToastUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.ruiyi.lib.hfb.umeng.UmengEvents;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged game list with 8 items per request. Items are appended as the user scrolls to the end.
 * Tapping a row opens LorvaRiaAppDetailActivity with that item.
 */
public class GameListBestFragment extends BaseFragment {
	private ListView game_ty_list;
	private LorvaRiaTyGameListAdapter game_list_adapter;
	
	private View error_layout;
	/**
	 * Screen width in pixels, read on every onCreateView and handed to the adapter that loadlisten
	 * builds.
	 */
	private int width;
	
	private boolean isInit = true;
	/**
	 * Backing list shared with the adapter; it is changed in place with clear and addAll and never
	 * replaced, so the adapter keeps seeing the same list.
	 */
	private List<AppListItemData> list_data = new ArrayList<AppListItemData>();
	/**
	 * 1-based page of the last request; raised before a scroll request and lowered again if that
	 * request fails.
	 */
	private int pageNumber = 1;
	/**
	 * Copied from the response's next field; once it is false, scrolling requests no more pages.
	 */
	private boolean isHaveNextPage = true;
	/**
	 * True when no page request is in flight: the scroll listener sets it false before requesting,
	 * and both callbacks set it back to true.
	 */
	private boolean loading = true;
	/**
	 * Root view kept across view recreation so the list contents survive; it is null only before
	 * the first onCreateView.
	 */
	private View gamelist;
	private View loadMoreView;
	private DownloadManager downloadManager;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		Display display = ((WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		width = display.getWidth();
		// Only the first creation inflates the layout and requests page 1; later creations reuse
		// gamelist and list_data and only rebind the views and a new adapter.
		if(gamelist==null){
			gamelist = View.inflate(getActivity(), R.layout.lorvaria_fragment_gamelist, null);
			downloadManager = DownloadService.getDownloadManager(getActivity().getApplicationContext());
			loadMoreView = inflater.inflate(R.layout.lorvaria_load_more, null);
			pageNumber = 1;
			loadview();
			loadlisten();
			intNetData(false);
		} else{
			loadview();
			loadlisten();
		}
        // A View can have only one parent, so the cached root is detached from its previous
        // container before it is returned.
        ViewGroup parent = (ViewGroup) gamelist.getParent();
        if (parent != null) {
            parent.removeView(gamelist);
        }
        return gamelist;
	}
	private void loadview() {
		game_ty_list = (ListView) gamelist
				.findViewById(R.id.lorvaria_ty_list_ty);
		error_layout = gamelist.findViewById(R.id.public_baseactivity_error_include);
	}

	private void loadlisten() {
		// A new adapter is made on every loadlisten call and added to DataTypeMap.adapterlist;
		// onDestroyView removes it again.
		game_list_adapter = new LorvaRiaTyGameListAdapter(
				getActivity(), list_data, false,
				false, game_ty_list, width);
		
		  //添加到集合中  管理进度更新 
        DataTypeMap.adapterlist.add(game_list_adapter); 
        
		game_ty_list.setAdapter(game_list_adapter);
		game_ty_list.setOnScrollListener(scrollListener);
		game_ty_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The load-more footer holds no app.
				if (position >= list_data.size()) {
					return;
				}
				// The row object itself goes into the intent as the serializable extra "data", so
				// AppListItemData must stay Serializable.
				Intent intent = new Intent(
						getActivity(),
						LorvaRiaAppDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data",
						list_data.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // getCount includes the footer when it is attached. For example, with 8 rows and no
            // footer the count is 8, so the request fires once position 7 is visible and the
            // scroll state changes, and pageNumber goes from 1 to 2.
            if (view.getLastVisiblePosition() == view.getCount() - 1 && isHaveNextPage && loading) { //数据到底了，加载更多数据
                loading = false;
                pageNumber++;
                intNetData(true);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };
	/**
	 * isscrolltobottom true appends the next page and shows the footer while it loads; false
	 * reloads from page 1 and replaces list_data.
	 */
	private void intNetData(final boolean isscrolltobottom) {
	        // 检查一下手机是否有可用网络
	        if (NetTool.isConnecting(getActivity())) {
	        	if(isscrolltobottom){
		            game_ty_list.addFooterView(loadMoreView);
	        	}
	        	// The pairs are handed to NetAddress.getListGame to build the URL for the current
	        	// pageNumber, with 8 items per page.
	        	String url = NetAddress.getListGame(
	        			new String[][]{
	        					{"order", "weight"},
	        					{"channel", "youxi"},
	        					{"page", pageNumber + ""},
	        					{"pagesize", "8"}
	        			}); 
	            StringRequest httpRequest = new StringRequest(
	                    url, new Response.Listener<String>() {
	                @Override
	                public void onResponse(String response) {
	                    try {
	                    	game_ty_list.setVisibility(View.VISIBLE);
	                        error_layout.setVisibility(View.GONE);
	                        // The body must be a JSON object with a "data" array and a boolean
	                        // "next"; a missing key throws JSONException, which skips the list
	                        // update and goes straight to finally.
	                        JSONObject jsonObject = new JSONObject(response);
	                        String dataString = jsonObject.getJSONArray("data").toString();
	                        Gson gson = new Gson();
	                        isHaveNextPage = jsonObject.getBoolean("next");
	                        // When errcode is present, the list is left unchanged.
	                        if(jsonObject.has("errcode")){
	                        	
	                        }else{
							    // A non-scroll load replaces the list: earlier pages are dropped
							    // and counting restarts at page 1 before the new items are
							    // appended.
							    if (!isscrolltobottom) { //如果龟缩在顶部去更新
	                                list_data.clear();
	                                pageNumber = 1;
	                            }
	                        List<AppListItemData> itemList = gson.fromJson(dataString,
	                                new TypeToken<List<AppListItemData>>() {
	                                }.getType());
	                        // A null or empty page adds nothing and skips the adapter refresh.
	                        if (itemList != null && itemList.size() > 0) {
	                            list_data.addAll(itemList);
	                            game_list_adapter.notifyDataSetChanged();
	                        }
	                        try {
	                            game_ty_list.removeFooterView(loadMoreView);
	                          } catch (Exception e) { }
	                        }
	                    } catch (JSONException e) {
	                        e.printStackTrace();
	                    } finally {
	                        // Runs on success and on JSON errors, so scrolling can trigger another
	                        // request afterwards; the footer goes on every path.
	                        loading = true;
	                        game_ty_list.removeFooterView(loadMoreView);
	                    }
	                }
	            }, new Response.ErrorListener() {
	                @Override
	                public void onErrorResponse(VolleyError error) {
	                    // The failed page is asked for again on the next scroll.
	                    ToastUtils.show(getActivity(), "数据访问有异常, 请稍后再试");
	                    // Only scroll requests raised pageNumber, so only they undo it. For
	                    // example, a failed request for page 3 sets it back to 2, and the next
	                    // scroll asks for 3 again.
	                    if (isscrolltobottom) {
	                        pageNumber--;
	                        game_ty_list.removeFooterView(loadMoreView);
	                    }
	                    loading = true;
	                }
	            });
	            // Volley may answer a later identical URL from its cache.
	            httpRequest.setShouldCache(true);
	            MainApplication.queue.add(httpRequest);
	        } else {
	        	// With no network, the list is swapped for the error layout, and tapping that
	        	// layout retries a fresh load from page 1.
	        	game_ty_list.setVisibility(View.GONE);
	            error_layout.setVisibility(View.VISIBLE);
	            error_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pageNumber = 1;
						intNetData(false);
					}
				});
	        }
	}
	@Override
	public void onResume() {
		super.onResume();
		if(null!=game_list_adapter)
		game_list_adapter.notifyDataSetChanged();
	}
	
	@Override 
    public void onDestroyView() { 
        super.onDestroyView(); 
        // backupDownloadInfoList can throw DbException, which is only logged; the adapter is
        // unregistered only when a download manager was obtained.
        try { 
            if(game_list_adapter != null && downloadManager != null) 
            { 
                downloadManager.backupDownloadInfoList(); 
                try { 
                    DataTypeMap.adapterlist.remove(game_list_adapter); 
                } catch(Exception e) { } 
            } 
        }  catch (DbException e) { 
            LogUtils.e(e.getMessage(), e); 
        } 
    } 
    @Override
    public void onPause() {
        super.onPause();
        // Reports the end of this page to the UmengEvents analytics helper.
        UmengEvents.onPageEnd(getActivity(), "GameListBestFragment");
    }
}
