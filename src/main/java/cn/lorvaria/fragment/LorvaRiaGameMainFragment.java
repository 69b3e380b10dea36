/*
 * Builds a home screen with four tabs over a JazzyViewPager. onCreateView inflates the layout,
 * intview looks up the tab labels, underlines and pager, and intlisten fills the pager with four
 * child fragments and wires up the tabs. A tab tap and a page selection both call clear and then
 * highlight one label and its underline for the same index, so the tab order must match the
 * fragment order. update swaps the download button's image. The hidden flag is passed on to the
 * child fragments, and page start and end go to UmengEvents.
 */
package cn.lorvaria.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorvaria.activity.LorvaRiaBaseGameListActivity;
import cn.lorvaria.activity.LorvaRiaCollectActivity;
import cn.lorvaria.activity.LorvaRiaSearchHelperActivity;
import cn.lorvaria.adapter.LorvaRiaFragmentPagerAdapter;
import cn.lorvaria.common.DataTypeMap;
import cn.lorvaria.market.MainActivity;
import cn.lorvaria.market.R;
import cn.lorvaria.view.JazzyViewPager;
import cn.lorvaria.view.PercentRelativeLayout;

import com.ruiyi.lib.hfb.umeng.UmengEvents;

import java.util.ArrayList;
import java.util.List;

public class LorvaRiaGameMainFragment extends LorvaRiaBaseFragment implements View.OnClickListener{
	
	/**
	 * Static, so it holds the pager of the most recently created view; each onCreateView replaces
	 * it, and main along with it.
	 */
	public static JazzyViewPager game_content;
	public static LorvaRiaGameMainFragment main;
	private TextView gamedogmain_bestchose,gamedogmain_top,gamedogmain_game,gamedogmain_soft,gamesearchedit;
	private View gamemainview;
	private LinearLayout gamedogmainguide;
	/**
	 * Underlines paired with tab labels: jx_line with gamedogmain_bestchose, bd_line with
	 * gamedogmain_top, game_line with gamedogmain_game, and rj_line with gamedogmain_soft.
	 */
	private View jx_line,bd_line,game_line,rj_line;
	private Button gamedownmanager_btn;
	private PercentRelativeLayout lorvaria_main_head;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		main=this;
		// A new view is inflated on every call, so the pager, adapter and listeners are rebuilt
		// whenever the fragment's view is recreated.
		gamemainview = View.inflate(getActivity(), R.layout.lorvaria_frament_gamemainpage, null);
		// intview must run first, because intlisten uses every field it fills.
		intview();
		intlisten();
		return gamemainview;
	}

	private void intview() {
		lorvaria_main_head=(PercentRelativeLayout) gamemainview.findViewById(R.id.lorvaria_main_head);
		gamedownmanager_btn=(Button) gamemainview.findViewById(R.id.gamedownmanager_btn);
		gamesearchedit=(TextView) gamemainview.findViewById(R.id.gamesearchedit);
		gamedogmainguide=(LinearLayout) gamemainview.findViewById(R.id.gamedogmainguide);
		gamedogmain_bestchose=(TextView) gamemainview.findViewById(R.id.gamedogmain_bestchose);
		gamedogmain_top=(TextView) gamemainview.findViewById(R.id.gamedogmain_top);
		gamedogmain_game=(TextView) gamemainview.findViewById(R.id.gamedogmain_game);
		gamedogmain_soft=(TextView) gamemainview.findViewById(R.id.gamedogmain_soft);
		game_content=(JazzyViewPager) gamemainview.findViewById(R.id.game_content);
		jx_line=gamemainview.findViewById(R.id.jx_line);
		bd_line=gamemainview.findViewById(R.id.bd_line);
		game_line=gamemainview.findViewById(R.id.game_line);
		rj_line=gamemainview.findViewById(R.id.rj_line);
	}
	

	private void intlisten() {
		// List order sets the page indices: 0 bestchose, 1 top, 2 game, 3 soft. onPageSelected and
		// onClick depend on these numbers.
		ArrayList<Fragment> fragments=new ArrayList<Fragment>();
		LorvaRiaBestChoseFragment bestchose=new LorvaRiaBestChoseFragment();
		LorvaRiaBaseGameListActivity top=new LorvaRiaBaseGameListActivity();
		LorvaRiaGameListMainFragment game=new LorvaRiaGameListMainFragment();
		LorvaRiaCollectActivity soft=new LorvaRiaCollectActivity();
		
		
		fragments.add(bestchose);
		fragments.add(top);
		fragments.add(game);
		fragments.add(soft);
		game_content.setTransitionEffect(JazzyViewPager.TransitionEffect.ZoomIn);
		game_content.setPagingEnabled(false);
		// The child fragment manager makes the pages children of this fragment; onHiddenChanged
		// later walks the same manager's fragments.
		LorvaRiaFragmentPagerAdapter adapter=new LorvaRiaFragmentPagerAdapter(getChildFragmentManager(), fragments);
		game_content.setAdapter(adapter);
		
		// Keeps the tab highlight in step with the page shown, whether the change came from a tab
		// tap or from the pager itself.
		game_content.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				clear();
				if (position==0) {
					gamedogmain_bestchose.setTextColor(0xff2698ed);
					jx_line.setBackgroundColor(0xff2698ed);
					game_content.setCurrentItem(0);
				}
				else if ((position==1)) {
					gamedogmain_top.setTextColor(0xff2698ed);
					bd_line.setBackgroundColor(0xff2698ed);
					game_content.setCurrentItem(1);
				}
				else if ((position==2)) {
					gamedogmain_game.setTextColor(0xff2698ed);
					game_line.setBackgroundColor(0xff2698ed);
					game_content.setCurrentItem(2);
				}
				else if ((position==3)) {
					gamedogmain_soft.setTextColor(0xff2698ed);
					rj_line.setBackgroundColor(0xff2698ed);
					game_content.setCurrentItem(3);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
				
			}
		});
		gamesearchedit.setOnClickListener(this);
		gamedogmain_bestchose.setOnClickListener(this);
		gamedogmain_top.setOnClickListener(this);
		gamedogmain_game.setOnClickListener(this);
		gamedogmain_soft.setOnClickListener(this);
		gamedownmanager_btn.setOnClickListener(this);
		// Page 0's label and underline are colored directly here, because nothing else highlights
		// the first tab at start.
		game_content.setCurrentItem(0);
		gamedogmain_bestchose.setTextColor(0xff2698ed);
		jx_line.setBackgroundColor(0xff2698ed);
		
	}
	
	/**
	 * Resets each label to 0xff000000 text on a transparent background and makes all four
	 * underlines transparent; callers then color only the chosen pair with 0xff2698ed.
	 */
	private void clear(){
		gamedogmain_bestchose.setTextColor(0xff000000);
		gamedogmain_bestchose.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		gamedogmain_top.setTextColor(0xff000000);
		gamedogmain_top.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		gamedogmain_game.setTextColor(0xff000000);
		gamedogmain_game.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		gamedogmain_soft.setTextColor(0xff000000);
		gamedogmain_soft.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		jx_line.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		bd_line.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		game_line.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		rj_line.setBackgroundColor(android.graphics.Color.TRANSPARENT);
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.gamedogmain_bestchose) {
			clear();
			gamedogmain_bestchose.setTextColor(0xff2698ed);
			jx_line.setBackgroundColor(0xff2698ed);
			game_content.setCurrentItem(0);
		}else if (v.getId()==R.id.gamedogmain_top) {
			clear();
			bd_line.setBackgroundColor(0xff2698ed);
			gamedogmain_top.setTextColor(0xff2698ed);
			game_content.setCurrentItem(1);
		}else if (v.getId()==R.id.gamedogmain_game) {
			clear();
			gamedogmain_game.setTextColor(0xff2698ed);
			game_line.setBackgroundColor(0xff2698ed);
			game_content.setCurrentItem(2);
		}else if (v.getId()==R.id.gamedogmain_soft) {
			clear();
			gamedogmain_soft.setTextColor(0xff2698ed);
			rj_line.setBackgroundColor(0xff2698ed);
			game_content.setCurrentItem(3);
		}else if(v.getId()==R.id.gamedownmanager_btn){
			Intent intent=MainActivity.downloadsIntent(getActivity());
			startActivity(intent);
		}else if (v.getId()==R.id.gamesearchedit) {
			Intent intent=new Intent(getActivity(),LorvaRiaSearchHelperActivity.class);
			Bundle bundle=new Bundle();
			// The search screen reads "pageType" from the extras, and this screen always sends
			// HOME_PAGE.
			bundle.putInt("pageType", DataTypeMap.PageType.HOME_PAGE);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	@Override
	public void update() {
		super.update();
			try {
				if (DataTypeMap.getSizeOfDowningSize(getActivity())) {
					gamedownmanager_btn.setBackgroundResource(R.drawable.lorvaria_img_hasdown);
				}else{
					gamedownmanager_btn.setBackgroundResource(R.drawable.lorvaria_img_download);
				}
			} catch (Exception e) {
				
			}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name.
		UmengEvents.onPageStart(getActivity(), "LorvaRiaGameMainFragment");
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		try {     
			// Forwards the hidden flag to every fragment in the child manager. An exception ends
			// the loop and is ignored, so children after the failing one miss the call.
			List<Fragment> childFragments=getChildFragmentManager().getFragments();
			for(Fragment f:childFragments){
				f.onHiddenChanged(hidden);
			}
		} catch (Exception e) {
					
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		UmengEvents.onPageEnd(getActivity(), "LorvaRiaGameMainFragment");
	}

}
