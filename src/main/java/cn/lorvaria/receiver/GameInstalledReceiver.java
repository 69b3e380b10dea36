/*
 * On package-added or package-removed broadcasts, removes duplicate adapters from the shared
 * static adapter list in place and tells each remaining adapter its data changed. Then, for any
 * action received, it refreshes the detail screen if a static instance of it is set.
 */
package cn.lorvaria.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.lorvaria.activity.LorvaRiaAppDetailActivity;
import cn.lorvaria.common.DataTypeMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 本类作用主要是监听app的安装和卸载事件，从而刷新页面
 */
public class GameInstalledReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			
			// Deduplicating first means each adapter is notified once.
			removeDuplicateWithOrder(DataTypeMap.adapterlist);
			for (int i = 0; i < DataTypeMap.adapterlist.size(); i++) {

				if (DataTypeMap.adapterlist != null
						&& DataTypeMap.adapterlist.get(i) != null) {
				
					// An exception from one adapter is swallowed so the rest are still notified.
					try {
					DataTypeMap.adapterlist.get(i).notifyDataSetChanged();
						
					} catch (Exception e) {
					}
					
					
				}
			}
		}
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			removeDuplicateWithOrder(DataTypeMap.adapterlist);
			for (int i = 0; i < DataTypeMap.adapterlist.size(); i++) {

				if (DataTypeMap.adapterlist != null
						&& DataTypeMap.adapterlist.get(i) != null) {
				
					try {
						DataTypeMap.adapterlist.get(i).notifyDataSetChanged();	
					} catch (Exception e) {
						
					}
					
					
				}
			}
		}
		
		// Failures during refresh are ignored so the receiver still returns normally.
		try {

			if (LorvaRiaAppDetailActivity.appdetail != null) {
				LorvaRiaAppDetailActivity.appdetail.refresh();
			}
		} catch (Exception e) {
		}


		
		}
	
	//去除重复
	public static void removeDuplicateWithOrder(List list) { 
		
		// The set records elements already seen, so only the first of each is kept, in the
		// original order: [a, b, a, c] becomes [a, b, c].
		Set set = new HashSet(); 
		List newList = new ArrayList(); 
		for (Iterator iter = list.iterator(); iter.hasNext();) { 
			Object element = iter.next(); 
			if (set.add(element)) 
				newList.add(element);
			} 
		// The same list object is refilled, so code holding a reference to it sees the result.
		list.clear();
		list.addAll(newList); 
		System.out.println(" remove duplicate " + list);
		}
	
	}
