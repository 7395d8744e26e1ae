/*
 * Singleton that ties an MyLBS location source to a fragment and keeps location info keyed by id.
 * startWork builds it once from a non-null MyLBS and registers a listener that logs errors under
 * the tag "SL". show records the fragment that the change callback checks for.
 */
package com.ixlanex.ptt.ddt.data;

import android.support.v4.util.LongSparseArray;
import android.util.Log;

import com.ixlanex.ptt.ddt.base.BaseFragment;
import com.ixlanex.ptt.ddt.entities.LocationInfo;
import com.ixlanex.ptt.ddt.utils.MyLBS;

public class EchatLocateInfoProvider
{
    /**
     * Keyed by long id; loadMembers logs its size.
     */
    private LongSparseArray<LocationInfo> locationInfos = new LongSparseArray<LocationInfo>();

    private MyLBS lbs;
    private BaseFragment map;
    private static EchatLocateInfoProvider instance;

    private EchatLocateInfoProvider(MyLBS ls)
    {
        lbs = ls;
        // Always true when reached through startWork, which passes only a non-null source.
        if (isWorking())
        {
            ls.setListener(new MyLBS.ResultListener()
            {
                @Override
                public void onError(String msg)
                {
                    Log.e("SL", "" + msg);
                }

                @Override
                public void onChanged(String paramid, LongSparseArray<LocationInfo> newInfos)
                {
                    if (map != null)
                    {

                    }
                }
            });
        }
    }

    public void show(BaseFragment map)
    {
        this.map = map;
        if (isWorking())
        {
        }
    }

    public boolean isWorking()
    {
        return lbs != null;
    }

    public void update(LongSparseArray<LocationInfo> newinfos)
    {

    }

    /**
     * A null server before creation returns null and allows a later call to create the instance;
     * once it exists, later arguments are ignored.
     */
    public static EchatLocateInfoProvider startWork(MyLBS server)
    {
        if (instance == null)
        {
            if (server != null)
            {
                instance = new EchatLocateInfoProvider(server);
            }
        }
        return instance;

    }
    /**
     * Logs the map size from a new thread, off the caller's thread.
     */
    public void loadMembers()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.d("SL", "开始拿数据了：" +locationInfos.size());
                Log.d("SL", "数据全了");

            }
        }).start();

    }
    public void stopWork()
    {

    }
}
