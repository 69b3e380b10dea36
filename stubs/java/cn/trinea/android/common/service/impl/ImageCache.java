// Stand-in for trinea android-common's ImageCache (library not served here): loads an image from memory,
// then the cache folder, then the network, off the main thread, and sets it on the ImageView passed,
// if that view still wants the same URL.
package cn.trinea.android.common.service.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageCache {
    private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(64);
    private final Map<View, String> wanted = new WeakHashMap<View, String>();
    private final ExecutorService pool = Executors.newFixedThreadPool(2);
    private String cacheFolder;

    /**
     * This stub loads nothing and always returns true, whereas the library's initData restores the
     * image cache saved under the tag.
     */
    public boolean initData(Context context, String tag) {
        return true;
    }

    public void setContext(Context context) {
    }

    public void setCacheFolder(String cacheFolder) {
        this.cacheFolder = cacheFolder;
    }

    public boolean get(final String url, View view) {
        if (url == null || !(view instanceof ImageView)) {
            return false;
        }
        final ImageView imageView = (ImageView) view;
        wanted.put(imageView, url);
        Bitmap bitmap = memory.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return true;
        }
        pool.execute(new Runnable() {
            public void run() {
                final Bitmap loaded = load(url);
                if (loaded == null) {
                    return;
                }
                memory.put(url, loaded);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (url.equals(wanted.get(imageView))) {
                            imageView.setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
        return false;
    }

    private Bitmap load(String url) {
        File file = cacheFolder == null ? null : new File(cacheFolder, Integer.toHexString(url.hashCode()));
        try {
            byte[] data;
            if (file != null && file.isFile()) {
                data = read(new java.io.FileInputStream(file));
            } else {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                data = read(connection.getInputStream());
                if (file != null) {
                    file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(data);
                    out.close();
                }
            }
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
