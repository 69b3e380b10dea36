/*
 * Tab record whose typename DetailTitileAdapter shows as the label.
 */
package cn.lorvaria.data;

/**
 * 专区资料的分类标签
 */
public class DetailLitterTitle {
	private String id;
	private String typename;

	public String getId() {
		return id;
	}

	public String getTypename() {
		return typename;
	}
}
