/*
 * Hands out one DownloadManager for the whole app, built on the application context and rebuilt
 * only when the stored manager's context differs from it.
 */
package cn.lorvaria.download;

import android.content.Context;

/**
 * 整个应用共用的下载管理器
 */
public class DownloadService {
	private static DownloadManager downloadManager;

	public static synchronized DownloadManager getDownloadManager(Context context) {
		Context app = context.getApplicationContext();
		if (downloadManager == null || downloadManager.getContext() != app) {
			downloadManager = new DownloadManager(app);
		}
		return downloadManager;
	}
}
