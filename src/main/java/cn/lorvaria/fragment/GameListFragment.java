/*
 * Shows one channel's app list, fetched from the server page by page and extended as the user
 * scrolls. onCreateView reads the arguments, binds the views, installs the adapter and listeners,
 * then asks for page 1. The Volley callbacks in intNetData update list_data, pageNumber,
 * isHaveNextPage and loading. The scroll listener reads those fields to decide whether another
 * page may be requested. A tap opens the detail screen for that entry; with no connection an error
 * layout replaces the list, and tapping it reloads from page 1.
 */
package cn.lorvaria.fragment;

import android.content.Intent;
import android.os.Bundle;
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

public class GameListFragment extends BaseFragment {

	private View gamelist;
	private ListView game_ty_list;
	private boolean isshowpic;
	private boolean isInit = true;
	private LorvaRiaTyGameListAdapter game_list_adapter;
	private DownloadManager downloadManager;
	/**
	 * The same list object is handed to the adapter, and it is only changed in place
	 * (clear/addAll), never reassigned.
	 */
	private List<AppListItemData> list_data = new ArrayList<AppListItemData>();

	/**
	 * 1-based number of the page last requested. It is raised before a scroll load and lowered
	 * again if that load fails.
	 */
	private int pageNumber = 1;
	private String type;
	private View loadMoreView;
	private boolean isHaveNextPage = true;
	private View error_layout;
	private boolean issoft;
	private int width;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Screen width in pixels, passed to the adapter; "window" is the name of the window
		// service.
		width = ((WindowManager) getActivity().getSystemService("window"))
				.getDefaultDisplay().getWidth();
		gamelist = View.inflate(getActivity(),
				R.layout.lorvaria_fragment_gamelist, null);
		downloadManager = DownloadService.getDownloadManager(getActivity()
				.getApplicationContext());
		loadMoreView = inflater.inflate(R.layout.lorvaria_load_more, null);
		pageNumber = 1;

		type = getArguments().getString("type");
		// A bundle with no "order" falls back to "weight", as does the field's own initial value.
		order = getArguments().getString("order") == null ? "weight"
				: getArguments().getString("order");
		issoft = getArguments().getBoolean("issoft");
		isshowpic = getArguments().getBoolean("showpic", false);
		loadview();
		loadlisten();
		// false marks a fresh load: on success list_data is cleared and pageNumber reset to 1
		// before the results are added.
		intNetData(false);
		if (game_list_adapter != null) {
			game_list_adapter.notifyDataSetChanged();
		}
		return gamelist;
	}

	private void loadview() {
		game_ty_list = (ListView) gamelist
				.findViewById(R.id.lorvaria_ty_list_ty);
		error_layout = gamelist
				.findViewById(R.id.public_baseactivity_error_include);
	}

	private String order = "weight";
	/**
	 * Paging gate, true while no scroll load is outstanding. The scroll listener clears it before
	 * requesting, and both Volley callbacks set it back.
	 */
	private boolean loading = true;
	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Checked on each scroll-state change; getCount includes any footer. Example: 8 rows
			// and no footer give count 8, so with row 7 visible page 2 is requested and the footer
			// shown.
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& isHaveNextPage && loading) {
				loading = false;
				pageNumber++;
				intNetData(true);
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	private void loadlisten() {
		game_list_adapter = new LorvaRiaTyGameListAdapter(getActivity(),
				list_data, isshowpic, false, game_ty_list, width);
		// Registers the adapter in a shared static list; onDestroyView takes it out again.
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
				Intent i = new Intent(GameListFragment.this.getActivity(),
						LorvaRiaAppDetailActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("data", list_data.get(position));
				b.putBoolean("issoft", issoft);
				i.putExtras(b);
				startActivity(i);
			}
			
		});

	}

	/**
	 * 网络访问
	 */
	private void intNetData(final boolean isscrolltobottom) {
		if (NetTool.isConnecting(getActivity())) {
			if (isscrolltobottom) {
				game_ty_list.addFooterView(loadMoreView);
			}
			// Example: the second bottom scroll sends order, channel, page=3 and pagesize=8.
			String url = NetAddress.getListGame(new String[][] {
					{ "order", order }, { "channel", type },
					{ "page", pageNumber + "" }, { "pagesize", "8" }, });
			StringRequest request = new StringRequest(url,

			new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						game_ty_list.setVisibility(View.VISIBLE);
						error_layout.setVisibility(View.GONE);
						JSONObject jsonObject = new JSONObject(response);
						String dataString = jsonObject.getJSONArray("data").toString();
						Gson gson = new Gson();
						// "next" is read before the errcode check. A response without "next" or
						// "data" throws JSONException, which is only printed, and finally still
						// reopens loading.
						isHaveNextPage = jsonObject.getBoolean("next");
						// A response carrying errcode changes nothing but isHaveNextPage and the
						// visibility set above.
						if (!jsonObject.has("errcode")) {
							if (!isscrolltobottom) {
								list_data.clear();
								pageNumber = 1;
							}

							List<AppListItemData> list_data_netadd = gson
									.fromJson(
											dataString,
											new TypeToken<List<AppListItemData>>() {
											}.getType());
							// An empty or null page adds nothing and skips the notify; the footer
							// is still removed below.
							if (list_data_netadd != null
									&& list_data_netadd.size() > 0) {
								list_data.addAll(list_data_netadd);
								game_list_adapter.notifyDataSetChanged();
							}
							try {
								// Runs for fresh loads too, where no footer was added, so any
								// exception is swallowed.
								game_ty_list.removeFooterView(loadMoreView);
							} catch (Exception e) {
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						loading = true;
					}

				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					ToastUtils.show(getActivity(), "数据访问有异常, 请稍后再试");
					// A failed next page is asked for again on the next scroll.
					if (isscrolltobottom) {
						// Example: a failed page 3 sets pageNumber back to 2, so the next bottom
						// scroll asks for 3 again.
						pageNumber--;
						game_ty_list.removeFooterView(loadMoreView);
					}
					loading = true;
				}

			});
			// Lets Volley answer this URL from its response cache.
			request.setShouldCache(true);
			MainApplication.queue.add(request);
		} else {
			game_ty_list.setVisibility(View.GONE);
			error_layout.setVisibility(View.VISIBLE);
			// Retry is always a fresh load from page 1.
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
		// Redraws the rows each time the page returns to the foreground.
		if (game_list_adapter != null) {
			game_list_adapter.notifyDataSetChanged();
		}
		// Page tracking, closed by onPageEnd in onPause under the same name.
		UmengEvents.onPageStart(getActivity(), "GameListFragment");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			// Download info is backed up, and the adapter unregistered, only when both exist. A
			// DbException from the backup skips the removal and is only logged.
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
	public void onPause() {
		super.onPause();
		UmengEvents
				.onPageEnd(getActivity(), "GameListFragment");
	}

}
