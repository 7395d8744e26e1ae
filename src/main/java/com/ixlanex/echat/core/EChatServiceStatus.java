/*
 * Defines service status codes and publishes each change two ways: as a system broadcast under
 * ECHATSERVICE_STATUS_ACTION, and directly to UIThreadEventHandler. The last status is also kept
 * in the static SERVICE_STATUS for polling.
 */
package com.ixlanex.echat.core;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixlanex.echat.notice.UIThreadEventHandler;

public class EChatServiceStatus {

    public class STATUS {
        public static final int UNKNOWN = 0;//未启动服务
        public static final int LOADING = 1;//服务正在加载中....(正在启动呼叫服务)
        public static final int STARTED = 2;//服务已启动(呼叫服务已启动，已经连接上SDK)
        public static final int CONNECTED = 3;//服务已连接(nat,stun,代理.....已获取)
        public static final int STOPPED = 4;//停止服务
    }

    // 发出一个广播
    public static final String ECHATSERVICE_STATUS_ACTION = "COM.IXLANEX.ECHAT.SERVICE.ACTION";
    // 广播内容键
    public static final String ECHATSERVICE_STATUS_KEY = "COM.IXLANEX.ECHAT.SERVICE.STATUS.KEY";

    // 记录服务状态
    public static int SERVICE_STATUS = STATUS.UNKNOWN;

    public static void senderNtice(Context localContext, int status) {
        Intent intent = new Intent(ECHATSERVICE_STATUS_ACTION).putExtra(ECHATSERVICE_STATUS_KEY, status);
        localContext.sendBroadcast(intent);

        UIThreadEventHandler.getInstance().handleEvent(intent);

        // Once CONNECTED is recorded, only STOPPED replaces it, though every status is still
        // broadcast. For example, CONNECTED (3) followed by STARTED (2) from a disconnect
        // broadcasts 2 but leaves SERVICE_STATUS at 3.
        if ((SERVICE_STATUS != STATUS.CONNECTED) || (status == STATUS.STOPPED)) {
            SERVICE_STATUS = status;
            Log.d("EChatServiceStatus", "状态：" + SERVICE_STATUS);
        }
    }
}
