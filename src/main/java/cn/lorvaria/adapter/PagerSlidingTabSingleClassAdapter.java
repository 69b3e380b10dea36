/*
 * Supplies fifteen tabbed pages to a ViewPager, each page a LorvaRiaGameClassDetailFragment that
 * is given one category number through a "classid" argument. The titles array sets both the page
 * count and the tab labels. getItem maps the same position to a hard-coded class id and builds
 * that page's fragment on first request. Built fragments are kept in one field per position, so
 * later calls for that position return the same instance.
 */
package cn.lorvaria.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.fragment.LorvaRiaGameClassDetailFragment;

public class PagerSlidingTabSingleClassAdapter extends FragmentPagerAdapter {

	/**
	 * Tab labels in page order. titles[i] must line up with case i in getItem, and the array
	 * length is what getCount reports. Adding or removing a title therefore means adding or
	 * removing a matching case and cache field, or getItem will return null for the new position.
	 */
	private final String[] titles = { "益智休闲", "角色扮演", "动作跑酷", "冒险解谜",
			"策略战棋", "赛车竞速", "模拟经营", "娱乐养成", "射击战争", "飞行对战", "体育运动", "棋牌卡片",
			"音乐节拍", "格斗拳击", "其他" };

	/**
	 * Cached page fragments. Each field stays null until getItem first asks for its position, and
	 * the number in the field name equals the position it serves.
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

	/**
	 * FragmentPagerAdapter uses this manager to add, attach and detach the fragments that getItem
	 * returns.
	 */
	public PagerSlidingTabSingleClassAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Reads the array directly, so a position outside 0 to 14 throws
		// ArrayIndexOutOfBoundsException instead of returning a default label.
		return titles[position];
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	/**
	 * FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for the
	 * position. The field cache covers repeat calls on this same adapter instance.
	 */
	@Override
	public Fragment getItem(int position) {

		// Each case builds its fragment only once. It creates the fragment, puts the position's
		// class id under "classid", and sets the bundle as arguments before the fragment is
		// returned and added. For example, position 5 pairs titles[5] with a fragment whose
		// classid is 269. A second call for position 5 skips the block and returns the existing
		// fragment5.
		switch (position) {
		case 0:
			if (fragment0 == null) {
				fragment0 = new LorvaRiaGameClassDetailFragment();
				Bundle bundle = new Bundle();
				// The class ids do not follow position order (165 at 0, 161 at 1, 269 at 5, 271 at
				// 14), so this switch is the only place that holds the mapping.
				bundle.putInt("classid", 165);
				fragment0.setArguments(bundle);

			}
			return fragment0;
		case 1:
			if (fragment1 == null) {
				fragment1 = new LorvaRiaGameClassDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("classid", 161);
				fragment1.setArguments(bundle);

			}
			return fragment1;
		case 2:
			if (fragment2 == null) {
				fragment2 = new LorvaRiaGameClassDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("classid", 162);
				fragment2.setArguments(bundle);

			}
			return fragment2;
		case 3:
			if (fragment3 == null) {
				fragment3 = new LorvaRiaGameClassDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("classid", 163);
				fragment3.setArguments(bundle);

			}
			return fragment3;
		case 4:
			if (fragment4 == null) {
				fragment4 = new LorvaRiaGameClassDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("classid", 168);
				fragment4.setArguments(bundle);

			}
			return fragment4;
		case 5:
			if (fragment5 == null) {
				fragment5 = new LorvaRiaGameClassDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("classid", 269);
				fragment5.setArguments(bundle);

			}
			return fragment5;
		case 6:
			if (fragment6 == null) {
				fragment6 = new LorvaRiaGameClassDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("classid", 167);
				fragment6.setArguments(bundle);

			}
			return fragment6;
		case 7:
			if (fragment7 == null) {
				fragment7 = new LorvaRiaGameClassDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("classid", 169);
				fragment7.setArguments(bundle);

			}
			return fragment7;
		case 8:
			if (fragment8 == null) {
				fragment8 = new LorvaRiaGameClassDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("classid", 266);
				fragment8.setArguments(bundle);

			}
			return fragment8;
		case 9:
			if (fragment9 == null) {
				fragment9 = new LorvaRiaGameClassDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("classid", 268);
				fragment9.setArguments(bundle);

			}
			return fragment9;
		case 10:
			if (fragment10 == null) {
				fragment10 = new LorvaRiaGameClassDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("classid", 164);
				fragment10.setArguments(bundle);

			}
			return fragment10;
		case 11:
			if (fragment11 == null) {
				fragment11 = new LorvaRiaGameClassDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("classid", 166);
				fragment11.setArguments(bundle);

			}
			return fragment11;
		case 12:
			if (fragment12 == null) {
				fragment12 = new LorvaRiaGameClassDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("classid", 270);
				fragment12.setArguments(bundle);

			}
			return fragment12;
		case 13:
			if (fragment13 == null) {
				fragment13 = new LorvaRiaGameClassDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("classid", 267);
				fragment13.setArguments(bundle);

			}
			return fragment13;
		case 14:
			if (fragment14 == null) {
				fragment14 = new LorvaRiaGameClassDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("classid", 271);
				fragment14.setArguments(bundle);

			}
			return fragment14;
		}
		// Reached only for a position with no case, that is, outside 0 to 14. Since getCount
		// returns 15, the pager does not request such positions.
		return null;
	}

}
