/*
 * Shows four ranking lists behind four TextView tabs; each list is a GameListTopFragment told
 * which list to show by its "type" argument. onCreateView inflates a fresh layout every time,
 * rebinds the tabs and selects tab 0. setTabSelection clears all tab colours, hides every child
 * already created, then adds or shows the chosen one in a single transaction. The four children
 * are kept in fields and are created at most once per instance of this fragment. onResume and
 * onPause report page start and end to UmengEvents.
 */
package cn.lorvaria.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.lorvaria.market.R;

import com.ruiyi.lib.hfb.umeng.UmengEvents;

public class LorvaRiaTopMainFragment extends BaseFragment implements View.OnClickListener {
    private View topmain;
    private TextView lorvariaTop_all, gamedogtop_singer, gamedogtop_online, gamedogtop_soft;
    private FrameLayout lorvaria_listcontent;
    /**
     * One child per tab: BestList for 0, singer for 1, online for 2 and soft for 3; each stays
     * null until its tab is first chosen.
     */
    private GameListTopFragment BestList,singer,online,soft;
    private FragmentManager fragmentManager;
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// No view is cached here: each call inflates a new layout and returns to tab 0, while the
    	// child fields keep earlier instances, so BestList is then shown rather than added again.
    	topmain = View.inflate(getActivity(), R.layout.lorvaria_frament_topmain, null);
		fragmentManager = getChildFragmentManager();
		loadview();
		loadlisten();
		setTabSelection(0);
		return topmain;
	}
    private void setTabSelection(int index) {
		// 清空选中状态
		clearSelection();
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 隐藏所有fragment
		hideFragments(transaction);
		// Indexes 0 to 3 map to the type values youxi, game, online and soft; any other index
		// leaves every child hidden.
		switch (index) {
		// 全部
		case 0:
			// The selected tab gets white text on opaque orange 0xffff7900; clearSelection puts
			// all four back to black on a transparent background.
			lorvariaTop_all.setTextColor(Color.WHITE);
			lorvariaTop_all.setBackgroundColor(0xffff7900);
			if (BestList == null) {
			    BestList = new GameListTopFragment();
				Bundle bundle = new Bundle();
				bundle.putString("type", "youxi");
				BestList.setArguments(bundle);
				transaction.add(R.id.lorvaria_listcontent, BestList);
			} else {
				transaction.show(BestList);
			}
			break;
		// 单机
		case 1:
			gamedogtop_singer.setTextColor(Color.WHITE);
			gamedogtop_singer.setBackgroundColor(0xffff7900);
			if (singer == null) {
				singer = new GameListTopFragment();
				Bundle bundle = new Bundle();
				bundle.putString("type", "game");
				singer.setArguments(bundle);
				transaction.add(R.id.lorvaria_listcontent, singer);
			} else {
				transaction.show(singer);
			}
			break;
		// 网游
		case 2:
			gamedogtop_online.setTextColor(Color.WHITE);
			gamedogtop_online.setBackgroundColor(0xffff7900);
			if (online == null) {
				online = new GameListTopFragment();
				Bundle bundle = new Bundle();
				bundle.putString("type", "online");
				online.setArguments(bundle);	
				transaction.add(R.id.lorvaria_listcontent, online);
			} else {
				transaction.show(online);
			}
			break;
		// 软件
		case 3:
			gamedogtop_soft.setTextColor(Color.WHITE);
			gamedogtop_soft.setBackgroundColor(0xffff7900);
			if (soft == null) {
				soft = new GameListTopFragment();
				Bundle bundle = new Bundle();
				bundle.putString("type", "soft");
				soft.setArguments(bundle);	
				transaction.add(R.id.lorvaria_listcontent, soft);
			} else {
				transaction.show(soft);
			}
			break;

		default:
			break;
		}
		// commit schedules the hide, add and show to take effect together.
		transaction.commit();
	}
    
	private void loadview() {
		lorvariaTop_all = (TextView) topmain.findViewById(R.id.lorvariaTop_all);
		gamedogtop_singer = (TextView) topmain.findViewById(R.id.gamedogtop_singer);
		gamedogtop_online = (TextView) topmain.findViewById(R.id.gamedogtop_online);
		gamedogtop_soft = (TextView) topmain.findViewById(R.id.gamedogtop_soft);
		lorvaria_listcontent = (FrameLayout) topmain.findViewById(R.id.lorvaria_listcontent);
	}
	private void loadlisten() {
		lorvariaTop_all.setOnClickListener(this);
		gamedogtop_singer.setOnClickListener(this);
		gamedogtop_online.setOnClickListener(this);
		gamedogtop_soft.setOnClickListener(this);
	}
	
	   /**
     * 将所有的Fragment都置为隐藏状态。
     * @param transaction 用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {
        // A null field means the tab was never opened, so there is nothing to hide.
        if (BestList != null) {
            transaction.hide(BestList);
        } 
        if (online != null) {
            transaction.hide(online);
        }
        if (singer != null) {
            transaction.hide(singer);
        }
        if (soft != null) {
            transaction.hide(soft);
        }
        
    }
    
    /**
     * 清除掉所有的选中状态。
     */
    private void clearSelection() {
    	lorvariaTop_all.setTextColor(Color.BLACK);
    	gamedogtop_singer.setTextColor(Color.BLACK);
    	gamedogtop_online.setTextColor(Color.BLACK);
    	gamedogtop_soft.setTextColor(Color.BLACK);
    	lorvariaTop_all.setBackgroundColor(0x00000000);
    	gamedogtop_singer.setBackgroundColor(0x00000000);
    	gamedogtop_online.setBackgroundColor(0x00000000);
    	gamedogtop_soft.setBackgroundColor(0x00000000);
    }

	@Override
	public void onClick(View v) {
		 // Each tab id maps to the index of its view's position in loadview: all, singer, online,
		 // soft.
		 if (v.getId() == R.id.lorvariaTop_all) {
	            setTabSelection(0);
	        } else if (v.getId() == R.id.gamedogtop_singer) {
	            setTabSelection(1);
	        } else if (v.getId() == R.id.gamedogtop_online) {
	            setTabSelection(2);
	        }else if (v.getId() ==R.id.gamedogtop_soft) {
	        	 setTabSelection(3);
	        }
		
	}
	/**
	 * Only defers to the base class, so the selected tab is not changed when this fragment is
	 * hidden or shown.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	@Override
    public void onResume() {
        super.onResume();
        UmengEvents.onPageStart(getActivity(), "LorvaRiaTopMainFragment");
    }
    @Override
    public void onPause() {
        super.onPause();
        UmengEvents.onPageEnd(getActivity(), "LorvaRiaTopMainFragment");
    }
}
