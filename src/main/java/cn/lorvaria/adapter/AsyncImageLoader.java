/*
 * Loads drawables for web images and installed apps. It returns a cached drawable at once, or
 * returns null while it fetches the image on a new thread and later hands it to an ImageCallback.
 * Both methods share one map of soft references keyed by URL or package name, so the garbage
 * collector may clear entries and force a reload. Each Handler is built on the calling thread,
 * which therefore needs a Looper, and the callback runs on that thread.
 */
package cn.lorvaria.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import cn.lorvaria.market.image.cache.ImageFileCache;
import cn.lorvaria.market.image.cache.ImageGetForHttp;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class AsyncImageLoader {
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private ImageFileCache fileCache = new ImageFileCache();

	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		if (imageUrl == null)
			return null;

		SoftReference<Drawable> reference = imageCache.get(imageUrl);
		Drawable drawable;

		if (reference != null) {
			drawable = reference.get();
			if (drawable != null) {
				return drawable;
			} else {
				// A memory miss or a cleared reference falls back to the file cache. A file hit is
				// returned directly without being put back into the memory map.
				drawable = fileCache.getImage(imageUrl);//从本地获取图片
				if (drawable == null) {
				} else {
					return drawable;
				}
			}
		} else {
			drawable = fileCache.getImage(imageUrl);//从本地获取图片
			if (drawable == null) {
			} else {
				return drawable;
			}
		}
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				Drawable loaded = (Drawable) message.obj;
				imageCallback.imageLoaded(loaded, imageUrl);
			}
		};
		new Thread() {
			public void run() {
				Drawable downloaded = ImageGetForHttp.downloadDrawable(imageUrl);
				imageCache.put(imageUrl, new SoftReference<Drawable>(downloaded));
				new ImageFileCache().saveDrwToSd(downloaded, imageUrl);
				// Sending through the handler moves the callback from the download thread to the
				// thread that called loadDrawable.
				Message message = handler.obtainMessage(0, downloaded);
				handler.sendMessage(message);
			}
		}.start();
		return null;
	}

	public Drawable loadAppIcoDrawable(final PackageInfo appPackageInfo, final Context context, final ImageCallback imageCallback) {
		// Unlike loadDrawable there is no file step: a miss loads the icon from the PackageManager
		// on a new thread and returns null.
		if (imageCache.containsKey(appPackageInfo.packageName)) {
			SoftReference<Drawable> softReference = imageCache.get(appPackageInfo.packageName);
			Drawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				Drawable loaded = (Drawable) message.obj;
				imageCallback.imageLoaded(loaded, appPackageInfo.packageName);
			}
		};

		new Thread() {
			@Override
			public void run() {
				Drawable appIcon = appPackageInfo.applicationInfo.loadIcon(context.getPackageManager());    //获取应用图标drawable
				imageCache.put(appPackageInfo.packageName, new SoftReference<Drawable>(appIcon));
				Message message = handler.obtainMessage(0, appIcon);
				handler.sendMessage(message);
			}
		}.start();
		return null;
	}

	public interface ImageCallback {
		void imageLoaded(Drawable drawable, String key);
	}
}
