/*
 * Resource entry whose title AppdetailziliaoAdapter shows in each row.
 */
package cn.lorvaria.data;

/**
 * 专区资料的一项
 */
public class DetailZiliaoListData {
	private String title;
	private String arcurl;

	public String getTitle() {
		return title;
	}

	public String getArcurl() {
		return arcurl;
	}
}
