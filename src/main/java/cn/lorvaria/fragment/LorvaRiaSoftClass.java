/*
 * Shows a fixed grid of software categories and opens the category screen for a tapped cell.
 * onCreateView builds the view only once: loadview fills classifyItemList with 18 hard-coded
 * entries, each with a title, a number and an icon. loadlisten then attaches the click handler and
 * an adapter over that list. Later calls return the same cached view after detaching it from its
 * old parent. onResume and onPause report page start and end to UmengEvents.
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

import cn.lorvaria.activity.LorvaRiaGameSoftClassActivity;
import cn.lorvaria.adapter.LorvariaClassifyAppListAdapter;
import cn.lorvaria.data.ClassifyAppListItemData;
import cn.lorvaria.market.R;

import com.ruiyi.lib.hfb.umeng.UmengEvents;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of software categories. Tapping a cell opens LorvaRiaGameSoftClassActivity with the cell's
 * grid position as "softtype", not the category number stored in the item.
 */
public class LorvaRiaSoftClass extends Fragment {
    private View softclassic;
    private FragmentManager fragmentManager;
    private GridView soft_class;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout and the list are built only once per fragment instance, so the grid keeps its
		// adapter when the view is recreated.
		if (softclassic == null) {
			softclassic = View.inflate(getActivity(), R.layout.lorvaria_frament_softclass, null);
			fragmentManager = getChildFragmentManager();
			loadview();
			loadlisten();
		}
        // Detached first because a View may have only one parent, and the cached view may still
        // sit in its previous container.
        ViewGroup parent = (ViewGroup) softclassic.getParent();

        if (parent != null) {
            parent.removeView(softclassic);
        }
		return softclassic;
	}
	/**
	 * loadview must run first, because soft_class and classifyItemList are both set there.
	 */
	private void loadlisten() {
		soft_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			    Intent intent= new Intent(getActivity(),LorvaRiaGameSoftClassActivity.class);
			    // position counts every cell, including the two blank ones, so tapping the last
			    // cell sends 17.
			    intent.putExtra("softtype", position);
			    getActivity().startActivity(intent);
			}
		});
		LorvariaClassifyAppListAdapter adapter = new LorvariaClassifyAppListAdapter(getActivity(), classifyItemList);
		soft_class.setAdapter(adapter);
	}
    /**
     * Filled by loadview in display order, so an entry's grid position is its index here.
     */
    private List<ClassifyAppListItemData> classifyItemList;
	private void loadview() {
		soft_class = (GridView) softclassic.findViewById(R.id.classify_list_view);
		
		classifyItemList = new ArrayList<ClassifyAppListItemData>();
		classifyItemList.add(new ClassifyAppListItemData("网络软件", 170, R.drawable.lorvaria_icon_soft_wangluoruanjian));
		classifyItemList.add(new ClassifyAppListItemData("通讯增强", 172, R.drawable.lorvaria_icon_soft_tongxunzengqiang));
		classifyItemList.add(new ClassifyAppListItemData("系统工具", 173, R.drawable.lorvaria_icon_soft_xitonggongju));
		classifyItemList.add(new ClassifyAppListItemData("图书阅读", 174, R.drawable.lorvaria_icon_soft_tushuyuedu));
		classifyItemList.add(new ClassifyAppListItemData("学习办公", 175, R.drawable.lorvaria_icon_soft_xuexibangzhu));
		classifyItemList.add(new ClassifyAppListItemData("安全杀毒", 177, R.drawable.lorvaria_icon_soft_anquanshadu));
		classifyItemList.add(new ClassifyAppListItemData("生活应用", 178, R.drawable.lorvaria_icon_soft_shenghuoyingyong));
		classifyItemList.add(new ClassifyAppListItemData("聊天软件", 179, R.drawable.lorvaria_icon_soft_liaotianruanjian));
		classifyItemList.add(new ClassifyAppListItemData("信息增强", 526, R.drawable.lorvaria_icon_soft_xinxizengqiang));
		classifyItemList.add(new ClassifyAppListItemData("文件管理", 527, R.drawable.lorvaria_icon_soft_wenjianguanli));
		classifyItemList.add(new ClassifyAppListItemData("音乐相关", 528, R.drawable.lorvaria_icon_soft_yinyuexiangguan));
		classifyItemList.add(new ClassifyAppListItemData("电影相关", 529, R.drawable.lorvaria_icon_soft_dianyingxiangguan));
		classifyItemList.add(new ClassifyAppListItemData("图形相关", 530, R.drawable.lorvaria_icon_soft_tuxingxiangguan));
		classifyItemList.add(new ClassifyAppListItemData("时间日程", 531, R.drawable.lorvaria_icon_soft_shijianricheng));
		classifyItemList.add(new ClassifyAppListItemData("游戏工具", 1093, R.drawable.lorvaria_icon_soft_youxigongju));
		classifyItemList.add(new ClassifyAppListItemData("其他软件", 582, R.drawable.lorvaria_icon_soft_qitaruanjian));
		// The last two entries have an empty title and repeat the number and icon of the entry
		// before them.
		classifyItemList.add(new ClassifyAppListItemData("", 582, R.drawable.lorvaria_icon_soft_qitaruanjian));
		classifyItemList.add(new ClassifyAppListItemData("", 582, R.drawable.lorvaria_icon_soft_qitaruanjian));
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
