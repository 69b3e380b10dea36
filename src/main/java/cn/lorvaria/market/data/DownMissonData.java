/*
 * Extends the app list item with download progress, speed, APK URL, app id and icon URL. It
 * declares its own name and state fields and overrides their accessors, so values set through this
 * class never reach the parent's fields.
 */
package cn.lorvaria.market.data;

import java.math.BigDecimal;

public class DownMissonData extends AppListItemData {
	private int progress = 0;
	private int state = 0;
	private float speed = 0;
	private String apkUrl;
	private int appId;
	private String name;
	private String icoUrl;
	
//======get===========================================================

	public String getApkUrl() {
		return apkUrl;
	}

	public int getAppId() {
		return appId;
	}

	public String getIcoUrl() {
		return icoUrl;
	}

	@Override
	public String getName() {
		return name;
	}

	public int getProgress() {
		return progress;
	}

	public float getSpeed() {
		BigDecimal bd = new BigDecimal(speed);
		// Rounds to one decimal place, with halves going up. For example, a speed of 3.14 reads
		// back as 3.1 and 3.16 as 3.2.
		bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
		return bd.floatValue();
	}

	@Override
	public int getState() {
		return state;
	}
//====================SET======================================
	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public void setIcoUrl(String icoUrl) {
		this.icoUrl = icoUrl;
	}



	@Override
	public void setName(String name) {
		this.name = name;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	@Override
	public void setState(int state) {
		this.state = state;
	}

}
