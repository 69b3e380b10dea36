/*
 * A plain mutable record for one app's detail data. It has package-private fields with public
 * getter and setter pairs, and no logic or checks. Other classes in cn.lorvaria.data can read and
 * write the fields directly without going through the setters. Since there is only a no-argument
 * constructor, every field starts at its Java default: null for the strings and the array, 0 for
 * the ints, false for ka.
 */
package cn.lorvaria.data;

public class AppDetailData {
	int type;
	String did;
	String name;
	String aid;
	String icon;
	int rank;
	/**
	 * Kept as a String here, while AppListItemData keeps its size as a float, so moving a value
	 * between the two needs a parse or a format step.
	 */
	String size;
	/**
	 * A boolean flag kept apart from the int kacount below; setting one never changes the other.
	 */
	boolean ka;
	String token;

	String zq;
	String wlink;
	String accredit;

	String title;
	String shorttitle;
	String senddata;
	// 游戏说明
	String description;
	/**
	 * The getter returns this same array reference and the setter stores the caller's reference,
	 * so changing an element through either one changes this object.
	 */
	String[] imgurls;

	String url;
	String appkey;
	String plink;

	String remark;
	String pubdate;

	String versions;
	/**
	 * A String here, but an int in AppListItemData and IgnoreUpdateData, so comparing versions
	 * across those types needs a numeric parse first.
	 */
	String versioncode;

	String accreditname;
	String languagename;
	int kacount;

	/**
	 * Leaves all fields at their defaults; callers fill the object through the setters afterwards.
	 */
	public AppDetailData() {

	}

	public String getAccreditname() {
		return accreditname;
	}

	public void setAccreditname(String accreditname) {
		this.accreditname = accreditname;
	}

	public String getLanguagename() {
		return languagename;
	}

	public void setLanguagename(String languagename) {
		this.languagename = languagename;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getVersions() {
		return versions;
	}

	public void setVersions(String versions) {
		this.versions = versions;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String[] getImgurls() {
		return imgurls;
	}

	public void setImgurls(String[] imgurls) {
		this.imgurls = imgurls;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getPlink() {
		return plink;
	}

	public void setPlink(String plink) {
		this.plink = plink;
	}

	public String getWlink() {
		return wlink;
	}

	public void setWlink(String wlink) {
		this.wlink = wlink;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getAccredit() {
		return accredit;
	}

	public void setAccredit(String accredit) {
		this.accredit = accredit;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public String getVersioncode() {
		return versioncode;
	}

	public void setVersioncode(String versioncode) {
		this.versioncode = versioncode;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShorttitle() {
		return shorttitle;
	}

	public void setShorttitle(String shorttitle) {
		this.shorttitle = shorttitle;
	}

	public String getPubdate() {
		return pubdate;
	}

	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}

	public String getSenddata() {
		return senddata;
	}

	public void setSenddata(String senddata) {
		this.senddata = senddata;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getZq() {
		return zq;
	}

	public void setZq(String zq) {
		this.zq = zq;
	}

	public boolean isKa() {
		return ka;
	}

	public void setKa(boolean ka) {
		this.ka = ka;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getKacount() {
		return kacount;
	}

	public void setKacount(int kacount) {
		this.kacount = kacount;
	}

}
