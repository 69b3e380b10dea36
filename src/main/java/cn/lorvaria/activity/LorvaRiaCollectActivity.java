/*
 * Shows a list of CollectionListItemData rows fetched from the address returned by
 * NetAddress.getZhunJi(). onCreateView inflates the shared base list layout, builds a
 * LorvaRiaCollectAdapter over list_data and runs intNetData(false). intNetData shows a progress
 * dialog and queues a cached Volley request with no connectivity check. A response without
 * "errcode" has its "data" array parsed with Gson, then either replaces list_data or appends to
 * it, depending on isscrolltobottom. A toast reports an empty result, and the error callback
 * toasts a failure message.
 */
package cn.lorvaria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.lorvaria.adapter.LorvaRiaCollectAdapter;
import cn.lorvaria.common.DataTypeMap;
import cn.lorvaria.common.NetAddress;
import cn.lorvaria.data.CollectionListItemData;
import cn.lorvaria.fragment.BaseFragment;
import cn.lorvaria.market.MainApplication;
import cn.lorvaria.market.MainActivity;
import cn.lorvaria.market.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ToastUtils;
import com.ruiyi.lib.hfb.umeng.UmengEvents;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LorvaRiaCollectActivity extends BaseFragment implements
		View.OnClickListener {
	private View view;
	private ListView lorvaria_base_list;
	private LorvaRiaCollectAdapter game_list_adapter;
	private View loadMoreView;
	/**
	 * loading gates scroll-triggered loads: it is cleared before a request and set back to true by
	 * each callback.
	 */
	private boolean isHaveNextPage = true, loading = true;
	/**
	 * Incremented by the scroll handler and reset to 1 on every fresh load.
	 */
	private int pageNumber = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = View.inflate(getActivity(),
				R.layout.lorvaria_fragment_basegamelist, null);
		loadview();
		loadlisten();
		intNetData(false);
		return view;
	}

	private void loadview() {

		lorvaria_base_list = (ListView) view
				.findViewById(R.id.lorvaria_base_list);
	}

	private void loadlisten() {
		game_list_adapter = new LorvaRiaCollectAdapter(getActivity(),
				list_data, lorvaria_base_list);
		lorvaria_base_list.setAdapter(game_list_adapter);
	}

	/**
	 * A field initialiser runs before onCreateView, so loadlisten always passes a non-null list.
	 */
	private List<CollectionListItemData> list_data = new ArrayList<CollectionListItemData>();

	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Example: with page 1 loaded and the last row visible, a scroll-state change clears
			// loading, sets pageNumber to 2 and calls intNetData(true); further state changes do
			// nothing until a callback reopens the gate.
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

	private void intNetData(final boolean isscrolltobottom) {
		// Every callback path, including the finally block and the error listener, hides this
		// dialog again.
		showProgressDialog();
		if (isscrolltobottom) {
			// The footer is added only for scroll-triggered loads.
			lorvaria_base_list.addFooterView(loadMoreView);
		}
		String url = NetAddress.getZhunJi();

		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						try {
							JSONObject object = new JSONObject(response);
							// A missing "data" array throws JSONException here, so nothing in
							// list_data changes and only the finally block runs.
							String dataString = object.getJSONArray("data")
									.toString();
							Gson gson = new Gson();
							if (!object.has("errcode")) {
								if (isscrolltobottom) {

								} else {
									// A fresh load drops earlier rows and restarts paging at 1,
									// while a scroll load keeps them and appends.
									list_data.clear();
									pageNumber = 1;
								}

								List<CollectionListItemData> list = gson
										.fromJson(
												dataString,
												new TypeToken<List<CollectionListItemData>>() {
												}.getType());
								if (list != null && list.size() > 0) {
									list_data.addAll(list);
									game_list_adapter.notifyDataSetChanged();
								} else {
									// Shown whenever the parsed array is null or empty, on a fresh
									// load as well as a scroll load.
									ToastUtils.show(getActivity(), "没有更多了");
								}
								try {
									// Called after both kinds of load; any failure from the
									// removal is ignored.
									lorvaria_base_list
											.removeFooterView(loadMoreView);
								} catch (Exception e) {

								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Reopens the gate even after a parse failure, so a later scroll can
							// try again.
							loading = true;
							hideProgerssDialog();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.show(getActivity(), "数据访问有异常, 请稍后再试");
						loading = true;
						hideProgerssDialog();
					}
				});
		// Lets Volley serve a repeated request for this URL from its cache.
		stringRequest.setShouldCache(true);
		MainApplication.queue.add(stringRequest);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.base_down) {
			Intent intent_down = MainActivity.downloadsIntent(getActivity());
			startActivity(intent_down);

		} else if (v.getId() == R.id.base_search) {
			Intent search = new Intent(getActivity(),
					LorvaRiaSearchHelperActivity.class);
			Bundle bundle_search = new Bundle();
			bundle_search.putInt("pageType", DataTypeMap.PageType.HOME_PAGE);
			search.putExtras(bundle_search);
			startActivity(search);

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		UmengEvents.onPageStart(getActivity(), "collectpage");
	}

	@Override
	public void onPause() {
		super.onPause();
		UmengEvents.onPageEnd(getActivity(), "collectpage");
	}
}
