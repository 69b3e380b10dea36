package cn.lorvaria.market.image.cache;

import android.graphics.drawable.Drawable;

import cn.lorvaria.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageGetForHttp {

	/**
	 * 一次性获取远程图片(只缓存策略)不会以任何方式存储图片 ，使用此方法注意缓存的实现.
	 */
	public static Drawable downloadDrawable(String url) {
		InputStream content;
		try {
			URL image_url = new URL(url);
			// Any failure here is logged and returns null, so callers must handle a null Drawable.
			content = image_url.openStream();
		} catch (MalformedURLException e1) {
			LogUtil.error(e1);
			return null;
		} catch (IOException e1) {
			LogUtil.error(e1);
			return null;
		} catch (Exception e2) {
			LogUtil.error(e2);
			return null;
		}
		return Drawable.createFromStream(content, "src");
	}

}
