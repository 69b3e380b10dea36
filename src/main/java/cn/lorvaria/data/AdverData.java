/*
 * Ad record (id, link, picture, name, token, status) with plain accessors, stored through xUtils
 * DbUtils with litpic as its primary key.
 */
package cn.lorvaria.data;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 广告：启动页、首页轮播与推送共用
 */
public class AdverData {
	private int aid;
	private String url;
	/**
	 * xUtils uses this field as the primary key, so two ads with the same picture URL are stored
	 * as one row.
	 */
	@Id
	private String litpic;
	private String name;
	private String token;
	private int status;

	public int getAid() {
		return aid;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLitpic() {
		return litpic;
	}

	public void setLitpic(String litpic) {
		this.litpic = litpic;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
