/*
 * Shows a three-tab manager screen over a JazzyViewPager that holds IntalledAppListPage,
 * LorvaRiaUpdateActivity and DownloadManagerActivity at indices 0, 1 and 2. onCreateView inflates
 * the layout, intview looks up the labels, underlines and pager, and intlisten builds the pages
 * and wires up the tabs. A tab tap and a page selection both clear all highlights and then color
 * one label and its underline by index. Page start and end are reported to UmengEvents in onResume
 * and onPause.
 */
package cn.lorvaria.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lorvaria.activity.DownloadManagerActivity;
import cn.lorvaria.activity.LorvaRiaUpdateActivity;
import cn.lorvaria.adapter.LorvaRiaFragmentPagerAdapter;
import cn.lorvaria.market.R;
import cn.lorvaria.view.JazzyViewPager;

import com.ruiyi.lib.hfb.umeng.UmengEvents;

import java.util.ArrayList;

public class LorvaRiaManagerFragment extends LorvaRiaBaseFragment implements View.OnClickListener{

	/**
	 * Static: each onCreateView replaces it with the new pager, and main with the new instance.
	 */
	public static JazzyViewPager vp_gift;
	public static LorvaRiaManagerFragment main;
	private TextView manager_install,manager_update,manager_downloading;
	private View gamemainview;
	/**
	 * Underlines paired with labels: all_line with manager_install, new_line with manager_update,
	 * and down_line with manager_downloading.
	 */
	private View all_line,new_line,down_line;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		main=this;
		gamemainview = View.inflate(getActivity(), R.layout.lorvaria_fragment_manager, null);
		intview();
		intlisten();
		return gamemainview;
	}

	private void intview() {
		manager_install=(TextView) gamemainview.findViewById(R.id.install);
		manager_update=(TextView) gamemainview.findViewById(R.id.update);
		manager_downloading=(TextView) gamemainview.findViewById(R.id.downloading);
		vp_gift=(JazzyViewPager) gamemainview.findViewById(R.id.vp_gift);
		all_line=gamemainview.findViewById(R.id.all_line);
		new_line=gamemainview.findViewById(R.id.new_line);
		down_line=gamemainview.findViewById(R.id.down_line);
	}
	

	private void intlisten() {
		// Order sets the page indices that onPageSelected and onClick depend on.
		ArrayList<Fragment> fragments=new ArrayList<Fragment>();
		IntalledAppListPage install=new IntalledAppListPage();
		LorvaRiaUpdateActivity update=new LorvaRiaUpdateActivity();
		DownloadManagerActivity opendown=new DownloadManagerActivity();
		
		fragments.add(install);
		fragments.add(update);
		fragments.add(opendown);
		vp_gift.setTransitionEffect(JazzyViewPager.TransitionEffect.ZoomIn);
		vp_gift.setPagingEnabled(false);
		LorvaRiaFragmentPagerAdapter adapter=new LorvaRiaFragmentPagerAdapter(getChildFragmentManager(), fragments);
		vp_gift.setAdapter(adapter);
		
		vp_gift.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				clear();
				if (position==0) {
					manager_install.setTextColor(0xff2698ed);
					all_line.setBackgroundColor(0xff2698ed);
					vp_gift.setCurrentItem(0);
					// jiange_line is shown for pages 0 and 2 and hidden for page 1. onClick does
					// not touch it, so it changes only in this callback.
					gamemainview.findViewById(R.id.jiange_line).setVisibility(View.VISIBLE);
				}
				else if ((position==1)) {
					manager_update.setTextColor(0xff2698ed);
					new_line.setBackgroundColor(0xff2698ed);
					vp_gift.setCurrentItem(1);
					gamemainview.findViewById(R.id.jiange_line).setVisibility(View.GONE);
				}
				else if ((position==2)) {
					manager_downloading.setTextColor(0xff2698ed);
					down_line.setBackgroundColor(0xff2698ed);
					vp_gift.setCurrentItem(2);
					gamemainview.findViewById(R.id.jiange_line).setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
				
			}
		});
		manager_install.setOnClickListener(this);
		manager_update.setOnClickListener(this);
		manager_downloading.setOnClickListener(this);
		// Page 0 is highlighted directly at start. jiange_line keeps its layout setting until a
		// page is selected.
		vp_gift.setCurrentItem(0);
		manager_install.setTextColor(0xff2698ed);
		all_line.setBackgroundColor(0xff2698ed);
		
	}
	
	/**
	 * Resets all three labels to 0xff000000 text on transparent backgrounds and makes every
	 * underline transparent, before one pair is colored.
	 */
	private void clear(){
		manager_install.setTextColor(0xff000000);
		manager_install.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		manager_update.setTextColor(0xff000000);
		manager_update.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		manager_downloading.setTextColor(0xff000000);
		manager_downloading.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		all_line.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		new_line.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		down_line.setBackgroundColor(android.graphics.Color.TRANSPARENT);
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.install) {
			clear();
			manager_install.setTextColor(0xff2698ed);
			all_line.setBackgroundColor(0xff2698ed);
			vp_gift.setCurrentItem(0);
		}else if (v.getId()==R.id.update) {
			clear();
			new_line.setBackgroundColor(0xff2698ed);
			manager_update.setTextColor(0xff2698ed);
			vp_gift.setCurrentItem(1);
		}else if (v.getId()==R.id.downloading) {
			clear();
			down_line.setBackgroundColor(0xff2698ed);
			manager_downloading.setTextColor(0xff2698ed);
			vp_gift.setCurrentItem(2);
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
