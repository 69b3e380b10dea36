/*
 * Builds a fixed grid of online-game categories and opens the category activity for the tapped
 * cell. The view is inflated only once and kept, so a later onCreateView returns the same grid
 * with the same list. On first creation, loadview finds the grid and fills the category list, and
 * then loadlisten attaches the click handler and the adapter. That order is required, because
 * loadlisten reads both soft_class and classifyItemList. Page start and end events are reported on
 * resume and pause.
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

import cn.lorvaria.activity.LorvaRiaGameOnlineClassActivity;
import cn.lorvaria.adapter.LorvariaClassifyAppListAdapter;
import cn.lorvaria.data.ClassifyAppListItemData;
import cn.lorvaria.market.R;

import com.ruiyi.lib.hfb.umeng.UmengEvents;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of online-game categories. Tapping a cell opens LorvaRiaGameOnlineClassActivity with the
 * cell's position under "onlinetype".
 */
public class LorvaRiaOnlineClass extends Fragment{

	/**
	 * Kept for the fragment's lifetime, so the category list and adapter are built only on the
	 * first onCreateView.
	 */
	private View softclassic;
	private GridView soft_class;
	private FragmentManager fragmentManager;
	/**
	 * Order here is grid order; a click passes the cell position, not the number stored in the
	 * entry.
	 */
	private List<ClassifyAppListItemData> classifyItemList;
	
	public  LorvaRiaOnlineClass() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			if(softclassic==null){
				softclassic= View.inflate(getActivity(), R.layout.lorvaria_frament_softclass, null);
				fragmentManager = getChildFragmentManager();
				loadview();
				loadlisten();
			}
			// A kept view may still be attached to the container of an earlier view; adding a view
			// that already has a parent throws IllegalStateException, so it is detached first.
			ViewGroup parent = (ViewGroup) softclassic.getParent();
			if(parent!=null){
				parent.removeView(softclassic);
			}
		return softclassic;
	}
	
	
	  private void loadlisten() {
		soft_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(getActivity(),LorvaRiaGameOnlineClassActivity.class);
				// Example: tapping the fourth cell sends 3, whatever number that entry holds.
				intent.putExtra("onlinetype", position);
				getActivity().startActivity(intent);
			}
			
		});
		   // Built from the list that loadview has already filled, so the grid shows all entries
		   // at once.
		   LorvariaClassifyAppListAdapter adapter = new LorvariaClassifyAppListAdapter(getActivity(), classifyItemList);
		   soft_class.setAdapter(adapter);
			
	}
	private void loadview() {
		soft_class= (GridView) softclassic.findViewById(R.id.classify_list_view);
		
		
	   // Each entry holds a label, a number and an icon drawable; the last two entries have empty
	   // labels and share the same number and icon.
	   classifyItemList = new ArrayList<ClassifyAppListItemData>(); 
	   classifyItemList.add(new  ClassifyAppListItemData("回合", 521, R.drawable.gameclass_ol_huihe)); 
	   classifyItemList.add(new  ClassifyAppListItemData("策略", 522, R.drawable.gameclass_ol_celue)); 
	   classifyItemList.add(new  ClassifyAppListItemData("休闲", 523, R.drawable.gameclass_ol_xiuxian)); 
	   classifyItemList.add(new  ClassifyAppListItemData("角色", 571, R.drawable.gameclass_ol_juese)); 
	   classifyItemList.add(new  ClassifyAppListItemData("模拟", 576, R.drawable.gameclass_ol_moni)); 
	   classifyItemList.add(new  ClassifyAppListItemData("养成", 525, R.drawable.gameclass_ol_yangcheng)); 
	   classifyItemList.add(new  ClassifyAppListItemData("即时", 520, R.drawable.gameclass_ol_jishi)); 
	   classifyItemList.add(new  ClassifyAppListItemData("", 582, R.drawable.lorvaria_icon_soft_qitaruanjian)); 
	   classifyItemList.add(new  ClassifyAppListItemData("", 582, R.drawable.lorvaria_icon_soft_qitaruanjian)); 
		

	}
	@Override
	public void onPause() {
		super.onPause();
		UmengEvents.onPageEnd(getActivity(), "LorvaRiaSoftClass");
	}

	@Override
	public void onResume() {
		super.onResume();
		UmengEvents.onPageStart(getActivity(), "LorvaRiaSoftClass");
	}
}
