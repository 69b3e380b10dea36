/*
 * Shows a paged list of gift entries fetched with Volley. The first page loads once, when the
 * fragment becomes visible through setUserVisibleHint or onResume. Further pages load when a
 * scroll settles at the bottom of the list. Each reply is parsed by NetAddress.getGameForGiftData
 * into a GetDataBackcall, which passes its view changes as a HandlerMission to a handler on the
 * main looper. isHaveNextPage both records that more pages exist and blocks a second page request
 * while one is in flight.
 */
package cn.lorvaria.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.adapter.LorvaRiaNoviciateCardAdapter;
import cn.lorvaria.common.DataTypeMap;
import cn.lorvaria.common.NetAddress;
import cn.lorvaria.data.GameForGiftData;
import cn.lorvaria.market.MainApplication;
import cn.lorvaria.market.R;
import cn.lorvaria.tools.GetDataBackcall;
import cn.lorvaria.tools.MessageHandler;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.lidroid.xutils.ToastUtils;
import com.ruiyi.lib.hfb.umeng.UmengEvents;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LorvaRiaGiftMainFragment extends BaseFragment {

	/**
	 * Kept across onCreateView calls; the layout and loadMoreView are inflated only once per
	 * instance.
	 */
	private View giftMain, loadMoreView;
	private LayoutInflater inflater;
	private Handler handler;
	/**
	 * True means the first load is still pending. showData clears it after starting that load, and
	 * a failed first load sets it again.
	 */
	private boolean isInit; // 原页面是否已经初始化
	/**
	 * The list given to the adapter: the first page sets it, and later pages are appended to it.
	 */
	private List<GameForGiftData> gameForGiftData;
	private TextView tv_resultData;
	private RelativeLayout rl_noResult;
	private ListView listViewNoviciateCard;
	private LorvaRiaNoviciateCardAdapter noviciateCardAdapter;
	/**
	 * Set from element [1] of each reply, and cleared while a next-page request is in flight.
	 */
	private boolean isHaveNextPage = true;
	/**
	 * Page number used by getUrl; it starts at 1 and is raised before each scroll request.
	 */
	private int pageNumber = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// isInit becomes true only here. A visibility hint that arrives before the view exists
		// finds it false and does nothing; onResume calls showData again once the view is built.
		if (giftMain == null) {
			giftMain = (RelativeLayout) inflater.inflate(
					R.layout.lorvaria_frament_giftmain, null);
			loadMoreView = inflater.inflate(R.layout.lorvaria_load_more, null);
			handler = new MessageHandler(Looper.getMainLooper());
			getActivity().getLayoutInflater();
			isInit = true;
			initView();
		}

		// A reused view may still be attached to its old container, and a View can have only one
		// parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) giftMain.getParent();
		if (parent != null) {
			parent.removeView(giftMain);
		}

		return giftMain;
	}

	private void initView() {
		listViewNoviciateCard = (ListView) giftMain
				.findViewById(R.id.listview_novaciate_card);
		rl_noResult = (RelativeLayout) giftMain
				.findViewById(R.id.none_result_layout);
		tv_resultData = (TextView) giftMain.findViewById(R.id.tv_data_result);
		listViewNoviciateCard.setFadingEdgeLength(0);
		listViewNoviciateCard.setVisibility(View.GONE);
		listViewNoviciateCard.setOnScrollListener(scrollListener);

	}

	/**
	 * Example: with pageNumber 2 the URL is NetHeadURL.NEW_HEAD_URL() plus the fixed query, ending
	 * in page=2.
	 */
	private String getUrl() {
		String urlStr = DataTypeMap.NetHeadURL.NEW_HEAD_URL()
				+ "m=apizhushou&kstate=4&a=listsV1&page=" + pageNumber;
		return urlStr;
	}

	private void initData() {
		// getDataBackCall hides the dialog on a parsed reply, and failedFirstLoad hides it on a
		// network or parse error.
		showProgressDialog();
		tv_resultData.setVisibility(View.GONE);
		String url = getUrl();
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					NetAddress.getGameForGiftData(getDataBackCall, obj);
				} catch (JSONException e) {
					e.printStackTrace();
					failedFirstLoad();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				failedFirstLoad();
			}
		});
		// Allows the reply into Volley's cache.
		request.setShouldCache(true);
		MainApplication.queue.add(request);
	}

	/**
	 * A first page that did not come shows the no-result layout; the page asks again the next time
	 * it is shown.
	 */
	private void failedFirstLoad() {
		hideProgerssDialog();
		rl_noResult.setVisibility(View.VISIBLE);
		isInit = true;
	}

	private final GetDataBackcall getDataBackCall = new GetDataBackcall() {

		@Override
		public void backcall(Object option) {
			// The reply array holds [0] the page list, [1] whether a next page exists, [2] an
			// error code and [3] a message. The fields are set on the calling thread; only the
			// view work goes through handler.
			Object[] data = (Object[]) option;
			isHaveNextPage = (Boolean) data[1];
			gameForGiftData = (List<GameForGiftData>) data[0];
			final int errcode = (Integer) data[2];
			final String message = (String) data[3];
			Message msg = Message.obtain();
			msg.obj = new MessageHandler.HandlerMission() {
				@Override
				public void exec() {
					hideProgerssDialog();
					// Codes -1 and -2 each show their own string over the no-result layout. Any
					// other code is treated as success.
					if (errcode == -1) {
						rl_noResult.setVisibility(View.VISIBLE);
						tv_resultData.setText(R.string.different_time);
						tv_resultData.setVisibility(View.VISIBLE);
					} else if (errcode == -2) {
						rl_noResult.setVisibility(View.VISIBLE);
						tv_resultData.setText(R.string.invalid_key);
						tv_resultData.setVisibility(View.VISIBLE);
					} else {
						if (isHaveNextPage) {
							// The footer is added before setAdapter, which ListView on older
							// platform versions needs for a footer to appear.
							listViewNoviciateCard.addFooterView(loadMoreView);
						}
						noviciateCardAdapter = new LorvaRiaNoviciateCardAdapter(
								getActivity(), gameForGiftData,
								listViewNoviciateCard);
						listViewNoviciateCard.setAdapter(noviciateCardAdapter);
						listViewNoviciateCard.setVisibility(View.VISIBLE);
					}
				}
			};
			handler.sendMessage(msg);
		}

		@Override
		public void errorBackcall(Object option) {

		}
	};

	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		// view.getCount() includes the footer. Example: 10 rows plus the footer give a count of
		// 11, so the condition needs last visible position 10.
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 判断滚动到底部
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& isHaveNextPage) {
				// No further page is asked for until this one's reply tells whether there is one.
				isHaveNextPage = false;
				// Raised before getUrl so that the request names the next page.
				pageNumber++;
				String url = getUrl();
				StringRequest request = new StringRequest(url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								try {
									JSONObject obj = new JSONObject(response);
									NetAddress.getGameForGiftData(
											scrollDataBackCall, obj);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							// Example: if page 2 fails, pageNumber goes back to 1 and
							// isHaveNextPage back to true, so the next bottom scroll asks for page
							// 2 again.
							@Override
							public void onErrorResponse(VolleyError arg0) {
								// The page is asked for again on the next scroll.
								pageNumber--;
								isHaveNextPage = true;
							}
						});
				request.setShouldCache(true);
				MainApplication.queue.add(request);
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	private final GetDataBackcall scrollDataBackCall = new GetDataBackcall() {
		@SuppressWarnings("unchecked")
		public void backcall(final Object option) {
			// The next-page flag is updated as soon as the reply arrives. The new items are
			// appended inside the handler mission.
			isHaveNextPage = (Boolean) ((Object[]) option)[1];
			final int errcode = (Integer) ((Object[]) option)[2];
			final String message = (String) ((Object[]) option)[3];
			Message msg = Message.obtain();
			msg.obj = new MessageHandler.HandlerMission() {
				@Override
				public void exec() {
					if (errcode == -1) {
						// For later pages, error codes show a toast instead of the no-result
						// layout, so the rows already loaded stay in place.
						ToastUtils.show(getActivity(),
								getString(R.string.different_time));
					} else if (errcode == -2) {
						ToastUtils.show(getActivity(),
								getString(R.string.invalid_key));
					} else {
						if (!isHaveNextPage) {
							// Once no page follows, the footer is removed and isHaveNextPage stays
							// false, so reaching the end requests nothing more.
							listViewNoviciateCard.removeFooterView(loadMoreView);
						}
						gameForGiftData.addAll((List<GameForGiftData>) ((Object[]) option)[0]);
						noviciateCardAdapter.notifyDataSetChanged();
					}
				}
			};
			handler.sendMessage(msg);
		}

		@Override
		public void errorBackcall(Object option) {
		}
	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// showData runs every time the page becomes visible, but isInit lets it load only once
		// unless the first load failed.
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			showData();
		}
	}

	private void showData() {
		// isInit is cleared right after initData starts the request. Volley's callbacks arrive
		// later, so a failure that sets isInit back to true is not overwritten here.
		if (isInit) {
			initData();
			isInit = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		UmengEvents.onPageEnd(getActivity(), "LorvaRiaGiftMainFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getUserVisibleHint()) {
			showData();
		}
		UmengEvents.onPageStart(getActivity(), "LorvaRiaGiftMainFragment");
	}

	@Override
	public void onStop() {
		super.onStop();

	}

}
