/*
 * Registry for the record, track and tone components and the service binder, forwarding each one
 * to its BT wrapper. Setters may be called before initialize, and initialize then pushes the
 * stored components to the wrappers again. changeAudioHal picks DSP_MODE_BT only when all three
 * components are set and report enabled; otherwise it picks the default mode.
 */
package com.ixlanex.echat.hal;

import android.content.Context;
import android.os.RemoteException;

import com.ixlanex.echat.EChatStatusCode;
import com.ixlanex.echat.core.IEChatService;

public class EChatHal
{
  private static Context sContext = null;
  private static EChatAudioRecord audioRecord;
  private static EChatAudioTone tone;
  private static EChatAudioTrack audioTrack;
  private static IEChatService.Stub echatService;

  public static boolean isEChatHalEnable()
  {
    return (tone != null) && (audioRecord != null) && (audioTrack != null);
  }

  /**
   * Returns SUCCESS after setting either mode; returns ERROR when there is no service or the
   * remote call throws.
   */
  public static int changeAudioHal()
  {
    if (echatService != null) {
      try {
        if ((isEChatHalEnable()) && (audioRecord.isEnable()) && (audioTrack.isEnable()) && (tone.isEnable()))
          echatService.setDspMode(EChatStatusCode.DSP_MODE_BT);
        else {
          echatService.setDspMode(EChatStatusCode.DSP_MODE_DEFAULT);
        }
        return EChatStatusCode.SUCCESS;
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    return EChatStatusCode.ERROR;
  }

  public static void setTone(EChatAudioTone iTone)
  {
    tone = iTone;
    BTone.setEChatTone(iTone);
  }

  public static void setAudioRecord(EChatAudioRecord record)
  {
    audioRecord = record;
    BTAudioRecord.setAudioRecord(record);
  }

  public static void setAudioTrack(EChatAudioTrack iAudioTrack)
  {
    audioTrack = iAudioTrack;
    BTAudioTrack.init(audioTrack);
  }

  public static void writeAudioData(byte[] buffer)
  {
    BTAudioRecord.write(buffer);
  }

  public static void initialize(Context context, IEChatService.Stub service)
  {
    sContext = context;
    BTone.createInstance(sContext);
    echatService = service;
    // BTAudioRecord receives its service and its handler only here.
    BTAudioRecord.init(audioRecord, echatService);
    BTAudioTrack.init(audioTrack);
    BTone.setEChatTone(tone);
  }
}
