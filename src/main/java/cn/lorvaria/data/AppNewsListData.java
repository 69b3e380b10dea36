/*
 * Plain holder for one news item tied to an app: id, title, description, publish date, body text,
 * the app's id, package name and version code, and arcurl. Values come in through constructors or
 * setters and go out through getters, with no processing.
 */
package cn.lorvaria.data;

public class AppNewsListData {
	private int id;
	private String title;
	private String desc;
	private String body = "";
	private String pubdate;
	private int appID = 0;
	private String packageName = "";
	private int versionCode = 0;
	private String arcurl;
	
	public AppNewsListData() {
		
	}
	
	/**
	 * Unlike the direct assignments above, body, appID, packageName and versionCode go through
	 * their setters, which also just assign, so a null body replaces the empty-string default.
	 */
	public AppNewsListData(int id, String title, String desc, String pubdate, String body, int appId, String packageName, int versionCode) {
		super();
		this.id = id;
		this.title = title;
		this.desc = desc;
		this.pubdate = pubdate;
		setBody(body);
		setAppID(appId);
		setPackageName(packageName);
		setVersionCode(versionCode);
	}
	
	/**
	 * arcurl has no setter, so this constructor is the only way to set it; otherwise it stays
	 * null.
	 */
	public AppNewsListData(int id, String title, String desc, String pubdate, String body, int appId, String packageName, int versionCode, String arcurl) {
		this(id, title, desc, pubdate, body, appId, packageName, versionCode);
		this.arcurl = arcurl;
	}
	
	public String getArcurl() {
		return arcurl;
	}
	
	public int getAppID() {
		return appID;
	}
	
	public String getBody() {
		return body;
	}
	
	public String getDesc() {
		return desc;
	}
	
	public int getId() {
		return id;
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	public String getPubdate() {
		return pubdate;
	}
	
	public String getTitle() {
		return title;
	}
	
	public int getVersionCode() {
		return versionCode;
	}
	
	public void setAppID(int appID) {
		this.appID = appID;
	}
	
	public void setBody(String body) {
		this.body = body;
	}
	
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
}
