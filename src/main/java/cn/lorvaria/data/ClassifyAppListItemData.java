/*
 * Holds one recommended-category entry: a name, an int id and an int icoRes. It also has a
 * pagetype that neither constructor sets, so pagetype stays 0 until setPagetype is called.
 */
package cn.lorvaria.data;

/**
 * 应用推荐分类项目
 */
public class ClassifyAppListItemData {

	private String nameString;
	private int id;
	private int icoRes;
	
	/**
	 * Not a constructor parameter; defaults to 0.
	 */
	private int pagetype;

	public int getPagetype() {
		return pagetype;
	}

	public void setPagetype(int pagetype) {
		this.pagetype = pagetype;
	}

	public ClassifyAppListItemData() {
		super();

	}

	public ClassifyAppListItemData(String nameString, int id, int icoRes) {
		super();
		this.nameString = nameString;
		this.id = id;
		this.icoRes = icoRes;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNameString() {
		return nameString;
	}

	public void setNameString(String nameString) {
		this.nameString = nameString;
	}

	public int getIcoRes() {
		return icoRes;
	}

	public void setIcoRes(int icoRes) {
		this.icoRes = icoRes;
	}

}
