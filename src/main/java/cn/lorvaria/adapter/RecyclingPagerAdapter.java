/*
 * Pager adapter that recycles page views: destroyItem keeps removed pages in a scrap list, and
 * instantiateItem passes one back to getView as convertView.
 */
package cn.lorvaria.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 像 ListView 的适配器一样复用页面 View 的 PagerAdapter
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {
	private final List<View> scrap = new ArrayList<View>();

	public abstract View getView(int position, View convertView, ViewGroup container);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Takes the most recently scrapped view, or null when none is left, so getView must be
		// able to build a page from scratch.
		View convertView = scrap.isEmpty() ? null : scrap.remove(scrap.size() - 1);
		View view = getView(position, convertView, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		scrap.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are the keys themselves, because instantiateItem returns the view it added.
		return view == object;
	}
}
