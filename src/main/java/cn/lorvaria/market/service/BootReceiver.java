/*
 * Handles two broadcasts. After boot it starts DaemonServiceServer. On a package install it passes
 * the package name to DownloadDao.onPackageAdded and removes entries with that name from
 * MainPage's pendingUpdates and pendingInstalls lists. Any exception during install handling is
 * logged, not rethrown.
 */
package cn.lorvaria.market.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.lorvaria.market.MainPage;
import cn.lorvaria.market.dao.DownloadDao;
import cn.lorvaria.market.util.AppLogger;

import com.lorvaria.marketminiserver.DaemonServiceServer;

public class BootReceiver extends BroadcastReceiver {
	private final DownloadDao installHelper = new DownloadDao((byte) 0);
	// 开机完成后，自启动我们的后台服务
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			Intent i = new Intent(context, DaemonServiceServer.class);
			context.startService(i);
			AppLogger.log("系统启动完成后运行程序");
		}
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			try {
				// "package:" 前缀之后为包名
				String packageName = intent.getDataString().substring(8);
				DownloadDao.onPackageAdded(packageName);
				AppLogger.log("设备上新安装了一个应用程序包后自动启动新安装应用程序");
				AppLogger.log("" + packageName);
				// Only entries that are non-null and whose package name equals the installed one
				// are removed. Null entries stay in the list.
				if (MainPage.pendingUpdates != null &&MainPage.pendingUpdates.size()>0) {
					for (int i = 0; i < MainPage.pendingUpdates.size(); i++) {
						if (MainPage.pendingUpdates.get(i) != null&&MainPage.pendingUpdates.get(i).getPackageName().equals(packageName)) {
							MainPage.pendingUpdates.remove(i);
						}
					}
				}
				// 待安装列表单独遍历，与待更新列表的长度无关
				if (MainPage.pendingInstalls != null) {
					for (int i = 0; i < MainPage.pendingInstalls.size(); i++) {
						if (MainPage.pendingInstalls.get(i) != null&&MainPage.pendingInstalls.get(i).getPackageName().equals(packageName)) {
							MainPage.pendingInstalls.remove(i);
						}
					}
				}
			} catch (Exception e) {
				AppLogger.log(e);
			}

		}
		intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED);
	}
}
