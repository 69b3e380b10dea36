/*
 * Pager adapter over a fixed list of fragments; position n returns the n-th fragment and the count
 * is the list size.
 */
package cn.lorvaria.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 固定页面列表的 FragmentPagerAdapter
 */
public class LorvaRiaFragmentPagerAdapter extends FragmentPagerAdapter {
	private final List<Fragment> fragments;

	public LorvaRiaFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the instance held in the list as given, so each position always maps to the same
		// fragment object.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
