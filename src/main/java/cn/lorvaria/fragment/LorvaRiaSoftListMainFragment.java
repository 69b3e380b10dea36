/*
 * Switches between a weight-ordered software list, a newest-first software list and the category
 * grid under three TextView tabs. Every tab click goes through setTabSelection. It resets all tab
 * colours, hides every child fragment already added, then adds or shows the chosen one in one
 * transaction. The children live in the child fragment manager and in the best, top and classic
 * fields. The root view is built once, and the first tab is chosen only then, so a recreated view
 * keeps the last tab.
 */
package cn.lorvaria.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.lorvaria.market.R;

import com.ruiyi.lib.hfb.umeng.UmengEvents;

/**
 * Three tabs share the lorvaria_listcontent container. Each child fragment is created on first
 * selection, then only shown or hidden, so its state survives tab switches.
 */
public class LorvaRiaSoftListMainFragment extends BaseFragment implements View.OnClickListener{

	private View softlist;
	private TextView gamedogsoft_best;
	private TextView gamedogsoft_class;
	private TextView gamedogsoft_top ;
	private FrameLayout lorvaria_listcontent;
	private FragmentManager fragmentManager;
	/**
	 * Children created on first use: best for tab 0, top for tab 1, classic for tab 2; each is
	 * null until its tab is first chosen.
	 */
	private Fragment best, classic , top;
	/**
	 * Underline views for tabs 0, 1 and 2 in that order, coloured by setTabSelection and cleared
	 * by clearSelection.
	 */
	private View tj,news,downLine;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// setTabSelection(0) runs only with the first build; later calls reuse softlist and keep
		// the current tab.
		if (softlist == null) {
			softlist = View.inflate(getActivity(), R.layout.lorvaria_frament_softlistmain, null);
			fragmentManager = getChildFragmentManager();
			loadview();
			loadlisten();
			setTabSelection(0);
		}
        ViewGroup parent = (ViewGroup) softlist.getParent();
        if (parent != null) {
            parent.removeView(softlist);
        }
		return softlist;
	}

	private void loadview() {
		gamedogsoft_best = (TextView) softlist.findViewById(R.id.gamedogsoft_best);
		gamedogsoft_class = (TextView) softlist.findViewById(R.id.gamedogsoft_class);
		gamedogsoft_top = (TextView) softlist.findViewById(R.id.gamedogsoft_top);
		lorvaria_listcontent = (FrameLayout) softlist.findViewById(R.id.lorvaria_listcontent);
		tj = softlist.findViewById(R.id.all_line);
		news = softlist.findViewById(R.id.new_line);
		downLine = softlist.findViewById(R.id.down_line);
	}

	private void loadlisten() {
		gamedogsoft_best.setOnClickListener(this);
		gamedogsoft_class.setOnClickListener(this);
		gamedogsoft_top.setOnClickListener(this);
	}

	private void setTabSelection(int index) {
		// 清空选中状态
		clearSelection();
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 隐藏所有fragment
		hideFragments(transaction);
		// Index 0 to 2; any other value hides everything and shows nothing. For example, tapping
		// gamedogsoft_class passes 1, which creates top with order "new".
		switch (index) {
		// 推荐
		case 0:
			// 0xff2698ed is an opaque ARGB colour, used for both the selected tab's text and its
			// underline.
			gamedogsoft_best.setTextColor(0xff2698ed);
			tj.setBackgroundColor(0xff2698ed);
			softlist.findViewById(R.id.linegroup).setVisibility(View.VISIBLE);
			if (best == null) {
                // The arguments ask for soft items ordered by weight without pictures, with issoft
                // set; they are attached before the add, so the child has them when it is created.
                best = new GameListFragment();
                Bundle bundle = new Bundle();
                bundle.putString("type", "soft");
                bundle.putString("order", "weight");
                bundle.putBoolean("showpic", false);
                bundle.putBoolean("issoft", true);
                best.setArguments(bundle);
				transaction.add(R.id.lorvaria_listcontent, best);
			} else {
				transaction.show(best);
			}
			break;
		// 最新
		case 1:
			gamedogsoft_class.setTextColor(0xff2698ed);
			news.setBackgroundColor(0xff2698ed);
			softlist.findViewById(R.id.linegroup).setVisibility(View.VISIBLE);
			// Unlike tab 0, this child gets order "new" and no issoft flag.
			if (top == null) {
                top = new GameListFragment();
                Bundle bundle = new Bundle();
                bundle.putString("type", "soft");
                bundle.putString("order", "new");
                bundle.putBoolean("showpic", false);
                top.setArguments(bundle);
				transaction.add(R.id.lorvaria_listcontent, top);
			} else {
				transaction.show(top);
			}
			break;
		// 分类
		case 2:
			gamedogsoft_top.setTextColor(0xff2698ed);
			downLine.setBackgroundColor(0xff2698ed);
			// The linegroup strip is hidden only for the category grid.
			softlist.findViewById(R.id.linegroup).setVisibility(View.GONE);
			if (classic == null) {
				classic = new LorvaRiaSoftClass();
				 Bundle bundle = new Bundle();
	                bundle.putString("type", "game");
	                bundle.putBoolean("issoft", true);
	                classic.setArguments(bundle);
				transaction.add(R.id.lorvaria_listcontent, classic);
			} else {
				transaction.show(classic);
			}
			break;
		}
		// commit schedules the hide, add and show to take effect together on a later main-thread
		// pass.
		transaction.commit();
	}


	@Override
	public void onClick(View v) {
		// The ids map to indexes as follows: gamedogsoft_class selects tab 1, the newest list, and
		// gamedogsoft_top selects tab 2, the category grid.
		if (v.getId() == R.id.gamedogsoft_best) {
			setTabSelection(0);
		} else if (v.getId() == R.id.gamedogsoft_class) {
			setTabSelection(1);

		} else if (v.getId() == R.id.gamedogsoft_top) {
			setTabSelection(2);
		}
	}
	   /**
     * 将所有的Fragment都置为隐藏状态。
     * @param transaction 用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {
    	// Only fragments that were created are hidden; a null field means that tab was never
    	// opened.
    	if (best != null) {
            transaction.hide(best);
        }
        if (classic != null) {
            transaction.hide(classic);
        }
        if (top != null) {
            transaction.hide(top);
        }
    }
    /**
     * 清除掉所有的选中状态。
     */
    private void clearSelection() {
    	gamedogsoft_best.setTextColor(Color.BLACK);
    	gamedogsoft_class.setTextColor(Color.BLACK);
    	gamedogsoft_top.setTextColor(Color.BLACK);
    	
    	// 0x00000000 is fully transparent, which clears both the tab backgrounds and the three
    	// underlines.
    	gamedogsoft_best.setBackgroundColor(0x00000000);
    	gamedogsoft_class.setBackgroundColor(0x00000000);
    	gamedogsoft_top.setBackgroundColor(0x00000000);
    	tj.setBackgroundColor(0x00000000);
    	news.setBackgroundColor(0x00000000);
    	downLine.setBackgroundColor(0x00000000);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        UmengEvents.onPageEnd(getActivity(), "LorvaRiaSoftListMainFragment");
    }
    
    @Override
    public void onResume() {
        super.onResume();
        UmengEvents.onPageStart(getActivity(), "LorvaRiaSoftListMainFragment");
    }
}
