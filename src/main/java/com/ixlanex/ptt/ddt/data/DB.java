/*
 * Holds one process-wide xUtils DbUtils for the current account, in a database named "echat_ddt_"
 * plus the account. startWork opens it, stopWork closes it and getDB hands it out.
 */
package com.ixlanex.ptt.ddt.data;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

public class DB
{
    private static DbUtils db;
    private static String account = "";

    public static void startWork(Context context, String name)
    {
        // The database is reopened only on first use or an account change; for example, account
        // "a" followed by "b" opens echat_ddt_b. A null context leaves the current state
        // unchanged.
        if (db == null || !account.equals(name))
        {
            if (context == null)
            {
                return;
            }
            DB.account = name;

            // Schema version 1 with an empty upgrade listener.
            db = DbUtils.create(context.getApplicationContext(), "echat_ddt_" + DB.account, 1, new DbUtils.DbUpgradeListener()
            {
                @Override
                public void onUpgrade(DbUtils db, int oldVersion, int newVersion)
                {
                }
            });

            db.configAllowTransaction(true);

            db.configDebug(false);
        }
    }

    public static boolean isWorking()
    {
        return db != null;
    }
    public static boolean stopWork()
    {
        db.close();
        db = null;
        return true;
    }

    public static DbUtils getDB()
    {
        return db;
    }

    public static String getDBName()
    {
        return account;
    }
}
