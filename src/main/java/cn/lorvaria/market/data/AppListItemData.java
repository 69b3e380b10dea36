/*
 * Holds one row of an app list: ids, names, images, version, size, grade, a class id, a token,
 * package name, version code, two flags zt and ka, and a state number. Two constructors fill
 * different subsets of fields. DownMissonData extends this class and overrides the name and state
 * accessors. Several accessor names differ from their field names, so search by accessor.
 */
package cn.lorvaria.market.data;

public class AppListItemData {
	private int id;
	private String name;
	private String shorttitle;
	private String imageUrl;
	private String version = "0";
	private float size = 0.0f;
	private int state;
	private int grade = 0;
	private boolean zt;
	private boolean ka;
	private int classId;
	private String token;
	private String litpic;
	private String packageName;
	private int versionCode;
	
	public AppListItemData() {}
	
	/**
	 * This form sets litpic but leaves zt and ka false. The thirteen-argument form below does the
	 * opposite, leaving litpic null.
	 */
	public AppListItemData(int id, String shorttitle, int grade, String litpic,
			String name, int classId, String token, String imageUrl,
			String version, String packageName, int versionCode, float size) {
		super();
		this.id = id;
		this.shorttitle = shorttitle;
		this.grade = grade;
		this.litpic = litpic;
		this.name = name;
		this.classId = classId;
		this.token = token;
		this.imageUrl = imageUrl;
		this.version = version;
		this.packageName = packageName;
		this.versionCode = versionCode;
		this.size = size;
	}
	
	/**
	 * Takes name before shorttitle, unlike the twelve-argument form, where shorttitle comes first.
	 * Neither form sets state, so it stays 0.
	 */
	public AppListItemData(int id, String name, String shorttitle,
			String imageUrl, String version, float size, int grade,
			int classId, String token, String packageName, int versionCode,
			boolean zt, boolean ka) {
		super();
		this.id = id;
		this.name = name;
		this.shorttitle = shorttitle;
		this.imageUrl = imageUrl;
		this.version = version;
		this.size = size;
		this.grade = grade;
		this.classId = classId;
		this.token = token;
		this.packageName = packageName;
		this.versionCode = versionCode;
		this.zt = zt;
		this.ka = ka;
	}
	
	public int getClassId() {
		return classId;
	}
	
	public int getGrade() {
		return grade;
	}
	
	public int getId() {
		return id;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	/**
	 * getKA and getZT return the ka and zt flags, which are set only by the thirteen-argument
	 * constructor or by setKA and setZT.
	 */
	public boolean getKA() {
		return ka;
	}
	
	public String getLitpic() {
		return litpic;
	}
	
	public String getName() {
		return name;
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	/**
	 * Reads shorttitle; setShortName writes it.
	 */
	public String getShortName() {
		return shorttitle;
	}
	
	public float getSize() {
		return size;
	}
	
	public int getState() {
		return state;
	}
	
	public String getToken() {
		return token;
	}
	
	/**
	 * Returns the versionCode field under the name getVerionCode, paired with setVerionCode.
	 */
	public int getVerionCode() {
		return versionCode;
	}
	
	public String getVersion() {
		return version;
	}
	
	public boolean getZT() {
		return zt;
	}
	
	public void setClassId(int classId) {
		this.classId = classId;
	}
	
	public void setGrade(int grade) {
		this.grade = grade;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public void setKA(boolean ka) {
		this.ka = ka;
	}
	
	public void setLitpic(String litpic) {
		this.litpic = litpic;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public void setShortName(String shorttitle) {
		this.shorttitle = shorttitle;
	}
	
	public void setSize(float size) {
		this.size = size;
	}
	
	public void setState(int state) {
		this.state = state;
	}
	
	public void setToken(String token) {
		this.token = token;
	}
	
	public void setVerionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	public void setZT(boolean zt) {
		this.zt = zt;
	}
}
