/*
 * Keeps drawables keyed by URL in two levels: a per-instance access-ordered map of strong
 * references holding up to 30 entries, and a static soft-reference map shared by all instances.
 * Entries pushed out of the first level move to the second, and a hit in the second moves them
 * back.
 */
package cn.lorvaria.market.image.cache;

import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageMemoryCache {
	/**
	 * When a put makes the strong map hold 31 entries, its least recently used entry moves to the
	 * soft map, bringing the count back to 30.
	 */
	private static final int HARD_CACHE_CAPACITY = 30; // 硬引用缓存容量
	private static final ConcurrentHashMap<String, SoftReference<Drawable>> mSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Drawable>>(
			HARD_CACHE_CAPACITY / 2);

	/**
	 * 内容缓存
	 */
	private HashMap<String, Drawable> mHardBitmapCache = new LinkedHashMap<String, Drawable>(
			HARD_CACHE_CAPACITY / 2, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(
				Map.Entry<String, Drawable> entry) {
			if (size() > HARD_CACHE_CAPACITY) {
				// 当大于硬引用缓存容量时，将最不常用的元素put 软引用缓存中
				mSoftBitmapCache.put(entry.getKey(),
						new SoftReference<Drawable>(entry.getValue()));
				return true;
			} else {
				return false;
			}
		}
	};

	/**
	 * 从缓存中获取图片
	 */
	public Drawable getDrawableFromCache(String url) {
		// 先从内存缓存中获取图片
		synchronized (mHardBitmapCache) {
			final Drawable drawable = mHardBitmapCache.get(url);
			if (drawable != null) {
				// 将获取的元素放到首位
				mHardBitmapCache.remove(url);
				mHardBitmapCache.put(url, drawable);
				return drawable;
			}
		}
		// 再从软引用缓存中获取 实现二级缓存
		SoftReference<Drawable> bitmapReference = mSoftBitmapCache.get(url);
		if (bitmapReference != null) {
			// The garbage collector may have cleared the soft reference, giving null here.
			final Drawable drawable = bitmapReference.get();
			if (drawable != null) {
				// 将图片移回硬引用缓存
				mHardBitmapCache.put(url, drawable);
				mSoftBitmapCache.remove(url); // 从软引用缓存删除它
				return drawable;
			} else {
				// 软引用被回收移除缓存
				mSoftBitmapCache.remove(url);
			}
		}
		// Null means the URL is in neither level, so the image must be fetched again.
		return null;
	}

	/**
	 * 将图片存入cache
	 * 
	 */
	public void addDrawableToCache(String url, Drawable bd) {
		// A null drawable is never stored.
		if (bd != null) {
			// 添加到内存缓存
			synchronized (mHardBitmapCache) {
				mHardBitmapCache.put(url, bd);
			}
		}
	}
}
