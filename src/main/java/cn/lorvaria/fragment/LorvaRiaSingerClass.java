/*
 * Shows a grid of fifteen single-player game categories from a list built in code, and opens
 * LorvaRiaGameSingleClassActivity for the tapped one. The inflated view is kept in softclassic and
 * reused on later onCreateView calls. loadview must run before loadlisten, because the listener
 * and the adapter use the grid and the list that loadview sets up.
 */
package cn.lorvaria.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.lorvaria.activity.LorvaRiaGameSingleClassActivity;
import cn.lorvaria.adapter.LorvariaClassifyAppListAdapter;
import cn.lorvaria.data.ClassifyAppListItemData;
import cn.lorvaria.market.R;

import com.ruiyi.lib.hfb.umeng.UmengEvents;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a grid of fixed single-player game categories. Tapping one opens
 * LorvaRiaGameSingleClassActivity.
 */
public class LorvaRiaSingerClass extends Fragment {
	private View softclassic;
	private GridView soft_class;
	private FragmentManager fragmentManager;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			// The view is inflated and wired only once. Later calls return the same object.
			if(softclassic==null){
				softclassic=View.inflate(getActivity(),R.layout.lorvaria_frament_softclass,null);
				fragmentManager = getChildFragmentManager();
				loadview();
				loadlisten();
			}
			// A view can have only one parent, and returning one that is still attached would
			// throw when it is added again, so it is detached first.
			ViewGroup parent=(ViewGroup)softclassic.getParent();
			if(parent!=null){
				parent.removeView(softclassic);
			}
			return softclassic;
		}
	private List<ClassifyAppListItemData> classifyItemList;   //  GridView绑定的数据集
	private void loadlisten(){
		soft_class
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						Intent it=new Intent(getActivity(), LorvaRiaGameSingleClassActivity.class);
						// Sends the grid position, not the number stored in the item, so the order
						// of entries in loadview decides what each tap sends. For example, tapping
						// the first cell sends 0.
						it.putExtra("singletype",position);
						getActivity().startActivity(it);
					}
				});
		LorvariaClassifyAppListAdapter classifyListAdapter = new LorvariaClassifyAppListAdapter(getActivity(),classifyItemList);
		soft_class.setAdapter(classifyListAdapter);

	}
	private void loadview() {
		soft_class=(GridView)softclassic.findViewById(R.id.classify_list_view);
		// Each entry holds a label, a number and an icon drawable. Reordering the entries changes
		// the position sent for each category.
		classifyItemList=new ArrayList<ClassifyAppListItemData>();
		classifyItemList.add(new ClassifyAppListItemData("益智休闲", 165,R.drawable.gameclass_single_xiuxian));
		classifyItemList.add(new ClassifyAppListItemData("角色扮演", 161,R.drawable.gameclass_single_juese));
		classifyItemList.add(new ClassifyAppListItemData("动作跑酷", 162,R.drawable.gameclass_single_dongzuo));
		classifyItemList.add(new ClassifyAppListItemData("冒险游戏", 163,R.drawable.gameclass_single_maoxian));
		classifyItemList.add(new ClassifyAppListItemData("策略战棋", 168,R.drawable.gameclass_single_celue));
		classifyItemList.add(new ClassifyAppListItemData("竞速游戏", 269,R.drawable.gameclass_single_jingsu));
		classifyItemList.add(new ClassifyAppListItemData("模拟经营", 167,R.drawable.gameclass_single_moni));
		classifyItemList.add(new ClassifyAppListItemData("养成游戏", 169,R.drawable.gameclass_single_yangcheng));
		classifyItemList.add(new ClassifyAppListItemData("射击游戏", 266,R.drawable.gameclass_single_sheji));
		classifyItemList.add(new ClassifyAppListItemData("飞行游戏", 268,R.drawable.gameclass_single_feixing));
		classifyItemList.add(new ClassifyAppListItemData("体育运动", 164,R.drawable.gameclass_single_tiyu));
		classifyItemList.add(new ClassifyAppListItemData("棋牌游戏", 166,R.drawable.gameclass_single_qipai));
		classifyItemList.add(new ClassifyAppListItemData("音乐节拍", 270,R.drawable.gameclass_single_yinyue));
		classifyItemList.add(new ClassifyAppListItemData("格斗游戏", 267,R.drawable.gameclass_single_gedou));
		classifyItemList.add(new ClassifyAppListItemData("其他游戏", 271,R.drawable.gameclass_single_qita));
	}
	@Override
	public void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume under the same page name.
		UmengEvents.onPageEnd(getActivity(), "LorvaRiaSoftClass");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		UmengEvents.onPageStart(getActivity(), "LorvaRiaSoftClass");
	}
	
}
