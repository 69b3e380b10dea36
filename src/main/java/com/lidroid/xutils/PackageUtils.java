/*
 * Helpers that ask the package manager whether an app is installed, launch an installed app by
 * package name, and hand an apk file to the system installer. On Android 7 and later the installer
 * gets a content URI from MyfileProvider; on older versions it gets a plain file URI.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.io.File;

import cn.lorvaria.market.MyfileProvider;

public class PackageUtils {
    /** MyfileProvider 在清单中的 authority */
    public static final String FILE_PROVIDER_AUTHORITY = "cn.lorvaria.market.fileprovider";

    private PackageUtils() {
        // Static helpers only; throwing also blocks instantiation through reflection.
        throw new AssertionError();
    }

    /**
     * 包名为 packageName 的应用是否已安装；null 或空为 false
     */
    public static boolean checkApkExist(Context context, String packageName) {
        return getInstalledAppInfoByPackageName(context, packageName) != null;
    }

    /**
     * 已安装应用的信息，未安装时为 null
     */
    public static PackageInfo getInstalledAppInfoByPackageName(Context context, String packageName) {
        if (packageName == null || packageName.length() == 0) {
            return null;
        }
        try {
            // Flags 0 ask only for basic package info; an unknown name throws
            // NameNotFoundException, which becomes null.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 启动已安装的应用
     */
    public static void startAPPFromPackageName(Context context, String packageName) {
        // Null when the package is not installed or has no launcher activity, in which case
        // nothing is started.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // Required when the context is not an Activity, since starting an activity from any
            // other context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 调用系统安装器安装 apk；文件不存在或为空时什么也不做
     */
    public static boolean installNormal(Context context, String filePath) {
        File file = new File(filePath);
        // A directory, a missing file or a zero-length file returns false before any intent is
        // built.
        if (!file.isFile() || file.length() <= 0) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // From Android 7, file URIs handed to other apps are rejected, so a provider URI with a
        // temporary read grant is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = MyfileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
