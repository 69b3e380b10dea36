/*
 * Hosts three tabs whose content is GameListTopFragment instances placed in lorvaria_listcontent
 * through the child fragment manager. A tab's fragment is created and added the first time the tab
 * is picked, with a "type" argument of "online", "game" or "soft". After that it is only shown or
 * hidden. setTabSelection resets all three tab labels, hides every existing tab fragment, then
 * highlights and shows the chosen one in one transaction. A static field points to the most
 * recently created instance so other code can switch tabs.
 */
package cn.lorvaria.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorvaria.market.R;

import com.ruiyi.lib.hfb.umeng.UmengEvents;

/**
 * Three-tab host that swaps GameListTopFragment instances inside lorvaria_listcontent.
 */
public class LorvaRiaGameListMainFragment extends BaseFragment implements View.OnClickListener
{
	/**
	 * Set on every onCreateView, so it refers to the instance whose view was created most
	 * recently.
	 */
	public static LorvaRiaGameListMainFragment gamelistmain;

	private View gamelist;

	private LinearLayout gamedoggamelistguide;
	private TextView gamedoggamelist_best;
	private TextView gamedoggamelist_best_dj;
	private TextView gamedoggamelist_class;
	private FrameLayout lorvaria_listcontent;

	// FragmentManager
	private FragmentManager fragmentManager;
	// Fragment
	private GameListTopFragment top;
	/**
	 * Soft tab, index 2; it alone gets the "issoft" argument.
	 */
	private GameListTopFragment topsoft;
	/**
	 * Game tab, index 1, created with type "game".
	 */
	private GameListTopFragment game;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		gamelistmain = this;

		gamelist = View.inflate(this.getActivity(), R.layout.lorvaria_frament_gamelistmain, null);

		// The child manager ties the tab fragments to this fragment rather than to the activity.
		fragmentManager = this.getChildFragmentManager();

		loadview();
		loadlisten();
		// The online tab, index 0, is shown first.
		setTabSelection(0);
		return gamelist;
	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。0表示网游，1表示单机，2表示软件。
	 */
	public void setTabSelection(int index)
	{
		// 清楚选择状态
		clearSelection();
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Hiding all existing tab fragments first leaves only the one shown below visible.
		hideFragments(transaction);
		// An index outside 0 to 2 leaves every tab fragment hidden and no label highlighted, and
		// the commit then only carries the hides.
		switch (index)
		{
		case 0:
			// The selected label gets opaque white text on opaque blue; clearSelection restores
			// black text on a fully transparent background.
			gamedoggamelist_best.setTextColor(0xFFFFFFFF);
			gamedoggamelist_best.setBackgroundColor(0xff2698ed);
			if (top == null)
			{
				// 如果top为空，则创建一个并添加到界面上
				top = new GameListTopFragment();
				Bundle bundle = new Bundle();
				bundle.putString("type", "online");
				top.setArguments(bundle);
				// Added only on first selection; later picks reach the else branch and just show
				// it again.
				transaction.add(R.id.lorvaria_listcontent, top);
			}
			else
			{
				// 如果GameListTopFragment不为空，则直接将它显示出来
				transaction.show(top);
			}
			break;
		case 1:
			gamedoggamelist_best_dj.setTextColor(0xFFFFFFFF);
			gamedoggamelist_best_dj.setBackgroundColor(0xff2698ed);
			if (game == null)
			{
				game = new GameListTopFragment();
				Bundle bundle = new Bundle();
				bundle.putString("type", "game");
				game.setArguments(bundle);
				transaction.add(R.id.lorvaria_listcontent, game);
			}
			else
			{
				transaction.show(game);
			}

			break;
		case 2:
			gamedoggamelist_class.setTextColor(0xFFFFFFFF);
			gamedoggamelist_class.setBackgroundColor(0xff2698ed);
			if (topsoft == null)
			{
				topsoft = new GameListTopFragment();
				Bundle bundle = new Bundle();
				bundle.putString("type", "soft");
				// Only this tab passes issoft true; the other two leave the key out.
				bundle.putBoolean("issoft", true);
				topsoft.setArguments(bundle);
				transaction.add(R.id.lorvaria_listcontent, topsoft);
			}
			else
			{
				transaction.show(topsoft);
			}

			break;
		}

		// Unlike commit, this does not throw if the host state is already saved, but the change
		// can then be lost when state is restored.
		transaction.commitAllowingStateLoss();
	}

	private void loadview()
	{
		gamedoggamelistguide = (LinearLayout) gamelist.findViewById(R.id.gamedoggamelistguide);
		gamedoggamelist_best = (TextView) gamelist.findViewById(R.id.gamedoggamelist_best);
		gamedoggamelist_best_dj = (TextView) gamelist.findViewById(R.id.gamedoggamelist_best_dj);
		gamedoggamelist_class = (TextView) gamelist.findViewById(R.id.gamedoggamelist_class);
		lorvaria_listcontent = (FrameLayout) gamelist.findViewById(R.id.lorvaria_listcontent);
	}

	private void loadlisten()
	{
		gamedoggamelist_best.setOnClickListener(this);
		gamedoggamelist_class.setOnClickListener(this);
		gamedoggamelist_best_dj.setOnClickListener(this);
	}

	private void hideFragments(FragmentTransaction transaction)
	{
		if (top != null)
		{
			transaction.hide(top);
		}
		if (topsoft != null)
		{
			transaction.hide(topsoft);
		}
		if (game != null)
		{
			transaction.hide(game);
		}
	}

	/**
	 * 清楚掉所有的选中状态。
	 */
	private void clearSelection()
	{
		gamedoggamelist_best.setTextColor(0xff000000);
		gamedoggamelist_class.setTextColor(0xff000000);
		gamedoggamelist_best_dj.setTextColor(0xff000000);
		gamedoggamelist_best.setBackgroundColor(0x00000000);
		gamedoggamelist_class.setBackgroundColor(0x00000000);
		gamedoggamelist_best_dj.setBackgroundColor(0x00000000);
	}

	@Override
	public void onClick(View v)
	{
		// Only the three labels use this listener, so anything other than the best or class label
		// has to be best_dj, which maps to tab 1.
		if (v.getId() == R.id.gamedoggamelist_best)
		{
			setTabSelection(0);
		}
		else if (v.getId() == R.id.gamedoggamelist_class)
		{
			setTabSelection(2);
		}
		else
		{
			setTabSelection(1);
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The page-time event is named after this fragment and is ended in onPause.
		UmengEvents.onPageStart(getActivity(), "LorvaRiaGameListMainFragment");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		UmengEvents.onPageEnd(getActivity(), "LorvaRiaGameListMainFragment");
	}

}
