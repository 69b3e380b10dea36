/*
 * News article record with string fields, built either empty or with all seven values at once.
 */
package cn.lorvaria.data;

/**
 * 新闻攻略文章
 */
public class NewsRaiders {
	private String aid;
	private String title;
	private String shorttitle;
	private String description;
	private String pubdate;
	private String litpic;
	private String arcurl;

	public NewsRaiders() {
	}

	/**
	 * Arguments go in field order: aid, title, shorttitle, description, pubdate, litpic, arcurl;
	 * aid is a String here, unlike the int aid of other records.
	 */
	public NewsRaiders(String aid, String title, String shorttitle, String description, String pubdate,
			String litpic, String arcurl) {
		this.aid = aid;
		this.title = title;
		this.shorttitle = shorttitle;
		this.description = description;
		this.pubdate = pubdate;
		this.litpic = litpic;
		this.arcurl = arcurl;
	}

	public String getAid() {
		return aid;
	}

	public String getTitle() {
		return title;
	}

	public String getShortTitle() {
		return shorttitle;
	}

	public String getLitpic() {
		return litpic;
	}

	public String getPubdate() {
		return pubdate;
	}
}
