/*
 * On a package-added broadcast with the ifDelAPK preference on, looks up the intent's data string
 * as a key in the static pendingApkPaths maps. It deletes the APK file the matching map points to,
 * then drops that map from the list.
 */
package cn.lorvaria.market.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.lorvaria.market.config.ResourceManager;
import cn.lorvaria.market.util.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ApkInstallReceiver extends BroadcastReceiver {
	// 保存包名以及apk路径
		// （保存了等待安装的apk名称）
		public static ArrayList<HashMap<String, String>> pendingApkPaths = new ArrayList<HashMap<String, String>>();
	@Override
	public void onReceive(Context context, Intent intent) {
		// 安装完APK删除缓存中的文件
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
				&& !pendingApkPaths.isEmpty()) {
			if (ResourceManager.prefs.getBoolean("ifDelAPK", false)) {
				// 删除Apk源文件
				AppLogger.log("捕获包添加事件：" + intent.getDataString());
				for (int i = 0; i < pendingApkPaths.size(); i++) {
					if (pendingApkPaths.get(i).containsKey(
							intent.getDataString())) {
						File file = new File(pendingApkPaths.get(i).get(
								intent.getDataString()));
						if (file.exists()) {
							// 安装已完成则删除缓存中apk文件
							AppLogger.log("删除APK");
							file.delete();
							// 移除队列中此文件
							pendingApkPaths.remove(i);
							// Stopping after the first deletion means only one map is removed per
							// broadcast, and the removal cannot shift the indexes of a loop that
							// is still running.
							break;
						}
					}
				}
			}

		}
	}
}
