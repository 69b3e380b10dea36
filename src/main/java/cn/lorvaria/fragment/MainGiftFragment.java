/*
 * Shows two gift tabs inside a JazzyViewPager with swipe paging turned off, so the two tab labels
 * drive page changes. onCreateView inflates the layout, intview finds the tab labels, underlines
 * and pager, and then intlisten builds the two pages and wires the listeners. Every tab change
 * calls clear to reset both tabs and then colours the chosen label and its underline with the
 * highlight colour. The static fields main and vp_gift point at the instance and pager from the
 * latest onCreateView.
 */
package cn.lorvaria.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lorvaria.adapter.LorvaRiaFragmentPagerAdapter;
import cn.lorvaria.market.R;
import cn.lorvaria.view.JazzyViewPager;

import com.ruiyi.lib.hfb.umeng.UmengEvents;

import java.util.ArrayList;
import java.util.List;

public class MainGiftFragment extends LorvaRiaBaseFragment implements View.OnClickListener{
	private View gamemainview;
	private TextView gift_all;
	private TextView gift_new;
	private View all_line;
	private View new_line;
	/**
	 * Overwritten on every onCreateView, so it always refers to the most recently created
	 * instance.
	 */
	public static MainGiftFragment main;
	public static JazzyViewPager vp_gift;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		main=this;
		// A fresh layout is inflated on each call, and new page fragments are created with it in
		// intlisten.
		gamemainview = View.inflate(getActivity(),
				R.layout.frament_maingift, null);

		intview();
		intlisten();
		return gamemainview;
	}
	private void intview() {
		gift_all=(TextView)gamemainview.findViewById(R.id.gift_all);
		gift_new=(TextView)gamemainview.findViewById(R.id.gift_new);
		vp_gift=(JazzyViewPager)gamemainview.findViewById(R.id.vp_gift);
		all_line=gamemainview.findViewById(R.id.all_line);
		new_line=gamemainview.findViewById(R.id.new_line);
	}
	private void intlisten() {
		// The order of this list fixes the page indices: 0 is the all-gifts page and 1 is
		// LatestGiftFragment. onClick and onPageSelected both rely on this order.
		List<Fragment> mFragmentList = new ArrayList<Fragment>();
		LorvaRiaGiftMainFragment allFragment =new LorvaRiaGiftMainFragment();
		LatestGiftFragment newFragment=new LatestGiftFragment();
		mFragmentList.add(allFragment);
		mFragmentList.add(newFragment);
		vp_gift.setTransitionEffect(JazzyViewPager.TransitionEffect.ZoomIn);
		// With paging disabled, the page changes only through setCurrentItem calls from the tab
		// labels.
		vp_gift.setPagingEnabled(false);
		// The child fragment manager keeps the pages nested under this fragment's lifecycle.
		LorvaRiaFragmentPagerAdapter mPagerAdapter = new LorvaRiaFragmentPagerAdapter(getChildFragmentManager(), mFragmentList);
		vp_gift.setAdapter(mPagerAdapter);
		vp_gift.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Resets both tabs before highlighting the selected one, so only one tab looks
				// active at a time.
				clear();
				if (position==0) {
					gift_all.setTextColor(0xff2698ED);
					all_line.setBackgroundColor(0xff2698ED);
					vp_gift.setCurrentItem(0);
				}else if(position==1){
					gift_new.setTextColor(0xff2698ED);
					new_line.setBackgroundColor(0xff2698ED);
					vp_gift.setCurrentItem(1);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		gift_all.setOnClickListener(this);
		gift_new.setOnClickListener(this);
		// The first tab is selected and highlighted directly here to set up the starting state.
		vp_gift.setCurrentItem(0);
		gift_all.setTextColor(0xff2698ED);
		all_line.setBackgroundColor(0xff2698ED);
	}
	/**
	 * Sets both labels back to black text and makes both label backgrounds and both underlines
	 * transparent.
	 */
	private void clear() {
		gift_all.setTextColor(0xff000000);
		gift_all.setBackgroundColor(0x00000000);
		gift_new.setTextColor(0xff000000);
		gift_new.setBackgroundColor(0x00000000);
		all_line.setBackgroundColor(0x00000000);
		new_line.setBackgroundColor(0x00000000);
	}
	@Override
	public void onClick(View v) {
		// Each branch resets the tabs, highlights the clicked tab's label and underline, and then
		// moves the pager to that tab's index.
		if (v.getId()==R.id.gift_all) {
			clear();
			gift_all.setTextColor(0xff2698ED);
			all_line.setBackgroundColor(0xff2698ED);
			vp_gift.setCurrentItem(0);
		}else if(v.getId()==R.id.gift_new){
			clear();
			new_line.setBackgroundColor(0xff2698ED);
			gift_new.setTextColor(0xff2698ED);
			vp_gift.setCurrentItem(1);
		}
	}

	@Override
	public void update() {
		super.update();
	}
	@Override
	public void onResume() {
		super.onResume();
		UmengEvents.onPageStart(getActivity(), "MainGiftFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		UmengEvents.onPageEnd(getActivity(), "MainGiftFragment");
	}
}
