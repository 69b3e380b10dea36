/*
 * Read-only album record; it is Serializable so LorvaRiaCollectAdapter can pass it in an intent
 * Bundle to LorvaRiaCollectSubPage.
 */
package cn.lorvaria.data;

import java.io.Serializable;

/**
 * 专辑(合集)
 */
public class CollectionListItemData implements Serializable {
	private int aid;
	private String title;
	private String description;
	private String litpic;
	private String pubdate;

	public int getAid() {
		return aid;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getLitpic() {
		return litpic;
	}

	public String getPubdate() {
		return pubdate;
	}
}
