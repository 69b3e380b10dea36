/*
 * Stores an app's appkey with a versioncode as an xUtils table row. The @Unique on appkey lets the
 * table hold at most one row per appkey.
 */
package cn.lorvaria.data;

import com.lidroid.xutils.db.annotation.Unique;

public class IgnoreUpdateData {
	
	private long id;

	private int versioncode;
	/**
	 * A database uniqueness constraint, so inserting a second row with an existing appkey fails at
	 * the database level.
	 */
	@Unique
	private String appkey;

	public IgnoreUpdateData() {
		super();
	}

	/**
	 * Leaves id at 0; only setId changes it.
	 */
	public IgnoreUpdateData(int versioncode, String appkey) {
		super();
		this.versioncode = versioncode;
		this.appkey = appkey;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getVersioncode() {
		return versioncode;
	}

	public void setVersioncode(int versioncode) {
		this.versioncode = versioncode;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	
}
