/*
 * Receives broadcasts and forwards them to the application-wide LocateManager. The LOCATED action
 * starts periodic location with the intent's period and mode, or stops it when the enable extra is
 * false or missing. The "com.ixlanex.locate" action registers the manager only when the "switch"
 * extra is present and true, and unregisters it otherwise.
 */
package com.ixlanex.locate.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ixlanex.locate.LocateManager;
import com.ixlanex.locate.utils.Contants;

/**
 * Handles two broadcast actions: LOCATED starts or stops periodic location, and
 * "com.ixlanex.locate" registers or unregisters the manager depending on the "switch" extra.
 */
public class LocateReceiver extends BroadcastReceiver
{

    private static final String TAG = "LocateReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // An intent without an action matches neither branch, so the method returns before the
        // manager is fetched.
        if(TextUtils.isEmpty(action))return;

        // The application context is passed rather than the receiver's own context, which is valid
        // only during onReceive.
        LocateManager mgr = LocateManager.getInstance(context.getApplicationContext());

        if(Contants.LOCATED.equals(action))
        {
            boolean enable = intent.getBooleanExtra(Contants.LOCATE_ENABLE, false);
            if(enable)
            {
                int mode = intent.getIntExtra(Contants.LOCATE_MODE, Contants.LOCATION_MODE.LOC_MODE_TRACK_GPS);
                // A missing period defaults to 0 and a missing mode defaults to GPS. A zero or
                // negative period is only logged and location is not started, so a sender must
                // supply a positive interval.
                int period = intent.getIntExtra(Contants.LOCATE_PERIOD, 0);
                if(period <= 0)
                {
                    Log.i(TAG, "Locate>设置的间隔小于0？间隔：" + period);
                } else
                {
                    mgr.startLocate(period, mode);
                }
            } else
            {
                mgr.stopLocate();
                Log.d(TAG, "Locate>关闭定位");
            }

        } else if("com.ixlanex.locate".equals(action))
        {
            if(intent != null && intent.hasExtra("switch") && intent.getBooleanExtra("switch", false))
            {
                mgr.register();
            } else
            {
                mgr.unregister();
            }
        }
    }
}
