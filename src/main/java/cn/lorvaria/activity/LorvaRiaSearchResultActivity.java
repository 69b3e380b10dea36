/*
 * Shows search results for one keyword across three swipeable pages, each backed by a fragment
 * created in onCreate and served in fixed order by the nested pager adapter. The intent's
 * "keyword" and "pageType" extras go through initParams, which chooses the starting tab and gives
 * the fragments their arguments; this must run before initView, which reads currIndex to style the
 * tabs and position the pager. Typing in the search box looks up stored suggestions through
 * SearchDao. Picking a suggestion or pressing the search button hands the keyword to the fragment
 * of the current tab. currIndex is the shared state linking tab styling, pager position and which
 * fragment receives the keyword, and onPageSelected keeps it in step with the pager.
 */
package cn.lorvaria.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.adapter.LorvaRiaSearchNoticeAdapter;
import cn.lorvaria.common.DataTypeMap;
import cn.lorvaria.fragment.LorvaRiaSearchAppFragment;
import cn.lorvaria.fragment.LorvaRiaSearchGiftFragment;
import cn.lorvaria.fragment.LorvaRiaSearchStrategyFragment;
import cn.lorvaria.market.R;
import cn.lorvaria.sqlite.SearchDao;

import com.lidroid.xutils.ToastUtils;
import com.ruiyi.lib.hfb.umeng.UmengEvents;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 新搜索结果页
 */
public class LorvaRiaSearchResultActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener {
	private ImageView btnSearchResultBack;
	private Button btnSearch;
	private EditText etSearchContent;
	private ImageView iv_delete;
	/**
	 * Public and static, so it holds the pager of whichever instance of this activity last ran
	 * initView.
	 */
	public static ViewPager vp_search;
	private String keyword;
	private SearchFragmentPagerAdapter adapter;
	private FragmentManager fm;
    private LorvaRiaSearchAppFragment  searchAppFragment;
    private LorvaRiaSearchStrategyFragment searchStrategyFragment;
    private LorvaRiaSearchGiftFragment searchGiftFragment;
	private SearchDao resDao;
    private LorvaRiaSearchNoticeAdapter searchNoticeAdapter;
	private List<String> searchList;
	private ListView lv_suggest;
    private ArrayList<Fragment> fragmentSearchList;
	private TextView tv_app;
	private TextView tv_stagety;
	private TextView tv_gift;
	private String channel;
	private String keywordEncode;
	/**
	 * Overwritten in onCreate from the intent; initParams maps it to the starting tab.
	 */
	private int pageType = 1;
	/**
	 * Index of the visible tab; 0, 1 and 2 match the pager positions and the order of
	 * fragmentSearchList.
	 */
	private int currIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pages are made anew below, so none is restored from a saved state.
		super.onCreate(null);
		setContentView(R.layout.lorvaria_activity_search_result);
        keyword = getIntent().getStringExtra("keyword");
        // Read before initParams runs, because initParams switches on it.
        pageType = getIntent().getIntExtra("pageType", DataTypeMap.PageType.DEFAULT);
		fm = getSupportFragmentManager();
		searchAppFragment = new LorvaRiaSearchAppFragment();
        searchStrategyFragment = new LorvaRiaSearchStrategyFragment();
		searchGiftFragment =new  LorvaRiaSearchGiftFragment();
        resDao = SearchDao.getInstance(LorvaRiaSearchResultActivity.this);
	    searchList = new ArrayList<>();
	    // Must precede initView, which reads currIndex and attaches the fragments that initParams
	    // has just given arguments.
	    initParams();
		initView();
		initListener();
		
	}

	private void initView() {
		btnSearch = (Button) findViewById(R.id.search_result_sure_btn);
        etSearchContent = (EditText) findViewById(R.id.search_result_content_et);
		btnSearchResultBack = (ImageView) findViewById(R.id.search_result_return_btn);
        iv_delete = (ImageView) findViewById(R.id.search_result_content_delete);
		tv_app = (TextView) findViewById(R.id.tv_search_result_app);
		tv_stagety = (TextView) findViewById(R.id.tv_search_result_strategy);
		tv_gift = (TextView) findViewById(R.id.tv_search_result_gift);
		vp_search = (ViewPager) findViewById(R.id.viewpager_search_result);
		lv_suggest = (ListView) findViewById(R.id.lv_suggest);
		etSearchContent.setText(keyword);
		etSearchContent.setSelection(keyword.length());
		// Only the starting tab is styled here, because the page listener is attached after
		// setCurrentItem, so onPageSelected does not run for the initial position.
		switch (currIndex) {
		case 0:
			tv_app.setTextColor(Color.WHITE);
			tv_app.setBackgroundColor(0xFFFF7900);
			break;
		case 1:
			tv_stagety.setTextColor(Color.WHITE);
			tv_stagety.setBackgroundColor(0xFFFF7900);
			break;
		case 2:
			tv_gift.setTextColor(Color.WHITE);
			tv_gift.setBackgroundColor(0xFFFF7900);
			break;
		default:
			break;
		}
       //绑定viewpager
        fragmentSearchList=new ArrayList<>();
        // Insertion order fixes the pager positions: searchAppFragment at 0,
        // searchStrategyFragment at 1, searchGiftFragment at 2.
        fragmentSearchList.add(searchAppFragment);
        fragmentSearchList.add(searchStrategyFragment);
        fragmentSearchList.add(searchGiftFragment);
        // A limit of 3 covers every other page on either side, so none of the three fragments is
        // torn down while swiping.
        vp_search.setOffscreenPageLimit(3);
		adapter = new SearchFragmentPagerAdapter(getSupportFragmentManager(),fragmentSearchList);
		vp_search.setAdapter(adapter);
		vp_search.setCurrentItem(currIndex);
		vp_search.setOnPageChangeListener(this);
	}
    //设置事件监听
	private void initListener() {
        //点击返回键
		btnSearchResultBack.setOnClickListener(new View.OnClickListener() {

	       	@Override
		public void onClick(View v) {
						
				LorvaRiaSearchResultActivity.this.finish(); 
			}
		});
        //打开游戏列表
		tv_app.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// setCurrentItem triggers onPageSelected, which restyles the tabs and passes the
				// keyword to the chosen page's fragment.
				vp_search.setCurrentItem(0);

			}
		});
         //打开攻略列表
		tv_stagety.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {
				
				vp_search.setCurrentItem(1);

			}
		});
       //打开礼包列表
		tv_gift.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				vp_search.setCurrentItem(2);

			}
		});
        //文本内容改变的监听
		etSearchContent.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// searchList is cleared, then either left empty or replaced by the DAO result, so
				// stale suggestions never remain.
				searchList.clear();
				// Blank or whitespace-only text hides the suggestion list without querying.
				if (s.toString().trim().equals("")) {
					lv_suggest.setVisibility(View.GONE);
				} else {
					// The trimmed text is the query; for example, typing " ab" looks up "ab", and
					// no rows means the list stays hidden.
					searchList = resDao.getSearchList(s.toString().trim());
					if (searchList.size() == 0) {
						lv_suggest.setVisibility(View.GONE);
					} else {
						lv_suggest.setVisibility(View.VISIBLE);
						 // A new adapter is built on every keystroke that finds matches.
						 searchNoticeAdapter = new LorvaRiaSearchNoticeAdapter(getApplicationContext(), searchList);
						lv_suggest.setAdapter(searchNoticeAdapter);
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Moves the caret to the end before each change; afterTextChanged repeats this
				// after the change.
				etSearchContent.setSelection(s.length());
			}

			public void afterTextChanged(Editable s) {
				Selection.setSelection(s, s.length());
				// Unlike onTextChanged, this test does not trim, so text of only spaces still
				// shows the delete icon.
				if (!s.toString().equals("")) {
					iv_delete.setVisibility(View.VISIBLE);
				} else {
					iv_delete.setVisibility(View.GONE);
				}
			}
		});
        //点击删除
		iv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text runs the watcher, which hides both the suggestion list and the
				// delete icon.
				etSearchContent.setText("");
			}
		});
        //搜索提示的点击事件
		lv_suggest.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// The keyword comes from the tapped row's text view, trimmed, rather than from
				// searchList.
				String result = ((TextView) itemView
						.findViewById(R.id.suggest_item_text)).getText()
						.toString().trim();
				if ("".equals(result)) {
					ToastUtils.show(LorvaRiaSearchResultActivity.this,
							"请输入搜索内容");
					return;
				} else {
					// setText runs the watcher and may show the suggestion list again, which is
					// why the list is hidden afterwards.
					etSearchContent.setText(result);
					keyword = result;
					startTofragment(result);// 搜索内容
					lv_suggest.setVisibility(View.GONE);
				}

			}
		});
        //搜索框内容的确认
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The text is not trimmed here, so only a completely empty box is rejected.
				lv_suggest.setVisibility(View.GONE);
				String result = etSearchContent.getText().toString();
				if ("".equals(result) || result == null) {
					ToastUtils
							.show(LorvaRiaSearchResultActivity.this,
									"请输入搜索内容");
				} else {
					keyword = result;
					startTofragment(keyword);
				}
			}
		});

	}

	// 在当前tab中搜索
	private void startTofragment(String keyword){
		// Only the current tab's fragment gets the keyword now; the others get it from
		// onPageSelected when the user switches to them.
		if (currIndex==0){
			searchAppFragment.setParams(keyword);
        }
		if (currIndex==1){
            searchStrategyFragment.setParams(keyword);
		}
		if (currIndex==2){
            searchGiftFragment.setParams(keyword);
		}
        // getItemPosition returns the superclass result, so this refresh keeps the same fragment
        // instances in place.
        adapter.notifyDataSetChanged();
	}
	//参数初始化
	private void initParams() {
		// For example, GONGLUE_PAGE sets currIndex to 1, so the pager opens on the second page.
		// The last three cases only set channel, leaving currIndex at 0 and the fragments without
		// arguments.
		switch (pageType) {
		case DataTypeMap.PageType.HOME_PAGE://游戏
			currIndex = 0;
			setBundle(keyword,pageType);
			break;
		case DataTypeMap.PageType.GONGLUE_PAGE://攻略
			currIndex = 1;
			setBundle(keyword,pageType);
			break;
		case DataTypeMap.PageType.GIFT_PAGE://礼包
			currIndex = 2;
			setBundle(keyword,pageType);
			break;
		case DataTypeMap.PageType.SINGLE_GAME_PAGE:
			channel = "game";
			break;
		case DataTypeMap.PageType.ONLINE_GAME_PAGE:
			channel = "online";
			break;
		case DataTypeMap.PageType.NECESSARY_PAGE:
			channel = "soft";
			break;
		default:
			break;
		}
	}
    //打包
	private void  setBundle(String keyword,int pageType){
		// One Bundle instance is set as the arguments of all three fragments.
		Bundle  bundle=new Bundle();
		bundle.putString("keyword",keyword);
		bundle.putInt("pageType",pageType);
		searchAppFragment.setArguments(bundle);
		searchStrategyFragment.setArguments(bundle);
		searchGiftFragment.setArguments(bundle);
	}

	private void initEncode() {
		try {
			keywordEncode = URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
	}

    /**
     * Serves fragments straight from the list passed in; the empty destroyItem overrides keep
     * pages from being removed.
     */
    public class SearchFragmentPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<Fragment> fragmentsList;

        public SearchFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public SearchFragmentPagerAdapter(FragmentManager fm,
                                      ArrayList<Fragment> fragmentsList) {
            super(fm);
            this.fragmentsList = fragmentsList;
        }

        @Override
        public int getCount() {
            return fragmentsList.size();
        }


        @Override
        public Fragment getItem(int position) {
            return fragmentsList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        // 页面不销毁，保留已创建的Fragment
        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        /**
         * Returning null means the adapter writes no fragment state when the activity saves, in
         * line with onCreate passing null to the superclass.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

    }

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	//翻页改变
	@Override
	public void onPageSelected(int position) {
		// The previous tab, named by currIndex, is reset to the unselected style before the new
		// one is highlighted. For example, moving from page 2 to 0 resets tv_gift, highlights
		// tv_app, gives the keyword to searchAppFragment and sets currIndex to 0.
		switch (position) {
		case 0:
			if (currIndex == 1) {
				tv_stagety.setTextColor(0xFFABABAB);
				tv_stagety.setBackgroundColor(Color.WHITE);

			} else if (currIndex == 2) {
				tv_gift.setTextColor(0xFFABABAB);
				tv_gift.setBackgroundColor(Color.WHITE);
			}
			tv_app.setTextColor(Color.WHITE);
			tv_app.setBackgroundColor(0xFFFF7900);
			searchAppFragment.setParams(keyword);
			break;
		case 1:
			if (currIndex == 0) {
				tv_app.setTextColor(0xFFABABAB);
				tv_app.setBackgroundColor(Color.WHITE);
			} else if (currIndex == 2) {
				tv_gift.setTextColor(0xFFABABAB);
				tv_gift.setBackgroundColor(Color.WHITE);
			}
			tv_stagety.setTextColor(Color.WHITE);
			tv_stagety.setBackgroundColor(0xFFFF7900);
			searchStrategyFragment.setParams(keyword);
			break;
		case 2:
			if (currIndex == 0) {
				tv_app.setTextColor(0xFFABABAB);
				tv_app.setBackgroundColor(Color.WHITE);
			} else if (currIndex == 1) {
				tv_stagety.setTextColor(0xFFABABAB);
				tv_stagety.setBackgroundColor(Color.WHITE);
			}
			tv_gift.setTextColor(Color.WHITE);
			tv_gift.setBackgroundColor(0xFFFF7900);
			searchGiftFragment.setParams(keyword);
			break;
		default:
			break;
		}
		// Updated last, because the branches above need the old index to know which tab to reset.
		currIndex = position;
	}
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the UmengEvents.onResume call in onResume.
        UmengEvents.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengEvents.onResume(this);
    }
}
