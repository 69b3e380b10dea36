/*
 * Holds an installed app's package name and PackageInfo together with its AppListItemData as a
 * plain mutable bean. Nothing ties the three fields to each other, so callers must keep them
 * consistent.
 */
package cn.lorvaria.data;

import android.content.pm.PackageInfo;

public class UpdateAppListItemData {
	private String packageName;//应用包名
	private PackageInfo packageInfo;//包信息
	private AppListItemData data;//应用的具体信息
	
	/**
	 * The no-argument constructor leaves all three fields null until the setters run.
	 */
	public UpdateAppListItemData(){
		
	}
	public UpdateAppListItemData(String packageName, PackageInfo packageInfo,AppListItemData data) {
		super();
		this.packageName = packageName;
		this.packageInfo = packageInfo;
		this.data = data;
	}
	public AppListItemData getData() {
		return data;
	}
	public PackageInfo getPackageInfo() {
		return packageInfo;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setData(AppListItemData data) {
		this.data = data;
	}
	public void setPackageInfo(PackageInfo packageInfo) {
		this.packageInfo = packageInfo;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	

}
