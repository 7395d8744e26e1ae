/*
 * Binds to EChatService, caches the IEChatService proxy, and reports every connection change
 * through EChatServiceStatus.senderNtice. getPttService is the only way callers reach the proxy.
 * When nothing is bound it asks EChat to connect, posts LOADING and throws, so callers must retry
 * after onServiceConnected has stored the proxy and posted CONNECTED. onServiceDisconnected clears
 * the proxy and posts STARTED. Starting and stopping the service itself, via doStartService and
 * doStopService, is separate from binding.
 */
package com.ixlanex.echat.core;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.ixlanex.echat.EChat;

public class EChatConnection implements ServiceConnection {
	private static final String TAG = "EChatService";

	private IEChatService mPttService = null;

	@SuppressLint("NewApi")
	public IEChatService getPttService() throws RemoteException {
		if (mPttService == null) {
			try {
				EChat.getInstance().connect(null);
				EChatServiceStatus.senderNtice(EChat.getInstance().getContext(), EChatServiceStatus.STATUS.LOADING);
			} catch (Exception e) {
					e.printStackTrace();
			}
			// Thrown even after connect is requested, because the proxy is only set later, when
			// the framework calls onServiceConnected.
			throw new RemoteException("not connect");
		}
		return mPttService;
	}

	public boolean isBind() {
		return mPttService != null;
	}


	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		try {
			mPttService = IEChatService.Stub.asInterface(service);
			EChatServiceStatus.senderNtice(EChat.getInstance().getContext(), EChatServiceStatus.STATUS.CONNECTED);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mPttService = null;
		try {
			EChatServiceStatus.senderNtice(EChat.getInstance().getContext(), EChatServiceStatus.STATUS.STARTED);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public synchronized void bindService() {
		if (!isBind()) {
			try {
				Intent intent = new Intent(EChat.getInstance().getContext(), EChatService.class);
				// BIND_AUTO_CREATE creates the service if it is not running; the proxy arrives
				// asynchronously in onServiceConnected, not here.
				EChat.getInstance().getContext().getApplicationContext().bindService(intent, this, Context.BIND_AUTO_CREATE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void unbindService() {
		if (isBind()) {
			try {
				EChat.getInstance().getContext().unbindService(this);
				// Cleared by hand because Android does not call onServiceDisconnected for an
				// explicit unbind, only when the connection is lost.
				mPttService = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void doStartService(String account, String password, int role) {
        try {
            Intent localIntent = new Intent(EChat.getInstance().getContext(), EChatService.class);
            // Credentials and role are added only when both account and password are non-empty;
            // otherwise the service is started with no extras at all.
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {		
                localIntent.putExtra("account", account);
                localIntent.putExtra("password", password);
                localIntent.putExtra("role", role);
            }
	    	EChat.getInstance().getContext().startService(localIntent);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

	public void doStopService() {
        // Uses the service's static running flag, so no stop intent is sent when the service is
        // not running.
        if(EChatService.imRunning) {
            Log.d(TAG, "do stop service: context:");
            try {
				Intent localIntent = new Intent(EChat.getInstance().getContext(), EChatService.class);
				EChat.getInstance().getContext().stopService(localIntent);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
