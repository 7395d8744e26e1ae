/*
 * Base for capture sources: subclasses implement start, stop and isEnable, and use the final
 * helpers to push data or end-of-data to the service.
 */
package com.ixlanex.echat.hal;

public abstract class EChatAudioRecord
{
  public abstract void startRecord();

  public abstract void stopRecord();

  public abstract boolean isEnable();

  public final void sendAudioDate(byte[] data)
  {
    EChatHal.writeAudioData(data);
  }

  public final void finishAudioData() {
    BTAudioRecord.finishData();
  }
}
