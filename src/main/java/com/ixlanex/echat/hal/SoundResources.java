/*
 * Synthesizes a fixed table of prompt tones into PCM buffers once, and plays one by id through a
 * short-lived static AudioTrack. getToneInfo exposes the same frequency and length, so an external
 * tone player can render the tone itself. Until initialize has run, play does nothing.
 */
package com.ixlanex.echat.hal;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioTrack;

/**
 * Built-in prompt tones, generated as sine PCM at 22050 Hz (there are no sound files).
 */
public class SoundResources
{
  private static final int SAMPLE_RATE = 22050;
  // {frequency Hz, length ms} by tone id
  private static final int[][] TONES = {
    {1000, 120}, {800, 120}, {1200, 120}, {600, 300}, {1400, 80},
    {900, 200}, {700, 200}, {1100, 200}, {500, 400}, {1300, 150},
    {1000, 300}, {800, 300}, {1500, 100}, {400, 500}, {1600, 60}
  };
  // 16-bit little-endian PCM by tone id
  private static byte[][] sPcm;

  public static synchronized void initialize(Context context)
  {
    // Later calls keep the buffers from the first call; synchronized stops two threads from
    // filling the table twice.
    if (sPcm != null) return;
    sPcm = new byte[TONES.length][];
    for (int n = 0; n < TONES.length; n++) {
      // Bytes are samples times two; for tone 0, 22050 × 120 / 1000 = 2646 samples, giving 5292
      // bytes.
      byte[] pcm = new byte[SAMPLE_RATE * TONES[n][1] / 1000 * 2];
      for (int i = 0; i < pcm.length / 2; i++) {
        // An amplitude of 0x3fff is about half of full 16-bit scale.
        short v = (short)(Math.sin(2 * Math.PI * TONES[n][0] * i / SAMPLE_RATE) * 0x3fff);
        // Low byte first, matching ENCODING_PCM_16BIT on the device.
        pcm[2 * i] = (byte)v;
        pcm[2 * i + 1] = (byte)(v >> 8);
      }
      sPcm[n] = pcm;
    }
  }

  /**
   * Unknown ids give {0, 0}, a silent tone.
   */
  public static int[] getToneInfo(int seq)
  {
    if (seq < 0 || seq >= TONES.length) return new int[] { 0, 0 };
    // Returns the shared table row itself, so callers must not write into it.
    return TONES[seq];
  }

  public static void play(int id)
  {
    // Ids out of range, or a call before initialize, are ignored silently.
    if (sPcm == null || id < 0 || id >= sPcm.length) return;
    byte[] pcm = sPcm[id];
    AudioTrack track = new AudioTrack(Hal.mStreamType, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
        AudioFormat.ENCODING_PCM_16BIT, pcm.length, AudioTrack.MODE_STATIC);
    track.write(pcm, 0, pcm.length);
    // The marker counts frames, and a 16-bit mono frame is two bytes, so it falls at the last
    // sample; reaching it releases the track.
    track.setNotificationMarkerPosition(pcm.length / 2);
    track.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener()
    {
      public void onMarkerReached(AudioTrack t) {
        t.release();
      }

      public void onPeriodicNotification(AudioTrack t) {
      }
    });
    track.play();
  }
}
