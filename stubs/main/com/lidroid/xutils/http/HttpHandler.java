// Stand-in for xUtils 2 (com.lidroid.xutils): one asynchronous request (a String body, or a download to a file),
// run on its own thread and reported on the main looper.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Cancelling only sets a flag, and nothing reports the cancellation, unlike xUtils 2, which calls
 * onCancelled. onLoading is posted after every chunk of up to 64 KB, with no rate limit.
 */
public class HttpHandler<T> implements Runnable {
    private final HttpUtils http;
    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final RequestCallBack<T> callBack;
    private final File target;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;

    public HttpHandler(HttpUtils http, HttpRequest.HttpMethod method, String url, RequestParams params,
                       RequestCallBack<T> callBack, File target) {
        this.http = http;
        this.method = method;
        this.url = url;
        this.params = params;
        this.callBack = callBack;
        this.target = target;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        onMain(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        Object result;
        try {
            HttpURLConnection conn = http.connect(method, url, params);
            result = target == null ? new ResponseStream(conn.getInputStream()).readString()
                    : download(conn.getInputStream(), conn.getContentLengthLong());
        } catch (final IOException e) {
            fail(new HttpException(e));
            return;
        } catch (HttpException e) {
            fail(e);
            return;
        }
        if (cancelled) {
            return;
        }
        final ResponseInfo<T> info = new ResponseInfo<T>((T) result);
        onMain(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(info);
            }
        });
    }

    private File download(InputStream in, final long total) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buf = new byte[65536];
            long current = 0;
            for (int n; !cancelled && (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                current += n;
                final long now = current;
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onLoading(total, now, false);
                    }
                });
            }
        } finally {
            out.close();
            in.close();
        }
        return target;
    }

    private void fail(final HttpException e) {
        if (!cancelled) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    callBack.onFailure(e, e.getMessage());
                }
            });
        }
    }

    private void onMain(Runnable r) {
        if (callBack != null) {
            main.post(r);
        }
    }
}
