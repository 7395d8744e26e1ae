/*
 * Base for the API managers: holds the shared session and calls the subclass's init() from the
 * constructor, before that subclass's own field initializers run.
 */
package com.ixlanex.echat.api;

import android.util.Log;

abstract class EChatManager {

    protected EChatSessionManager mEChatConnection = null;

    public EChatManager(final EChatSessionManager connection) {
        mEChatConnection = connection;
        init();
    }

    abstract void init();

    abstract void removeAll();

    public void EChatLog(final String... msg) {
        // Joins msg in order and logs it only when EChatApi.isNeddDegbug is set.
        if (EChatApi.isNeddDegbug) {
            final StringBuilder sb = new StringBuilder();
            for (final String string : msg) {
                sb.append(string);
            }
            Log.i("echat-api", sb.toString());
        }
    }

}
