/*
 * Shows one app collection. A header is built from the CollectionListItemData passed in the "data"
 * intent extra, and below it a list of apps is fetched page by page with Volley from an address
 * built from the collection's aid and a page number. Scrolling to the last row raises pageNumber
 * and asks for the next page, which is appended to list_data. The loading flag holds back a second
 * request until the reply or error is handled, and the server's "next" field stops paging. Tapping
 * a row opens the app detail screen, and the list adapter stays registered in
 * DataTypeMap.adapterlist until onDestroy.
 */
package cn.lorvaria.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.adapter.LorvaRiaCollectSubAdapter;
import cn.lorvaria.common.DataTypeMap;
import cn.lorvaria.common.NetAddress;
import cn.lorvaria.common.TimeUtils;
import cn.lorvaria.data.AppListItemData;
import cn.lorvaria.data.CollectionListItemData;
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

public class LorvaRiaCollectSubPage extends LorvaRiaBaseActivity implements
		View.OnClickListener {
	/**
	 * Rows shown by the adapter: a fresh load replaces them, and a further page is appended to
	 * them.
	 */
	private List<AppListItemData> list_data = new ArrayList<AppListItemData>();
	private ListView lorvaria_base_list;
	private TextView basetitle;
	private ImageView iv_back;
	private ImageView base_search;
	private DownloadManager downloadManager;
	private LorvaRiaCollectSubAdapter game_list_adapter;
	private View loadMoreView;
	private boolean isHaveNextPage = true;// 是否有下一页
	/**
	 * Cleared just before a next-page request and set back once its reply or error is handled, so
	 * only one page request runs at a time.
	 */
	private boolean loading = true;// 是否可以开始加载
	/**
	 * Raised before each next-page request and set back to 1 on a fresh load.
	 */
	private int pageNumber = 1;// 请求数据的页数
	private boolean showpic;
	private int width;
	private View headview;
	private CollectionListItemData data;

	private String type;
	private String titletxt;

	/**
	 * Assigned in onCreate, so it refers to the most recently created instance.
	 */
	public static LorvaRiaCollectSubPage page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		page = this;
		setContentView(R.layout.lorvaria_activity_collectsub_list);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		// Screen width in pixels, handed to the adapter.
		width = display.getWidth();
		downloadManager = DownloadService
				.getDownloadManager(getApplicationContext());
		data = (CollectionListItemData) getIntent().getSerializableExtra("data");
		// Without a "data" extra nothing is bound or requested, and the page stays on its bare
		// layout.
		if (data != null) {
			loadview();
			loadlisten();
			intNetData(false);
		}
	}

	/**
	 * 装载view
	 */
	private void loadview() {
		loadheadview();
		iv_back = (ImageView) findViewById(R.id.iv_back);
		basetitle = (TextView) findViewById(R.id.basetitle);
		basetitle.setText("详情");
		base_search = (ImageView) findViewById(R.id.base_search);
		lorvaria_base_list = (ListView) findViewById(R.id.lorvaria_base_list);
		// The header is added here, before setAdapter in loadlisten. It takes list position 0,
		// which moves every app row down by one.
		lorvaria_base_list.addHeaderView(headview);
		error_layout = findViewById(R.id.public_baseactivity_error_include);

	}

	/**
	 * 装载listener
	 */
	private void loadlisten() {
		game_list_adapter = new LorvaRiaCollectSubAdapter(this, list_data,
				showpic, false, lorvaria_base_list, width);
		// Registered in the shared DataTypeMap.adapterlist here and removed again in onDestroy.
		DataTypeMap.adapterlist.add(game_list_adapter);
		lorvaria_base_list.setAdapter(game_list_adapter);
		lorvaria_base_list.setOnScrollListener(scrollListener);
		lorvaria_base_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 位置0为头部视图
				if (position != 0) {
					Intent intent = new Intent(LorvaRiaCollectSubPage.this, LorvaRiaAppDetailActivity.class);
					Bundle bundle = new Bundle();
					// For example, with the header at position 0, tapping position 3 opens
					// list_data item 2.
					bundle.putSerializable("data", list_data.get(position-1));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		iv_back.setOnClickListener(this);
		base_search.setOnClickListener(this);
	}

	private void intNetData(final boolean isscrolltobottom) {
		showProgressDialog();
		if (NetTool.isConnecting(mContext)) {
			// The query carries the collection's aid and the current pageNumber, so the second
			// page is requested with page 2.
			String url = NetAddress.getsubZhuanji(new String[][]{
				{"aid", String.valueOf(data.getAid())},
				{"page", pageNumber +""}
			});
			StringRequest request = new StringRequest(url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
								lorvaria_base_list.setVisibility(View.VISIBLE);
								error_layout.setVisibility(View.GONE);
								JSONObject jsonObject = new JSONObject(response);
								String dataString = jsonObject.getJSONArray(
										"data").toString();
								Gson gson = new Gson();
								// Read before the errcode check. A missing "next" or "data" field
								// throws JSONException, which is only printed, and the finally
								// block still resets loading and hides the dialog.
								isHaveNextPage = jsonObject.getBoolean("next");
								if (!jsonObject.has("errcode")) {
									// A fresh load replaces the list and restarts paging, while a
									// scroll load appends the new page.
									if (!isscrolltobottom) {
										list_data.clear();
										pageNumber = 1;
									}
									List<AppListItemData> request_data = gson
											.fromJson(
													dataString,
													new TypeToken<List<AppListItemData>>() {
													}.getType());
									// An empty or missing page leaves both the list and the
									// adapter untouched.
									if (request_data != null
											&& request_data.size() > 0) {
										list_data.addAll(request_data);
										game_list_adapter.notifyDataSetChanged();
									}
									try {
										lorvaria_base_list
												.removeFooterView(loadMoreView);
									} catch (Exception e) {
									}

								}
							}catch (JSONException e) {
								e.printStackTrace();
							} finally {
								loading = true;
								hideProgressDialog();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							ToastUtils.show(LorvaRiaCollectSubPage.this,
									"数据访问有异常, 请稍后再试");
							// Reset so that a later scroll can ask again.
							loading = true;
							hideProgressDialog();
							showErrorView();
						}
					});
			request.setShouldCache(true);
			MainApplication.queue.add(request);
		} else {
			lorvaria_base_list.setVisibility(View.GONE);
			hideProgressDialog();
			showErrorView("网络断开了,请检查网络连接");
			// Tapping the error view retries from page 1 as a fresh load.
			error_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pageNumber = 1;
					intNetData(false);
				}
			});
		}

	}

	/**
	 * ListView的滑动状态监听
	 */
	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getCount includes the header row, so with 20 loaded apps it returns 21 and the last
			// index is 20.
			int lastItemIndex = view.getCount() - 1;// 数据集最后一项的索引
			if (view.getLastVisiblePosition() == lastItemIndex && isHaveNextPage
					&& loading) {
				// Cleared before the request so that further scroll events cannot start a second
				// one.
				loading = false;
				pageNumber++;
				intNetData(true);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		} else if (v.getId() == R.id.base_search) {
			Intent intent = new Intent(this, LorvaRiaSearchHelperActivity.class);
			Bundle b = new Bundle();
			b.putInt("pageType", DataTypeMap.PageType.HOME_PAGE);
			intent.putExtras(b);
			startActivity(intent);
		}
	}
	
	private void loadheadview() {
		headview = View.inflate(this,
				R.layout.lorvaria_activity_collectsub_headview, null);
		ImageView item_icon = (ImageView) headview
				.findViewById(R.id.collect_item_icon);
		TextView item_name = (TextView) headview
				.findViewById(R.id.collect_item_name);
		TextView item_data = (TextView) headview
				.findViewById(R.id.collect_item_data);
		TextView item_desc = (TextView) headview
				.findViewById(R.id.collect_item_desc);
		if (!TextUtils.isEmpty(data.getLitpic()))
			MainApplication.IMAGE_CACHE.get(data.getLitpic(), item_icon);
		// The pubdate value is multiplied by 1000 before formatting, so 1500 becomes 1500000.
		item_data.setText(TimeUtils.getTime(Long
				.valueOf(data.getPubdate()) * 1000 ));
		item_name.setText(data.getTitle());
		item_desc.setText(data.getDescription());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (null != game_list_adapter && downloadManager != null) {
				// backupDownloadInfoList may throw DbException, which is logged; when it does, the
				// adapter is not removed from adapterlist.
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
	protected void onResume() {
		super.onResume();
		// Reports the resume to UmengEvents, and onPause reports the matching pause.
		UmengEvents.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengEvents.onPause(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
}
