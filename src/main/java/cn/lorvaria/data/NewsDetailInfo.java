/*
 * Holds a list of strings, read only through getList.
 */
package cn.lorvaria.data;

import java.util.List;

/**
 * 新闻详情中的视频地址
 */
public class NewsDetailInfo {
	private List<String> list;

	public List<String> getList() {
		return list;
	}
}
