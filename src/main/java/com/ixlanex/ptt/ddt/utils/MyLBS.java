/*
 * Polls a location server for the latest positions of either one group id or a list of user ids,
 * merges them into a static uid-keyed array, notifies a listener and stores newly changed points
 * in the database. Requests run on the "lbs" HandlerThread as message 0 carrying the target
 * string. After each request, startNextTime posts nextTimeRunnable to the main looper, which sends
 * message 0 again after at least five seconds, so polling repeats until the target becomes gid 0
 * or stopWork runs. A second "cache" thread replays the current points through showAll. The static
 * arrays outlive stopWork, which clears the singleton so the next getInstance starts new threads.
 */
package com.ixlanex.ptt.ddt.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixlanex.ptt.ddt.app.Config;
import com.ixlanex.ptt.ddt.app.UserConfig;
import com.ixlanex.ptt.ddt.data.DB;
import com.ixlanex.ptt.ddt.data.EchatUserProvider;
import com.ixlanex.ptt.ddt.entities.LocationInfo;
import com.ixlanex.ptt.ddt.entities.UserInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLBS {

    private static MyLBS instance;
    private static final String TAG = "MYLBS";
    /**
     * Both endpoints are built from Config.lbserverUrl once, when the singleton is created; isGid
     * decides which one a request uses.
     */
    private String urlGid = Config.lbserverUrl + "GPS/Gid";
    private String urlUid = Config.lbserverUrl + "GPS/Uids";
    /**
     * Current poll target: a gid as a decimal string, or comma-separated uids ending in ",0"; read
     * on the main, lbs and cache threads and passed back to the listener as paramIds.
     */
    private String paramIDS;
    /**
     * Per-target LastTime from the server, sent back as lastTime on the next request for that same
     * string; an unseen target sends an empty string. Only readDataByID reads and writes it, on
     * the lbs thread.
     */
    private HashMap<String, String> paramTimes = new HashMap<>();
    private HttpUtils httpUtils;
    private static int connTimeout = 3000;
    /**
     * Every known point keyed by uid; setListener replaces it with the database contents, and
     * polls add to or overwrite entries in place.
     */
    private static LongSparseArray<LocationInfo> locationInfos = new LongSparseArray<>();
    /**
     * Points added or changed by the latest parsed response, written to the database at the end of
     * readDataByID.
     */
    private static List<LocationInfo> newInfos = new ArrayList<LocationInfo>();
    private ResultListener listener;
    /**
     * Guards locationInfos while the lbs thread merges into it and the cache thread hands it to
     * the listener.
     */
    private Object mLock = new Object();
    private Handler handlerMain;
    private Handler handlerThread;
    private HandlerThread ht = new HandlerThread("lbs");
    private HandlerThread cacheHt;
    private Handler handlerCacheThread;
    /**
     * Posts whatever paramIDS holds when it fires, not the string that was last polled, so
     * switching targets redirects the pending poll, and switching to gid 0 drops it.
     */
    private Runnable nextTimeRunnable = new Runnable() {
        @Override
        public void run() {
            if (handlerThread != null && !TextUtils.isEmpty(paramIDS) && !"0".equals(paramIDS)) {
                handlerThread.obtainMessage(0, paramIDS).sendToTarget();
            }
        }
    };

    /**
     * Hands the listener the live array, not a copy, while holding mLock; the lbs thread updates
     * the points under the same lock.
     */
    private Runnable gidCatchRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "读取cache");
            long time = System.currentTimeMillis();
            synchronized (mLock) {
                if (listener != null)
                    listener.onChanged(paramIDS, locationInfos);
                Log.d(TAG, "读取cache完成,并且通知完成，耗时" + (System.currentTimeMillis() - time));
            }
        }
    };

    /**
     * Both threads are started before their Handlers are built, because getLooper waits for a
     * started thread's looper and a Handler needs one.
     */
    private MyLBS() {
        ht.start();

        cacheHt = new HandlerThread("cache");
        cacheHt.start();

        handlerMain = new Handler(Looper.getMainLooper());
        handlerThread = new Handler(ht.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // All poll requests use what 0 with the target string as obj, so removeMessages(0)
                // cancels every queued poll at once.
                if (msg.obj != null) {
                    readDataByID(((String) msg.obj));
                }
            }
        };
        handlerCacheThread = new Handler(cacheHt.getLooper());
    }

    /**
     * Lazily builds the singleton and its threads; after stopWork the next call builds a fresh
     * instance.
     */
    public static MyLBS getInstance() {
        if (instance == null) {
            instance = new MyLBS();
        }

        return instance;
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;

        // The database load runs on the lbs thread, queued behind any pending poll. If
        // DB.isWorking() is false or the load throws, the array and listener are left without this
        // refresh. The listener gets the live array, not a clone.
        handlerThread.post(new Runnable() {
            @Override
            public void run() {
                if (DB.isWorking()) {
                    try {
                        locationInfos = DB.getDB().findAllForLongSparseArray(LocationInfo.class, "uid");
                        if (locationInfos == null)
                            locationInfos = new LongSparseArray<LocationInfo>();
                        if (MyLBS.this.listener != null)
                            MyLBS.this.listener.onChanged(paramIDS, locationInfos);

                        Log.d(TAG, "从数据库得到坐标点：" + locationInfos.size());
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Runs one request for ids without changing paramIDS or cancelling queued polls. The request
     * still ends in startNextTime, which schedules the regular poll of paramIDS.
     */
    public void startOnce(String ids) {
        if (TextUtils.isEmpty(ids))
            return;

        handlerThread.obtainMessage(0, ids).sendToTarget();
    }

    public void startByGid(long gid) {
        Log.i("MainActivity", "需要定位：" + gid);

        if (TextUtils.isEmpty(urlGid)) {
            Log.e("DDT", "no url to get location info");
            return;
        }

        // A new target takes effect at once: the cached points are replayed, queued polls are
        // dropped, and gid 0 enqueues nothing, which stops polling.
        paramIDS = String.valueOf(gid);
        showAll();

        Log.d(TAG, "用户开启定位：" + paramIDS);
        handlerThread.removeMessages(0);
        if (!"0".equals(paramIDS) && !TextUtils.isEmpty(paramIDS)) {
            handlerThread.obtainMessage(0, paramIDS).sendToTarget();
        }
    }

    public void startByUids(String ids) {
        Log.i("MainActivity", "需要定位：" + ids);

        if (TextUtils.isEmpty(urlUid)) {
            Log.e("DDT", "no url to get location info");
            return;
        }
        if (TextUtils.isEmpty(ids))
            return;

        // The trailing ",0" makes isGid see a comma even for a single uid, e.g. "15" becomes
        // "15,0". getJsonFromWeb_Post strips it before sending.
        if (ids.endsWith(",0"))
            paramIDS = ids;
        else
            paramIDS = ids + ",0";
        showAll();

        Log.d(TAG, "用户开启定位：" + paramIDS);
        handlerThread.removeMessages(0);
        handlerThread.obtainMessage(0, paramIDS).sendToTarget();
    }

    /**
     * Nulls the handlers so that a nextTimeRunnable or startNextTime running later sends nothing,
     * then drops the singleton and listener.
     */
    public void stopWork() {
        if (ht != null)
            ht.quit();

        if (cacheHt != null)
            cacheHt.quit();

        if (handlerMain != null) {
            handlerMain.removeMessages(0);
        }
        handlerMain = null;

        if (handlerThread != null) {
            handlerThread.removeMessages(0);
        }
        handlerThread = null;

        if (handlerCacheThread != null) {
            handlerCacheThread.removeCallbacks(gidCatchRunnable);
        }
        handlerCacheThread = null;

        instance = null;
        listener = null;
    }

    /**
     * Runs on the lbs thread. A successful parse notifies the listener with a clone of the whole
     * array, while a caught exception goes to onError. Either way the new points are saved and the
     * next poll is scheduled, except on the two early returns, which schedule it themselves.
     */
    private void readDataByID(String params) {
        Log.d(TAG, "开始那数据了：" + params);
        long time = System.currentTimeMillis();
        String error = null;
        String result = null;
        try {
            String paramTime = paramTimes.get(params);
            if (paramTime == null)
                paramTime = "";
            result = getJsonFromWeb_Post(params, paramTime);
            Log.d(TAG, "从网上拿数据耗时：" + (System.currentTimeMillis() - time));
            Log.d(TAG, result);
            time = System.currentTimeMillis();
            if (!TextUtils.isEmpty(result)) {
                JSONObject jo = new JSONObject(result);

                // The new LastTime is kept before Result is checked, so a rejected response still
                // moves the cursor for this target.
                paramTime = jo.getString("LastTime");
                paramTimes.put(String.valueOf(params), paramTime);

                // The match is case-insensitive on the ending, so "OK" and "Ok" both pass; a
                // failure skips notification and the database save.
                Boolean resultOk = jo.getString("Result").toLowerCase(Locale.getDefault()).endsWith("ok");
                if (!resultOk) {
                    Log.d(TAG, "返回结果错误：" + result);
                    Log.d(TAG, "返回结果错误，解析耗时：" + (System.currentTimeMillis() - time) + "|" + paramIDS);
                    startNextTime();
                    return;
                }


                String UsersLatestGps = jo.getString("UsersLatestGps");
                // An empty string means nothing changed since lastTime, and the listener is not
                // called.
                if (TextUtils.isEmpty(UsersLatestGps)) {
                    Log.d(TAG, "无新定位");

                    startNextTime();
                    return;
                }
                // UsersLatestGps holds JSON array text inside a string field, so it is parsed a
                // second time.
                JSONArray joGps = new JSONArray(UsersLatestGps);
                if (locationInfos == null)
                    locationInfos = new LongSparseArray<LocationInfo>();
                if (newInfos == null) {
                    newInfos = new ArrayList<LocationInfo>();
                } else {
                    newInfos.clear();
                }

                // With no current user myUid stays 0, so only entries with uid 0 are skipped.
                long myUid = 0;
                UserInfo me = EchatUserProvider.getInstance().getMe();
                if (me != null)
                    myUid = me.getUid();
                synchronized (mLock) {
                    for (int i = 0; i < joGps.length(); i++) {
                        JSONObject jot = joGps.getJSONObject(i);
                        if (jot.has("UId")) {
                            long uid = jot.getLong("UId");
                            if (uid == myUid)
                                continue;

                            LocationInfo info = locationInfos.get(uid);
                            if (info != null) {
                                // a known point is only updated when it carries a new report time
                                if (!jot.has("RTime") || jot.getString("RTime").equals(info.getrTime()))
                                    continue;
                            } else {
                                info = new LocationInfo();
                            }
                            // Lat and Lon are required: getDouble throws JSONException when either
                            // is missing, which sends the whole response to the error path.
                            // Entries merged before it stay in the array.
                            info.setUid(jot.getLong("UId"));
                            info.setLat(jot.getDouble("Lat"));
                            info.setLon(jot.getDouble("Lon"));
                            if (jot.has("Speed"))
                                info.setSpeed(jot.getDouble("Speed"));

                            if (jot.has("ReportTime")) {
                                String reportTime = jot.getString("ReportTime");
                                if (!TextUtils.isEmpty(reportTime)) {
                                    // Strips a "/Date(...)/" wrapper so only the inner text is
                                    // stored, e.g. "/Date(123)/" becomes "123".
                                    reportTime = reportTime.replace("/Date(", "").replace(")/", "");

                                    info.setrTime(reportTime);
                                }
                            } else if (jot.has("RTime")) {
                                info.setrTime(jot.getString("RTime"));
                            }

                            if (jot.has("Direction")) {
                                info.setDirection(jot.getDouble("Direction"));
                            }
                            locationInfos.put(info.getUid(), info);
                            newInfos.add(info);
                        }
                    }
                }

                Log.d(TAG, "解析完成，耗时：" + (System.currentTimeMillis() - time));
                time = System.currentTimeMillis();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            error = e.getMessage();
        } catch (IOException e) {
            error = e.getMessage();
        } catch (JSONException e) {
            e.printStackTrace();
            error = e.getMessage();
        } catch (ParseException e) {
            e.printStackTrace();
            error = e.getMessage();
        } catch (HttpException e) {
            e.printStackTrace();
            error = e.getMessage();
        }

        // An empty response with no exception also reaches this branch, so the listener is
        // notified whenever any points are known. The clone keeps later merges out of the
        // listener's copy.
        if (TextUtils.isEmpty(error)) {
            synchronized (mLock) {

                if (listener != null && locationInfos != null
                        && locationInfos.size() > 0) {
                    listener.onChanged(paramIDS, locationInfos.clone());
                    Log.d(TAG, "通知完成，耗时：" + (System.currentTimeMillis() - time));
                }
            }
        } else {
            Log.e("SL", "错误：" + error + "\n" + result);
            // Read once: stopWork may clear the field from the main thread meanwhile.
            ResultListener listener = this.listener;
            if (listener != null) {
                listener.onError(error);
            }
        }

        // Also runs after an error, saving whatever newInfos holds at that point.
        saveLocationsToDB(newInfos);

        startNextTime();
    }

    private void saveLocationsToDB(List<LocationInfo> newInfos) {
        if (DB.getDB() != null) {
            long time = System.currentTimeMillis();
            try {
                DB.getDB().saveOrUpdateAll(newInfos);
            } catch (DbException e) {
                e.printStackTrace();
            }
            Log.d("DB", "存储定位点：" + newInfos.size() + "个，用时：" + (System.currentTimeMillis() - time));
        }
    }

    private void startNextTime() {
        // Polling is not scheduled when a poll is already queued, for example after a
        // user-requested target change, or after stopWork. The delay is mapUpdateTime seconds with
        // a floor of five: 3 gives 5000 ms and 10 gives 10000 ms. Removing the earlier callback
        // keeps at most one pending.
        if (handlerThread != null && !handlerThread.hasMessages(0) && handlerMain != null) {
            handlerMain.removeCallbacks(nextTimeRunnable);
            handlerMain.postDelayed(nextTimeRunnable, (UserConfig.mapUpdateTime > 5 ? UserConfig.mapUpdateTime : 5) * 1000);
            Log.d("SL-AUTO", "自动：" + (UserConfig.mapUpdateTime > 5 ? UserConfig.mapUpdateTime : 5) * 1000);
        } else {
            Log.d("SL-AUTO", "用户打断了本次自动刷新");
        }
    }

    private String getJsonFromWeb_Post(String paramsOrg, String paramTime) throws ParseException, HttpException, IOException {
        String result = "";
        String params = new String(paramsOrg);
        // An empty target returns "", which readDataByID treats as a response with no data.
        if (TextUtils.isEmpty(params)) {
            return result;
        }

        // One HttpUtils with the three-second connection timeout is created on first use and
        // reused for every request.
        if (httpUtils == null) {
            httpUtils = new HttpUtils(connTimeout);
        }

        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("lastTime", paramTime);
        requestParams.addBodyParameter("LocationType", "5");

        if (isGid(params)) {
            requestParams.addBodyParameter("gid", params);
            ResponseStream stream = httpUtils.sendSync(HttpRequest.HttpMethod.POST, urlGid, requestParams);
            result = stream.readString();
        } else {
            // Removes the marker added by startByUids, e.g. "15,0" is sent as "15".
            if (params.endsWith(",0"))
                params = params.substring(0, params.length() - 2);
            requestParams.addBodyParameter("ids", params);
            ResponseStream stream = httpUtils.sendSync(HttpRequest.HttpMethod.POST, urlUid, requestParams);
            result = stream.readString();
        }


        return result;
    }

    public LocationInfo getLocateInfo(long uid) {
        // Returns the live entry from the shared array, or null for an unknown uid.
        return locationInfos != null ? locationInfos.get(uid) : null;
    }

    private boolean isGid(String paramIds) {
        // Only a comma after the first character marks a uid list: "5" and ",5" count as gids,
        // "5,0" does not.
        return paramIds.indexOf(",") > 0 ? false : true;
    }

    /**
     * Callbacks run on the lbs or cache thread, never on the main thread.
     */
    public interface ResultListener {
        void onChanged(String paramIds, LongSparseArray<LocationInfo> infos);

        void onError(String error);
    }

    public void showAll() {
        // Replays the current points to the listener on the cache thread without starting a
        // request.
        handlerCacheThread.post(gidCatchRunnable);
    }
}
