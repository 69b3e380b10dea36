/*
 * Lists gift entries for one id taken from the fragment arguments, one page at a time.
 * onCreateView resets the page, builds a handler on the main looper and fires the first request.
 * The reply goes through NetAddress.getCardGiftListData to getDataBackCall, which builds the
 * adapter. Scrolling to the bottom while another page is reported fetches that page through
 * scrollDataBackCall, which appends to the same list. Both callbacks hand their view changes to
 * the handler. The isHaveNextPage and pageNumber fields are shared by the scroll listener and the
 * callbacks.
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

import cn.lorvaria.adapter.LorvaRiaGameGiftAdapter;
import cn.lorvaria.common.NetAddress;
import cn.lorvaria.data.AppGiftNoData;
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

public class GameAppGiftFragment extends LorvaRiaBaseFragment {
	private View giftlist;
	/**
	 * Sent as the did query parameter on every page request; it must be supplied in the arguments
	 * under the key did.
	 */
	private int did;
	private ListView giftLv;
	/**
	 * The list given to the adapter; later pages are appended to this same object so
	 * notifyDataSetChanged can show them.
	 */
	private List<AppGiftNoData> giftDataList;
	private Handler handler;
	private GameForGiftData gameGiftDatas;
	private LorvaRiaGameGiftAdapter giftAdapter;
	private RelativeLayout giftListLayout;
	private View loadMoreView;
	// 是否存在下一页
	private boolean isHaveNextPage = true;
	// 要显示的页码
	private int pageNumber = 1;

	private TextView tvResultData;
	private RelativeLayout layoutNoresult;
	private View brokenNetView;
	private float bigSize;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		giftlist = View
				.inflate(getActivity(), R.layout.lorvaria_fragment_giftapp, null);
		did = getArguments().getInt("did");
		// A recreated view starts again from the first page.
		pageNumber = 1;
		// Built on the main looper, so missions posted from the network callbacks change the views
		// on the UI thread.
		handler = new MessageHandler(Looper.getMainLooper());
		initView();
		initGiftData();
		return giftlist;

	}

	private void initGiftData() {
		showProgressDialog();
		giftLv.setOnScrollListener(scrollListener);
		String url = getUrl();
		StringRequest stringRequest = new StringRequest(url, s -> {
			try {
				final JSONObject jsonObject = new JSONObject(s);
				NetAddress.getCardGiftListData(getDataBackCall, jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}, e -> {
			// A failed first request hides the whole list rather than showing an empty one.
			hideProgerssDialog();
			giftLv.setVisibility(View.GONE);
		});
		// With caching on, Volley may answer a repeated URL from its cache.
		stringRequest.setShouldCache(true);
		MainApplication.queue.add(stringRequest);

	}

	/**
	 * Builds the list URL from did and the current pageNumber, so raising pageNumber before
	 * calling it selects the next page; e.g. did 7 after one scroll sends did=7 and page=2.
	 */
	private String getUrl() {
		return NetAddress.getNewFullUrl("m=apizhushou&a=lists" + "&kstate="
				+ 4, new String[][] { { "did", did + "" },
				{ "page", pageNumber + "" } });
	}

	private void initView() {
		giftLv = (ListView) giftlist.findViewById(R.id.game_gift_list_view);
		giftListLayout = (RelativeLayout) giftlist
				.findViewById(R.id.game_gift_list_layout);
		layoutNoresult = (RelativeLayout) giftlist
				.findViewById(R.id.none_result_layout);
		tvResultData = (TextView) giftlist.findViewById(R.id.tv_result_data);
		loadMoreView = LayoutInflater.from(getActivity()).inflate(
				R.layout.lorvaria_load_more, null);

	}

	private final GetDataBackcall getDataBackCall = new GetDataBackcall() {

		@Override
		public void errorBackcall(Object data) {
		}

		@Override
		public void backcall(Object data) {
			// The reply array holds the page list at 0, the next-page flag at 1, an error code at
			// 2 and a message at 3.
			Object[] object = (Object[]) data;
			isHaveNextPage = (Boolean) object[1];
			giftDataList = (List<AppGiftNoData>) object[0];
			final int errcode = (Integer) object[2];
			final String errmsg = (String) object[3];
			Message m = Message.obtain();
			m.obj = new MessageHandler.HandlerMission() {

				@Override
				public void exec() {
					hideProgerssDialog();
					// Error codes -1 and -2 each show the no-result panel with their own text and
					// leave the list untouched.
					if (errcode == -1) {
						layoutNoresult.setVisibility(View.VISIBLE);
						tvResultData.setText(R.string.different_time);
					} else if (errcode == -2) {
						layoutNoresult.setVisibility(View.VISIBLE);
						tvResultData.setText(R.string.invalid_key);
					} else {

						// The footer goes on before setAdapter, which platform versions before
						// KitKat require for list footers.
						if (isHaveNextPage) {
							giftLv.addFooterView(loadMoreView);
						}
						// A null or empty first page hides the list and shows the no-result panel
						// instead of building an adapter.
						if (giftDataList == null || giftDataList.size() == 0) {
							giftLv.setVisibility(View.GONE);
							layoutNoresult.setVisibility(View.VISIBLE);
						} else {
							giftAdapter = new LorvaRiaGameGiftAdapter(
									getActivity(), giftDataList, giftLv);
							giftLv.setAdapter(giftAdapter);
						}
					}
				}
			};
			handler.sendMessage(m);
		}
	};
	/**
	 * Paging runs only on scroll-state changes, not in onScroll; getCount includes the footer, so
	 * the check passes when the loading footer itself is the last visible row.
	 */
	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(final AbsListView view,
				int scrollState) {
			// With 10 gift rows plus the footer, getCount is 11, so the request starts once
			// position 10 is visible.
			if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& isHaveNextPage) {
				// No further page is asked for until this one's reply tells whether there is one.
				isHaveNextPage = false;
				pageNumber++;
				String url = getUrl();
				StringRequest stringRequest = new StringRequest(url,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								try {
									final JSONObject jsonObject = new JSONObject(
											response);
									NetAddress.getCardGiftListData(
											scrollDataBackCall, jsonObject);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								ToastUtils.show(getActivity(), "数据访问有异常, 请稍后再试");
								// The page is asked for again on the next scroll.
								pageNumber--;
								isHaveNextPage = true;
							}
						});
				stringRequest.setShouldCache(true);
				MainApplication.queue.add(stringRequest);
			}

		}
	};
	/**
	 * Handles every later page; it appends to giftDataList and refreshes giftAdapter, so it relies
	 * on the first page having built both.
	 */
	private final GetDataBackcall scrollDataBackCall = new GetDataBackcall() {

		@Override
		public void errorBackcall(Object data) {

		}

		@Override
		public void backcall(Object data) {
			Object[] object = (Object[]) data;
			// The flag is stored before posting, so exec reads the newest value; false here stops
			// further paging and removes the footer.
			isHaveNextPage = (Boolean) object[1];
			final int errcode = (Integer) object[2];
			final String errmsg = (String) object[3];
			Message m = Message.obtain();
			m.obj = new MessageHandler.HandlerMission() {

				@Override
				public void exec() {
					if (errcode == -1) {
						layoutNoresult.setVisibility(View.VISIBLE);
						tvResultData.setText(R.string.different_time);
					} else if (errcode == -2) {
						layoutNoresult.setVisibility(View.VISIBLE);
						tvResultData.setText(R.string.invalid_key);
					} else {
						if (!isHaveNextPage) {
							giftLv.removeFooterView(loadMoreView);
						}
						List<AppGiftNoData> moreGiftList = (List<AppGiftNoData>) ((Object[]) data)[0];

						giftDataList.addAll(moreGiftList);
						giftAdapter.notifyDataSetChanged();
					}
				}
			};
			handler.sendMessage(m);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Reports this page to Umeng analytics under a fixed name, paired with onPageEnd in
		// onPause.
		UmengEvents.onPageStart(getActivity(), "gameappgiftlistfragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		UmengEvents.onPageEnd(getActivity(), "gameappgiftlistfragment");
	}

}
