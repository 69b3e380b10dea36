/*
 * Record of one download task, written by DownloadManager as a row of the ContentDB.DNNAME
 * database and reloaded from it at startup. It holds the transfer settings (URL, save path, resume
 * and rename flags), the state and progress that ManagerCallBack updates, and app metadata that
 * addNewDownload copies from AppListItemData. Equality and hash use only did, so list operations
 * such as indexOf and remove in DownloadManager treat any two objects with the same did as the
 * same task.
 */
package cn.lorvaria.download;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * 一个下载任务，保存在 ContentDB.DNNAME 中；同一个应用(did)只有一个任务
 */
public class DownloadInfo {
	private long id;
	/**
	 * The live transfer, set only by DownloadManager.start; every use in DownloadManager checks it
	 * for null first, because tasks reloaded at startup have none until resumed.
	 */
	private transient HttpHandler<File> handler;
	/**
	 * Last known state; it is saved with the row, so a task reloaded at startup keeps the state of
	 * its last save.
	 */
	private HttpHandler.State state;
	private String downloadUrl;
	private String fileName;
	private String fileSavePath;
	/**
	 * Holds the current value from the last onLoading, next to fileLength, which holds total.
	 */
	private long progress;
	private long fileLength;
	private boolean autoResume;
	private boolean autoRename;
	private int did;
	private String appkey;
	private String icon;
	private String typename;
	private String zq;
	private String[] imgUrl;
	/**
	 * Copied from AppListItemData.getId(), kept apart from did, which identifies the task.
	 */
	private int appid;
	private int rank;
	private float size;
	private int versionCode;
	private int position;

	public long getId() {
		return id;
	}

	public HttpHandler<File> getHandler() {
		return handler;
	}

	public void setHandler(HttpHandler<File> handler) {
		this.handler = handler;
	}

	public HttpHandler.State getState() {
		return state;
	}

	public void setState(HttpHandler.State state) {
		this.state = state;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public boolean isAutoResume() {
		return autoResume;
	}

	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	public boolean isAutoRename() {
		return autoRename;
	}

	public void setAutoRename(boolean autoRename) {
		this.autoRename = autoRename;
	}

	public int getDid() {
		return did;
	}

	public void setDid(int did) {
		this.did = did;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public String getZq() {
		return zq;
	}

	public void setZq(String zq) {
		this.zq = zq;
	}

	public String[] getImgUrl() {
		return imgUrl;
	}

	/**
	 * Paired with getImgUrl despite the different name.
	 */
	public void setImgurls(String[] imgUrl) {
		this.imgUrl = imgUrl;
	}

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public float getSize() {
		return size;
	}

	public void setSize(float size) {
		this.size = size;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public boolean equals(Object o) {
		// Only did is compared: two objects with did 7 are equal even when their URLs or states
		// differ.
		return o instanceof DownloadInfo && ((DownloadInfo) o).did == did;
	}

	@Override
	public int hashCode() {
		// Matches equals, so hashed collections also key tasks by did.
		return did;
	}
}
