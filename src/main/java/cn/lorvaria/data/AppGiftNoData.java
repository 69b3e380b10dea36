/*
 * Plain holder for one gift record: a title, content, card number and icon, the related app's
 * package name and version code, and several ids and text fields. Callers fill it either through
 * one of the two field constructors or through the no-argument constructor plus setters, and read
 * it back through getters. No method computes anything.
 */
package cn.lorvaria.data;

public class AppGiftNoData {
	private int id;//礼品的ID
	private int aid;
	private String title;//礼品标题
	private String dateline;
	private String endline;
	private String intro;//礼品内容
	private String reward;
	private String cardNo;//礼品号码
	private String operat;
	private int did;
	private int status;
	private int proportion;
	private String icon;//礼品的图标
	
	/**
	 * These defaults apply only when the no-argument constructor is used and setPackageName or
	 * setVersionCode is never called; the field constructors overwrite them with whatever is
	 * passed, including null.
	 */
	private String packageName = "";
	private int versionCode = 0;
	private String dname;
	
	public AppGiftNoData() {
	}
	
	/**
	 * Sets every field except id, cardNo and dname, which stay 0 or null until setId, setCardNo or
	 * the longer constructor supplies them.
	 */
	public AppGiftNoData(int aid, String title, String dateline,
			String endline, String intro, String reward, String operat,
			int did, int status, int proportion, String icon,
			String packageName, int versionCode) {
		super();
		this.aid = aid;
		this.title = title;
		this.dateline = dateline;
		this.endline = endline;
		this.intro = intro;
		this.reward = reward;
		this.operat = operat;
		this.did = did;
		this.status = status;
		this.proportion = proportion;
		this.icon = icon;
		this.packageName = packageName;
		this.versionCode = versionCode;
	}
	
	/**
	 * Passes the first thirteen values to the shorter constructor, then adds dname. There is no
	 * setter for dname, so this is the only way to give it a value.
	 */
	public AppGiftNoData(int aid, String title, String dateline,
			String endline, String intro, String reward, String operat,
			int did, int status, int proportion, String icon,
			String packageName, int versionCode, String dname) {
		this(aid, title, dateline, endline, intro, reward, operat, did, status, proportion, icon, packageName, versionCode);
		this.dname = dname;
	}
	
	public String getDname() {
		return dname;
	}
	
	public int getAid() {
		return aid;
	}
	
	public String getCardNo() {
		return cardNo;
	}
	
	public String getDateline() {
		return dateline;
	}
	
	public int getDid() {
		return did;
	}
	
	public String getEndline() {
		return endline;
	}
	
	public String getIcon() {
		return icon;
	}
	
	public int getId() {
		return id;
	}
	
	public String getIntro() {
		return intro;
	}
	
	public String getOperat() {
		return operat;
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	public int getProportion() {
		return proportion;
	}
	
	public String getReward() {
		return reward;
	}
	
	public int getStatus() {
		return status;
	}
	
	public String getTitle() {
		return title;
	}
	
	public int getVersionCode() {
		return versionCode;
	}
	
	public void setAid(int aid) {
		this.aid = aid;
	}
	
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	
	public void setDateline(String dateline) {
		this.dateline = dateline;
	}
	
	public void setDid(int did) {
		this.did = did;
	}
	
	public void setEndline(String endline) {
		this.endline = endline;
	}
	
	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setIntro(String intro) {
		this.intro = intro;
	}
	
	public void setOperat(String operat) {
		this.operat = operat;
	}
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public void setProportion(int proportion) {
		this.proportion = proportion;
	}
	
	public void setReward(String reward) {
		this.reward = reward;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
}
