/*
 * Stores images as PNG files on external storage. Each file is named by the MD5 of its URL, so
 * saveDrwToSd and getImage arrive at the same path.
 */
package cn.lorvaria.market.image.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import cn.lorvaria.tools.Md5Tool;
import cn.lorvaria.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;

/** Images saved on external storage, one file per URL; ImageGetForHttp downloads them. */
public class ImageFileCache {
	private static final String CACHE_FOLDER = Environment.getExternalStorageDirectory() + "/market/ImageFileCache";

	private File fileFor(String url) {
		// The lowercase MD5 hex always gives a 32-character name that is valid as a file name,
		// whatever characters the URL holds.
		return new File(CACHE_FOLDER, Md5Tool.md5(url));
	}

	public Drawable getImage(String url) {
		File file = fileFor(url);
		// Returns null when no file has been saved for this URL.
		return file.exists() ? Drawable.createFromPath(file.getPath()) : null;
	}

	public void saveDrwToSd(Drawable drawable, String url) {
		// ImageGetForHttp decodes into a BitmapDrawable; a failed download gives null.
		if (!(drawable instanceof BitmapDrawable))
			return;
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		File file = fileFor(url);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			LogUtil.error(e);
		}
	}
}
