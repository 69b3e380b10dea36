/*
 * Fetches the hot-game list over Volley, parses the JSON "data" array with Gson into list_data,
 * and shows it through an adapter that holds the same list. The "loading" flag stops a second
 * request while one is in flight. isHaveNextPage is cleared by the first good reply, so scrolling
 * to the bottom triggers at most one extra fetch. The adapter is registered in
 * DataTypeMap.adapterlist at setup and removed in onDestroy. update() swaps the download icon
 * depending on whether downloads are running.
 */
package cn.lorvaria.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.adapter.LorvaRiaTyGameListAdapter;
import cn.lorvaria.common.DataTypeMap;
import cn.lorvaria.common.NetAddress;
import cn.lorvaria.data.AppListItemData;
import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.market.MainApplication;
import cn.lorvaria.market.MainActivity;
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
 * 热门游戏列表
 */
public class LorvaRiaHotlistActivity extends LorvaRiaBaseActivity implements View.OnClickListener {

	// 控件
	private ImageView iv_back;
	private TextView basetitle;
	private ListView lorvaria_base_list;
	private ImageView base_down;
	private ImageView base_search;
	// 参数
	private List<AppListItemData> list_data = new ArrayList<AppListItemData>();
	private LorvaRiaTyGameListAdapter game_list_adapter;
	private String titletxt;
	/**
	 * This is never assigned in this class, so the adapter receives false.
	 */
	private boolean showpic;
	private int width;
	private String type;

	private View loadMoreView;
	/**
	 * Cleared once a reply comes, since the endpoint has no paging; the scroll check then stops.
	 */
	private boolean isHaveNextPage = true;
	/**
	 * true means no request is pending. The scroll listener sets it false before fetching, and
	 * both reply paths set it back to true.
	 */
	private boolean loading = true;
	private DownloadManager downloadManager;
	/**
	 * This goes up on each scroll-triggered fetch and is reset to 1 on a fresh load. The request
	 * URL does not include it.
	 */
	private int pageNumber = 1;
	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// This check runs only when the scroll state changes. With 20 rows the last visible
			// position must be 19, which equals 20 - 1. Both flags must also be true.
			if (view.getLastVisiblePosition() == view.getCount() - 1 && isHaveNextPage && loading) {
				loading = false;
				pageNumber++;
				intNetData(true);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lorvaria_activity_base_gamelist);
		// The screen width in pixels is handed to the adapter.
		width = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		downloadManager = DownloadService.getDownloadManager(getApplicationContext());
		loadMoreView = View.inflate(this, R.layout.lorvaria_load_more, null);
		loadview();
		loadlisten();
		intNetData(false);
	}

	private void loadview() {
		// 锁定控件
		iv_back = (ImageView) findViewById(R.id.iv_back);
		basetitle = (TextView) findViewById(R.id.basetitle);
		basetitle.setText("最热");
		base_down = (ImageView) findViewById(R.id.base_down);
		base_search = (ImageView) findViewById(R.id.base_search);
		lorvaria_base_list = (ListView) findViewById(R.id.lorvaria_base_list);
		// error_layout is an inherited field. It is assigned here because both reply paths and the
		// offline branch change its visibility.
		error_layout = findViewById(R.id.public_baseactivity_error_include);
	}

	private void loadlisten() {
		// 适配器类

		game_list_adapter = new LorvaRiaTyGameListAdapter(this, list_data, showpic, false, lorvaria_base_list, width);
		// The adapter is registered globally so other code can reach it. onDestroy removes it
		// again.
		DataTypeMap.adapterlist.add(game_list_adapter);
		lorvaria_base_list.setAdapter(game_list_adapter);

		// 滚到底部自动加载

		lorvaria_base_list.setOnScrollListener(scrollListener);
		// 列表监听
		lorvaria_base_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(LorvaRiaHotlistActivity.this, LorvaRiaAppDetailActivity.class);
				Bundle b = new Bundle();
				// position indexes list_data directly, because no header views are added to this
				// list.
				b.putSerializable("data", list_data.get(position));
				intent.putExtras(b);
				startActivity(intent);
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		base_down.setOnClickListener(this);
		base_search.setOnClickListener(this);
	}

	private void intNetData(final boolean isscrolltobottom) {
		// When offline, the list is hidden and an error view is shown. Tapping that view retries
		// with a fresh, non-scroll load.
		if (NetTool.isConnecting(mContext)) {
			// The dialog is shown before the request. The response path hides it in its finally
			// block, and the error path hides it directly.
			showProgressDialog();
			String requestUrl = NetAddress.getHotlist();
			StringRequest sr = new StringRequest(requestUrl, new Response.Listener<String>() {

				@Override
				public void onResponse(String data) {
					try {
						lorvaria_base_list.setVisibility(View.VISIBLE);
						error_layout.setVisibility(View.GONE);
						JSONObject jobj = new JSONObject(data);
						List<AppListItemData> temp_list;
						// A reply without a "data" array throws JSONException here. It is caught
						// below, and the finally block still resets the flag and the dialog.
						String strdata = jobj.getJSONArray("data").toString();
						Gson gson = new Gson();
						// A reply that has an "errcode" key leaves the list and the paging flags
						// untouched.
						if (!jobj.has("errcode")) {
							// The endpoint has no paging: one reply holds the whole list.
							isHaveNextPage = false;
							// A fresh load replaces the list. A scroll load appends to it.
							if (!isscrolltobottom) {
								list_data.clear();
								pageNumber = 1;
							}
							temp_list = gson.fromJson(strdata, new TypeToken<List<AppListItemData>>() {
							}.getType());
							// A null or empty parse result leaves the current rows and the adapter
							// as they are.
							if (temp_list != null && temp_list.size() > 0) {
								list_data.addAll(temp_list);
								game_list_adapter.notifyDataSetChanged();
							}
							// Removing the footer is wrapped so that any failure is ignored.
							try {
								lorvaria_base_list.removeFooterView(loadMoreView);
							} catch (Exception e) {
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// Resetting here covers success, errcode replies and parse failures alike,
						// so a later scroll can fetch again.
						loading = true;
						hideProgressDialog();
					}

				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					ToastUtils.show(LorvaRiaHotlistActivity.this, "数据访问有异常, 请稍后再试");
					loading = true;
					hideProgressDialog();
					// This error view gets no retry click handler; only the offline branch sets
					// one.
					showErrorView();
				}
			});
			// The request may be answered from Volley's cache.
			sr.setShouldCache(true);
			MainApplication.queue.add(sr);
		} else {
			lorvaria_base_list.setVisibility(View.GONE);
			hideProgressDialog();
			showErrorView("网络断开了,请检查网络连接");
			error_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					intNetData(false);
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengEvents.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengEvents.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (null != game_list_adapter && downloadManager != null) {
				// Download info is backed up only when both the adapter and the manager exist. A
				// DbException skips removing the adapter and is logged.
				downloadManager.backupDownloadInfoList();
				try {
					DataTypeMap.adapterlist.remove(game_list_adapter);
				} catch (Exception e) {
				}
			}
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		} else if (v.getId() == R.id.base_down) {
			// The downloads screen is opened through the intent that MainActivity builds.
			startActivity(MainActivity.downloadsIntent(this));
		} else if (v.getId() == R.id.base_search) {
			Intent intent = new Intent(LorvaRiaHotlistActivity.this, LorvaRiaSearchHelperActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("pageType", DataTypeMap.PageType.HOME_PAGE);//传递整页PageType
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public void update() {
		super.update();
		try {
			if (DataTypeMap.getSizeOfDowningSize(this)) {
				base_down.setImageResource(R.drawable.lorvaria_img_hasdown);
			} else {
				base_down.setImageResource(R.drawable.lorvaria_img_download);
			}
		} catch (Exception e) {

		}
	}
	
}
