/*
 * Shows the single-player game categories as swipeable pages under a tab strip, opening on the
 * page whose index arrives in the launching intent. onCreate runs its steps in a fixed order: it
 * reads the index, builds and binds the pager and tabs, wires the back and search buttons, then
 * styles the strip. setTabsValue needs the DisplayMetrics that initView stores, so it must run
 * after initView.
 */
package cn.lorvaria.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import cn.lorvaria.adapter.PagerSlidingTabSingleClassAdapter;
import cn.lorvaria.common.DataTypeMap;
import cn.lorvaria.market.R;
import cn.lorvaria.view.JazzyViewPager;
import cn.lorvaria.view.PagerSlidingTabStrip;

import com.neusoft.td.android.wo116114.activity.BaseActivity;
import com.ruiyi.lib.hfb.umeng.UmengEvents;

/**
 * 单机游戏二级列表页面
 */
public class LorvaRiaGameSingleClassActivity extends BaseActivity {
	private PagerSlidingTabStrip tabs;
	private DisplayMetrics dm;
	private JazzyViewPager viewPaper;
	private PagerSlidingTabSingleClassAdapter adapter;
	private int singletype;
	private ImageView iv_back;
	private ImageView iv_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lorvaria_activity_single_class);
		// A missing "singletype" extra gives 0, so the pager opens on its first page.
		singletype = getIntent().getIntExtra("singletype", 0);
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
		// The support fragment manager lets the adapter supply Fragment pages to the pager.
		adapter = new PagerSlidingTabSingleClassAdapter(getSupportFragmentManager());
		viewPaper.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
		viewPaper.setAdapter(adapter);
		// The strip is bound to the pager before the jump to the requested page, so the strip
		// marks the page the screen opens on.
		tabs.setViewPager(viewPaper);
		viewPaper.setCurrentItem(singletype);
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
				Intent intent = new Intent(LorvaRiaGameSingleClassActivity.this, LorvaRiaSearchHelperActivity.class);
				Bundle bundle = new Bundle();
				// The search screen is opened with the HOME_PAGE page type, not a
				// category-specific one.
				bundle.putInt("pageType", DataTypeMap.PageType.HOME_PAGE);//传递整页PageType
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		// 设置Tab的分割线是透明的
		tabs.setDividerColor(Color.parseColor("#00000000"));
		// 设置Tab底部线的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		// applyDimension turns dp into pixels by screen density, and the int cast truncates. At
		// density 1.0 this 0.5dp line becomes 0px; at density 3.0 it becomes 1px.
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, dm));
		// 设置Tab Indicator的颜色
		tabs.setIndicatorColor(Color.parseColor("#118fe3"));
		// Text size is converted from 15dp to pixels in the same way: 45px at density 3.0.
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, dm));
		tabs.setTextColor(Color.parseColor("#ff777777"));
		tabs.setSelectedTextColor(Color.parseColor("#ff118fe3"));
		tabs.setTabBackground(0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports the pause to UmengEvents, paired with the resume report in onResume.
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
