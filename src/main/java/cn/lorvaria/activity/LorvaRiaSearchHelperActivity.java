/*
 * Runs the search screen. A background fetch feeds a keyword animation, and a six-item grid of hot
 * apps loads page by page over Volley. As the user types, suggestions come from SearchDao. Results
 * from worker threads and network callbacks are wrapped as HandlerMission objects and sent to a
 * handler on the main looper, where the views are changed. Each search path (the IME search
 * action, the search button or a tapped suggestion) ends in starActivity, which opens the result
 * screen.
 */
package cn.lorvaria.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.adapter.LorvaRiaSearchHotAdapter;
import cn.lorvaria.adapter.LorvaRiaSearchNoticeAdapter;
import cn.lorvaria.common.DataGeterImpl;
import cn.lorvaria.common.DataTypeMap;
import cn.lorvaria.common.NetAddress;
import cn.lorvaria.data.AppListItemData;
import cn.lorvaria.market.MainApplication;
import cn.lorvaria.market.R;
import cn.lorvaria.sqlite.SearchDao;
import cn.lorvaria.tools.GetDataBackcall;
import cn.lorvaria.tools.MessageHandler;
import cn.lorvaria.util.KeywordsFlow;
import cn.lorvaria.util.SearchAnimation;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.lidroid.xutils.ToastUtils;
import com.ruiyi.lib.hfb.umeng.UmengEvents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索页面
 */
public class LorvaRiaSearchHelperActivity extends Activity {
	private ImageView btnBack, btnSearch;
	private EditText etSerachContent;
	private ImageView iv_delete;
	private RelativeLayout layoutSearch;
	private SearchDao resDao;// 数据库
	private ListView lv_suggest;// 展示联想关键字
	/**
	 * Each non-blank SearchDao query replaces this list rather than refilling it; an empty result
	 * keeps the suggestion list hidden.
	 */
	private List<String> searchList;// 联想关键字联
	/** 关键字流 */
	private KeywordsFlow keywordsFlow;
	/**
	 * Static, and overwritten by each hot-app callback; only its first six items ever reach the
	 * grid.
	 */
	public static List<AppListItemData> keywordsList;
	/**
	 * Static copy of the last keyword array from the keyword fetch, read later when the animation
	 * mission runs.
	 */
	public static String[] keywordsBack;
	private TextView tv_haunyipi;
	/** 联想列表控件数据适配器 **/
	private LorvaRiaSearchNoticeAdapter searchNoticeAdapter;
	private LorvaRiaSearchHotAdapter searchHotAdapter;
	private GridView gd_search_hot;
	/**
	 * The hot-app page that initData requests; it starts at 1 and each tap on tv_haunyipi adds
	 * one.
	 */
	private int pageNumber = 1;
	private Handler messageHandler;
	private SearchAnimation sa;
	private int width;
	private int height;
	private View brokenNetView;
	/**
	 * Comma-joined keywords already fed to the animation; it is reset on every feed and used for
	 * the repeat check.
	 */
	private static String keyWordTmpStr = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lorvaria_activity_search);
		resDao = SearchDao.getInstance(LorvaRiaSearchHelperActivity.this);
		searchList = new ArrayList<String>();
		// Bound to the main looper so that messages sent from the fetch thread are handled on the
		// UI thread.
		messageHandler = new MessageHandler(Looper.getMainLooper());

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		// Three quarters of the screen height: 1920 px gives 1920 * 3 / 4 = 1440, and integer
		// division drops any remainder.
		height = dm.heightPixels * 3 / 4;
		// Views must be bound before listeners are attached and before the keyword fetch, because
		// both use the view fields.
		initView();
		initListener();
		getHotSearch();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so coming back to this screen fetches the current hot-app page
		// again.
		initData();
	}

	private void getHotSearch() {
		// The keyword fetch runs off the UI thread; errorBackcall is empty, so a failure leaves
		// the animation without keywords.
		new Thread() {
			@Override
			public void run() {
				DataGeterImpl dataImp = new DataGeterImpl();
				dataImp.getSearchKeyWordsData(new GetDataBackcall() {

					@Override
					public void backcall(Object data) {
						keywordsBack = (String[]) data;
						Message message = Message.obtain();
						message.obj = new MessageHandler.HandlerMission() {

							@Override
							public void exec() {
								// Runs from the handler, so feeding, showing and invalidating the
								// animation happen on the main looper.
								feedKeywordsAnimation(sa, keywordsBack);
								sa.showKeywords();
								sa.postInvalidate();
							}
						};
						messageHandler.sendMessage(message);
					}

					@Override
					public void errorBackcall(Object error) {
					}
				}, LorvaRiaSearchHelperActivity.this);
			}
		}.start();
	}

	// 随机取 16 个不重复的关键字送入动画控件
	private static void feedKeywordsAnimation(SearchAnimation sa,
			String[] keywords) {
		Random r = new Random();
		int i = 0;
		// Cleared on every call, so the repeat check only covers the current feed.
		keyWordTmpStr = "";
		// Each keyword is drawn once, so the loop ends after 16 accepted keywords or when none is
		// left to draw.
		List<String> left = new ArrayList<String>(Arrays.asList(keywords));
		while (i < 16 && !left.isEmpty()) {
			String keyWord = left.remove(r.nextInt(left.size()));
			// The check is a substring test on the joined string, not an exact match. For {"abc",
			// "ab"}, drawing "abc" first stores "abc,", so "ab" is skipped; drawing "ab" first
			// accepts both.
			if (keyWordTmpStr.indexOf(keyWord) != -1) {
				continue;
			}
			keyWordTmpStr += keyWord + ",";
			sa.feedKeyword(keyWord);
			i++;
		}
	}

	private void initData() {
		// Asks for six items per page, ordered by weight, from the current pageNumber.
		String url = NetAddress
				.getListGame(new String[][] { { "channel", "youxi" },
						{ "order", "weight" },
						{ "page", pageNumber + "" },
						{ "pagesize", "6" } });

		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// Only a JSON parse failure lands in the catch; it is printed and the grid
					// keeps its old contents.
					NetAddress.getSearchKeyWordsData(getDataBackCall, json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Any Volley error hides the whole hot-app grid.
				gd_search_hot.setVisibility(View.GONE);
			}
		});
		// Lets Volley serve this page from its cache.
		request.setShouldCache(true);
		MainApplication.queue.add(request);
	}

	private void initView() {
		btnBack = (ImageView) findViewById(R.id.search_return_btn);
		etSerachContent = (EditText) findViewById(R.id.search_content_et);
		iv_delete = (ImageView) findViewById(R.id.search_content_delete);
		btnSearch = (ImageView) findViewById(R.id.search_sure_btn);
		layoutSearch = (RelativeLayout) findViewById(R.id.layout_search_animation);
		lv_suggest = (ListView) findViewById(R.id.lv_suggest);
		gd_search_hot = (GridView) findViewById(R.id.search_hot);
		sa = (SearchAnimation) findViewById(R.id.searchctrl);
		tv_haunyipi = (TextView) findViewById(R.id.tv_haunyipi);
	}

	private void initListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		etSerachContent.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				String text = etSerachContent.getText().toString();
				// The text is not trimmed here, so input made only of spaces still starts a
				// search.
				if ("".equals(text)) {
					ToastUtils.show(LorvaRiaSearchHelperActivity.this,
							"请输入搜索内容");
					return false;
				} else {
					starActivity(text);
					lv_suggest.setVisibility(View.GONE);
					layoutSearch.setVisibility(View.VISIBLE);
				}
			}
			// Returns false on both paths, so the key event is never marked as consumed.
			return false;
		});
		btnSearch.setOnClickListener(view -> {
			String text = etSerachContent.getText().toString();
			if ("".equals(text)) {
				ToastUtils.show(LorvaRiaSearchHelperActivity.this, "请输入搜索内容");
			} else {
				starActivity(text);
				lv_suggest.setVisibility(View.GONE);
				layoutSearch.setVisibility(View.VISIBLE);
			}
		});

		etSerachContent.addTextChangedListener(new TextWatcher() {
			// 输入框中变化的值
			@Override
			public void afterTextChanged(Editable editable) {
				// The delete icon shows only while the box holds text.
				if (!editable.toString().equals("")) {
					iv_delete.setVisibility(View.VISIBLE);
				} else {
					iv_delete.setVisibility(View.GONE);
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				searchList.clear();
				// Text that is blank after trimming hides the suggestion list and brings back the
				// animation layout.
				if (s.toString().trim().equals("")) {
					lv_suggest.setVisibility(View.GONE);
					layoutSearch.setVisibility(View.VISIBLE);
				} else {
					// 数据库模糊查询
					searchList = resDao.getSearchList(s.toString().trim());
					if (searchList.size() == 0) {
						lv_suggest.setVisibility(View.GONE);
						layoutSearch.setVisibility(View.VISIBLE);
					} else {
						lv_suggest.setVisibility(View.VISIBLE);
						layoutSearch.setVisibility(View.GONE);
						// 设置适配器
						searchNoticeAdapter = new LorvaRiaSearchNoticeAdapter(
								getApplicationContext(), searchList);
						lv_suggest.setAdapter(searchNoticeAdapter);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
		});

		// 清除输入框中的数据
		iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etSerachContent.setText("");
			}
		});

		// listview 的子view单击时间的监听
		lv_suggest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The term is read from the tapped row's text view, not from searchList by
				// position.
				TextView textView = (TextView) view
						.findViewById(R.id.suggest_item_text);
				String text = textView.getText().toString().trim();

				if ("".equals(text)) {
					ToastUtils
							.show(LorvaRiaSearchHelperActivity.this, "请输入搜索内容");
				} else {
					starActivity(text);
					lv_suggest.setVisibility(View.GONE);
					layoutSearch.setVisibility(View.VISIBLE);
				}
			}
		});

		tv_haunyipi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves to the next page and fetches again; the page count has no upper bound
				// here.
				pageNumber++;
				initData();
			}
		});
	}

	/**
	 * The search term reaches LorvaRiaSearchResultActivity under the "keyword" extra, with the
	 * caller's "pageType" choosing the tab it opens on.
	 */
	private void starActivity(String text) {
		Intent intent = new Intent(LorvaRiaSearchHelperActivity.this,
				LorvaRiaSearchResultActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("keyword", text);
		// The caller's pageType is passed on unchanged; HOME_PAGE is used when the starting intent
		// has none.
		bundle.putInt("pageType", getIntent().getIntExtra("pageType", DataTypeMap.PageType.HOME_PAGE));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private final GetDataBackcall getDataBackCall = new GetDataBackcall() {

		@Override
		public void backcall(Object data) {
			keywordsList = (List<AppListItemData>) data;
			Message message = Message.obtain();
			message.obj = new MessageHandler.HandlerMission() {

				@Override
				public void exec() {
					// With fewer than six items the adapter is not replaced, so the grid keeps
					// showing the previous page.
					if (keywordsList.size() >= 6) {
						searchHotAdapter = new LorvaRiaSearchHotAdapter(
								LorvaRiaSearchHelperActivity.this,
								keywordsList.subList(0, 6), gd_search_hot);
						gd_search_hot.setAdapter(searchHotAdapter);
					}
				}
			};
			messageHandler.sendMessage(message);
		}

		@Override
		public void errorBackcall(Object error) {
		}

	};

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses are reported to UmengEvents; onResume reports resumes the same way.
		UmengEvents.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengEvents.onResume(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Logs each key event with its key code, then leaves the handling to the default Activity
		// behaviour.
		Log.d("gamedogmarket", event.toString() + "~~~~~~~" + keyCode);
		return super.onKeyDown(keyCode, event);
	}
}
