/*
 * Hosts three tabs in one FrameLayout through the child fragment manager. Tab 0 is a
 * GameListFragment of online games ordered by weight, tab 1 is the same list ordered by newest,
 * and tab 2 is the LorvaRiaOnlineClass category grid. setTabSelection resets all tab colours and
 * hides every child created so far. It then adds the chosen child on first use or shows it
 * otherwise, so each child is added once and later only toggled. onCreateView inflates anew each
 * time and selects tab 0; loadview must run before loadlisten and setTabSelection, because both
 * use the views it finds.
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
 * Three-tab host. Each tab's child fragment is created on first selection, then kept and only
 * shown or hidden in lorvaria_listcontent.
 */
public class LorvaRiaOnlineGamelistFragment extends BaseFragment implements View.OnClickListener {
	private View gamelist;
	/**
	 * Category grid for tab 2; stays null until that tab is first selected.
	 */
	LorvaRiaOnlineClass topsoft;
	private FragmentManager fragmentManager;
	private FrameLayout lorvaria_listcontent;
	private TextView gamedoggamelist_best, gamedoggamelist_class, gamedoggamelist_top;
	/**
	 * game backs tab 0 and top backs tab 1; each stays null until its tab is first chosen.
	 */
	private Fragment top, game, online;
	private ViewGroup gamedoggamelistguide;
	/**
	 * Static reference, reset to this instance on every onCreateView, so it points at the most
	 * recently created view host.
	 */
	public static LorvaRiaOnlineGamelistFragment gamelistmain;
	/**
	 * Underline views for tabs 0, 1 and 2, tinted with the selected colour.
	 */
	private View tj, news, classic;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		gamelistmain = this;
		gamelist = View.inflate(getActivity(), R.layout.lorvaria_frament_gamelistmain_singer, null);
		fragmentManager = getChildFragmentManager();
		loadview();
		loadlisten();
		setTabSelection(0);

		return gamelist;
	}

	/**
	 * Valid indexes are 0 to 2. Any other value matches no case, so after the reset every tab is
	 * uncoloured and every child is hidden.
	 */
	public void setTabSelection(int index) {
		clearSelection();
		// hideFragments commits its own transaction before this one begins, so the chosen child is
		// hidden and then shown again. Example: choosing tab 1 twice commits hide(top) and then
		// show(top).
		hideFragments();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		switch (index) {
		case 0:
			gamedoggamelist_best.setTextColor(0xff2698ed);
			tj.setBackgroundColor(0xff2698ed);
			// The linegroup strip is visible for the two list tabs and gone for the category tab.
			gamelist.findViewById(R.id.linegroup).setVisibility(View.VISIBLE);
			// The child is created with its arguments on first selection only; later selections
			// just show it, so its loaded list survives tab switches.
			if (game == null) {
				game = new GameListFragment();
				Bundle bundle = new Bundle();
				bundle.putString("type", "online");
				bundle.putString("order", "weight");
				bundle.putBoolean("showpic", false);
				game.setArguments(bundle);
				transaction.add(R.id.lorvaria_listcontent, game);
			} else {
				transaction.show(game);
			}
			break;
		case 1:
			gamedoggamelist_class.setTextColor(0xff2698ed);
			news.setBackgroundColor(0xff2698ed);
			gamelist.findViewById(R.id.linegroup).setVisibility(View.VISIBLE);
			if (top == null) {
				top = new GameListFragment();
				Bundle bundle = new Bundle();
				bundle.putString("type", "online");
				bundle.putString("order", "new");
				bundle.putBoolean("showpic", false);
				top.setArguments(bundle);
				transaction.add(R.id.lorvaria_listcontent, top);
			} else {
				transaction.show(top);
			}
			break;
		case 2:
			gamedoggamelist_top.setTextColor(0xff2698ed);
			classic.setBackgroundColor(0xff2698ed);
			gamelist.findViewById(R.id.linegroup).setVisibility(View.GONE);
			if (topsoft == null) {
				topsoft = new LorvaRiaOnlineClass();
				Bundle bundle = new Bundle();
				bundle.putString("type", "game");
				bundle.putBoolean("issoft", true);
				topsoft.setArguments(bundle);
				transaction.add(R.id.lorvaria_listcontent, topsoft);
			} else {
				transaction.show(topsoft);
			}
			break;
		}
		// Allows the switch to go through even after state has been saved; such a change may then
		// be lost if the activity is recreated.
		transaction.commitAllowingStateLoss();
	}

	private void loadview() {
		gamedoggamelistguide = (ViewGroup) gamelist.findViewById(R.id.gamedoggamelistguide);
		gamedoggamelist_best = (TextView) gamelist.findViewById(R.id.gamedoggamelist_best);// 网络在线游戏
		gamedoggamelist_class = (TextView) gamelist.findViewById(R.id.gamedoggamelist_class);
		lorvaria_listcontent = (FrameLayout) gamelist.findViewById(R.id.lorvaria_listcontent);
		gamedoggamelist_top = (TextView) gamelist.findViewById(R.id.gamedoggamelist_top);// 游戏分类
		tj = gamelist.findViewById(R.id.all_line);
		news = gamelist.findViewById(R.id.new_line);
		classic = gamelist.findViewById(R.id.down_line);
	}

	private void loadlisten() {
		gamedoggamelist_best.setOnClickListener(this);
		gamedoggamelist_class.setOnClickListener(this);
		gamedoggamelist_top.setOnClickListener(this);
	}

	/**
	 * Hides every child created so far in one commit; the null checks skip tabs that were never
	 * opened.
	 */
	private void hideFragments() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (top != null) {
			transaction.hide(top);
		}
		if (topsoft != null) {
			transaction.hide(topsoft);
		}
		if (game != null) {
			transaction.hide(game);
		}
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Returns all three tabs and underlines to black text on a transparent background;
	 * setTabSelection then recolours only the chosen tab and its underline.
	 */
	private void clearSelection() {
		gamedoggamelist_best.setTextColor(Color.BLACK);
		gamedoggamelist_class.setTextColor(Color.BLACK);
		gamedoggamelist_top.setTextColor(Color.BLACK);
		gamedoggamelist_best.setBackgroundColor(Color.TRANSPARENT);
		gamedoggamelist_class.setBackgroundColor(Color.TRANSPARENT);
		gamedoggamelist_top.setBackgroundColor(Color.TRANSPARENT);
		tj.setBackgroundColor(Color.TRANSPARENT);
		news.setBackgroundColor(Color.TRANSPARENT);
		classic.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public void onClick(View v) {
		// Maps the tapped tab's id to its index; clicks from any other view are ignored.
		if (v.getId() == R.id.gamedoggamelist_best) {
			setTabSelection(0);
		} else if (v.getId() == R.id.gamedoggamelist_class) {
			setTabSelection(1);
		} else if (v.getId() == R.id.gamedoggamelist_top) {
			setTabSelection(2);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		UmengEvents.onPageStart(getActivity(), "LorvaRiaGameListMainFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		UmengEvents.onPageEnd(getActivity(), "LorvaRiaGameListMainFragment");
	}

}
