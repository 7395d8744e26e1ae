package com.ixlanex.echat.hal;

/**
 * External tone player (e.g. a Bluetooth device), set through EChatHal.setTone.
 */
public abstract class EChatAudioTone
{
  public abstract boolean isEnable();

  /**
   * info0 and info1 come from SoundResources.getToneInfo(toneSeq): frequency in Hz and length in ms.
   */
  public abstract boolean playTone(int toneSeq, int sampleRate, int info0, int info1);
}
