/*
 * Runs the intercom engine as a foreground service in the app's process. onCreate builds one
 * ServiceBinder, initializes the native library and the audio HAL around it, posts an ongoing
 * notification and broadcasts STARTED. Every bind returns that same binder. A start intent
 * carrying both account and password triggers a native login. onDestroy clears imRunning and
 * broadcasts STOPPED before the framework teardown.
 */
package com.ixlanex.echat.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.ixlanex.echat.EChat;
import com.ixlanex.echat.EchatJNI;
import com.ixlanex.echat.core.impl.ServiceBinder;
import com.ixlanex.echat.hal.EChatHal;

/**
 * E-Chat 对讲服务，与应用运行在同一进程。
 * 绑定后返回 ServiceBinder；启动时若带有 account/password/role 则直接登录。
 */
public class EChatService extends Service {
	private static final String TAG = "EChatService";
	private static final int NOTICE_ID = 1;
	private static final String CHANNEL_ID = "echat";

	/**
	 * Raised in onCreate and lowered in onDestroy, so code in the same process can test whether a
	 * service instance exists.
	 */
	public static boolean imRunning = false;

	private ServiceBinder mBinder;

	@Override
	public void onCreate() {
		super.onCreate();
		imRunning = true;
		mBinder = new ServiceBinder();
		// The native engine and the audio HAL must be ready before any binder call.
		EchatJNI.initialize(this);
		EChatHal.initialize(this, mBinder);
		// Keeps the service at foreground priority while the ongoing notification with NOTICE_ID
		// shows; it uses the settings buildNotification reads from EChat.
		startForeground(NOTICE_ID, buildNotification());
		EChatServiceStatus.senderNtice(this, EChatServiceStatus.STATUS.STARTED);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// After the system recreates a sticky service the intent is null, so such a restart
		// performs no login.
		if (intent != null) {
			String account = intent.getStringExtra("account");
			String password = intent.getStringExtra("password");
			if (account != null && password != null) {
				// The result reaches the app through EchatNoticeSender.notifyOnlineStatus.
				int code = EchatJNI.login(account, password, intent.getIntExtra("role", 0));
				Log.d(TAG, "login " + account + ": " + code);
			}
		}
		// START_STICKY asks the system to recreate the service if its process is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		imRunning = false;
		EChatServiceStatus.senderNtice(this, EChatServiceStatus.STATUS.STOPPED);
		super.onDestroy();
	}

	/**
	 * Icon, title, intent and defaults come from EChat.setNotification.
	 */
	private Notification buildNotification() {
		EChat echat = EChat.getInstance();
		CharSequence title = getText(echat.getNoticTitle());
		Notification.Builder builder;
		// Android 8.0 and later refuse notifications without a channel, so the low-importance
		// channel is registered before the builder is made.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(echat.getNoticIcon())
				.setContentTitle(title)
				.setOngoing(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, echat.getNoticIntent(),
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		// A value of -1 means no defaults were configured, so none are applied.
		if (echat.getNoticDefault() != -1) {
			builder.setDefaults(echat.getNoticDefault());
		}
		return builder.build();
	}
}
