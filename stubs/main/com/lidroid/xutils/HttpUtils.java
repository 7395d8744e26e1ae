// Stand-in for xUtils 2 (com.lidroid.xutils): HttpUtils on HttpURLConnection (so the JVM proxy settings apply);
// a status of 300 or more is an HttpException.
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Each asynchronous request runs on a newly started daemon thread, instead of the shared thread
 * pool that xUtils 2 uses.
 */
public class HttpUtils {
    private final int timeout;

    public HttpUtils(int connTimeout) {
        this.timeout = connTimeout;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack) {
        return start(new HttpHandler<T>(this, method, url, params, callBack, null));
    }

    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
        return start(new HttpHandler<File>(this, HttpRequest.HttpMethod.GET, url, null, callBack, new File(target)));
    }

    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
        try {
            return new ResponseStream(connect(method, url, params).getInputStream());
        } catch (IOException e) {
            throw new HttpException(e);
        }
    }

    private <T> HttpHandler<T> start(HttpHandler<T> handler) {
        Thread thread = new Thread(handler, "HttpUtils");
        thread.setDaemon(true);
        thread.start();
        return handler;
    }

    /** Sends the request; a GET carries the parameters in the query, a POST in a form body. */
    public HttpURLConnection connect(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws IOException, HttpException {
        String form = params == null ? "" : params.toFormBody();
        boolean post = method == HttpRequest.HttpMethod.POST;
        if (!post && form.length() > 0) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + form;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setRequestMethod(method.name());
        if (post) {
            byte[] body = form.getBytes("UTF-8");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
        }
        int status = conn.getResponseCode();
        if (status >= 300) {
            String message = "HTTP " + status + " " + conn.getResponseMessage();
            conn.disconnect();
            throw new HttpException(message);
        }
        return conn;
    }
}
