/*
 * Video category: typename labels its tab in DetailTitleVideoAdapter, and lists holds its videos.
 */
package cn.lorvaria.data;

import java.util.List;

/**
 * 专区视频的一个分类
 */
public class DetailshipinChildren {
	private String typename;
	private String typelink;
	private List<DetailNews> lists;

	public String getTypename() {
		return typename;
	}

	public String getTypelink() {
		return typelink;
	}

	public List<DetailNews> getLists() {
		return lists;
	}
}
