/*
 * Holds three tabs in one fragment: a game list sorted by weight, a list of new games, and the
 * category grid. setTabSelection resets every tab's colours and hides every child page created so
 * far. It then shows the chosen page or, on its first visit, creates it and adds it to
 * lorvaria_listcontent. Child pages are kept in fields and reused, so each tab's page is created
 * at most once per instance of this fragment. onClick maps the three tab texts to indexes 0 to 2,
 * and onCreateView opens tab 0.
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
 * Holds three tabs: a game list ordered by weight, a list of new games, and the category grid.
 * Each tab is a child fragment placed in lorvaria_listcontent.
 */
public class LorvaRiaSingerGamelistFragment extends BaseFragment implements View.OnClickListener{	
	/**
	 * Static reference to the most recently created view's fragment, set again on every
	 * onCreateView.
	 */
	public static LorvaRiaSingerGamelistFragment gamelistmain;
    private ViewGroup gamedoggamelistguide;
	private TextView gamedoggamelist_best;
	private TextView gamedoggamelist_class;
	private FrameLayout lorvaria_listcontent;
	private TextView gamedoggamelist_top;
	private View gamelist;
	private View tj;
	private View news;
	private View classic;
	/**
	 * The child fragment manager, so the tab pages belong to this fragment rather than the
	 * activity.
	 */
	private FragmentManager fragmentManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		gamelistmain = this;
		gamelist = View.inflate(getActivity(),R.layout.lorvaria_frament_gamelistmain_singer, null);
		fragmentManager = getChildFragmentManager();
		loadview();	
		loadlisten();
		setTabSelection(0);
		return gamelist;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The child pages are made anew in setTabSelection, so none is restored from a saved state.
		super.onCreate(null);
	}

	private Fragment game;
	private Fragment top;
	private Fragment online;

	LorvaRiaSingerClass topsoft;

	/**
	 * Indexes 0, 1 and 2 select a tab. Any other value only clears the colours and hides the
	 * pages, leaving none shown. hideFragments commits its own transaction before this one.
	 * commitAllowingStateLoss lets the commit run after state has been saved, though that change
	 * may then be lost on restore.
	 */
	public void setTabSelection(int index) {
		clearSelection();
		hideFragments();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		switch (index) {
		// 游戏库列表
		case 0:
			gamedoggamelist_best.setTextColor(0xFF2698ED);
			tj.setBackgroundColor(0xFF2698ED);
			// The linegroup view is shown for the two list tabs and hidden for the category tab.
			gamelist.findViewById(R.id.linegroup).setVisibility(View.VISIBLE);
			// First visit: a GameListFragment with order weight and showpic false. Later visits
			// only show the existing instance.
			if (game == null) {
				game = new GameListFragment();
				Bundle bundle = new Bundle();
				bundle.putString("type", "game");
				bundle.putString("order", "weight");
				bundle.putBoolean("showpic",false);
				game.setArguments(bundle);
				transaction.add(R.id.lorvaria_listcontent, game);
			} else {
				transaction.show(game);
			}
			break;
		// 新品推荐
		case 1:
			gamedoggamelist_class.setTextColor(0xFF2698ED);
			news.setBackgroundColor(0xFF2698ED);
			gamelist.findViewById(R.id.linegroup).setVisibility(View.VISIBLE);
			// Same as tab 0 except for order new.
			if (top == null) {
				top = new GameListFragment();
				Bundle bundle = new Bundle();
				bundle.putString("type", "game");
				bundle.putString("order", "new");
				bundle.putBoolean("showpic",false);
				top.setArguments(bundle);
				transaction.add(R.id.lorvaria_listcontent, top);
			} else {
				transaction.show(top);
			}
			break;
		// 游戏分类
		case 2:
			gamedoggamelist_top.setTextColor(0xFF2698ED);
			classic.setBackgroundColor(0xFF2698ED);
			gamelist.findViewById(R.id.linegroup).setVisibility(View.GONE);
			// The category tab uses LorvaRiaSingerClass rather than a GameListFragment.
			if (topsoft == null) {
				topsoft = new LorvaRiaSingerClass();
				Bundle bundle = new Bundle();
				bundle.putString("type", "game");
				bundle.putBoolean("issoft", true);
				topsoft.setArguments(bundle);
				transaction.add(R.id.lorvaria_listcontent, topsoft);
			} else {
				transaction.show(topsoft);
			}
			break;
		default:
			break;
		}
		transaction.commitAllowingStateLoss();
	}


   /**
    * Must run before loadlisten and setTabSelection, which use the views it looks up.
    */
   private void loadview(){
		 gamedoggamelistguide=(ViewGroup)gamelist.findViewById(R.id.gamedoggamelistguide);
		 gamedoggamelist_best=(TextView)gamelist.findViewById(R.id.gamedoggamelist_best);
		 gamedoggamelist_class=(TextView)gamelist.findViewById(R.id.gamedoggamelist_class);
		 lorvaria_listcontent=(FrameLayout)gamelist.findViewById(R.id.lorvaria_listcontent);
		 gamedoggamelist_top=(TextView)gamelist.findViewById(R.id.gamedoggamelist_top);
		 // The underline views: all_line goes with the best tab, new_line with the class tab, and
		 // down_line with the top tab.
		 tj=gamelist.findViewById(R.id.all_line);
		 news=gamelist.findViewById(R.id.new_line);
		 classic=gamelist.findViewById(R.id.down_line);
	}
   private void loadlisten(){
	     gamedoggamelist_best.setOnClickListener(this);
		 gamedoggamelist_class.setOnClickListener(this);
		 gamedoggamelist_top.setOnClickListener(this);
	
   }

	
	private void hideFragments() {
		// Hides every page created so far, whether or not it is showing; pages not yet created are
		// skipped.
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

	// 设置黑色
	private void clearSelection() {
		gamedoggamelist_best.setTextColor(Color.BLACK);
		gamedoggamelist_class.setTextColor(Color.BLACK);
		gamedoggamelist_top.setTextColor(Color.BLACK);
		gamedoggamelist_best.setBackgroundColor(Color.TRANSPARENT);
		gamedoggamelist_class.setBackgroundColor(Color.TRANSPARENT);
		gamedoggamelist_top.setBackgroundColor(Color.TRANSPARENT);
		// The underlines are cleared as well, so only the chosen tab's underline is coloured
		// afterwards.
		tj.setBackgroundColor(Color.TRANSPARENT);
		news.setBackgroundColor(Color.TRANSPARENT);
		classic.setBackgroundColor(Color.TRANSPARENT);
	}
	@Override
	public void onClick(View v) {
		// The best text opens tab 0, the class text tab 1 (new games) and the top text tab 2
		// (categories).
		if(v.getId()==R.id.gamedoggamelist_best){
			 setTabSelection(0);
		 }else if(v.getId()==R.id.gamedoggamelist_class){
			 setTabSelection(1);
		 }else if(v.getId()==R.id.gamedoggamelist_top){
			 setTabSelection(2);
		 }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name.
		UmengEvents.onPageStart(getActivity(), "LorvaRiaGameListMainFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		UmengEvents.onPageEnd(getActivity(), "LorvaRiaGameListMainFragment");
	}
	
	
}
