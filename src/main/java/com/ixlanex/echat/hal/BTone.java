/*
 * Holds the EChatAudioTone used to play numbered tones, plus a singleton whose open loads
 * SoundResources with the given Context. createInstance builds the singleton once; on any
 * exception it resets sInstance to null so a later call can retry. setEChatTone must run before
 * playTone, because it also creates the main-looper handler that playTone posts to.
 */
package com.ixlanex.echat.hal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class BTone
{
  private static BTone sInstance = null;
  private static EChatAudioTone echatAudioTone;
  private Context mContext;
  private static Handler uiHandler;
  private static final String TAG = "BTone.java";

  public static void setEChatTone(EChatAudioTone echatAudioTone)
  {
    BTone.echatAudioTone = echatAudioTone;
    uiHandler = new Handler(Looper.getMainLooper());
  }

  private BTone(Context context)
  {
    this.mContext = context;
  }

  public static void createInstance(Context context) {
    if (sInstance == null)
      try {
        sInstance = new BTone(context);
        sInstance.open();
      } catch (Exception e) {
        Log.e(TAG, "Exception: " + e.getMessage());
        sInstance = null;
      }
  }

  public static void destroyInstance()
  {
    // Only drops the reference; nothing is called on SoundResources, and a later createInstance
    // opens it again.
    if (sInstance != null)
      sInstance = null;
  }

  public static int playTone(final int toneSeq)
  {
    // The 0 returned below means the tone was queued; whether playback succeeded is only logged
    // inside the Runnable.
    if (echatAudioTone == null) return -1;
    uiHandler.post(new Runnable()
    {
      public void run() {
        // The first two entries of toneInfo become the last two playTone arguments, with the
        // sample rate fixed at 22050.
        int[] toneInfo = SoundResources.getToneInfo(toneSeq);
        if (BTone.echatAudioTone.playTone(toneSeq, 22050, toneInfo[0], toneInfo[1])) {
          Log.d("SL", "playTone OK : " + toneSeq);
        }
        else
          Log.d("SL", "playTone ERROR : " + toneSeq);
      }
    });
    return 0;
  }

  public void open() {
    Log.d(TAG, "open");
    SoundResources.initialize(this.mContext);
  }
}
