/*
 * A Serializable entry for app lists, with getter and setter pairs and a few non-default starting
 * values. These are versions "0", state -1, and 0 for rank, size, grade and process. The xUtils
 * @Id sits on wlink, not on id, so rows stored through xUtils are keyed by the link string.
 * Several accessor pairs are aliases for one field: getShortName/setShortName act on shorttitle,
 * getZT/setZT and isZt/setZt on zt, getKA/setKA and isKa/setKa on ka. Writing through either name
 * changes the same value.
 */
package cn.lorvaria.data;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * 程序详细信息类
 */
public class AppListItemData implements Serializable {
	/**
	 * Changing this value makes instances serialized earlier fail to deserialize; GameForGiftData
	 * declares its own value.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 程序ID
	 */
	private int id;
    /**
     * 图标
     */
	private String icon;
	/**
	 * 程序名称
	 */
	private String name;
    /**
     * 简名称
     */
	private String shorttitle;
	/**
	 * 图标地址
	 */
	private String imageUrl;

	private int rank = 0;
	
	private String typename;

	/**
	 * 程序版本号
	 */
	private String versions = "0";
	/**
	 * 程序大小
	 * */
	
	private float size = 0;
	private int grade = 0;
	
	private int classid;
	private String token;
	
	private int versioncode;
	private String appkey;
	private boolean zt;
	private boolean ka;
	private int type;
	private int did;
	private String remark;
	private String zq;
	private int kas;
	private int zts;
	private String languagename;
	private String litpic;
	private String title;

	private String[] imgurls;
	public String getLanguagename() {
		return languagename;
	}

	public void setLanguagename(String languagename) {
		this.languagename = languagename;
	}

	public String[] getImgurls() {
		return imgurls;
	}

	public void setImgurls(String[] imgurls) {
		this.imgurls = imgurls;
	}

	public int getClassid() {
		return classid;
	}

	public void setClassid(int classid) {
		this.classid = classid;
	}
	private int position;
	
	
	
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getAccreditname() {
		return accreditname;
	}

	public void setAccreditname(String accreditname) {
		this.accreditname = accreditname;
	}
	private String accreditname;
	/**
	 * The xUtils key column is this link string, not the int id, so two items with the same wlink
	 * share one key in that table.
	 */
	@Id
	private String wlink;
	
	private String channel;
	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getZq() {
		return zq;
	}

	public void setZq(String zq) {
		this.zq = zq;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public String getWlink() {
		return wlink;
	}

	public void setWlink(String wlink) {
		this.wlink = wlink;
	}
	/**
	 * A long starting at 0; no constructor sets it, so only setProcess changes it.
	 */
	private long process = 0;
	
	public long getProcess() {
		return process;
	}

	public void setProcess(long process) {
		this.process = process;
	}

	public int getDid() {
		return did;
	}

	public void setDid(int did) {
		this.did = did;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getZts() {
		return zts;
	}

	public void setZts(int zts) {
		this.zts = zts;
	}

	public int getKas() {
		return kas;
	}

	public void setKas(int kas) {
		this.kas = kas;
	}

	public String getShorttitle() {
		return shorttitle;
	}

	public void setShorttitle(String shorttitle) {
		this.shorttitle = shorttitle;
	}

	/**
	 * Starts at -1 instead of the int default 0; both constructors keep it, because field
	 * initializers run before any constructor body.
	 */
	private int state = -1;

	public boolean isZt() {
		return zt;
	}

	public void setZt(boolean zt) {
		this.zt = zt;
	}

	public boolean isKa() {
		return ka;
	}

	public void setKa(boolean ka) {
		this.ka = ka;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}
	
	public AppListItemData(){}
	/**
	 * Sets the eighteen listed fields only. icon, rank, title, appkey, type, kas, zts,
	 * languagename, litpic, imgurls, position, accreditname, channel, process and state keep their
	 * initial values. The packageName argument is stored here even though its field is declared
	 * further down.
	 */
	public AppListItemData(int id, String name, String shorttitle,
			String imageUrl, String versions, float size, int grade,int classid,
			String token,String packageName, int versioncode, boolean zt ,boolean ka,
			String typename, String remark, int did,String zq,String wlink) {

		this.id = id;
		this.name = name;
		this.shorttitle = shorttitle;
		this.imageUrl = imageUrl;
		this.versions = versions;
		this.size = size;
		this.grade = grade;
		this.classid = classid;
		this.token = token;
		this.packageName = packageName;
		this.versioncode = versioncode;
		this.zt = zt;
		this.ka = ka;
		this.typename = typename;
		this.remark = remark;
		this.did = did;
        this.zq  = zq;
        this.wlink = wlink;
        
	}

	/**
	 * This null initializer runs before the constructor body whatever its textual position, so the
	 * constructor's packageName assignment is not overwritten.
	 */
	private String packageName = null;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * Returns shorttitle, the same field as getShorttitle.
	 */
	public String getShortName() {
		return shorttitle;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getVersioncode() {
		return versioncode;
	}

	public void setVersioncode(int versioncode) {
		this.versioncode = versioncode;
	}

	public void setShortName(String shorttitle) {
		this.shorttitle = shorttitle;
	}

	public String getVersions() {
		return versions;
	}

	public void setVersions(String versions) {
		this.versions = versions;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public float getSize() {
		return size;
	}

	public void setSize(float size) {
		this.size = size;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public String getLitpic() {
		return litpic;
	}

	public void setLitpic(String litpic) {
		this.litpic = litpic;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Returns zt, the same value as isZt.
	 */
	public boolean getZT() {
		return zt;
	}

	public void setZT(boolean zt) {
		this.zt = zt;
	}

	/**
	 * Returns ka, the same value as isKa.
	 */
	public boolean getKA() {
		return ka;
	}

	public void setKA(boolean ka) {
		this.ka = ka;
	}

	/**
	 * A static accessor that returns the constant 1L declared above.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
