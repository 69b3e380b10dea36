/*
 * Lists apps matching a search keyword, one page of 8 at a time, and lets the user search again
 * from the same screen. onCreate encodes the keyword from the intent and builds the views and
 * listeners. intNetData then sends a Volley request, and setAdapter parses the JSON into
 * list_data, the list the adapter shows. Scrolling to the last row asks for the next page while
 * next is true and no page request is pending. pageNumber, loading and isHaveNextPage are shared
 * by the scroll listener, the response handlers and setAdapter. A new search resets the page,
 * clears the list and starts again from page 1.
 */
package cn.lorvaria.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.adapter.LorvaRiaTyGameListAdapter;
import cn.lorvaria.common.DataTypeMap;
import cn.lorvaria.common.NetAddress;
import cn.lorvaria.data.AppListItemData;
import cn.lorvaria.market.MainApplication;
import cn.lorvaria.market.R;
import cn.lorvaria.tools.NetTool;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ToastUtils;
import com.neusoft.td.android.wo116114.activity.BaseActivity;
import com.ruiyi.lib.hfb.umeng.UmengEvents;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultListActivity extends BaseActivity{
	private LorvaRiaTyGameListAdapter game_list_adapter;
	/**
	 * Backing list shared with the adapter; it is cleared or appended to in place, and the adapter
	 * is notified afterwards.
	 */
	private List<AppListItemData> list_data = new ArrayList<AppListItemData>();
	private String channel;
	private ListView game_ty_list;
	private View gamelist;
	private int width;
	private HttpUtils httpUtils;
	private String keyword, keywordEncode;
	/**
	 * 1-based page sent to the server; it is raised before a scroll fetch and lowered again if
	 * that fetch fails.
	 */
	private int pageNumber = 1;
	/**
	 * Taken from the response's next flag; false stops scrolling from requesting further pages.
	 */
	private boolean isHaveNextPage = true;
	private View loadMoreView;
	/**
	 * True means no next-page request is pending. The scroll listener sets it false before
	 * fetching, and both the success and error handlers set it back to true.
	 */
	private boolean loading = true;
	private TextView tv_no_result;

	private ImageView btnSearch;
	private EditText etSearchContent;
	private ImageView btnSearchResultBack;
	private ImageView iv_delete;
	private View error_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		width = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		gamelist = View.inflate(this, R.layout.activity_search_list, null);
		setContentView(gamelist);
		keyword = getIntent().getStringExtra("keyword");
		// The keyword must be encoded before the first request, because intNetData reads
		// keywordEncode, not keyword.
		initEncode(keyword);
		httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(5 * 1000);
		loadMoreView = LayoutInflater.from(this).inflate(R.layout.lorvaria_load_more, null);
		pageNumber = 1;
		loadview();
		loadlisten();
		// The request runs asynchronously, and the adapter already exists from loadlisten, so this
		// notify only refreshes the still-empty list.
		intNetData(false);
		if (game_list_adapter != null) game_list_adapter.notifyDataSetChanged();
	}

	private void loadview() {
		game_ty_list = (ListView) findViewById(R.id.lorvaria_ty_list_ty);
		tv_no_result = (TextView) findViewById(R.id.tv_search_none_result);
		error_layout= findViewById(R.id.public_baseactivity_error_include);
		btnSearch = (ImageView) findViewById(R.id.search_result_sure_btn);
		etSearchContent = (EditText) findViewById(R.id.search_result_content_et);
		btnSearchResultBack = (ImageView) findViewById(R.id.search_result_return_btn);
		iv_delete = (ImageView) findViewById(R.id.search_result_content_delete);
		etSearchContent.setText(keyword);
		// Places the cursor after the prefilled keyword; keyword.length() requires the keyword
		// extra to be present.
		etSearchContent.setSelection(keyword.length());
	}

	private void loadlisten() {
		btnSearchResultBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				SearchResultListActivity.this.finish();
			}
			
		});
		
		
		etSearchContent.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                // Keeps the cursor at the end after each edit, and shows the clear icon only while
                // the box has text.
                Selection.setSelection(s, s.length());
                if (!s.toString().equals("")) {
                    iv_delete.setVisibility(View.VISIBLE);
                } else
                    iv_delete.setVisibility(View.GONE);
            }
        });
		
		iv_delete.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				etSearchContent.setText("");
			}
			
		});
		btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String sSearchContent = etSearchContent.getText().toString();
                // A new search starts over: page 1, no footer, an emptied list and a fresh
                // encoding of the typed text, fetched as a first page. Empty input only shows a
                // toast.
                if (!"".equals(sSearchContent) && sSearchContent != null) {
                    tv_no_result.setVisibility(View.GONE);
                    pageNumber = 1;
                    if (game_ty_list.getFooterViewsCount()>0&&loadMoreView != null) {
                        game_ty_list.removeFooterView(loadMoreView);
                    }
                    list_data.clear();
                    initEncode(sSearchContent);
                    intNetData(false);
                } else {
                    ToastUtils.show(SearchResultListActivity.this, "请输入搜索内容");
                }
            }
        });

		game_list_adapter = new LorvaRiaTyGameListAdapter(this, list_data, false, false, game_ty_list, width);
		DataTypeMap.adapterlist.add(game_list_adapter);
		game_ty_list.setAdapter(game_list_adapter);
		game_ty_list.setOnScrollListener(scrollListener);
		game_ty_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Position maps straight to list_data because no header view is added to the list;
				// the chosen item travels as the Serializable extra "data".
				Intent i = new Intent(SearchResultListActivity.this, LorvaRiaAppDetailActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("data", list_data.get(position));
				i.putExtras(b);
				startActivity(i);
			}
		});
	}

	private void intNetData(final boolean isscrolltobottom) {
		if (NetTool.isConnecting(this)) {
			tv_no_result.setVisibility(View.GONE);
			// Only first-page fetches show the blocking progress dialog; scroll fetches load
			// quietly.
			if (!isscrolltobottom) showProgressDialog();
			// For the second page of a search this sends page=2 and pagesize=8, together with the
			// encoded keyword and weight ordering.
			String url = NetAddress.getListGame(new String[][] { { "channel", channel }, { "keyword", keywordEncode },
					{ "page", pageNumber + "" }, { "pagesize", "8" }, { "order", "weight" } });
			StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						JSONObject obj = new JSONObject(response);
						game_ty_list.setVisibility(View.VISIBLE);
						error_layout.setVisibility(View.GONE);
						setAdapter(obj, isscrolltobottom);
						hideProgressDialog();
					} catch (JSONException e) {
						// A body that is not JSON leaves the list as it is, but still reopens
						// paging and closes the dialog.
						e.printStackTrace();
						loading = true;
						hideProgressDialog();
					}

				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					ToastUtils.show(SearchResultListActivity.this, "数据访问有异常, 请稍后再试");
					// A failed next page is asked for again on the next scroll.
					if (isscrolltobottom) pageNumber--;
					loading = true;
					hideProgressDialog();
				}
			});
			// Volley may keep the response for this URL in its cache, so an identical page request
			// can be answered from it.
			stringRequest.setShouldCache(true);
			MainApplication.queue.add(stringRequest);
		}else{
			// Offline, the list is swapped for the error layout, and tapping that layout retries
			// as a first-page fetch.
			game_ty_list.setVisibility(View.GONE);
			error_layout.setVisibility(View.VISIBLE);
			error_layout.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					intNetData(false);
				}});
		} 
	}

	/**
	 * Parses one page response. data and next are read before the errcode check, so a response
	 * missing either falls into the JSONException branch, which empties the list and shows the
	 * no-result text.
	 */
	private void setAdapter(JSONObject obj, boolean isscrolltobottom) {
		try {
			JSONArray array = obj.getJSONArray("data");
			String result = array.toString();
			Gson gson = new Gson();
			isHaveNextPage = obj.getBoolean("next");

			if (!obj.has("errcode")) {
				// A first-page response replaces the list; a scroll response is appended after the
				// rows already shown.
				if (!isscrolltobottom) {
					list_data.clear();
					pageNumber = 1;
				}
				List<AppListItemData> all_data = gson.fromJson(result, new TypeToken<List<AppListItemData>>() {
				}.getType());
				if (all_data != null && all_data.size() > 0) {
					list_data.addAll(all_data);
					game_list_adapter.notifyDataSetChanged();
				} else {
					tv_no_result.setVisibility(View.VISIBLE);
					game_list_adapter.notifyDataSetChanged();
				}
				// The load-more footer is removed after each successful parse, and any exception
				// from the removal is ignored.
				try {
					game_ty_list.removeFooterView(loadMoreView);
				} catch (Exception ex) {
				}
			} else {
				// With errcode present, the list keeps its current rows and the no-result text is
				// shown.
				if (game_list_adapter != null) game_list_adapter.notifyDataSetChanged();
				tv_no_result.setVisibility(View.VISIBLE);
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
			list_data.clear();
			tv_no_result.setVisibility(View.VISIBLE);
			game_list_adapter.notifyDataSetChanged();
		} finally {
			// Paging is reopened here whatever the parse outcome.
			loading = true;
		}
	}

	private void initEncode(String str) {
		try {
			// For example, "a b" becomes "a+b". UTF-8 is a charset every Java platform must
			// support, so the catch branch is not reached.
			keywordEncode = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
	}

	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 滚到最后一项时加载下一页
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				if (isHaveNextPage && loading) {
					loading = false;
					pageNumber++;
					intNetData(true);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// 滚动过程中被调用

		}

	};

	@Override
	public void onResume() {
		super.onResume();
		// Rows are redrawn on return, and the analytics page opened here is closed under the same
		// name in onPause.
		if (game_list_adapter != null) game_list_adapter.notifyDataSetChanged();
		UmengEvents.onPageStart(this, "LorvaRiaSearchAppFragment");

	}

	@Override
	public void onPause() {
		super.onPause();
		UmengEvents.onPageEnd(this, "LorvaRiaSearchAppFragment");

	}

}
