/*
 * Shows a paged list of apps that match a search keyword, fetched with Volley and parsed with Gson
 * into one shared list that backs the adapter. onCreateView builds the view once and keeps it, so
 * when the view is recreated it only re-binds the widgets and a new adapter. Every request goes
 * through intNetData, and its reply lands in setAdapter, where isscrolltobottom decides whether
 * the page replaces list_data or is appended to it. pageNumber and the loading flag are shared by
 * the scroll listener, both network callbacks and setParams. Tapping a row opens the detail screen
 * for that row's item.
 */
package cn.lorvaria.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LorvaRiaSearchAppFragment extends BaseFragment {

	private View gamelist;
	private LorvaRiaTyGameListAdapter game_list_adapter;
	private ListView game_ty_list;
	/**
	 * Screen width in pixels, passed on to the adapter.
	 */
	private int width;
	private View loadMoreView;
	private int classid;
	private String channel;
	private String keyword;
	/**
	 * 1-based page number sent to the server; it goes back to 1 whenever a reply replaces the
	 * list.
	 */
	private int pageNumber=1;
	/**
	 * Copied from the "next" field of the last parsed reply; the scroll listener asks for no
	 * further page while it is false.
	 */
	private boolean isHaveNextPage=true;
	/**
	 * True while no paging request is in flight; the scroll listener clears it and every reply or
	 * error sets it again.
	 */
	private boolean loading = true;
	private DownloadManager downloadManager;
	private TextView tv_no_result;
	private String keywordEncode;
	private boolean isInit = true;
	private View error_layout;
	/**
	 * The same list instance is handed to each adapter and changed in place, so the adapter sees
	 * new rows after notifyDataSetChanged.
	 */
	private List<AppListItemData> list_data = new ArrayList<AppListItemData>();
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// 获取屏幕宽度
		width = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		// gamelist is null only on first creation; afterwards the kept view, its rows and the page
		// state are reused without a new request.
		if (gamelist == null) {
			// 加载主界面
			gamelist = View.inflate(getActivity(), R.layout.lorvaria_fragment_gamelist, null);
			classid = getArguments().getInt("classid");
			Bundle args = getArguments();
			if (args != null) {
				keyword = args.getString("keyword");
				int pageType = args.getInt("pageType");
				// The keyword is encoded only for pageType HOME_PAGE. Otherwise keywordEncode stays null
				// until setParams runs.
				if(pageType == DataTypeMap.PageType.HOME_PAGE){
					initEncode(keyword);
				}
			}
			downloadManager = DownloadService.getDownloadManager(getActivity().getApplicationContext());
			loadMoreView = inflater.inflate(R.layout.lorvaria_load_more, null);
			// 获取当前页面
			pageNumber = 1;
			// 加载控件
			loadview();
			// 加载监听
			loadlisten();
			// 加载数据
			intNetData(false);

		} else {
			loadview();
			loadlisten();
		}
		// The kept view may still belong to the previous container, and a view can have only one
		// parent, so it is detached before being returned.
		ViewGroup p = (ViewGroup) gamelist.getParent();
		if (p != null) {
			p.removeView(gamelist);
		}
		if(game_list_adapter!=null){
			game_list_adapter.notifyDataSetChanged();
		}
		return gamelist;
	}
	
	/**
	 * 加载控件方法
	 */
	private void loadview() {
		// 加载游戏的listview
		game_ty_list = (ListView) gamelist.findViewById(R.id.lorvaria_ty_list_ty);
		tv_no_result = (TextView) gamelist.findViewById(R.id.tv_search_none_result);
		error_layout = gamelist.findViewById(R.id.public_baseactivity_error_include);
	}

	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fires on a scroll state change while the last row is visible; with 8 rows loaded,
			// last visible position 7 equals count 8 minus 1, so page 2 is requested.
			if(view.getLastVisiblePosition() == view.getCount()-1&&isHaveNextPage&&loading){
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
	 * 加载listview的条目的监听
	 */
	private void loadlisten() {
		// Each binding registers a new adapter in DataTypeMap.adapterlist; onDestroyView takes it
		// out again.
		game_list_adapter = new LorvaRiaTyGameListAdapter(getActivity(), list_data, false, false, game_ty_list, width);
		DataTypeMap.adapterlist.add(game_list_adapter);
		game_ty_list.setAdapter(game_list_adapter);
		game_ty_list.setOnScrollListener(scrollListener);
		game_ty_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(getActivity(),LorvaRiaAppDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", list_data.get(position));
					intent.putExtras(bundle);
					startActivity(intent);			
			}
		});
	}
	/**
	 * 获取服务器上列表数据
	 */
	private void intNetData(final boolean isscrolltobottom) {
		if(NetTool.isConnecting(getActivity())){
			tv_no_result.setVisibility(View.GONE);
			showProgressDialog();
			// pagesize is fixed at 8, so page 3 holds results 17 to 24.
			String[][] params = {{"channel",channel},{"keyword",keywordEncode},{"page",""+pageNumber},{"pagesize","8"}};
			String url = NetAddress.getListGame(params);
			StringRequest request = new StringRequest(url, new Response.Listener<String>() {
				@Override
				public void onResponse(String result) {
					try {
						JSONObject response = new JSONObject(result);
						game_ty_list.setVisibility(View.VISIBLE);
						error_layout.setVisibility(View.GONE);
						setAdapter(response,isscrolltobottom);
						//停止进度圈
						hideProgerssDialog();
					} catch (JSONException e) {
						e.printStackTrace();
						loading = true;
						hideProgerssDialog();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					ToastUtils.show(getActivity(), "数据访问有异常, 请稍后再试");
					// A failed next page is asked for again on the next scroll.
					if (isscrolltobottom) pageNumber--;
					loading = true;
					hideProgerssDialog();
				}
			});
			request.setShouldCache(true);//是否应该缓存
			MainApplication.queue.add(request);
		}else{//没网
			// With no connection the list is hidden and the error layout shown; tapping it
			// retries.
			game_ty_list.setVisibility(View.GONE);
			error_layout.setVisibility(View.VISIBLE);
			error_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Passing false makes a successful reply replace the list instead of appending
					// to it, from the first page.
					pageNumber = 1;
					intNetData(false);
				}
			});
		}
	};
	/**
	 * 设置适配器
	 * @param object
	 * @param isscrolltobottom 
	 */
	private void setAdapter(JSONObject object, boolean isscrolltobottom) {
		try {
			String json_gamedata = object.getJSONArray("data").toString();
			Gson gson = new Gson();
			// "next" and "data" are read before the errcode check; if either is missing the
			// JSONException branch below clears the list.
			isHaveNextPage = object.getBoolean("next");
			if (!object.has("errcode")) {
				// A replacing reply empties the list and pins pageNumber to 1 before the new rows
				// go in.
				if(!isscrolltobottom){
					list_data.clear();
					pageNumber=1;
				}
				List<AppListItemData> temp = gson.fromJson(json_gamedata, new TypeToken<List<AppListItemData>>() {
				}.getType());
				if (temp != null&&temp.size()>0) {
					list_data.addAll(temp);
					game_list_adapter.notifyDataSetChanged();
				}else{
					// An empty page shows the no-result text, also when it was meant to be
					// appended.
					tv_no_result.setVisibility(View.VISIBLE);
					game_list_adapter.notifyDataSetChanged();
				}
					try {
						// Any exception from removing the footer is ignored.
						game_ty_list.removeFooterView(loadMoreView);
					} catch (Exception e) {
					}
			} else {
				if(game_list_adapter!=null){
					game_list_adapter.notifyDataSetChanged();
				}
				tv_no_result.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list_data.clear();
			tv_no_result.setVisibility(View.VISIBLE);
			game_list_adapter.notifyDataSetChanged();
		}finally{
			// Runs after every parse, success or failure, so a later scroll can request another
			// page.
			loading = true;
		}
	};
	/**
	 * 界面销毁时备份下载信息, 并从列表中移除适配器
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			// The download info is backed up and the adapter unregistered only when both the
			// adapter and the download manager exist.
			if (game_list_adapter != null && downloadManager != null) {
				if (downloadManager != null) {
					downloadManager.backupDownloadInfoList();
				}
				try {
					DataTypeMap.adapterlist.remove(game_list_adapter);
				} catch (Exception e) {
				}
			}
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}

	};
	
	private void initEncode(String key) {
		try {
			// Encodes the keyword as UTF-8 for the query string, so "a b" becomes "a+b".
			keywordEncode = URLEncoder.encode(key, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
	}
	/**
	 * 提供给外层fragment再次获取Fragment时使用 
	 * @param keyword
	 */
	public void setParams(String keyword) {
		// Needs onCreateView to have run, since it uses the bound widgets; the request is made
		// with false so its reply replaces the current rows.
		this.keyword = keyword;
		tv_no_result.setVisibility(View.GONE);
		pageNumber = 1;
		if(game_ty_list.getFooterViewsCount()>0&&loadMoreView!=null){
			game_ty_list.removeFooterView(loadMoreView);
		}
		initEncode(keyword);
		intNetData(false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(game_list_adapter!=null){
			// Redraws the rows from the current list when the page comes back.
			game_list_adapter.notifyDataSetChanged();
		}
		// Opens the analytics page record that onPause closes with the same name.
		UmengEvents.onPageStart(getActivity(), "LorvaRiaSearchAppFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		UmengEvents.onPageEnd(getActivity(), "LorvaRiaSearchAppFragment");
	}
}
