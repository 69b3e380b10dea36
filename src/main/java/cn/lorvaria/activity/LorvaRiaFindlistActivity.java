/*
 * Shows the "发现" list of apps. A single request to NetAddress.getFindlist fills list_data, which a
 * LorvaRiaTyGameListAdapter renders. The adapter is registered in DataTypeMap.adapterlist until
 * onDestroy. Rows open the app detail screen, the toolbar buttons open downloads and search, and
 * update() switches the download icon depending on whether downloads are in progress. A failed or
 * offline load shows the error view, and tapping it reloads the list from scratch.
 */
package cn.lorvaria.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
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

public class LorvaRiaFindlistActivity extends LorvaRiaBaseActivity implements
		View.OnClickListener {
	private List<AppListItemData> list_data = new ArrayList<AppListItemData>();
	private ListView lorvaria_base_list;
	private TextView basetitle;
	private ImageView iv_back;
	private ImageView base_down;
	private ImageView base_search;
	private DownloadManager downloadManager;
	private LorvaRiaTyGameListAdapter game_list_adapter;
	private View loadMoreView;

	private boolean isHaveNextPage = true;// 是否有下一页
	private boolean loading = true;// 是否可以开始加载
	private int pageNumber = 1;// 请求数据的页数
	private boolean showpic;
	private int width;

	private String type;
	private String titletxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lorvaria_activity_base_gamelist);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		width = display.getWidth();
		downloadManager = DownloadService
				.getDownloadManager(getApplicationContext());
		loadMoreView = View.inflate(this, R.layout.lorvaria_load_more, null);
		loadview();
		loadlisten();
		intNetData(false);
	}

	/**
	 * 装载view
	 */
	private void loadview() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		basetitle = (TextView) findViewById(R.id.basetitle);
		basetitle.setText("发现");
		base_down = (ImageView) findViewById(R.id.base_down);
		base_search = (ImageView) findViewById(R.id.base_search);
		lorvaria_base_list = (ListView) findViewById(R.id.lorvaria_base_list);
		// error_layout comes from the base activity; it is hidden on a reply and shown on failure.
		error_layout = findViewById(R.id.public_baseactivity_error_include);

	}

	/**
	 * 装载listener
	 */
	private void loadlisten() {
		base_down.setOnClickListener(this);
		base_search.setOnClickListener(this);
		game_list_adapter = new LorvaRiaTyGameListAdapter(this, list_data,
				showpic, false, lorvaria_base_list, width);
		// Registered in the shared DataTypeMap.adapterlist here and removed again in onDestroy.
		DataTypeMap.adapterlist.add(game_list_adapter);
		lorvaria_base_list.setAdapter(game_list_adapter);
		lorvaria_base_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(LorvaRiaFindlistActivity.this, LorvaRiaAppDetailActivity.class);
				Bundle bundle = new Bundle();
				// There is no header view here, so the click position indexes list_data directly.
				bundle.putSerializable("data", list_data.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		lorvaria_base_list.setOnScrollListener(scrollListener);
		// The back button gets its own listener here rather than the activity's onClick.
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void intNetData(final boolean isscrolltobottom) {
		// The progress dialog is shown only when a request is actually sent.
		if (NetTool.isConnecting(mContext)) {
			showProgressDialog();
			// The URL takes no page parameter, so every request asks for the same list.
			String url = NetAddress.getFindlist();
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
								if (!jsonObject.has("errcode")) {
									// The endpoint has no paging: one reply holds the whole list.
									isHaveNextPage = false;
									// A fresh load clears the old rows instead of appending to
									// them.
									if (!isscrolltobottom) {
										list_data.clear();
										pageNumber = 1;
									}
									List<AppListItemData> request_data = gson
											.fromJson(
													dataString,
													new TypeToken<List<AppListItemData>>() {
													}.getType());
									// An empty or missing list leaves the rows and the adapter
									// untouched.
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
							} catch (JSONException e) {
								// A reply without a "data" array ends up here; the error is only
								// printed, the previous rows stay, and finally still hides the
								// dialog.
								e.printStackTrace();
							} finally {
								loading = true;
								hideProgressDialog();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							ToastUtils.show(LorvaRiaFindlistActivity.this,
									"数据访问有异常, 请稍后再试");
							// Reset so that another load may start, and the error view takes the
							// list's place.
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
			error_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The retry is a fresh load that replaces the list.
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
			int lastItemIndex = view.getCount() - 1;// 数据集最后一项的索引

			// After the first successful reply isHaveNextPage is false, so this block no longer
			// starts a request.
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
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		} else if (v.getId() == R.id.base_down) {
			// Opens the downloads screen through the intent built by MainActivity.downloadsIntent.
			startActivity(MainActivity.downloadsIntent(this));
		} else if (v.getId() == R.id.base_search) {
			Intent intent = new Intent(this, LorvaRiaSearchHelperActivity.class);
			Bundle b = new Bundle();
			b.putInt("pageType", DataTypeMap.PageType.HOME_PAGE);
			intent.putExtras(b);
			startActivity(intent);
		}
	}

	// 更新下载管理的红点显示
	@Override
	public void update() {
		super.update();
		try {
			// A true result shows the download icon with the red dot, and false restores the plain
			// icon. Any exception is swallowed, and the icon stays as it was.
			if (DataTypeMap.getSizeOfDowningSize(LorvaRiaFindlistActivity.this)) {
				base_down.setImageResource(R.drawable.lorvaria_img_hasdown);
			} else {
				base_down.setImageResource(R.drawable.lorvaria_img_download);
			}
		} catch (Exception e) {
		}
	}

}
