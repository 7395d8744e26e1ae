/*
 * Static bridge between an EChatAudioRecord and the IEChatService binder. Start and stop requests
 * are checked against the record's isEnable and then posted to the main looper, while captured
 * bytes and the end-of-data signal go straight to the service. init must run before startRecord or
 * stopRecord, because uiHandler is only created there; setAudioRecord can swap the record later
 * without touching the handler. Calls return 0 or the service's result on success, and -1 when the
 * record or service is missing or the remote call throws.
 */
package com.ixlanex.echat.hal;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.ixlanex.echat.core.IEChatService;

public class BTAudioRecord
{
  private static EChatAudioRecord echatAudioRecord;
  private static Handler uiHandler;
  private static IEChatService.Stub echatService;

  public static void init(EChatAudioRecord audioRecord, IEChatService.Stub audioService)
  {
    echatService = audioService;
    setAudioRecord(audioRecord);
    uiHandler = new Handler(Looper.getMainLooper());
  }

  public static void setAudioRecord(EChatAudioRecord audioRecord)
  {
    echatAudioRecord = audioRecord;
  }

  /**
   * Returns 0 once the start is queued, not once recording has begun. The posted Runnable reads
   * the static field when it runs, so a record swapped in before then is the one started.
   */
  public static int startRecord()
  {
    if ((echatAudioRecord != null) && (echatAudioRecord.isEnable()))
    {
      Log.i("SL", "start record!");
      uiHandler.post(new Runnable()
      {
        public void run() {
          BTAudioRecord.echatAudioRecord.startRecord();
        }
      });
      return 0;
    }
    Log.e("SL", "start record error:" + echatAudioRecord);
    return -1;
  }

  public static int stopRecord()
  {
    if ((echatAudioRecord != null) && (echatAudioRecord.isEnable()))
    {
      Log.i("SL", "stop record!");
      uiHandler.post(new Runnable()
      {
        public void run() {
          BTAudioRecord.echatAudioRecord.stopRecord();
        }
      });
      return 0;
    }
    Log.e("SL", "stop record error:" + echatAudioRecord);
    return -1;
  }

  /**
   * Passes the service's return value through unchanged; -1 means either no service was given to
   * init or the binder call threw a RemoteException.
   */
  public static int write(byte[] buffer)
  {
    if (echatService != null)
      try {
        return echatService.setBtdspData(buffer);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    return -1;
  }

  public static int finishData()
  {
    if (echatService != null)
      try {
        return echatService.finishedBtdspData();
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    return -1;
  }
}
