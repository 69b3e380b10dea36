// Stand-in for xUtils 2's HttpUtils (library not served here): GET requests and resumable downloads on a
// small thread pool, over the JDK's HttpURLConnection.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3);

    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        return this;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>(url, null, false, callBack);
        POOL.execute(handler);
        return handler;
    }

    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<File>(url, new File(target), autoResume, callBack);
        handler.queued();
        POOL.execute(handler);
        return handler;
    }
}
