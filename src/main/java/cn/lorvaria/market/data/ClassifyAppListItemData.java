/*
 * Holds one category entry: a name, an id, an icon resource number and a page type. The
 * three-argument constructor does not take the page type, so pagetype stays 0 until setPagetype is
 * called.
 */
package cn.lorvaria.market.data;

public class ClassifyAppListItemData {
	private String nameString;
	private int id;
	private int icoRes;
	private int pagetype;//页面的类型
	
	public ClassifyAppListItemData() {
	}
	
	public ClassifyAppListItemData(String nameString, int id, int icoRes) {
		super();
		this.nameString = nameString;
		this.id = id;
		this.icoRes = icoRes;
	}
	
	public int getIcoRes() {
		return icoRes;
	}
	
	public int getId() {
		return id;
	}
	
	public String getNameString() {
		return nameString;
	}
	
	public int getPagetype() {
		return pagetype;
	}
	
	public void setIcoRes(int icoRes) {
		this.icoRes = icoRes;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setNameString(String nameString) {
		this.nameString = nameString;
	}
	
	public void setPagetype(int pagetype) {
		this.pagetype = pagetype;
	}
}
