/*
 * Shows a paged list of apps for one class id, fetched with Volley eight items per page, and opens
 * an app's detail screen when a row is tapped. The root view and the list data live in fields, so
 * a second onCreateView reuses them and only rebuilds the adapter and listeners. The first load
 * replaces list_data. Reaching the last row on a scroll state change raises pageNumber and appends
 * the next page. The loading and isHaveNextPage flags stop duplicate or useless requests, and both
 * response callbacks undo the page step on failure and set loading back to true.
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

public class LorvaRiaGameClassDetailFragment extends BaseFragment
{

	private boolean isInit = true;
	/**
	 * Screen width in pixels, read on every onCreateView and handed to each new adapter.
	 */
	private int width;

	/**
	 * Root view kept across view recreation, so rows already loaded survive when the fragment's
	 * view is rebuilt.
	 */
	private View gamelist;

	private DownloadManager downloadManager;

	// game list
	private LorvaRiaTyGameListAdapter game_list_adapter;
	private ListView game_ty_list;
	/**
	 * Backing list the adapter reads: cleared by a first-page load, appended to by later pages.
	 */
	private List<AppListItemData> list_data = new ArrayList<AppListItemData>();
	/**
	 * One-based page sent to the server: the scroll listener raises it before a request, and the
	 * failure paths lower it again.
	 */
	private int pageNumber = 1;

	// gamelist
	private int classid; // type
	/**
	 * Taken from the server's "next" field on every parsed response; once false, scrolling sends
	 * no more requests.
	 */
	private boolean isHaveNextPage = true;
	/**
	 * True when a new page may be requested: the scroll listener sets it false before requesting,
	 * and the response callbacks set it true again.
	 */
	private boolean loading = true;
	private boolean issoft;

	private View loadMoreView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		width = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		// Only the first call inflates, reads arguments and starts the first-page load; later
		// calls just rebind the list.
		if (gamelist == null)
		{
			gamelist = View.inflate(this.getActivity(), R.layout.lorvaria_fragment_gamelist, null);
			// Bundle.getInt and getBoolean give 0 and false when a key is absent.
			classid = getArguments().getInt("classid");
			issoft = getArguments().getBoolean("issoft");
			downloadManager = DownloadService.getDownloadManager(getActivity().getApplicationContext());
			loadMoreView = inflater.inflate(R.layout.lorvaria_load_more, null);
			pageNumber = 1;
			loadview();
			loadlisten();
			// Passing false skips the footer and makes the response clear list_data before filling
			// it.
			intNetData(false);
		}
		else
		{
			// Each reuse builds a fresh adapter over the same list_data, and that adapter is added
			// to DataTypeMap.adapterlist.
			loadview();
			loadlisten();
		}
		// A view can have only one parent, so the cached root is detached from its old container
		// before it is returned.
		ViewGroup parent = (ViewGroup) gamelist.getParent();
		if (parent != null)
		{
			parent.removeView(gamelist);
		}
		if (game_list_adapter != null)
		{
			game_list_adapter.notifyDataSetChanged();
		}
		return gamelist;
	}

	private void loadview()
	{
		game_ty_list = (ListView) gamelist.findViewById(R.id.lorvaria_ty_list_ty);

	}

	/**
	 * 加载监听
	 */
	private void loadlisten()
	{

		// game_ty_list
		game_list_adapter = new LorvaRiaTyGameListAdapter(this.getActivity(), list_data, false, false, game_ty_list, width);
		// Registered in the shared DataTypeMap.adapterlist; onDestroyView removes it again.
		DataTypeMap.adapterlist.add(game_list_adapter);
		game_ty_list.setAdapter(game_list_adapter);
		// This listener is what triggers every page after the first.
		game_ty_list.setOnScrollListener(scrollListener);
		game_ty_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The load-more footer holds no app.
				if (position >= list_data.size())
				{
					return;
				}
				Intent intent = new Intent();
				intent.setClass(getActivity(), LorvaRiaAppDetailActivity.class);
				Bundle bandle = new Bundle();
				// putSerializable accepts only Serializable values, so AppListItemData implements
				// it.
				bandle.putSerializable("data", list_data.get(position));
				bandle.putBoolean("issoft", issoft);
				intent.putExtras(bandle);
				startActivity(intent);
			}
		});

	}

	/**
	 * 
	 * @param isscrolltobottom
	 *            是否滑动到底
	 */
	private void intNetData(final boolean isscrolltobottom)
	{
		if (isscrolltobottom)
		{
			// The load-more footer appears only for next-page requests, and every response path
			// removes it.
			game_ty_list.addFooterView(loadMoreView);
		}
		// With classid 5 and pageNumber 2 the query parameters are type=5, page=2 and pagesize=8.
		String url = NetAddress.getListGame(new String[][] { { "type", classid + "" }, { "page", pageNumber + "" }, { "pagesize", "8" } });
		StringRequest request = new StringRequest(url, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String data)
			{
				try
				{
					JSONObject jsonObject = new JSONObject(data);
					// "data" and "next" are read before the errcode check, so a body missing
					// either throws JSONException and goes to the catch below.
					String jsonstring = jsonObject.getJSONArray("data").toString();
					Gson gson = new Gson();
					isHaveNextPage = jsonObject.getBoolean("next");
					// When errcode is present the list is left as it was, while pageNumber and
					// isHaveNextPage keep their new values.
					if (!jsonObject.has("errcode"))
					{
						if (!isscrolltobottom)
						{
							list_data.clear();
							pageNumber = 1;
						}
						List<AppListItemData> itemList = gson.fromJson(jsonstring, new TypeToken<List<AppListItemData>>()
						{
						}.getType());
						// An empty page adds nothing, and whether more pages are requested is
						// still decided by "next".
						if (itemList != null && itemList.size() > 0)
						{
							list_data.addAll(itemList);
							game_list_adapter.notifyDataSetChanged();
						}
						try
						{
							game_ty_list.removeFooterView(loadMoreView);
						}
						catch (Exception e)
						{
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					// An unreadable next page is asked for again on the next scroll.
					if (isscrolltobottom)
					{
						pageNumber--;
					}
				}
				finally
				{
					// Runs on parse failure too, so the next scroll can request again; the footer
					// goes on every path.
					loading = true;
					game_ty_list.removeFooterView(loadMoreView);
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError arg0)
			{
				try
				{
					// Any exception from showing the toast is swallowed so the rollback and footer
					// removal below still run.
					ToastUtils.show(LorvaRiaGameClassDetailFragment.this.getActivity(), "数据访问有异常, 请稍后再试");
				}
				catch (Exception e)
				{
				}
				// A failed next page is asked for again on the next scroll.
				if (isscrolltobottom)
				{
					pageNumber--;
				}
				game_ty_list.removeFooterView(loadMoreView);
				loading = true;
			}
		});
		request.setShouldCache(true);
		// Volley delivers both callbacks on the main thread, so they can change list_data and the
		// views directly.
		MainApplication.queue.add(request);
	}

	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			// Fires only on a scroll state change, when the last item is visible. For example,
			// with 8 rows and no footer, a last visible position of 7 equals count 8 minus 1.
			if (view.getLastVisiblePosition() == view.getCount() - 1)
			{
				if (isHaveNextPage)
				{
					if (loading)
					{
						loading = false;
						pageNumber++;
						intNetData(true);
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{

		}
	};

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		try
		{
			// On view teardown the download list is saved, and this view's adapter is taken out of
			// the shared adapter list. A DbException from the save is logged.
			if (game_list_adapter != null && downloadManager != null)
			{
				downloadManager.backupDownloadInfoList();
				try
				{
					DataTypeMap.adapterlist.remove(game_list_adapter);
				}
				catch (Exception e)
				{

				}

			}

		}
		catch (DbException e)
		{
			LogUtils.e(e.getMessage(), e);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The page name reported here must match the one passed to onPageEnd in onPause.
		UmengEvents.onPageStart(getActivity(), "LorvaRiaGameClassDetailFragment");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		UmengEvents.onPageEnd(getActivity(), "LorvaRiaGameClassDetailFragment");
	}

}
