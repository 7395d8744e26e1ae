/*
 * Static front for an EChatAudioTrack. Start and stop are posted to the main looper after an
 * isEnable check, while play hands PCM to the track directly on the caller's thread. init stores
 * the track and creates the handler, so it must come before startPlay and stopPlay. Each call
 * returns 0 when a track is set and enabled, else -1.
 */
package com.ixlanex.echat.hal;

import android.os.Handler;
import android.os.Looper;

public class BTAudioTrack
{
  /**
   * These constants are fixed, unlike the same-named fields in Hal, which detectDevice fills at
   * runtime.
   */
  public static final boolean FEATURE_AUDIO_LOW_LATENCY = true;
  public static final int OUTPUT_FRAMES_PER_BUFFER = 160;
  public static final int OUTPUT_SAMPLE_RATE = 8000;
  private static EChatAudioTrack echatAudioTrack;
  private static Handler uiHandler;

  public static void init(EChatAudioTrack echatAudioTrack)
  {
    setEChatAudioTrack(echatAudioTrack);
    uiHandler = new Handler(Looper.getMainLooper());
  }

  public static int startPlay() {
    if ((echatAudioTrack != null) && (echatAudioTrack.isEnable()))
    {
      uiHandler.post(new Runnable()
      {
        public void run() {
          BTAudioTrack.echatAudioTrack.startPlay();
        }
      });
      return 0;
    }
    return -1;
  }

  public static int stopPlay() {
    if ((echatAudioTrack != null) && (echatAudioTrack.isEnable()))
    {
      uiHandler.post(new Runnable()
      {
        public void run() {
          BTAudioTrack.echatAudioTrack.stopPlay();
        }
      });
      return 0;
    }
    return -1;
  }

  /**
   * Not posted to the handler: the PCM buffer goes to the track synchronously, in call order with
   * other play calls.
   */
  public static int play(byte[] pcm) {
    if ((echatAudioTrack != null) && (echatAudioTrack.isEnable()))
    {
      echatAudioTrack.play(pcm);
      return 0;
    }
    return -1;
  }

  public static void setEChatAudioTrack(EChatAudioTrack audioTrack) {
    echatAudioTrack = audioTrack;
  }
}
