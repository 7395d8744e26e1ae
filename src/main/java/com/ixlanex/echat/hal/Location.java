/*
 * Starts and stops location reporting by broadcasting ACTION_LOCATE intents through Hal's Context.
 * The intent carries an OFFER flag that is true for start and false for stop; start also carries
 * the report rate and mode. notityLocationsInfo is a native entry point taking latitude,
 * longitude, accuracy and a type code. Both methods return -1 until Hal.initialize has stored a
 * Context, and return 0 once the broadcast is sent, without confirming delivery.
 */
package com.ixlanex.echat.hal;

import android.content.Intent;
import android.util.Log;

public class Location
{
  private static final String TAG = "Location";
  public static final String ACTION_LOCATE = "com.ixlanex.echat.timer.locate";
  public static final String ACTION_LOCATE_KEY_OFFER = "com.ixlanex.echat.timer.locate.OFFER";
  public static final String ACTION_LOCATE_KEY_REPORTRATE = "com.ixlanex.echat.timer.locate.REPORTRATE";
  public static final String ACTION_LOCATE_KEY_MODE = "com.ixlanex.echat.timer.locate.MODE";

  /**
   * rate and mode are passed through unchecked; LOCATION_MODE lists 0 for GPS and 1 for network
   * tracking.
   */
  public static int startLocation(int rate, int mode)
  {
    if (Hal.getContext() == null) {
      return -1;
    }
    Intent locate = new Intent(ACTION_LOCATE);
    locate.putExtra(ACTION_LOCATE_KEY_OFFER, true);
    locate.putExtra(ACTION_LOCATE_KEY_REPORTRATE, rate);
    locate.putExtra(ACTION_LOCATE_KEY_MODE, mode);
    Hal.getContext().sendBroadcast(locate);
    Log.d(TAG, "startLocation successfully! reportRate:" + rate + ",mode:" + mode);
    return 0;
  }

  public static int stopLocation() {
    if (Hal.getContext() == null) {
      return -1;
    }
    // The stop intent carries only OFFER set to false, without rate or mode.
    Intent locate = new Intent(ACTION_LOCATE);
    locate.putExtra(ACTION_LOCATE_KEY_OFFER, false);
    Hal.getContext().sendBroadcast(locate);
    Log.d(TAG, "stopLocation successfully!");
    return 0;
  }

  public static final native void notityLocationsInfo(double latitude, double longitude, double accuracy, int type);

  public static class LOCATION_MODE
  {
    public static final int LOC_MODE_TRACK_GPS = 0;
    public static final int LOC_MODE_TRACK_NETWORK = 1;
  }

  public static class LOCATION_TYPE
  {
    public static final int WGS84 = 1;
    public static final int GCJ02 = 2;
    public static final int XA80 = 3;
    public static final int BG54 = 4;
    public static final int BD09 = 5;
    public static final int BAIDU = 6;
  }
}
