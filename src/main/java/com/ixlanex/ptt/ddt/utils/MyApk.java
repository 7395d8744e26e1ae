/*
 * Checks a server for a newer build of this app, downloads the package it points to, and installs
 * it. checkVersion posts the app key, version code, subscriber id and device text, and turns the
 * reply into the shared newVersion field. downLoadFile, downLoadBySystem and hasNewVersion all
 * read that field, so checkVersion must succeed before either download can start. The downHandler
 * field marks an in-app download as running: checkVersion refuses to run while it is set, and the
 * download, install and stop paths clear it. installAPK or the shell-based installApk then
 * installs the file.
 */
package com.ixlanex.ptt.ddt.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixlanex.ptt.ddt.app.Config;
import com.ixlanex.ptt.ddt.data.EchatAppConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Observable;

import org.simple.eventbus.EventBus;

/**
 * app升级更新功能，下载，安装
 */
public class MyApk extends Observable {
    public static final int STATUS_NEEDCHECK = 0;
    public static final int STATUS_CHECKING = 1;
    public static final int STATUS_CHECKED = 2;
    public static final int STATUS_NEED_UPDATE = 3;

    /**
     * Preference key under which downLoadBySystem stores the DownloadManager id, which
     * DownLoadReceiver reads back to recognise its own completed download.
     */
    public static final String CONFIG_DOWNLOAD_FILE_ID = "CONFIG_DOWNLOAD_FILE_ID";

    /**
     * Re-created on demand in checkNewVersion and downLoadFile if it is ever null, always with the
     * 3000 ms connection timeout.
     */
    HttpUtils httpUtils;
    private Context context;
    /**
     * Read only when an in-app download succeeds; it stays at whatever the last four-argument
     * downLoadFile or stopDownLoad set, so the two-argument overload inherits it.
     */
    private boolean autoInstall = true;

    /**
     * Private so callers share the one instance from getInstance, which keeps newVersion,
     * downHandler and the listeners in one place.
     */
    private MyApk() {
        super();
        httpUtils = new HttpUtils(connTimeOut);
    }

    static private MyApk instance;

    /**
     * Lazily creates the shared instance on first call with no locking, so the first call is
     * expected from a single thread.
     */
    static public MyApk getInstance() {
        if (instance == null) {
            instance = new MyApk();
        }
        return instance;
    }

    /**
     * Returns an empty string rather than null if the package lookup fails.
     */
    public String getVersionName(Context context) {
        String version = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Returns 0 if the package lookup fails; checkVersion sends this value as the current version.
     */
    public int getVersionCode(Context context) {
        int version = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    private static final int connTimeOut = 3000;
    /**
     * Set only by a successful check; a null value or an empty downLoadUrl means there is nothing
     * to download.
     */
    private VersionInfo newVersion;

    /**
     * 检查新版本
     */
    @SuppressWarnings("unchecked")
    private void checkNewVersion(String appKey, String appVersionCode,
                                 String imsi, String productInfo, RequestCallBack<String> requestCallBack) {
        // productInfo is not validated here, only the key, version and subscriber id; on failure
        // the callback gets onFailure directly and no request is sent.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appVersionCode)
                || TextUtils.isEmpty(imsi)) {
            if (requestCallBack != null) {
                requestCallBack.onFailure(new HttpException("参数错误，有无效值"),
                        "参数错误，有无效值");
            }
            return;
        }

        if (httpUtils == null) {
            httpUtils = new HttpUtils(connTimeOut);
        }
        RequestParams params = new RequestParams();
        // Form body fields sent as a POST; the server reply body is parsed by
        // getVersionInfoByResult.
        params.addBodyParameter("AppID", appKey);
        params.addBodyParameter("Version", appVersionCode);
        params.addBodyParameter("MSIS", imsi);
        params.addBodyParameter("ProductInfo", productInfo);

        httpUtils.send(HttpRequest.HttpMethod.POST, Config.checkApkVersionUrl,
                params, requestCallBack);
    }

    /**
     * 下载
     *
     * @param saveFilePath 保存到
     * @param lisenter     结果回调
     */
    public void downLoadFile(String saveFilePath, DownLoadLisenter lisenter,
                             boolean isAutoInstall, Context context) {
        // Stores the install flag and context used later by the success callback, then delegates.
        this.autoInstall = isAutoInstall;
        this.context = context;
        downLoadFile(saveFilePath, lisenter);
    }

    /**
     * Cancels any running in-app download and clears the handler so checkVersion and downLoadFile
     * can run again; autoInstall is reset so a later two-argument download will not install unless
     * re-enabled.
     */
    public void stopDownLoad() {
        if (downHandler != null) {
            if (!downHandler.isCancelled()) {
                downHandler.cancel();
            }
        }
        downHandler = null;
        this.autoInstall = false;
    }

    /**
     * 下载
     *
     * @param saveFilePath 保存到
     * @param lisenter     结果回调
     */
    public void downLoadFile(String saveFilePath, DownLoadLisenter lisenter) {
        // The listener is replaced even when the call fails or a download is already running, so
        // the newest caller receives all further progress and results.
        downLoadLisenter = lisenter;
        if (newVersion == null || TextUtils.isEmpty(newVersion.downLoadUrl)) {
            if (downLoadLisenter != null) {
                downLoadLisenter.onError("下载失败，请重试");
            }
            return;
        }

        if (httpUtils == null) {
            httpUtils = new HttpUtils(connTimeOut);
        }

        // Falls back to ddt.apk at the root of external storage.
        if (TextUtils.isEmpty(saveFilePath)) {
            saveFilePath = Environment.getExternalStorageDirectory().getPath()
                    + File.separator + "ddt.apk";
        }

        // A download already in flight is not restarted; the new listener simply takes over its
        // callbacks.
        if (downHandler == null) {
            Log.d("APKUTILS", "从" + newVersion.downLoadUrl + "\n下载到：" + saveFilePath);
            downHandler = httpUtils.download(
                    newVersion.downLoadUrl,
                    saveFilePath,
                    new RequestCallBack<File>() {

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            Log.d("APKUTILS", "下载成功：" + responseInfo.result.getAbsolutePath());
                            // Cleared before notifying so a listener may start a new check or
                            // download from inside the callback.
                            downHandler = null;
                            if (downLoadLisenter != null) {
                                downLoadLisenter.onDownLoad(responseInfo.result
                                        .getAbsolutePath());
                            }
                            // Installation needs the context passed through the four-argument
                            // overload; with only the two-argument call the context may still be
                            // null and nothing is installed.
                            if (autoInstall && context != null) {
                                installAPK(context, responseInfo.result
                                        .getAbsolutePath());
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Log.d("APKUTILS", "下载失败：" + msg);
                            if (downLoadLisenter != null) {
                                downLoadLisenter.onError(msg);
                            }
                            // Clearing the handler on failure allows a retry through downLoadFile.
                            downHandler = null;
                        }

                        @Override
                        public void onLoading(long total, long current,
                                              boolean isUploading) {
                            super.onLoading(total, current, isUploading);

                            // Progress is stored as a whole percent, for example 512 of 2048 bytes
                            // gives 512*100/2048 = 25, and is reported as 25 of 100 rather than
                            // raw bytes.
                            MyApk.this.current = (int) (current * 100 / total);

                            Log.d("APKUTILS", "下载进度：" + current + "/"
                                    + total);
                            if (downLoadLisenter != null) {
                                downLoadLisenter.onDownLoading(MyApk.this.current, 100);
                            }
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                        }
                    });
        }
    }

    /**
     * Listens for DownloadManager completions and reacts only to the id saved by downLoadBySystem;
     * it reports and logs the file but does not install it.
     */
    public class DownLoadReceiver extends BroadcastReceiver {
        public IntentFilter getFilter() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.DOWNLOAD_COMPLETE");
            return filter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // Both the stored id and the intent extra default to 0, so the comparison below
                // only matches a download this class enqueued or a broadcast carrying no id while
                // nothing is stored.
                long id = EchatAppConfig.startWork(context).getLong(CONFIG_DOWNLOAD_FILE_ID,
                        0);
                long downId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, 0);

                if (id == downId) {
                    Toast.makeText(context, "下载完成了....", Toast.LENGTH_LONG)
                            .show();
                    String uriString;
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downId);
                    DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    Cursor cursor = dManager.query(query);
                    // The cursor is closed on every branch; uriString stays null if the row or the
                    // local URI column is absent.
                    if (cursor != null && cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);

                        if (columnIndex >= 0) {
                            uriString = cursor.getString(columnIndex);
                        } else {
                            uriString = null;
                        }
                        cursor.close();
                    } else {
                        if (cursor != null) {
                            cursor.close();
                        }
                        uriString = null;
                    }

                    // Only content: URIs are opened through the resolver; file: or null values go
                    // straight to the log line.
                    if (!TextUtils.isEmpty(uriString) && uriString.startsWith("content:")) {
                        Uri uri = Uri.parse(uriString);
                        cursor = context.getContentResolver().query(uri,
                                null,
                                null,
                                null,
                                null);

                        if (cursor == null) {
                            return;
                        }
                        // Print every column of the downloaded content row
                        if (cursor.moveToFirst()) {
                            final int columnCount = cursor.getColumnCount();
                            do {
                                for (int i = 0; i < columnCount; i++) {
                                    String columnName = cursor.getColumnName(i);
                                    String value = cursor.getString(i);
                                    if (value != null) {
                                        System.out
                                                .println(columnName + ": " + value);
                                    } else {
                                        System.out.println(columnName + ": null");
                                    }
                                }
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    }

                    // Logged whether or not a URI was found, so a null here means the query
                    // returned nothing usable.
                    Log.d("APKUTILS", "文件位置：" + uriString);
                }
            }
        }
    }

    /**
     * Non-null exactly while an in-app download started by downLoadFile is pending.
     */
    private HttpHandler<File> downHandler;

    /**
     * True only after a check returned a download URL; a check that found no update leaves
     * downLoadUrl empty, so this gives false.
     */
    public boolean hasNewVersion() {
        if (newVersion == null || TextUtils.isEmpty(newVersion.downLoadUrl)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Uses the subscriber id and falls back to the device id when it is empty; the result is sent
     * as the MSIS field.
     */
    public String getIMSI(Context context) {
        TelephonyManager mTelephonyMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = mTelephonyMgr.getSubscriberId();
        if (TextUtils.isEmpty(imsi)) {
            imsi = mTelephonyMgr.getDeviceId();
        }
        return imsi;
    }

    /**
     * Joins manufacturer, brand and model with underscores, for example a device reporting A, B
     * and C 1 gives "A_B_C 1" before checkVersion strips its spaces.
     */
    public static String getPhoneInfo() {
        String phoneInfo = null;
        try {
            phoneInfo = Build.MANUFACTURER + "_" + Build.BRAND + "_" + Build.MODEL;
        } catch (Exception e) {

        }
        return phoneInfo;
    }

    /**
     * 检查更新
     */
    public void checkVersion(Context context, CheckResultLisenter lisenter) {
        // A running download blocks a new check; the listener is told via isDownLoading and no
        // request is made.
        if (downHandler != null) {
            if (lisenter != null) {
                lisenter.isDownLoading();
            }
            return;
        }
        StringBuffer appKeySB = new StringBuffer();
        // App key is the three Config values joined by underscores, name_vname_env.
        appKeySB.append(Config.defaultName).append("_").append(Config.defaultVName).append("_").append(Config.defaultUpgradeENV);

        String imsi = getIMSI(context);
        String version = String.valueOf(getVersionCode(context));
        // Spaces are removed from the device text, while spaces in the appended location string
        // are later turned into dashes.
        String productInfo = getPhoneInfo().replace(" ", "");

        // Uses the last location posted on the event bus under the "onlocate" tag, if any,
        // appended after another underscore.
        Location location = (Location) EventBus.getDefault().getLastEvent("onlocate");
        if (location != null) {
            productInfo = productInfo + "_" + location.toString();
        }
        productInfo = productInfo.replace(" ", "-");
        // Stored in a field so the anonymous callback below reports to whichever listener made the
        // most recent check.
        checkLisenter = lisenter;

        checkNewVersion(appKeySB.toString(), version, imsi, productInfo,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // A successful HTTP reply always yields a VersionInfo, so onCheckResult is
                        // called even when needUpdate is false.
                        newVersion = getVersionInfoByResult(responseInfo.result);
                        if (checkLisenter != null && newVersion != null) {
                            checkLisenter.onCheckResult(newVersion);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (checkLisenter != null) {
                            checkLisenter.onError(msg);
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        if (checkLisenter != null) {
                            checkLisenter.onStart();
                        }
                    }
                });
    }

    private CheckResultLisenter checkLisenter;

    /**
     * An empty body, "Error" or "Equal" means no update; any other body is taken whole as the
     * download URL, so a reply such as a full http URL sets needUpdate true with that URL.
     */
    private VersionInfo getVersionInfoByResult(String result) {
        VersionInfo versionInfo = new VersionInfo();
        if (TextUtils.isEmpty(result) || result.equals("Error") || result.equals("Equal")) {
            versionInfo.needUpdate = false;
        } else {
            versionInfo.needUpdate = true;
            versionInfo.downLoadUrl = result;
        }
        return versionInfo;
    }

    /**
     * Only needUpdate and downLoadUrl are filled in by getVersionInfoByResult; the code and name
     * fields keep their defaults.
     */
    public class VersionInfo {
        protected int newVersionCode;
        public boolean needUpdate = false;
        protected String newVersionName = null;
        protected String newVersionDesc = null;
        public String downLoadUrl = "";
    }

    public interface CheckResultLisenter {
        void onCheckResult(VersionInfo versionInfo);

        void onError(String msg);

        void onStart();

        void isDownLoading();
    }

    /**
     * onDownLoading receives a percentage from 0 to 100 as current and always 100 as total.
     */
    public interface DownLoadLisenter {
        void onDownLoad(String path);

        void onDownLoading(long current, long total);

        void onError(String msg);
    }

    private DownLoadLisenter downLoadLisenter;

    /**
     * Last reported percentage of the in-app download, readable by callers between callbacks.
     */
    public int current = 0;

    /**
     * Clears the download marker, then hands the file to the system package installer as a file
     * URI.
     */
    public void installAPK(Context context, String apkAbsolutePath) {
        downHandler = null;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 增加一个activity flag
        intent.setDataAndType(Uri.fromFile(new File(apkAbsolutePath)),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Runs the pm install command with -r to replace the existing app, and returns its output; an
     * empty string means the process could not be started or read.
     */
    public static String installApk(String apkStr) {
        String ret = "";
        String[] args = {"pm", "install", "-r", apkStr};
        java.lang.ProcessBuilder processBuilder = new java.lang.ProcessBuilder(
                args);
        Process process = null;
        InputStream errIs = null;
        InputStream inIs = null;
        try {
            int read = -1;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            process = processBuilder.start();
            errIs = process.getErrorStream();
            // Standard error is read to the end first, then standard output, so the returned text
            // is the error output, a newline, then the normal output, for example "\nSuccess" when
            // no errors were printed.
            while ((read = errIs.read()) != -1) {
                baos.write(read);
            }
            baos.write('\n');
            inIs = process.getInputStream();
            while ((read = inIs.read()) != -1) {
                baos.write(read);
            }
            byte[] data = baos.toByteArray();
            // Decoded with the platform default charset.
            ret = new String(data);
            return ret;
        } catch (IOException e) {
            e.printStackTrace();
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return ret;
        } finally {
            try {
                if (errIs != null) {
                    errIs.close();
                }
                if (inIs != null) {
                    inIs.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The process is destroyed after both streams are drained or reading fails, whichever
            // path returned.
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Alternative download through the system DownloadManager; it does nothing if no update URL is
     * known, and it does not touch downHandler, so checkVersion is not blocked by it.
     */
    public void downLoadBySystem(Context context, String path) {
        if (newVersion == null || TextUtils.isEmpty(newVersion.downLoadUrl)) {
            return;
        }
        if (TextUtils.isEmpty(path)) {
            // Without a path each download gets a unique name built from the current time in
            // milliseconds, such as ddt-<millis>.apk.
            path = "ddt-" + System.currentTimeMillis() + ".apk";
        }
        // The receiver is created and registered once, on the application context so it outlives
        // the calling component.
        if (receiver == null) {
            receiver = new DownLoadReceiver();
            context.getApplicationContext().registerReceiver(receiver, receiver.getFilter());
        }
        DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri url = Uri.parse(newVersion.downLoadUrl);
        DownloadManager.Request req = new DownloadManager.Request(url);
        req.setVisibleInDownloadsUi(false);
        // The path is relative to this app's external files directory, not an absolute location.
        req.setDestinationInExternalFilesDir(context, null, path);
        req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        long id = dManager.enqueue(req);
        // Saved id replaces any earlier one, so the receiver reacts only to the most recently
        // enqueued download.
        EchatAppConfig.startWork(context).setLong(CONFIG_DOWNLOAD_FILE_ID, id);
    }

    private DownLoadReceiver receiver;

}
