/*
 * Manages download tasks in a list that the ContentDB.DNNAME database mirrors; the constructor
 * reloads the list, and favourites (AppListItemData rows) are kept in the same database.
 * addNewDownload and resumeDownload both go through start, which asks HttpUtils for a download and
 * stores the handler and its state on the task. Each transfer reports through a ManagerCallBack,
 * which saves state and progress before passing the event to the UI callback. Methods that change
 * tasks are synchronized on the manager, while getDownloadInfoByid reads the copy-on-write list
 * without the lock.
 */
package cn.lorvaria.download;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.lorvaria.data.AppListItemData;
import cn.lorvaria.sqlite.ContentDB;

/**
 * 下载任务与收藏。任务在内存中(带正在运行的 HttpHandler)并保存在 ContentDB.DNNAME 中
 */
public class DownloadManager {
	/**
	 * Copy-on-write, so the loops in getDownloadInfoByid, stopAllDownload and
	 * backupDownloadInfoList run over a snapshot while other threads add or remove tasks.
	 */
	private final List<DownloadInfo> downloadInfoList = new CopyOnWriteArrayList<DownloadInfo>();
	private final Context mContext;
	private final DbUtils db;
	private final HttpUtils http = new HttpUtils();

	DownloadManager(Context appContext) {
		mContext = appContext;
		db = DbUtils.create(mContext, ContentDB.DNNAME);
		try {
			// If reading fails, the exception is printed and the manager starts with an empty
			// list.
			List<DownloadInfo> saved = db.findAll(DownloadInfo.class);
			downloadInfoList.addAll(saved);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	Context getContext() {
		return mContext;
	}

	/**
	 * 应用 did 的下载任务(内存中的实例)，没有时为 null
	 */
	public DownloadInfo getDownloadInfoByid(int did) {
		for (DownloadInfo info : downloadInfoList) {
			if (info.getDid() == did) {
				return info;
			}
		}
		return null;
	}

	public synchronized void addNewDownload(String url, String fileName, String target, boolean autoResume,
			boolean autoRename, RequestCallBack<File> callback, int did, AppListItemData data) throws DbException {
		DownloadInfo info = new DownloadInfo();
		info.setDownloadUrl(url);
		info.setFileName(fileName);
		info.setFileSavePath(target);
		info.setAutoResume(autoResume);
		info.setAutoRename(autoRename);
		info.setDid(did);
		info.setState(HttpHandler.State.WAITING);
		if (data != null) {
			info.setAppkey(data.getAppkey());
			info.setIcon(data.getIcon());
			info.setTypename(data.getTypename());
			info.setZq(data.getZq());
			info.setImgurls(data.getImgurls());
			info.setAppid(data.getId());
			info.setRank(data.getRank());
			info.setSize(data.getSize());
			info.setVersionCode(data.getVersioncode());
		}
		// The row is written before the task joins the list; start saves it again with the
		// handler's state.
		db.saveBindingId(info);
		downloadInfoList.add(info);
		start(info, callback);
	}

	public synchronized void resumeDownload(DownloadInfo info, RequestCallBack<File> callback) throws DbException {
		// indexOf matches by did, so resuming a fresh copy of task 7 replaces the stored entry
		// instead of adding a second one.
		int index = downloadInfoList.indexOf(info);
		if (index >= 0) {
			downloadInfoList.set(index, info);
		} else {
			downloadInfoList.add(info);
		}
		start(info, callback);
	}

	private void start(DownloadInfo info, RequestCallBack<File> callback) throws DbException {
		HttpHandler<File> handler = http.download(info.getDownloadUrl(), info.getFileSavePath(), info.isAutoResume(),
				info.isAutoRename(), new ManagerCallBack(info, callback));
		info.setHandler(handler);
		// The state comes from the handler as returned; later changes arrive through
		// ManagerCallBack.
		info.setState(handler.getState());
		db.saveOrUpdate(info);
	}

	public synchronized void removeDownload(DownloadInfo info) throws DbException {
		DownloadInfo live = getDownloadInfoByid(info.getDid());
		// Both the caller's object and the in-memory instance are cancelled, since either of the
		// two may hold the running handler.
		for (DownloadInfo each : new DownloadInfo[]{info, live}) {
			if (each != null && each.getHandler() != null) {
				each.getHandler().cancel();
			}
		}
		// Removes the list entry with the same did, then deletes every database row for that did.
		downloadInfoList.remove(info);
		db.delete(DownloadInfo.class, WhereBuilder.b("did", "=", info.getDid()));
	}

	public synchronized void stopDownload(DownloadInfo info) throws DbException {
		HttpHandler<File> handler = info.getHandler();
		// A live handler is cancelled and its state is left to the callback; with no handler, or
		// an already cancelled one, the task is marked CANCELLED directly.
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		} else {
			info.setState(HttpHandler.State.CANCELLED);
		}
		db.saveOrUpdate(info);
	}

	public synchronized void stopAllDownload() throws DbException {
		for (DownloadInfo info : downloadInfoList) {
			HttpHandler<File> handler = info.getHandler();
			if (handler != null) {
				handler.cancel();
			} else if (info.getState() != HttpHandler.State.SUCCESS && info.getState() != HttpHandler.State.FAILURE) {
				info.setState(HttpHandler.State.CANCELLED);
			}
		}
		db.saveOrUpdateAll(downloadInfoList);
	}

	public synchronized void backupDownloadInfoList() throws DbException {
		for (DownloadInfo info : downloadInfoList) {
			if (info.getHandler() != null) {
				// Each task's state is refreshed from its running handler before the whole list is
				// saved.
				info.setState(info.getHandler().getState());
			}
		}
		db.saveOrUpdateAll(downloadInfoList);
	}

	/**
	 * 是否已收藏
	 */
	public boolean isSave(AppListItemData data) throws DbException {
		// Looks the app up by its wlink as the primary key; a non-null result means it is saved.
		return db.findById(AppListItemData.class, data.getWlink()) != null;
	}

	public void saveAppdata(AppListItemData data) throws DbException {
		db.saveOrUpdate(data);
	}

	public void removeAppdata(AppListItemData data) throws DbException {
		db.delete(data);
	}

	/**
	 * 记下任务的状态和进度并保存，再交给界面的回调(可以随时更换)
	 */
	public class ManagerCallBack extends RequestCallBack<File> {
		private final DownloadInfo downloadInfo;
		private RequestCallBack<File> baseCallBack;

		private ManagerCallBack(DownloadInfo downloadInfo, RequestCallBack<File> baseCallBack) {
			this.downloadInfo = downloadInfo;
			this.baseCallBack = baseCallBack;
		}

		public RequestCallBack<File> getBaseCallBack() {
			return baseCallBack;
		}

		public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
			this.baseCallBack = baseCallBack;
		}

		@Override
		public Object getUserTag() {
			// The user tag lives on the UI callback, so it is null while no callback is attached
			// and is lost when the callback is replaced.
			return baseCallBack == null ? null : baseCallBack.getUserTag();
		}

		@Override
		public void setUserTag(Object userTag) {
			if (baseCallBack != null) {
				baseCallBack.setUserTag(userTag);
			}
		}

		/**
		 * Save failures are only printed; the event is still forwarded.
		 */
		private void save(HttpHandler.State state) {
			downloadInfo.setState(state);
			try {
				db.saveOrUpdate(downloadInfo);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onWait() {
			save(HttpHandler.State.WAITING);
			if (baseCallBack != null) {
				baseCallBack.onWait();
			}
		}

		@Override
		public void onStart() {
			save(HttpHandler.State.STARTED);
			if (baseCallBack != null) {
				baseCallBack.onStart();
			}
		}

		@Override
		public void onCancelled() {
			save(HttpHandler.State.CANCELLED);
			if (baseCallBack != null) {
				baseCallBack.onCancelled();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// Total and current are stored before the save, e.g. onLoading(2000, 500) records
			// progress 500 of 2000 with state LOADING; every progress event writes the row.
			downloadInfo.setFileLength(total);
			downloadInfo.setProgress(current);
			save(HttpHandler.State.LOADING);
			if (baseCallBack != null) {
				baseCallBack.onLoading(total, current, isUploading);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			save(HttpHandler.State.SUCCESS);
			if (baseCallBack != null) {
				baseCallBack.onSuccess(responseInfo);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			save(HttpHandler.State.FAILURE);
			if (baseCallBack != null) {
				baseCallBack.onFailure(error, msg);
			}
		}
	}
}
