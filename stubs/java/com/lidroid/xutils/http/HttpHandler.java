// Stand-in for xUtils 2's HttpHandler (library not served here): one GET or download run on HttpUtils'
// pool, its state, and its cancellation. Callbacks are posted to the main thread; cancel() calls
// onCancelled() at once.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> implements Runnable {
    private final String url;
    private final File target;
    private final boolean autoResume;
    private final RequestCallBack<T> callBack;
    private volatile State state = State.WAITING;
    private volatile boolean cancelled;

    public HttpHandler(String url, File target, boolean autoResume, RequestCallBack<T> callBack) {
        this.url = url;
        this.target = target;
        this.autoResume = autoResume;
        this.callBack = callBack;
    }

    public State getState() {
        return state;
    }

    public RequestCallBack<T> getRequestCallBack() {
        return callBack;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        if (cancelled || state == State.SUCCESS || state == State.FAILURE) {
            return;
        }
        cancelled = true;
        state = State.CANCELLED;
        if (callBack != null) {
            callBack.onCancelled();
        }
    }

    public void queued() {
        post(new Runnable() {
            public void run() {
                callBack.onWait();
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        if (cancelled) {
            return;
        }
        state = State.STARTED;
        post(new Runnable() {
            public void run() {
                callBack.onStart();
            }
        });
        HttpURLConnection connection = null;
        try {
            // A failed connection or read goes straight to onFailure in this stub, without the
            // retries that xUtils 2 makes by default.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            long done = 0;
            if (target != null && autoResume && target.isFile()) {
                done = target.length();
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            final T result;
            if (target != null && code == 416) {
                result = (T) target;
            } else if (code >= 400) {
                throw new HttpException("HTTP " + code + " " + connection.getResponseMessage());
            } else if (target != null) {
                if (code != 206) {
                    done = 0;
                }
                result = (T) download(connection.getInputStream(), done, done + connection.getContentLengthLong());
            } else {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                copy(connection.getInputStream(), body, 0, -1);
                result = (T) body.toString("UTF-8");
            }
            if (cancelled) {
                return;
            }
            state = State.SUCCESS;
            post(new Runnable() {
                public void run() {
                    callBack.onSuccess(new ResponseInfo<T>(result));
                }
            });
        } catch (final Exception e) {
            if (cancelled) {
                return;
            }
            state = State.FAILURE;
            post(new Runnable() {
                public void run() {
                    callBack.onFailure(e instanceof HttpException ? (HttpException) e : new HttpException(e), e.toString());
                }
            });
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private File download(InputStream in, long done, long total) throws Exception {
        target.getAbsoluteFile().getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(target, done > 0);
        try {
            copy(in, out, done, total);
        } finally {
            out.close();
        }
        return target;
    }

    private void copy(InputStream in, OutputStream out, long done, final long total) throws Exception {
        byte[] buffer = new byte[8192];
        long lastNotice = -1;
        int n;
        try {
            while (!cancelled && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (target != null) {
                    state = State.LOADING;
                    long now = System.nanoTime() / 1000000;
                    if (lastNotice < 0 || now - lastNotice >= callBack.getRate() || done == total) {
                        lastNotice = now;
                        final long current = done;
                        post(new Runnable() {
                            public void run() {
                                callBack.onLoading(total, current, false);
                            }
                        });
                    }
                }
            }
        } finally {
            in.close();
        }
    }

    private void post(final Runnable call) {
        if (callBack == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!cancelled) {
                    call.run();
                }
            }
        });
    }

    public enum State {
        WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
    }
}
