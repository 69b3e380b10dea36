/*
 * Lists installed packages whose FLAG_SYSTEM bit is clear.
 */
package cn.lorvaria.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

public class PackageTool {

	/**
	 * 已安装的非系统应用
	 */
	public static List<PackageInfo> getInstalledNonSysAppList(Context context) {
		List<PackageInfo> list = new ArrayList<PackageInfo>();
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			// A package whose applicationInfo is null is kept, because its flags cannot be
			// checked.
			if (info.applicationInfo == null || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				list.add(info);
			}
		}
		return list;
	}
}
