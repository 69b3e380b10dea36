/*
 * Shows one paged app list chosen by the "type" extra and loads further pages as the user scrolls
 * to its end. onCreate reads the extras, builds the views and adapter, then asks for page 1. Every
 * request goes through intNetData(boolean), which builds the list URL, to the Volley sender, whose
 * result lands in intDataSuccess or, on failure, intDatafiled. The loading flag is cleared when a
 * scroll request starts and set again when any response or error arrives, which gates the scroll
 * listener, while isHaveNextPage, taken from each response, stops further requests. The adapter is
 * also kept in the shared DataTypeMap.adapterlist until onDestroy.
 */
package cn.lorvaria.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.adapter.LorvaRiaTyGameListAdapter;
import cn.lorvaria.common.DataTypeMap;
import cn.lorvaria.common.NetAddress;
import cn.lorvaria.data.AppListItemData;
import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.market.MainApplication;
import cn.lorvaria.market.R;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 热门软件的那个列表
 * 
 * @type: soft热门软件, online热门网游, game热门单机, youxi精品推荐
 * 
 */
public class CommonSoftwarePage extends AppCompatActivity {

	private LinearLayout lin_back;
	private ListView game_ty_list;
	private LorvaRiaTyGameListAdapter game_list_adapter;
	/**
	 * Rows handed to the adapter: a fresh load clears it and each later page is appended, so it
	 * holds the loaded pages in order.
	 */
	private List<AppListItemData> list_data = new ArrayList<AppListItemData>();
	private DownloadManager downloadManager;
	private RequestQueue mQueue;
	/**
	 * 1-based page index sent as "page". It is advanced before a scroll request is sent, stepped
	 * back when that request fails, and reset to 1 when a fresh load replaces the list.
	 */
	private int pageNumber = 1;
	private String type;
	/**
	 * Copied from the response's "next" field; once false, reaching the end of the list sends no
	 * more requests.
	 */
	private boolean isHaveNextPage = true;
	/**
	 * True when a new scroll request may start; the scroll listener clears it, and both
	 * intDataSuccess (in its finally block) and intDatafiled set it again.
	 */
	private boolean loading = true;
	/**
	 * Footer row shown while a further page loads, inflated once and reused.
	 */
	private View loadMoreView;
	private TextView tv_tiltle;
	private boolean issoft;
	/**
	 * Screen width in pixels, passed to the adapter.
	 */
	private int width;
	private boolean isshowpic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		width = display.getWidth();
		setContentView(R.layout.activity_gamelist);
		downloadManager = DownloadService
				.getDownloadManager(getApplicationContext());
		mQueue = Volley.newRequestQueue(getApplicationContext());
		loadMoreView = LayoutInflater.from(this).inflate(
				R.layout.lorvaria_load_more, null);
		pageNumber = 1;
		// Sent as "channel" with every request and also picks the title in intview.
		type = getIntent().getStringExtra("type");
		issoft = getIntent().getBooleanExtra("issoft", false);
		isshowpic = getIntent().getBooleanExtra("showpic", false);
		intview();
		intlisten();
		// First load is not a scroll request, so no footer is added and a successful response
		// replaces the list.
		intNetData(false);
	}

	// 初始化网络数据
	public void intNetData(String url, final boolean isscrollbottom) {
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						intDataSuccess(response, isscrollbottom);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed next page is asked for again on the next scroll.
						if (isscrollbottom) pageNumber--;
						intDatafiled(error);
					}
				}) {
			@Override
			public RetryPolicy getRetryPolicy() {
				// 5000 ms timeout with one retry; with multiplier 1 the retry's timeout grows to
				// 10000 ms (5000 + 5000 × 1).
				return new DefaultRetryPolicy(5000, 1, 1f);
			}
		};
		stringRequest.setShouldCache(true);
		// Sent on the application-wide queue held by MainApplication.
		MainApplication.queue.add(stringRequest);
	}

	// 初始化控件
	public void intview() {
		lin_back = (LinearLayout) findViewById(R.id.lin_back);
		tv_tiltle = (TextView) findViewById(R.id.tv_title);
		game_ty_list = (ListView) findViewById(R.id.lorvaria_ty_list_ty);
		// A type matching none of these four leaves the title from the layout.
		if (type.equals("soft")) {
			tv_tiltle.setText("热门软件");
		} else if (type.equals("online")) {
			tv_tiltle.setText("热门网游");

		} else if (type.equals("game")) {
			tv_tiltle.setText("热门单机");
		} else if (type.equals("youxi")) {
			tv_tiltle.setText("精品推荐");
		}

	}

	// 初始化监听器
	public void intlisten() {
		game_list_adapter = new LorvaRiaTyGameListAdapter(this, list_data,
				isshowpic, false, game_ty_list, width);
		// Added to the shared DataTypeMap list here and removed again in onDestroy.
		DataTypeMap.adapterlist.add(game_list_adapter);
		game_ty_list.setAdapter(game_list_adapter);
		game_ty_list.setOnScrollListener(scrollListener);
		game_ty_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The loading footer holds no app.
				if (position >= list_data.size()) {
					return;
				}
				Intent intent = new Intent(CommonSoftwarePage.this,
						LorvaRiaAppDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", list_data
						.get(position));
				bundle.putBoolean("issoft", issoft);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		lin_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	private boolean isInit = true;

	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getCount includes the footer, so this holds when the last row or the footer is in
			// view as the scroll state changes. Example: page 1 gives 8 rows and no footer, count
			// 8, so last visible position 7 starts the request for page 2.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				if (isHaveNextPage && loading) {
					loading = false;
					pageNumber++;
					intNetData(true);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	// 请求网络数据结果处理
	public void intDataSuccess(String response, boolean isScrollBottom) {
		try {
			JSONObject object = new JSONObject(response);
			// Read before "next", so a response without a data array throws here and leaves
			// isHaveNextPage unchanged.
			JSONArray array = object.getJSONArray("data");
			String dataString = array.toString();
			Gson gson = new Gson();
			isHaveNextPage = object.getBoolean("next");
			// A response carrying errcode is ignored: the list, page number and footer stay as
			// they are.
			if (!object.has("errcode")) {
				if (!isScrollBottom) {
					// A fresh load replaces the list and restarts at page 1; a scroll load
					// appends.
					list_data.clear();
					pageNumber = 1;
				}
				List<AppListItemData> list = gson.fromJson(dataString,
						new TypeToken<List<AppListItemData>>() {
						}.getType());
				// An empty page adds nothing and skips the redraw.
				if (list != null && list.size() > 0) {
					list_data.addAll(list);
					game_list_adapter.notifyDataSetChanged();
				}
				try {
					game_ty_list.removeFooterView(loadMoreView);
				} catch (Exception e) {
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Runs after parse errors too, so a bad response does not block later scroll loads.
			loading = true;
		}
	}

	// 请求网络数据错误处理
	public void intDatafiled(VolleyError error) {
		Toast.makeText(getApplicationContext(), "数据访问有异常, 请稍后再试",
				Toast.LENGTH_LONG).show();
		loading = true;
	}

	// 按当前页码请求列表数据
	private void intNetData(boolean isScrollBottom) {
		// The footer shows while a page loads. Only the success path without errcode removes it,
		// so after a failure it is still there and is not added twice.
		if (isScrollBottom && game_ty_list.getFooterViewsCount() == 0)
			game_ty_list.addFooterView(loadMoreView);
		// Asks for page pageNumber, 8 items per page, for this channel ordered by weight; e.g.
		// after two successful scroll loads the page sent is 3.
		intNetData(NetAddress.getListGame(new String[][] { { "order", "weight" },
				{ "channel", type }, { "page", pageNumber + "" },
				{ "pagesize", "8" } }), isScrollBottom);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows already held without fetching them again.
		if (game_list_adapter != null)
			game_list_adapter.notifyDataSetChanged();
		// Analytics page timing, paired with the calls in onPause.
		MobclickAgent.onPageStart("CommonSoftwarePage");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (game_list_adapter != null && downloadManager != null) {
				// Saves the download manager's list before this adapter is dropped from the shared
				// list.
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
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CommonSoftwarePage");
		MobclickAgent.onPause(this);

	}

}
