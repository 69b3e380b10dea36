/*
 * Article or video entry; the adapters show its title, and the grid loads litpic as the thumbnail.
 */
package cn.lorvaria.data;

/**
 * 专区中的一篇文章或视频
 */
public class DetailNews {
	private String title;
	private String arcurl;
	private String litpic;

	public String getTitle() {
		return title;
	}

	public String getArcurl() {
		return arcurl;
	}

	public String getLitpic() {
		return litpic;
	}
}
