/*
 * Static helpers that read device and app facts through the Context held by Hal: config paths
 * under the app's files directory, telephony identifiers, OS and app version, and model. It also
 * takes timed partial wake locks and schedules a repeating wakeup alarm aimed at the EChatService
 * intent. Most getters return null when Hal has no Context yet or the telephony call throws, so
 * callers must handle null. The alarm fields am and pi are built on the first scheduleAlarm and
 * reused for later rescheduling or cancelling.
 */
package com.ixlanex.echat.hal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ixlanex.echat.core.EChatService;

import java.io.File;

public class Device
{
  private static AlarmManager am;
  private static PendingIntent pi;

  /**
   * Type 1 selects pinyin.code and any other value selects echat.ini, so type 1 gives the files
   * directory plus separator plus pinyin.code.
   */
  public static String getConfigPathName(int type)
  {
    if (Hal.getContext() != null) {
      String file = "echat.ini";
      if (type == 1) {
        file = "pinyin.code";
      }
      String configFile = Hal.getContext().getFilesDir().toString() + File.separator + file;
      Log.i("ini file", configFile);
      return configFile;
    }
    return null;
  }

  /**
   * The trailing separator lets a caller append a file name directly.
   */
  public static String getConfigPathName()
  {
    if (Hal.getContext() != null) {
      String configFile = Hal.getContext().getFilesDir().toString() + File.separator;
      Log.i("ini file", configFile);
      return configFile;
    }
    return null;
  }

  public static String getIMEI()
  {
    if (Hal.getContext() != null)
      try {
        // Any exception here is swallowed and the method falls through to return null.
        TelephonyManager tm = (TelephonyManager)Hal.getContext().getSystemService("phone");

        Log.i("IMEI", tm.getDeviceId());
        return tm.getDeviceId();
      }
      catch (Exception e)
      {
      }
    return null;
  }

  public static String getIMSI() {
    if (Hal.getContext() != null) try {
        TelephonyManager tm = (TelephonyManager)Hal.getContext().getSystemService("phone");

        Log.i("IMSI", tm.getSubscriberId());
        return tm.getSubscriberId();
      }
      catch (Exception e)
      {
      }
    return null;
  }

  public static String getPhonenum() {
    if (Hal.getContext() != null) try {
        TelephonyManager tm = (TelephonyManager)Hal.getContext().getSystemService("phone");

        Log.i("PHONENUM", String.valueOf(tm.getLine1Number()));
        return tm.getLine1Number();
      }
      catch (Exception e)
      {
      }
    return null;
  }

  public static String getDeviceId() {
    if (Hal.getContext() != null) try {
        TelephonyManager tm = (TelephonyManager)Hal.getContext().getSystemService("phone");

        Log.i("DeviceId", tm.getDeviceId());
        return tm.getDeviceId();
      }
      catch (Exception e)
      {
      }
    return null;
  }

  public static String getOperatorName() {
    if (Hal.getContext() != null) try {
        TelephonyManager tm = (TelephonyManager)Hal.getContext().getSystemService("phone");

        Log.i("IMSI", tm.getNetworkOperatorName());
        return tm.getNetworkOperatorName();
      }
      catch (Exception e)
      {
      }
    return null;
  }

  public static String getSystemVersion() {
    Log.i("系统版本", Build.VERSION.RELEASE);
    return "Android " + Build.VERSION.RELEASE;
  }

  /**
   * Returns the numeric versionCode as a string, not the version name; the log line above prints
   * the OS release instead.
   */
  public static String getEchatVersion() {
    Log.i("ECHAT版本", Build.VERSION.RELEASE);
    if (Hal.getContext() != null) try {
        PackageInfo packageInfo = Hal.getContext().getPackageManager().getPackageInfo(Hal.getContext().getPackageName(), 0);

        return String.valueOf(packageInfo.versionCode);
      }
      catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
    return null;
  }

  public static String getDeviceModel() {
    Log.i("型号", Build.MODEL);
    return Build.MODEL;
  }

  /**
   * time is in seconds: 30 gives acquire(30000) milliseconds, and values below 1 do nothing. A new
   * wake lock is made each call and not kept, so only its timeout releases it.
   */
  public static synchronized void requestWakeLockOnTimeout(long time)
  {
    if (time >= 1L)
      try {
        PowerManager pm = (PowerManager)Hal.getContext().getSystemService("power");
        PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "eChat");
        mWakeLock.acquire(1000L * time);
      } catch (Exception e) {
        e.printStackTrace();
      }
  }

  /**
   * alarmInterval is in milliseconds against elapsedRealtime. Zero or less cancels the alarm;
   * 60000 fires first one minute from now, then every minute. Hal must already hold a Context on
   * the first call.
   */
  public static void scheduleAlarm(long alarmInterval)
  {
    if (am == null) {
      am = (AlarmManager)Hal.getContext().getSystemService("alarm");

      // Built only once; FLAG_UPDATE_CURRENT makes later getService calls with the same request
      // code reuse this PendingIntent.
      Intent ialarm = new Intent(EChatService.class.getName());
      pi = PendingIntent.getService(Hal.getContext(), 0, ialarm, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    if (alarmInterval <= 0L)
      am.cancel(pi);
    else
      am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + alarmInterval, alarmInterval, pi);
  }
}
