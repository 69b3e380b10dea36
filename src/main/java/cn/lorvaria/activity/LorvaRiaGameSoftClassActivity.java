/*
 * Shows the software categories as swipeable pages under a tab strip, opening on the page given by
 * the "softtype" intent extra. onCreate runs initView, initListener and setTabsValue in that
 * order. setTabsValue uses the DisplayMetrics that initView stores, so initView must come first.
 * The back button closes the screen, and the search button opens the search screen.
 */
package cn.lorvaria.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import cn.lorvaria.adapter.PagerSlidingTabSoftClassAdapter;
import cn.lorvaria.common.DataTypeMap;
import cn.lorvaria.market.R;
import cn.lorvaria.view.JazzyViewPager;
import cn.lorvaria.view.PagerSlidingTabStrip;

import com.neusoft.td.android.wo116114.activity.BaseActivity;
import com.ruiyi.lib.hfb.umeng.UmengEvents;

/**
 * 游戏狗软件分类的TAB标签展现
 */
public class LorvaRiaGameSoftClassActivity extends BaseActivity {
	private PagerSlidingTabStrip tabs;
	private DisplayMetrics dm;
	private JazzyViewPager viewPaper;
	private PagerSlidingTabSoftClassAdapter adapter;
	private int softtype;
	private ImageView iv_back;
	private ImageView iv_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lorvaria_activity_soft_class);
		// A missing extra gives 0, the first page. An index beyond the adapter's range is left to
		// the pager to handle.
		softtype = getIntent().getIntExtra("softtype", 0);
		initView();
		initListener();
		setTabsValue();
	}

	private void initView() {
		dm = getResources().getDisplayMetrics();
		viewPaper = (JazzyViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		adapter = new PagerSlidingTabSoftClassAdapter(getSupportFragmentManager());
		viewPaper.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
		viewPaper.setAdapter(adapter);
		// The strip is bound before setCurrentItem, so the strip follows the jump to the starting
		// page.
		tabs.setViewPager(viewPaper);
		viewPaper.setCurrentItem(softtype);
	}

	private void initListener() {
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		iv_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Search always opens with the HOME_PAGE page type, as the other tab screens do.
				Intent intent = new Intent(LorvaRiaGameSoftClassActivity.this, LorvaRiaSearchHelperActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("pageType", DataTypeMap.PageType.HOME_PAGE);//传递整页PageType
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * Unlike the single-game screen, no underline height is set here, and the indicator is 2dp
	 * tall. At density 2.0 that gives a 4px indicator.
	 */
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		// 设置Tab的分割线是透明的
		tabs.setDividerColor(Color.parseColor("#00000000"));
		// 设置Tab底部线的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
		// 设置Tab Indicator的颜色
		tabs.setIndicatorColor(Color.parseColor("#118fe3"));
		// 15dp is converted to pixels before being passed as the text size, so labels scale with
		// screen density.
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, dm));
		tabs.setTextColor(Color.parseColor("#ff777777"));
		tabs.setSelectedTextColor(Color.parseColor("#ff118fe3"));
		
		tabs.setTabBackground(0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Umeng pause and resume reports are made in matching lifecycle callbacks so each visit is
		// counted once.
		UmengEvents.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengEvents.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
