/*
 * Plain mutable bean with one getter and one setter per field and no validation or derived values.
 * Every String field starts null and num starts at 0.
 */
package cn.lorvaria.market.data;

/**
 * 图标JSON文件对应的实体类
 */
public class PCmodel {
	private String packagename;//包名
	private String iconname;//图标名
	private String appname;//软件名
	/**
	 * leng is a String rather than a char, so this class does not limit it to a single letter.
	 */
	private String leng;//包名首字母
	private String version;//版本
	private int num;//应用个数
	private String location;//应用位置
	/**
	 * The size is kept as text, so no unit or numeric form is enforced here.
	 */
	private String apksize;//应用大小

	public String getApksize() {
		return apksize;
	}

	public void setApksize(String apksize) {
		this.apksize = apksize;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getIconname() {
		return iconname;
	}

	public void setIconname(String iconname) {
		this.iconname = iconname;
	}

	public String getLeng() {
		return leng;
	}

	public void setLeng(String leng) {
		this.leng = leng;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
