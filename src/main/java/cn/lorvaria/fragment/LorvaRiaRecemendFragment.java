/*
 * Shows a paged list of apps for the class id and note id taken from the arguments. Each page is
 * fetched with Volley as JSON, parsed with Gson and appended to list_data, which the adapter
 * renders. The first onCreateView loads page 1. Scrolling to the last row fetches the next page
 * while a footer shows; if there is no connection, an error layout appears that reloads the list
 * when tapped. The loading flag allows only one page request at a time, and isHaveNextPage follows
 * the server's "next" field. The adapter is registered in DataTypeMap.adapterlist while the view
 * exists and is removed in onDestroyView after the download info is backed up.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LorvaRiaRecemendFragment extends BaseFragment {
	private View gamelist;
	/**
	 * Read from the "classid" argument and sent as the "type" request parameter.
	 */
	private int type;
	/**
	 * Read from the "noteid" argument and sent as the "note" request parameter.
	 */
	private int noteid;
	public LorvaRiaTyGameListAdapter game_list_adapter;
	private ListView game_ty_list;
	private DownloadManager downloadManager;
	/**
	 * Screen width in pixels, read on every onCreateView and passed to the adapter.
	 */
	private int width;
	private boolean isInit = true;
	private View error_layout;
	private List<AppListItemData> list_data;
	/**
	 * One-based number of the page last requested; it goes up before a next-page request and back
	 * down if that request fails.
	 */
	private int pageNumber = 1;
	private boolean isHaveNextPage = true;
	/**
	 * True when no next-page request is in flight. It is cleared before a request is made and set
	 * again on response, parse failure or error.
	 */
	private boolean loading = true;
	private View loadMoreView;
	private boolean issoft;

	public LorvaRiaRecemendFragment() {
		list_data = new ArrayList<AppListItemData>();
	}

	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Checked on every scroll-state change while the last row, footer included, is
			// visible; both guards prevent duplicate requests. Example: with 8 rows loaded, the
			// count is 8 and the last visible position is 7, so page 2 is requested.
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				if (isHaveNextPage) {
					if (loading) {
						loading = false;
						pageNumber++;
						intNetData(true);
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		downloadManager = DownloadService.getDownloadManager(getActivity());
		// Runs on first creation only, so the arguments are read once; later calls reuse the kept
		// view and its list.
		if (gamelist == null) {
			gamelist = View.inflate(getActivity(), R.layout.lorvaria_fragment_gamelist, null);
			// Replaces the manager fetched just above with one obtained from the application
			// context.
			downloadManager = DownloadService.getDownloadManager(getActivity().getApplicationContext());
			type = getArguments().getInt("classid");
			noteid = getArguments().getInt("noteid");
			loadMoreView = inflater.inflate(R.layout.lorvaria_load_more, null);
			pageNumber = 1;
			loadview();

			loadlisten();
			// false means a full reload that replaces list_data rather than appending to it.
			intNetData(false);
		} else {
			// onDestroyView took the adapter off the shared list; the kept view registers it again.
			DataTypeMap.adapterlist.add(game_list_adapter);
		}
		ViewGroup parent = (ViewGroup) gamelist.getParent();
		if (parent != null) {
			parent.removeView(gamelist);
		}
		return gamelist;
	}

	private void loadview() {
		game_ty_list = (ListView) gamelist.findViewById(R.id.lorvaria_ty_list_ty);
		error_layout = gamelist.findViewById(R.id.public_baseactivity_error_include);
	}

	private void loadlisten() {
		game_list_adapter = new LorvaRiaTyGameListAdapter(getActivity(), list_data, false, false, game_ty_list, width);
		DataTypeMap.adapterlist.add(game_list_adapter);
		game_ty_list.setAdapter(game_list_adapter);
		game_ty_list.setOnScrollListener(scrollListener);
		game_ty_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The load-more footer holds no app.
				if (position >= list_data.size()) {
					return;
				}
				Intent i = new Intent(getActivity(), LorvaRiaAppDetailActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("data", list_data.get(position));
				b.putBoolean("issoft", issoft);
				i.putExtras(b);
				startActivity(i);
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		if (game_list_adapter != null) {
			game_list_adapter.notifyDataSetChanged();
		}
		UmengEvents.onPageStart(getActivity(), "GameListTopFragment");
	}

	/**
	 * isscrolltobottom true appends the next page and shows the footer while it loads; false
	 * reloads from page 1 and replaces the list.
	 */
	private void intNetData(final boolean isscrolltobottom) {
		if (NetTool.isConnecting(getActivity())) {
			if (isscrolltobottom) {
				game_ty_list.addFooterView(loadMoreView);
			}
			// Eight apps per page, ordered by weight.
			String[][] paras = { { "order", "weight" }, { "type", type + "" }, { "note", noteid + "" }, { "page", pageNumber + "" }, { "pagesize", "8" } };
			String url = NetAddress.getListGame(paras);

			StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {

				@Override
				public void onResponse(String json) {
					// The response can arrive after the fragment has detached or its activity has
					// begun finishing; the update is then dropped.
					if (getActivity() == null)
						return;
					if (getActivity().isFinishing())
						return;
					try {
						game_ty_list.setVisibility(View.VISIBLE);
						error_layout.setVisibility(View.GONE);
						JSONObject jsonObj = new JSONObject(json);
						JSONArray jsonarray = jsonObj.getJSONArray("data");
						String array = jsonarray.toString();
						Gson gson = new Gson();
						// "next" is read before the errcode check, so a body without it throws
						// JSONException and goes to the catch, leaving the list as it was.
						isHaveNextPage = jsonObj.getBoolean("next");
						// A body that carries errcode leaves list_data unchanged.
						if (!jsonObj.has("errcode")) {
							if (!isscrolltobottom) {
								// A full reload clears the old rows before adding the new page and
								// resets the counter to page 1.
								list_data.clear();
								pageNumber = 1;
							}
							List<AppListItemData> list = gson.fromJson(array, new TypeToken<List<AppListItemData>>() {
							}.getType());
							if (list != null && list.size() > 0) {
								list_data.addAll(list);
								game_list_adapter.notifyDataSetChanged();
							}

							// This also runs on a full reload, where no footer was added.
							try {
								game_ty_list.removeFooterView(loadMoreView);
							} catch (Exception e) {

							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// Re-enables paging whether parsing succeeded or threw.
						loading = true;
					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					ToastUtils.show(getActivity(), "数据访问有异常, 请稍后再");
					// A failed next page is asked for again on the next scroll.
					if (isscrolltobottom) {
						// Example: if a request for page 3 fails, pageNumber returns to 2, and the
						// next scroll asks for page 3 again.
						pageNumber--;
						game_ty_list.removeFooterView(loadMoreView);
					}
					loading = true;
				}
			});
			// Lets Volley serve or store this response through its cache.
			stringRequest.setShouldCache(true);
			MainApplication.queue.add(stringRequest);
		} else {
			// When offline, the list is hidden and the error layout is shown; tapping it retries
			// as a full reload.
			game_ty_list.setVisibility(View.GONE);
			error_layout.setVisibility(View.VISIBLE);
			error_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					intNetData(false);
				}
			});
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Rebinds the rows to the current data each time the fragment is shown again after being
		// hidden.
		if (!hidden) {
			if (game_list_adapter != null) {
				game_list_adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			if (game_list_adapter != null && downloadManager != null) {
				// Download info is backed up before the adapter leaves the shared list. If the
				// backup throws DbException, the removal below is skipped.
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
		UmengEvents.onPageEnd(getActivity(), "LorvaRiaRecemendFragment");
	}

}
