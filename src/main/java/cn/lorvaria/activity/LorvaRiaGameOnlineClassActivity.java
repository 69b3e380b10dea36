/*
 * Hosts tabbed pages of online-game categories. PagerSlidingTabOnlineClassAdapter supplies the
 * fragments to a JazzyViewPager with a tablet transition, and a PagerSlidingTabStrip is bound to
 * that pager. The screen opens on the tab whose index comes from the "onlinetype" extra. onCreate
 * runs initView before setTabsValue, because the tab styling converts dp sizes with the display
 * metrics that initView reads.
 */
package cn.lorvaria.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import cn.lorvaria.adapter.PagerSlidingTabOnlineClassAdapter;
import cn.lorvaria.common.DataTypeMap;
import cn.lorvaria.market.R;
import cn.lorvaria.view.JazzyViewPager;
import cn.lorvaria.view.PagerSlidingTabStrip;

import com.neusoft.td.android.wo116114.activity.BaseActivity;
import com.ruiyi.lib.hfb.umeng.UmengEvents;

/**
 * 网游
 */
public class LorvaRiaGameOnlineClassActivity extends BaseActivity {

	private PagerSlidingTabStrip tabs;
	private DisplayMetrics dm;
	private JazzyViewPager viewPaper;
	private PagerSlidingTabOnlineClassAdapter adapter;
	/**
	 * Index of the tab to open first; it is 0 when the intent has no "onlinetype" extra.
	 */
	private int onlinetype;
	private ImageView iv_back;
	private ImageView iv_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lorvaria_activity_online_class);
		onlinetype = getIntent().getIntExtra("onlinetype", 0);
		initView();
		initListener();
		setTabsValue();
	}

	private void initView() {
		// dm has to be set here, because setTabsValue uses it to convert dp sizes.
		dm = getResources().getDisplayMetrics();
		viewPaper = (JazzyViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		adapter = new PagerSlidingTabOnlineClassAdapter(
				getSupportFragmentManager());
		viewPaper.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
		viewPaper.setAdapter(adapter);
		// The strip is bound after the pager has its adapter, so it can build its tabs from the
		// adapter's pages.
		tabs.setViewPager(viewPaper);
		// Opens on the tab chosen by the caller.
		viewPaper.setCurrentItem(onlinetype);
	}

	private void initListener() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			finish();
			}
		});
		
		iv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Search opens with pageType HOME_PAGE, the same as the other list screens.
				Intent intent = new Intent(LorvaRiaGameOnlineClassActivity.this, LorvaRiaSearchHelperActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("pageType", DataTypeMap.PageType.HOME_PAGE);
				intent.putExtras(bundle);
				LorvaRiaGameOnlineClassActivity.this.startActivity(intent);
			}
		});
	}

	/**
	 * Sizes are given in dp and truncated to whole pixels. At density 2.0 the 1, 0.5 and 15 dp
	 * values give 2, 1 and 30 px, but at density 1.5 the 0.5 dp underline gives 0.75, which
	 * truncates to 0. The divider colour has zero alpha, and setTabBackground(0) leaves the tabs
	 * without a background resource.
	 */
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		// 设置Tab的分割线的颜色
		tabs.setDividerColor(Color.parseColor("#00000000"));
		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		// 设置Tab 底部线的高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 0.5f, dm));
		// 设置Tab Indicator的颜色
		tabs.setIndicatorColor(Color.parseColor("#118fe3"));
		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 15, dm));
		// 设置Tab文字的颜色
		tabs.setTextColor(Color.parseColor("#ff777777"));
		// 设置选中Tab文字的颜色
		tabs.setSelectedTextColor(Color.parseColor("#ff118fe3"));
		// 取消点击Tab时的背景色
		tabs.setTabBackground(0);
	}

    @Override
    protected void onPause() {
            super.onPause();
            // Reports the pause to UmengEvents, and onResume reports the matching resume.
            UmengEvents.onPause(LorvaRiaGameOnlineClassActivity.this);

    }

    @Override
    protected void onResume() {
            super.onResume();
            UmengEvents.onResume(LorvaRiaGameOnlineClassActivity.this);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
