/*
 * Holds the details shown for one app: names, icon, class name, image URL, version and size as
 * text, grade, creation time, cost, introduction, language, downs, a token, the package name and
 * an array of image URLs in imgurl. It is filled either all at once by the sixteen-argument
 * constructor, or field by field through setters after the empty constructor. Getters read it
 * back, and no method transforms a value.
 */
package cn.lorvaria.market.data;

public class AppDetailListData {
	private int id;
	private String name;
	private String icon;
	private String className;
	private String imageUrl;
	/**
	 * These defaults ("0" for version and size, 0 for grade and an empty cost) last only when the
	 * empty constructor is used; the full constructor replaces them, even with null.
	 */
	private String version = "0";
	private String size = "0";
	private int grade = 0;
	private String creatTime;
	private String cost = "";
	private String appIntro;
	private String language;
	private String downs;
	private String[] imgurl;
	private String token;
	private String packagename;

	public AppDetailListData() {

	}

	/**
	 * Argument order follows field order. This matters because many neighbouring parameters are
	 * Strings, so a swap would still compile.
	 */
	public AppDetailListData(int id, String name, String icon, String className,
			String imageUrl, String version, String size, int grade, String creatTime,
			String cost, String appIntro, String language, String downs,
			String[] imgurl, String token, String packagename) {
		super();
		this.id = id;
		this.name = name;
		this.icon = icon;
		this.className = className;
		this.imageUrl = imageUrl;
		this.version = version;
		this.size = size;
		this.grade = grade;
		this.creatTime = creatTime;
		this.cost = cost;
		this.appIntro = appIntro;
		this.language = language;
		this.downs = downs;
		// The array reference is stored as passed. Later changes to the caller's array show
		// through getImgurl, and changes made through the returned array affect this object.
		this.imgurl = imgurl;
		this.token = token;
		this.packagename = packagename;
	}

	public String getAppIntro() {
		return appIntro;
	}

	public String getClassName() {
		return className;
	}

	public String getCost() {
		return cost;
	}

	public String getCreatTime() {
		return creatTime;
	}

	public String getDowns() {
		return downs;
	}

	public int getGrade() {
		return grade;
	}

	public String getIcon() {
		return icon;
	}

	public int getId() {
		return id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String[] getImgurl() {
		return imgurl;
	}

	public String getLanguage() {
		return language;
	}

	public String getName() {
		return name;
	}

	public String getPackagename() {
		return packagename;
	}

	public String getSize() {
		return size;
	}

	public String getToken() {
		return token;
	}

	public String getVersion() {
		return version;
	}

	public void setAppIntro(String appIntro) {
		this.appIntro = appIntro;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}

	public void setDowns(String downs) {
		this.downs = downs;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setImgurl(String[] imgurl) {
		this.imgurl = imgurl;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
