/*
 * Holds one app's basic listing data: id, name, image URL, version text, size, APK path, grade,
 * package name, the version code stored as verionCode, and a state number. Fields are filled
 * through the constructor or setters and read back with getters; nothing is derived.
 */
package cn.lorvaria.market.data;

public class AppData {
	private int id;
	private String name;
	private String imageUrl;
	/**
	 * Version defaults to the text "0" and size to 0.0 when the no-argument constructor is used.
	 */
	private String version = "0";
	private float size = 0.0f;
	private int state;
	private String apkPath;
	private int grade = 0;
	private String packageName;
	private int verionCode;
	
	public AppData() {
		super();
	}
	
	/**
	 * The size parameter is named sizes but is stored in size. State is not a parameter, so it
	 * stays 0 until setState is called.
	 */
	public AppData(int id, String name, String imageUrl, String version,
			float sizes, String apkPath, int grade, String packageName,
			int verionCode) {
		super();
		this.id = id;
		this.name = name;
		this.imageUrl = imageUrl;
		this.version = version;
		this.size = sizes;
		this.apkPath = apkPath;
		this.grade = grade;
		this.packageName = packageName;
		this.verionCode = verionCode;
	}
	
	public String getApkPath() {
		return apkPath;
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
	
	public String getName() {
		return name;
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	public float getSize() {
		return size;
	}
	
	public int getState() {
		return state;
	}
	
	public int getVerionCode() {
		return verionCode;
	}
	
	public String getVersion() {
		return version;
	}
	
	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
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
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public void setSize(float size) {
		this.size = size;
	}
	
	public void setState(int state) {
		this.state = state;
	}
	
	public void setVerionCode(int verionCode) {
		this.verionCode = verionCode;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
}
