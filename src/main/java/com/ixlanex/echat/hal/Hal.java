/*
 * Keeps the application Context for the other hal classes and, in initialize, probes the output
 * audio path and creates the Tone and Tts singletons. The static block loads the evrcc and amrcc
 * native libraries when the class is first initialized. detectDevice fills the public
 * FEATURE_AUDIO_LOW_LATENCY, OUTPUT_SAMPLE_RATE and OUTPUT_FRAMES_PER_BUFFER fields, which stay
 * false and 0 until initialize runs. initialize must come before anything that reads getContext.
 */
package com.ixlanex.echat.hal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import java.util.Locale;

public class Hal
{
  private static final String TAG = "Hal";
  private static Context sContext = null;
  public static boolean HEADSET_MEDIA_STREAM = false;
  /**
   * Passed to detectDevice but read only on the pre-API-17 branch.
   */
  public static int mStreamType = 0;

  public static boolean FEATURE_AUDIO_LOW_LATENCY = false;
  public static int OUTPUT_FRAMES_PER_BUFFER = 0;
  public static int OUTPUT_SAMPLE_RATE = 0;

  static { System.loadLibrary("evrcc");
    System.loadLibrary("amrcc"); }

  public static void initialize(Context context)
  {
    sContext = context;
    detectDevice(mStreamType);
    Tone.createInstance(context);
    Tts.createInstance(context);
  }

  /**
   * This is an exact Locale match, so zh_TW or plain zh return false.
   */
  public static boolean isChinese(Context context) {
    return context.getResources().getConfiguration().locale
      .equals(Locale.CHINA);
  }

  public static Context getContext() {
    return sContext;
  }

  @SuppressLint({"InlinedApi", "NewApi"})
  private static void detectDevice(int streamType)
  {
    FEATURE_AUDIO_LOW_LATENCY = sContext.getPackageManager().hasSystemFeature("android.hardware.audio.low_latency");
    Log.d(TAG, "UI:" + Process.myTid());
    Log.d(TAG, "FEATURE_AUDIO_LOW_LATENCY = " + FEATURE_AUDIO_LOW_LATENCY);
    // On API 17 and later, a missing property leaves its field unchanged, so 0 after the first
    // run. A non-numeric value makes parseInt throw out of initialize.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      AudioManager am = (AudioManager)sContext.getSystemService("audio");
      String sampleRateStr = am.getProperty("android.media.property.OUTPUT_SAMPLE_RATE");
      if (sampleRateStr != null) {
        Log.d(TAG, "PROPERTY_OUTPUT_SAMPLE_RATE = " + sampleRateStr);
        OUTPUT_SAMPLE_RATE = Integer.parseInt(sampleRateStr);
      }
      String framesPerBufferStr = am.getProperty("android.media.property.OUTPUT_FRAMES_PER_BUFFER");
      if (framesPerBufferStr != null) {
        Log.d(TAG, "PROPERTY_OUTPUT_FRAMES_PER_BUFFER = " + framesPerBufferStr);
        OUTPUT_FRAMES_PER_BUFFER = Integer.parseInt(framesPerBufferStr);
      }
    } else {
      // Frames come from the minimum buffer size in bytes divided by 4, so a 1024-byte minimum
      // gives 256.
      OUTPUT_SAMPLE_RATE = AudioTrack.getNativeOutputSampleRate(streamType);
      OUTPUT_FRAMES_PER_BUFFER = AudioTrack.getMinBufferSize(OUTPUT_SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT) / 4;
    }
  }

  public static void setThreadPriority() {
    try {
      Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_URGENT_AUDIO);
    } catch (Exception e) {
      Log.d(TAG, e.getLocalizedMessage());
    }
    Log.d(TAG, "Set looper thread(" + "tid" + Process.myTid() + ")" + " priority(-19) successfully!");
  }
}
