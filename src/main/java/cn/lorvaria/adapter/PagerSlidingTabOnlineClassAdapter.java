package cn.lorvaria.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.fragment.LorvaRiaGameClassDetailFragment;

/**
 * Tabs of game classes. Each tab position maps to a fixed classid passed to its fragment.
 */
public class PagerSlidingTabOnlineClassAdapter extends FragmentPagerAdapter {

	/**
	 * The title order must match the switch cases in getItem. getCount follows this array, so a
	 * new title needs a matching case or getItem returns null.
	 */
	private final String[] titles = { "回合", "策略", "休闲", "角色", "模拟", "养成", "即时" };
	private LorvaRiaGameClassDetailFragment fragment0;
	private LorvaRiaGameClassDetailFragment fragment1;
	private LorvaRiaGameClassDetailFragment fragment2;
	private LorvaRiaGameClassDetailFragment fragment3;
	private LorvaRiaGameClassDetailFragment fragment4;
	private LorvaRiaGameClassDetailFragment fragment5;
	private LorvaRiaGameClassDetailFragment fragment6;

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

	@Override
	public Fragment getItem(int position) {
		// Field numbers do not match positions: position 0 uses fragment6, and positions 1 to 6
		// use fragment0 to fragment5.
		switch (position) {
		case 0:
			// Each fragment is created once and cached, so its classid argument is set only on
			// first creation.
			if (null == fragment6) {
				fragment6 = new LorvaRiaGameClassDetailFragment();
				Bundle bd0 = new Bundle();
				bd0.putInt("classid", 521);
				fragment6.setArguments(bd0);
			}
			return fragment6;
		case 1:
			if (null == fragment0) {
				fragment0 = new LorvaRiaGameClassDetailFragment();
				Bundle bd0 = new Bundle();
				bd0.putInt("classid", 522);
				fragment0.setArguments(bd0);
			}
			return fragment0;
		case 2:
			if (null == fragment1) {
				fragment1 = new LorvaRiaGameClassDetailFragment();
				Bundle bd1 = new Bundle();
				bd1.putInt("classid", 523);
				fragment1.setArguments(bd1);
			}
			return fragment1;
		case 3:
			if (null == fragment2) {
				fragment2 = new LorvaRiaGameClassDetailFragment();
				Bundle bd2 = new Bundle();
				bd2.putInt("classid", 571);
				fragment2.setArguments(bd2);
			}
			return fragment2;
		case 4:
			if (null == fragment3) {
				fragment3 = new LorvaRiaGameClassDetailFragment();
				Bundle bd3 = new Bundle();
				bd3.putInt("classid", 576);
				fragment3.setArguments(bd3);
			}
			return fragment3;
		case 5:
			if (null == fragment4) {
				fragment4 = new LorvaRiaGameClassDetailFragment();
				Bundle bd4 = new Bundle();
				bd4.putInt("classid", 525);
				fragment4.setArguments(bd4);
			}
			return fragment4;
		case 6:
			if (null == fragment5) {
				fragment5 = new LorvaRiaGameClassDetailFragment();
				Bundle bd5 = new Bundle();
				bd5.putInt("classid", 520);
				fragment5.setArguments(bd5);
			}
			return fragment5;
		default:
			break;
		}
		return null;
	}
}
