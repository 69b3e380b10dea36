/*
 * Lists the app updates the user chose to ignore. It reads them from the static
 * LorvaRiaUpdateActivity.ignoreDataList, so both screens work on one shared list object. Each call
 * to intView builds a new adapter over that list and stores it in the static ignoredAdapter field.
 * The item-click handler reads that field at click time. onResume first refreshes the previous
 * adapter, then rebuilds the views and adapter, so on first start intView runs twice: once from
 * onCreate and once from onResume.
 */
package cn.lorvaria.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.lorvaria.adapter.LorvaRiaAppignoredListAdapter;
import cn.lorvaria.data.UpdateAppListItemData;
import cn.lorvaria.market.R;

import com.ruiyi.lib.hfb.umeng.UmengEvents;

import java.util.List;

public class LorvaRiaIgnrUpdateActivity extends Activity{
	
	private ListView ignoredList;
	
	private ImageView btn_back;
	private List<UpdateAppListItemData> updateDataList;

	/**
	 * This is static and is replaced on every intView call. Code outside this class that holds it
	 * sees the latest adapter.
	 */
	public static LorvaRiaAppignoredListAdapter ignoredAdapter;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
           
        setContentView(R.layout.lorvaria_activity_ignore);
        
        // Holds the same list object as LorvaRiaUpdateActivity.ignoreDataList, so changes made in
        // either activity show in both.
        updateDataList = LorvaRiaUpdateActivity.ignoreDataList;
        
        findView();
        intView();
	}
	
	private void findView() {
		ignoredList = (ListView) findViewById(R.id.ignored_list_view);
		btn_back = (ImageView) findViewById(R.id.back_btn);
	}
	
	private void intView() {
		
		ignoredList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row's view and position go to the adapter, which changes that row's
				// image visibility.
				ignoredAdapter.changeImageVisable(view, position);
			}
		});
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		 // The adapter wraps the shared list itself, so changes made through it also reach
		 // LorvaRiaUpdateActivity.
		 ignoredAdapter = new LorvaRiaAppignoredListAdapter(this, updateDataList, ignoredList);
		 ignoredList.setAdapter(ignoredAdapter);
	}

	@Override
    protected void onResume() {
		super.onResume();
		// Refreshes the adapter from the previous setup before it is replaced below.
		if (null != ignoredAdapter) {
			ignoredAdapter.notifyDataSetChanged();
		}
		// This re-runs the view lookup and intView, giving the list a new adapter and new
		// listeners on every resume.
		findView();
		intView();
		UmengEvents.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		UmengEvents.onPause(this);
	}
}
