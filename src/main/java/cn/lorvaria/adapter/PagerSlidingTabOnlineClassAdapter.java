/*
 * Backs a ViewPager with seven LorvaRiaGameClassDetailFragment pages. Their tab titles come from
 * the titles array, which also fixes the page count. getItem builds each page's fragment on first
 * request, gives it a classid argument, and keeps it in a field, so later requests for that
 * position return the same instance.
 */
package cn.lorvaria.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.fragment.LorvaRiaGameClassDetailFragment;

public class PagerSlidingTabOnlineClassAdapter extends FragmentPagerAdapter {

	/**
	 * Order matters here: index i labels the fragment that getItem returns for position i.
	 */
	private final String[] titles = { "回合", "策略", "休闲", "角色", "模拟", "养成", "即时" };
	private LorvaRiaGameClassDetailFragment fragment1;
	private LorvaRiaGameClassDetailFragment fragment2;
	private LorvaRiaGameClassDetailFragment fragment3;
	private LorvaRiaGameClassDetailFragment fragment4;
	private LorvaRiaGameClassDetailFragment fragment5;
	private LorvaRiaGameClassDetailFragment fragment6;
	private LorvaRiaGameClassDetailFragment fragment0;

	public PagerSlidingTabOnlineClassAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	/**
	 * FragmentPagerAdapter asks for an item only when its FragmentManager does not already hold
	 * that page. The arguments Bundle is attached right after construction, before the fragment is
	 * returned to be added. Each position maps to one fixed classid, for example position 0 to 521
	 * and position 6 to 520.
	 */
	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			if (null == fragment0) {
				fragment0 = new LorvaRiaGameClassDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("classid", 521);
				fragment0.setArguments(bundle);
			}
			return fragment0;
		case 1:
			if (null == fragment1) {
				fragment1 = new LorvaRiaGameClassDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("classid", 522);
				fragment1.setArguments(bundle);
			}
			return fragment1;
		case 2:
			if (null == fragment2) {
				fragment2 = new LorvaRiaGameClassDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("classid", 523);
				fragment2.setArguments(bundle);
			}
			return fragment2;
		case 3:
			if (null == fragment3) {
				fragment3 = new LorvaRiaGameClassDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("classid", 571);
				fragment3.setArguments(bundle);
			}
			return fragment3;
		case 4:
			if (null == fragment4) {
				fragment4 = new LorvaRiaGameClassDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("classid", 576);
				fragment4.setArguments(bundle);
			}
			return fragment4;
		case 5:
			if (null == fragment5) {
				fragment5 = new LorvaRiaGameClassDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("classid", 525);
				fragment5.setArguments(bundle);
			}
			return fragment5;
		case 6:
			if (null == fragment6) {
				fragment6 = new LorvaRiaGameClassDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("classid", 520);
				fragment6.setArguments(bundle);
			}
			return fragment6;
		// Any position outside 0 to 6 returns null.
		default:
			break;
		}
		return null;
	}
}
