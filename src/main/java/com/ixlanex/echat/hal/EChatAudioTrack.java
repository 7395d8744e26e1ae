package com.ixlanex.echat.hal;

/**
 * External audio output (e.g. a Bluetooth device), set through EChatHal.setAudioTrack. It receives
 * 16-bit PCM at 8000 Hz, 160 frames per buffer.
 */
public abstract class EChatAudioTrack
{
  public abstract void startPlay();

  public abstract void stopPlay();

  public abstract void play(byte[] pcm);

  public abstract boolean isEnable();
}
