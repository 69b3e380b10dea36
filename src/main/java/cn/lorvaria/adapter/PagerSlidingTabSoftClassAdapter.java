/*
 * Supplies sixteen tabbed pages to a ViewPager, each a LorvaRiaGameClassDetailFragment whose
 * arguments carry a "classid" and an "issoft" flag set to true. The titles array fixes the page
 * count and tab labels. getItem turns the same position into a hard-coded class id and builds the
 * page fragment on first use. One field per position caches that fragment, so later requests for
 * the position get the same instance.
 */
package cn.lorvaria.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.fragment.LorvaRiaGameClassDetailFragment;

public class PagerSlidingTabSoftClassAdapter extends FragmentPagerAdapter {

	/**
	 * Tab labels in page order, sixteen entries. Index i must match case i in getItem, and the
	 * length is the page count. Any new title needs its own case and cache field, or getItem
	 * returns null for that position.
	 */
	private final String[] titles = { "网络软件", "通讯增强", "系统工具", "图书阅读",
			"办公学习", "安全杀毒", "生活应用", "聊天软件", "信息增强", "文件管理", "音乐相关", "电影相关",
			"图形相关", "时间日程", "游戏工具", "其他软件" };

	/**
	 * Cached page fragments, null until first requested. The field's number is the position it
	 * serves, from 0 to 15.
	 */
	private LorvaRiaGameClassDetailFragment fragment0;
	private LorvaRiaGameClassDetailFragment fragment1;
	private LorvaRiaGameClassDetailFragment fragment2;
	private LorvaRiaGameClassDetailFragment fragment3;
	private LorvaRiaGameClassDetailFragment fragment4;
	private LorvaRiaGameClassDetailFragment fragment5;
	private LorvaRiaGameClassDetailFragment fragment6;
	private LorvaRiaGameClassDetailFragment fragment7;
	private LorvaRiaGameClassDetailFragment fragment8;
	private LorvaRiaGameClassDetailFragment fragment9;
	private LorvaRiaGameClassDetailFragment fragment10;
	private LorvaRiaGameClassDetailFragment fragment11;
	private LorvaRiaGameClassDetailFragment fragment12;
	private LorvaRiaGameClassDetailFragment fragment13;
	private LorvaRiaGameClassDetailFragment fragment14;
	private LorvaRiaGameClassDetailFragment fragment15;

	/**
	 * The manager is passed to FragmentPagerAdapter, which adds and detaches the fragments that
	 * getItem returns.
	 */
	public PagerSlidingTabSoftClassAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Indexes the array directly, so positions outside 0 to 15 throw
		// ArrayIndexOutOfBoundsException.
		return titles[position];
	}

	@Override
	public int getCount() {
		// Sixteen, the same as the number of cases in getItem, so every position the pager asks
		// for has a fragment.
		return titles.length;
	}

	/**
	 * FragmentPagerAdapter calls this only when no fragment for the position is already in its
	 * FragmentManager. The fields keep repeat calls on this adapter from creating duplicates.
	 */
	@Override
	public Fragment getItem(int position) {

		// Each case creates its fragment only while the field is null. It fills a new Bundle and
		// sets it as arguments before returning, so the arguments are in place before the fragment
		// is added. For example, position 2 gives a fragment with classid 173 and issoft true; a
		// second call for position 2 returns that same fragment2.
		switch (position) {
		case 0:
			if (fragment0 == null) {
				fragment0 = new LorvaRiaGameClassDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("classid", 170);
				// Every case in this adapter puts "issoft" as true next to the class id. The
				// game-category adapter builds the same fragment class without this key.
				bundle.putBoolean("issoft", true);
				fragment0.setArguments(bundle);

			}
			return fragment0;
		case 1:
			if (fragment1 == null) {
				fragment1 = new LorvaRiaGameClassDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("classid", 172);
				bundle.putBoolean("issoft", true);
				fragment1.setArguments(bundle);

			}
			return fragment1;
		case 2:
			if (fragment2 == null) {
				fragment2 = new LorvaRiaGameClassDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("classid", 173);
				bundle.putBoolean("issoft", true);
				fragment2.setArguments(bundle);

			}
			return fragment2;
		case 3:
			if (fragment3 == null) {
				fragment3 = new LorvaRiaGameClassDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("classid", 174);
				bundle.putBoolean("issoft", true);
				fragment3.setArguments(bundle);

			}
			return fragment3;
		case 4:
			if (fragment4 == null) {
				fragment4 = new LorvaRiaGameClassDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("classid", 175);
				bundle.putBoolean("issoft", true);
				fragment4.setArguments(bundle);

			}
			return fragment4;
		case 5:
			if (fragment5 == null) {
				fragment5 = new LorvaRiaGameClassDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("classid", 177);
				bundle.putBoolean("issoft", true);
				fragment5.setArguments(bundle);

			}
			return fragment5;
		case 6:
			if (fragment6 == null) {
				fragment6 = new LorvaRiaGameClassDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("classid", 178);
				bundle.putBoolean("issoft", true);
				fragment6.setArguments(bundle);

			}
			return fragment6;
		case 7:
			if (fragment7 == null) {
				fragment7 = new LorvaRiaGameClassDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("classid", 179);
				bundle.putBoolean("issoft", true);
				fragment7.setArguments(bundle);

			}
			return fragment7;
		case 8:
			if (fragment8 == null) {
				fragment8 = new LorvaRiaGameClassDetailFragment();
				Bundle bundle = new Bundle();
				// Class ids are not a simple run. Positions 0 to 7 use 170 to 179 but skip 171 and
				// 176, positions 8 to 13 use 526 to 531, position 14 uses 1093, and position 15
				// uses 582. The mapping exists only in this switch.
				bundle.putInt("classid", 526);
				bundle.putBoolean("issoft", true);
				fragment8.setArguments(bundle);

			}
			return fragment8;
		case 9:
			if (fragment9 == null) {
				fragment9 = new LorvaRiaGameClassDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("classid", 527);
				bundle.putBoolean("issoft", true);
				fragment9.setArguments(bundle);

			}
			return fragment9;
		case 10:
			if (fragment10 == null) {
				fragment10 = new LorvaRiaGameClassDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("classid", 528);
				bundle.putBoolean("issoft", true);
				fragment10.setArguments(bundle);

			}
			return fragment10;
		case 11:
			if (fragment11 == null) {
				fragment11 = new LorvaRiaGameClassDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("classid", 529);
				bundle.putBoolean("issoft", true);
				fragment11.setArguments(bundle);

			}
			return fragment11;
		case 12:
			if (fragment12 == null) {
				fragment12 = new LorvaRiaGameClassDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("classid", 530);
				bundle.putBoolean("issoft", true);
				fragment12.setArguments(bundle);

			}
			return fragment12;
		case 13:
			if (fragment13 == null) {
				fragment13 = new LorvaRiaGameClassDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("classid", 531);
				bundle.putBoolean("issoft", true);
				fragment13.setArguments(bundle);

			}
			return fragment13;
		case 14:
			if (fragment14 == null) {
				fragment14 = new LorvaRiaGameClassDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("classid", 1093);
				bundle.putBoolean("issoft", true);
				fragment14.setArguments(bundle);

			}
			return fragment14;
		case 15:
			if (fragment15 == null) {
				fragment15 = new LorvaRiaGameClassDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("classid", 582);
				bundle.putBoolean("issoft", true);
				fragment15.setArguments(bundle);

			}
			return fragment15;
		}
		// Reached only for positions outside 0 to 15, which a pager limited by getCount does not
		// request.
		return null;
	}

}
