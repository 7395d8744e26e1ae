/*
 * Polls an HTTP service for the latest positions of a group or a list of users and reports them to
 * one listener. getInstance builds a singleton that starts a worker HandlerThread. startByGid or
 * startByUids stores the query and queues a message, and the worker's handler answers each message
 * with readData. readData posts the form, parses the JSON reply into PointInfo objects keyed by
 * UId, and hands a copy to handlerMain, which calls the listener. It then schedules the next poll
 * through handlerMain after intervalMillis, so polling continues until stop quits the thread. The
 * query fields are written by the start methods and read on the worker.
 */
package com.ixlanex.locate.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.Log;

import com.ixlanex.locate.mod.PointInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLBS {

    private static MyLBS instance;

    private String urlGid = "http://203.0.113.23:8090/GPS/TestGid";
    private String urlUid = "http://203.0.113.23:8090/GPS/TestUids";

    /**
     * Sent as lastTime. Each start call resets it to empty, and after every reply it becomes the
     * server's LastTime, so later polls ask only from that point on.
     */
    private String paramTime;
    /**
     * The group id as text, or the string passed to startByUids; an empty value makes the request
     * return nothing.
     */
    private String paramIDS;

    private boolean useGid = true;

    private long intervalMillis;

    private ResultListener listener;

    /**
     * Maps UId to the latest point, and the worker rebuilds it on each successful reply; only
     * clones leave the worker thread.
     */
    private LongSparseArray<PointInfo> users;

    public static MyLBS getInstance() {
        if (instance == null) {
            instance = new MyLBS();
        }

        return instance;
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public void setURL(String URL) {
    }

    private HandlerThread ht;

    private Handler handlerMain;
    private Handler threadHandler;

    private MyLBS() {
        ht = new HandlerThread("lbs");
        ht.start();
        // The no-argument Handler binds to the looper of the thread that first calls getInstance.
        // That thread must have a looper, and onChanged runs on it.
        handlerMain = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (listener != null && msg.obj != null && msg.obj instanceof LongSparseArray) {
                    listener.onChanged((LongSparseArray<PointInfo>) msg.obj);
                }
            }
        };
        // Every message on the worker looper triggers one poll, whatever its what or obj.
        threadHandler = new Handler(ht.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                readData();
            }
        };
    }

    public synchronized void startByGid(long gid, long second) {
        if (TextUtils.isEmpty(urlGid)) {
            return;
        }
        useGid = true;
        paramIDS = String.valueOf(gid);
        paramTime = "";
        intervalMillis = second * 1000;

        // Dropping the queued poll and sending a fresh one makes the new query take effect at
        // once; readData does not read the obj flag.
        threadHandler.removeMessages(0);
        threadHandler.obtainMessage(0, true).sendToTarget();
    }

    public synchronized void startByUids(String ids, long second) {
        if (TextUtils.isEmpty(urlUid)) {
            return;
        }
        // Repeating the current id string is ignored, so polling is not restarted. A null ids
        // throws NullPointerException.
        if (ids.equals(paramIDS)) {
            return;
        }
        useGid = false;

        intervalMillis = second * 1000;
        paramIDS = ids;
        paramTime = "";

        threadHandler.removeMessages(0);
        threadHandler.obtainMessage(0, false).sendToTarget();
    }

    /**
     * Quits the worker looper and removes pending refreshes from handlerMain. The next getInstance
     * builds a new instance with a new thread.
     */
    public void stop() {
        ht.quit();
        handlerMain.removeCallbacksAndMessages(null);
        instance = null;
    }

    private void readData() {
        String error = null;
        // ids is captured before the network call so that a start call that changes paramIDS in
        // the meantime can be detected below.
        String ids = paramIDS;
        try {
            String result = getDataFromWebNew(useGid);
            if (!TextUtils.isEmpty(result)) {

                JSONObject jo = new JSONObject(result);
                // kept only while the ids asked for are still the current ones
                synchronized (this) {
                    if (TextUtils.equals(ids, paramIDS)) {
                        paramTime = jo.getString("LastTime");
                    }
                }

                // The lower-cased Result must be a suffix of "ok", so "OK" passes. Other values
                // clear users, and then nothing is delivered.
                Boolean resultOk = "ok".endsWith(jo.getString("Result").toLowerCase(Locale.getDefault()));
                if (!resultOk) {
                    Log.d("SL", "返回结果：" + result);
                    users = null;
                } else {
                    JSONArray joGps = new JSONArray(jo.getString("UsersLatestGps"));

                    if (users == null) {
                        users = new LongSparseArray<>();
                    }
                    users.clear();

                    for (int i = 0; i < joGps.length(); i++) {
                        JSONObject jot = joGps.getJSONObject(i);
                        long UId = jot.getLong("UId");

                        PointInfo info = new PointInfo();
                        info.setUid(UId);
                        info.setSpeed(jot.getLong("Speed"));
                        info.setrTime(jot.getString("RTime"));
                        info.setLat(jot.getDouble("Lat"));
                        info.setLon(jot.getDouble("Lon"));
                        info.setDirection(jot.getDouble("Direction"));

                        users.put(UId, info);
                    }
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            error = e.getMessage();
        } catch (IOException e) {
            error = e.getMessage();
        } catch (JSONException e) {
            e.printStackTrace();
            error = e.getMessage();
        }

        if (TextUtils.isEmpty(error)) {
            if (listener != null && users != null && users.size() > 0) {
                // Sends a clone so the main thread reads a snapshot while the worker clears and
                // refills users on the next poll. onError below runs on the worker thread instead.
                handlerMain.obtainMessage(0, users.clone()).sendToTarget();
            }
        } else {
            Log.e("SL", "错误：" + error);
            if (listener != null) {
                listener.onError(error);
            }
        }

        // A queued message means a start call arrived during this poll, and that message will poll
        // and reschedule itself. Otherwise the next poll is posted after intervalMillis, for
        // example 5000 ms for second = 5.
        if (!threadHandler.hasMessages(0)) {
            handlerMain.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("SL-AUTO", "自动刷新位置" + intervalMillis);
                    threadHandler.obtainMessage(0).sendToTarget();
                }
            }, intervalMillis);
        } else {
            Log.d("SL-AUTO", "用户打断了本次自动刷新");
        }
    }

    /**
     * Builds the same form with Apache HttpClient and returns the body for any status code;
     * readData calls getDataFromWebNew instead.
     */
    private String getDataFromWeb(boolean byGid)
            throws ClientProtocolException, IOException {
        String s;
        if (TextUtils.isEmpty(paramIDS)) {
            s = "";
        } else {
            ArrayList<BasicNameValuePair> pairs = new ArrayList<>();
            if (byGid) {
                pairs.add(new BasicNameValuePair("gid", paramIDS));
            } else {
                pairs.add(new BasicNameValuePair("ids", paramIDS));
            }
            pairs.add(new BasicNameValuePair("lastTime", paramTime));

            UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs);

            HttpPost hp;
            if (byGid) {
                hp = new HttpPost(urlGid);
            } else {
                hp = new HttpPost(urlUid);
            }
            hp.setEntity(p_entity);

            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse hr = httpClient.execute(hp);

            if (hr.getStatusLine().getStatusCode() == 200) {
                s = EntityUtils.toString(hr.getEntity());
            } else {
                s = EntityUtils.toString(hr.getEntity());
            }
        }
        return s;
    }

    private String getDataFromWebNew(boolean byGid) throws IOException {
        if (!TextUtils.isEmpty(paramIDS)) {
            URL url;
            if (byGid) {
                url = new URL(urlGid);
            } else {
                url = new URL(urlUid);
            }
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoOutput(true);

            // Produces a body like gid=12&lastTime= on the first poll. Values are appended without
            // URL encoding and turned into bytes with the platform default charset.
            StringBuffer params = new StringBuffer();
            if (byGid) {
                params.append("gid").append("=").append(paramIDS);
            } else {
                params.append("ids").append("=").append(paramIDS);
            }
            params.append("&").append("lastTime").append("=").append(paramTime);

            byte[] bytes = params.toString().getBytes();
            // 请求体必须在读取响应之前写出
            httpURLConnection.getOutputStream().write(bytes);
            // For error statuses such as 404 or 500 getInputStream throws an IOException, which
            // readData turns into an onError call.
            InputStream inputStream = httpURLConnection.getInputStream();

            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            byte[] data = outStream.toByteArray();
            outStream.close();
            inputStream.close();
            return new String(data, "UTF-8");
        }

        // With no id set, readData gets an empty string, skips parsing and reports no error, but
        // still schedules the next poll.
        return "";
    }

    /**
     * onChanged receives a copy on handlerMain's thread, while onError is called on the worker
     * thread.
     */
    public interface ResultListener {
        void onChanged(LongSparseArray<PointInfo> points);

        void onError(String error);
    }
}
