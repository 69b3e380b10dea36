/*
 * Shows one game list fetched over the network and opens a detail screen for a tapped row.
 * onCreateView reads the screen width, gets the download manager, inflates the views, wires the
 * adapter and listeners, and then calls intNetData(false). When the device is online, intNetData
 * queues a cached Volley string request. If the response has no "errcode", its "data" array is
 * parsed with Gson into AppListItemData rows and added to list_data, which backs the adapter. When
 * offline, it hides the list and shows an error layout, and a click on that layout retries the
 * load. The adapter sits in DataTypeMap.adapterlist from loadlisten until onDestroy removes it.
 */
package cn.lorvaria.activity;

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

import cn.lorvaria.adapter.LorvaRiaTyGameListAdapter;
import cn.lorvaria.common.DataTypeMap;
import cn.lorvaria.common.NetAddress;
import cn.lorvaria.data.AppListItemData;
import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.fragment.BaseFragment;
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
 * Fragment that loads one game list from the necessary-games address and opens
 * LorvaRiaAppDetailActivity for a tapped row, passing the row under "data".
 */
public class LorvaRiaBaseGameListActivity extends BaseFragment implements
		View.OnClickListener {
	private View view;
	private ListView lorvaria_base_list;
	private LorvaRiaTyGameListAdapter game_list_adapter;
	private View loadMoreView;
	/**
	 * loading acts as a gate: the scroll handler acts only while it is true, and both request
	 * callbacks set it back to true.
	 */
	private boolean isHaveNextPage = true, loading = true;
	private String type;
	/**
	 * Screen width in pixels from the default display, handed to the adapter.
	 */
	private int width;
	private DownloadManager downloadManager;
	private String titletxt;
	private View error_layout;

	/**
	 * Never assigned here, so the adapter is built with its default false.
	 */
	private boolean showpic;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = View.inflate(getActivity(),
				R.layout.lorvaria_fragment_basegamelist, null);
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		downloadManager = DownloadService
				.getDownloadManager(getActivity());
		loadMoreView = View
				.inflate(getActivity(), R.layout.lorvaria_load_more, null);
		// Order matters: loadlisten uses the ListView found by loadview, and intNetData needs both
		// the adapter and error_layout.
		loadview();
		loadlisten();
		intNetData(false);
		return view;
	}
	private void loadview() {
		
		lorvaria_base_list = (ListView) view
				.findViewById(R.id.lorvaria_base_list);

		error_layout = view
				.findViewById(R.id.public_baseactivity_error_include);
	}

	private void loadlisten() {
		
		game_list_adapter = new LorvaRiaTyGameListAdapter(getActivity(),
				list_data, showpic, false, lorvaria_base_list, width);
		// Registered in the shared adapter list for the fragment's lifetime; onDestroy removes it.
		DataTypeMap.adapterlist.add(game_list_adapter);
		lorvaria_base_list.setAdapter(game_list_adapter);
		lorvaria_base_list.setOnScrollListener(scrollListener);
		lorvaria_base_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						LorvaRiaAppDetailActivity.class);
				Bundle bundle = new Bundle();
				// position indexes list_data directly. Any header added to the list would shift
				// it.
				bundle.putSerializable("data", list_data.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
	}
	/**
	 * Declared below loadlisten but initialised at construction, because field initialisers run
	 * before onCreateView, so the adapter never receives null.
	 */
	private List<AppListItemData> list_data = new ArrayList<AppListItemData>();
	/**
	 * Reset to 1 on every fresh load; nothing in this class advances it.
	 */
	private int pageNumber = 1;

	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Compares against getCount, which includes any footer, so the condition holds only
			// when the very last row is visible; it only clears the gate and starts no request.
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& isHaveNextPage && loading) {
				loading = false;
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	private void intNetData(final boolean isscrolltobottom) {

		if (NetTool.isConnecting(getActivity())) {

			showProgressDialog();
			if (isscrolltobottom) {
				// The footer appears only for scroll-triggered loads and is removed again after a
				// response without "errcode" has been parsed.
				lorvaria_base_list.addFooterView(loadMoreView);
			}

			String url = NetAddress.getNecessaryListGameUrl();

			StringRequest stringRequest = new StringRequest(url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {

							try {
								lorvaria_base_list.setVisibility(View.VISIBLE);
								error_layout.setVisibility(View.GONE);
								JSONObject object = new JSONObject(response);
								// A response without a "data" array makes getJSONArray throw
								// JSONException, which is only printed; the finally block still
								// restores state.
								String dataString = object.getJSONArray("data")
										.toString();
								Gson gson = new Gson();
								// A response carrying "errcode" leaves list_data and any footer
								// unchanged.
								if (!object.has("errcode")) {
									if (isscrolltobottom) {
									} else {
										// A fresh load replaces the rows, so a retry from the
										// error layout does not duplicate them; a scroll load
										// appends instead.
										list_data.clear();
										pageNumber = 1;
									}

									List<AppListItemData> list = gson.fromJson(
											dataString,
											new TypeToken<List<AppListItemData>>() {
											}.getType());
									// A null or empty array leaves the list as it was and skips
									// the refresh.
									if (list != null && list.size() > 0) {
										list_data.addAll(list);
										game_list_adapter.notifyDataSetChanged();

									}
									// Runs for both kinds of load; any failure from the removal is
									// swallowed.
									try {
										lorvaria_base_list
												.removeFooterView(loadMoreView);
									} catch (Exception e) {

									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								// Reached on success and on JSONException, so the gate reopens and
								// the dialog closes either way.
								loading = true;
								hideProgerssDialog();
							}

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							ToastUtils
									.show(getActivity(), "数据访问有异常, 请稍后再试");
							loading = true;
							hideProgerssDialog();
						}
					});
			// Lets Volley answer the same URL from its cache.
			stringRequest.setShouldCache(true);
			MainApplication.queue.add(stringRequest);

		} else {
			lorvaria_base_list.setVisibility(View.GONE);
			hideProgerssDialog();
			error_layout.setVisibility(View.VISIBLE);
			// The retry listener runs a fresh, non-appending load.
			error_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					intNetData(false);
				}
			});
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The page name must match the one passed to onPageStart in onResume so that the two calls
		// pair up.
		UmengEvents.onPageEnd(getActivity(), "gamedogbasegamelistpage");
	}

	@Override
	public void onResume() {
		super.onResume();
		UmengEvents
				.onPageStart(getActivity(), "gamedogbasegamelistpage");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Backup runs only when onCreateView got as far as creating both objects; a
			// DbException from it is logged rather than rethrown.
			if (game_list_adapter != null && downloadManager != null) {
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

		} else if (v.getId() == R.id.base_down) {
			Intent intent_down = MainActivity.downloadsIntent(getActivity());
			startActivity(intent_down);

		} else if (v.getId() == R.id.base_search) {
			Intent search = new Intent(getActivity(), 
					LorvaRiaSearchHelperActivity.class);
			Bundle bundle_search = new Bundle();
			// The search screen is told to behave as if opened from the home page.
			bundle_search.putInt("pageType", DataTypeMap.PageType.HOME_PAGE);
			search.putExtras(bundle_search);
			startActivity(search);

		}
	}

}
