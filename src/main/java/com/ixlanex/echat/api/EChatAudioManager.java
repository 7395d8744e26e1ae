/*
 * Routes push-to-talk audio between a wired headset, a Bluetooth SCO link and the speakerphone,
 * and holds audio mode and focus while the app talks or listens. open() registers receivers for
 * headset plug, Bluetooth headset and SCO state, and call state, plus one for its own alarm
 * broadcast, then seeds the shared static flags. close() undoes this and clears the singleton.
 * Route decisions go through RouteHandler message 1, which reads those flags, while message 2 arms
 * a wake-up alarm whose broadcast calls closeSco(). acquire() and releaseDelayed() bracket each
 * talk or listen period.
 */
package com.ixlanex.echat.api;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ixlanex.echat.hal.Hal;

public class EChatAudioManager {

	private AudioManager mAudioManager = null;
	private TelephonyManager mTelephonyManager = null;
	private AlarmManager mAlarmManager = null;
	/**
	 * Alarm intent, created lazily in message 2 and reused so that cancel() matches the alarm
	 * already pending before a new one is set.
	 */
	private PendingIntent sender;

	private Context mContext = null;
	private Handler mHandler = null;

	private BTBroadcastReceiver mBTBroadcastReceiver;
	private HSBroadcastReceiver mHSBroadcastReceiver;
	private BluetoothAdapter bluetoothAdapter;
	private static EChatAudioManager mInstance = null;

	/**
	 * Set in open() from isBluetoothScoAvailableOffCall(); while false, the Bluetooth receiver is
	 * never registered and routing never starts SCO.
	 */
	private static boolean isAvailableSco = false;

	/**
	 * Static, so these flags outlive close() and any new instance; they are written by open(), the
	 * Bluetooth receiver and the call-state listener, and read by routing.
	 */
	public static boolean isBluetoothConnected = false;
	public static boolean isBluetoothScoConnected = false;

	private static String TAG = "EAD";
	private static int mAudioFocusType = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
	/**
	 * Delay in milliseconds before an idle SCO link is closed: 300 * 1000 = 300000 ms, which is
	 * 300 s.
	 */
	private static int mAutoCloseScoTime = 300 * 1000;
	/**
	 * Used only between the alarm armed by message 2 and mTimerBroadcastReceiver, which open()
	 * registers.
	 */
	private static final String ACTION = "com.ixlanex.ptt.action.autosco";

	private RouteHandler mRouteHandler = null;

	/**
	 * True between acquire() and releaseDelayed(); the delayed release checks it again, so an
	 * acquire() during the delay keeps the mode and focus.
	 */
	private boolean isAcquired = false;

	public boolean isWiredOn = false;

	/**
	 * Stops checkScoConnectAndSpeak() from posting repeated route checks; cleared once SCO reports
	 * connected or disconnected.
	 */
	boolean isNormalScoConnect = false;

	/**
	 * Runs on the main looper, so route changes requested by receivers and callers are applied one
	 * at a time.
	 */
	private class RouteHandler extends Handler {

		public RouteHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Message 1 re-evaluates the output. A wired headset wins. Otherwise a live SCO
				// link is kept, or SCO is started if available and a headset is connected, and
				// either way the auto-close timer restarts. Failing both, output falls back to the
				// speakerphone.
				case 1:
					if (isWiredOn == true) { // 插入耳机
						myLog("插入耳机 禁用外放和蓝牙");
						mAudioManager.setSpeakerphoneOn(false);
						if (isBluetoothScoConnected) {
							mAudioManager.setBluetoothScoOn(false);

							mAudioManager.stopBluetoothSco();
						}
					} else {
						if (isBluetoothScoConnected && isBluetoothConnected) {
							myLog("如果SCO 已经连接");
							autoCloseSco();
						} else if (isAvailableSco && isBluetoothConnected
								&& !isBluetoothScoConnected) {// 判断蓝牙是否连接
							mAudioManager.startBluetoothSco();
							autoCloseSco();
						} else {
							myLog("切换成了扬声器输出.....1");
							mAudioManager.setBluetoothScoOn(false);
							mAudioManager.stopBluetoothSco();
							mAudioManager.setSpeakerphoneOn(true);
						}
					}
					break;
				// Message 2: obj holds the delay in ms, and any earlier alarm is cancelled first.
				// A delay of 0 or less only cancels. For example, 300000 rearms the alarm for now
				// + 300 s.
				case 2:
					long timeafter = (Long) msg.obj;
					if (mAlarmManager == null)
						mAlarmManager = (AlarmManager) mContext
								.getSystemService(Context.ALARM_SERVICE);

					if (sender == null)
						sender = PendingIntent.getBroadcast(mContext, 0,
								new Intent(ACTION), 0);

					mAlarmManager.cancel(sender);
					if (timeafter > 0)
						mAlarmManager.set(AlarmManager.RTC_WAKEUP,
								System.currentTimeMillis() + timeafter, sender);
					break;
			}
		}
	}

	/**
	 * Creates one shared instance; the context passed on later calls is ignored until close() sets
	 * mInstance back to null.
	 */
	public static EChatAudioManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new EChatAudioManager(context);
		}
		return mInstance;
	}

	/**
	 * Both handlers use the main looper, so route messages and the delayed release run on the UI
	 * thread.
	 */
	public EChatAudioManager(Context context) {
		this.mContext = context;
		this.mHandler = new Handler(context.getMainLooper());
		this.mRouteHandler = new RouteHandler(context.getMainLooper());
		this.mAudioManager = (AudioManager) this.mContext
				.getSystemService(Context.AUDIO_SERVICE);
		this.mTelephonyManager = (TelephonyManager) this.mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Fired by the auto-close alarm.
	 */
	private BroadcastReceiver mTimerBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			closeSco();
		}
	};

	/**
	 * Must run before routing works. The headset and Bluetooth receivers are guarded by null
	 * checks against being registered twice.
	 */
	public void open() {
		this.mContext.registerReceiver(mTimerBroadcastReceiver,
				new IntentFilter(ACTION));

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");

		if (mTelephonyManager != null) {
			mTelephonyManager.listen(mPhoneStateListener,
					PhoneStateListener.LISTEN_CALL_STATE);
		}

		if (mHSBroadcastReceiver == null) {
			intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
			mHSBroadcastReceiver = new HSBroadcastReceiver();
			mContext.registerReceiver(mHSBroadcastReceiver, intentFilter);
		}

		// Seeds the flags from the current AudioManager state, so routing is correct before any
		// broadcast arrives.
		isWiredOn = mAudioManager.isWiredHeadsetOn();
		isAvailableSco = mAudioManager.isBluetoothScoAvailableOffCall();
		if (isAvailableSco) {
			isBluetoothScoConnected = mAudioManager.isBluetoothScoOn();
			if (bluetoothAdapter == null) {
				// If the device has no adapter, the resulting NullPointerException is caught and
				// isBluetoothConnected keeps its previous value.
				try {
					bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					isBluetoothConnected = bluetoothAdapter
							.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
			if (mBTBroadcastReceiver == null) {
				intentFilter = new IntentFilter();
				intentFilter
						.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
				intentFilter
						.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
				mBTBroadcastReceiver = new BTBroadcastReceiver();
				mContext.registerReceiver(mBTBroadcastReceiver, intentFilter);
			}
		}

		if (isWiredOn && Hal.HEADSET_MEDIA_STREAM)
			Hal.mStreamType = AudioManager.STREAM_MUSIC;

		// Speakerphone is on exactly when no wired headset is plugged in.
		mAudioManager.setSpeakerphoneOn((!isWiredOn) ? true : false);

	}

	/**
	 * Cancels any pending auto-close alarm and clears the singleton, so the next getInstance()
	 * builds a fresh manager. The static Bluetooth flags are not reset.
	 */
	public void close() {
		if (mContext != null) {			
			if (mTelephonyManager != null) {
				mTelephonyManager.listen(mPhoneStateListener,
						PhoneStateListener.LISTEN_NONE);
			}
			// The headset receiver is set only from open() to close(), as the timer one is registered.
			if (mHSBroadcastReceiver != null) {
				mContext.unregisterReceiver(mHSBroadcastReceiver);
				mContext.unregisterReceiver(mTimerBroadcastReceiver);
				mHSBroadcastReceiver = null;
			}
			// mAlarmManager is assigned in message 2 just before sender, so it is non-null
			// whenever sender is.
			if (sender != null)
				mAlarmManager.cancel(sender);
			if (isAvailableSco) {
				if (mBTBroadcastReceiver != null)
					mContext.unregisterReceiver(mBTBroadcastReceiver);
				mBTBroadcastReceiver = null;
			}
		}
		mInstance = null;
	}

	/**
	 * Clamps ampRate to the range 1..20 and stores it under "amp_rate" in the "play" section
	 * through the service; for example, 0 becomes 1 and 35 becomes 20.
	 */
	public void setAmpRate(int ampRate) {

		if (ampRate < 1)
			ampRate = 1;

		if (ampRate > 20)
			ampRate = 20;

		EChatSessionManager.getConnection()
				.getEChatService()
				.writePrivateProfileString("play", "amp_rate",
						String.valueOf(ampRate));
	}

	/**
	 * May start SCO routing, then switches to communication mode unless Hal.HEADSET_MEDIA_STREAM
	 * is set, then requests transient focus. The lock pairs it with releaseDelayed().
	 */
	public void acquire() {
		synchronized (this) {
			isAcquired = true;

			checkScoConnectAndSpeak();

			if (!Hal.HEADSET_MEDIA_STREAM)
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

			requestAudioFocus();
		}
	}

	/**
	 * True when Bluetooth is connected and either SCO is already up, or SCO is down and no wired
	 * headset is plugged in.
	 */
	public boolean isScoInput() {
		return (!isWiredOn && isBluetoothConnected && !isBluetoothScoConnected)
				|| (isBluetoothConnected && isBluetoothScoConnected);
	}

	/**
	 * Posts one route check when a headset is connected without SCO and nothing is wired; the flag
	 * keeps repeated calls from queuing more checks until SCO reports back.
	 */
	public void checkScoConnectAndSpeak() {
		if (!isNormalScoConnect && !isWiredOn && isBluetoothConnected
				&& !isBluetoothScoConnected) {
			isNormalScoConnect = true;
			mRouteHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Reroutes at once, then after time ms restores MODE_NORMAL and abandons focus, unless
	 * acquire() ran in the meantime. A second call without an acquire() schedules nothing.
	 */
	public void releaseDelayed(long time) {
		Log.i("XP", "releaseDelayed");

		synchronized (this) {
			mRouteHandler.sendEmptyMessage(1);
			if (isAcquired) {
				isAcquired = false;

				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isAcquired) {
							mAudioManager.setMode(AudioManager.MODE_NORMAL);
							releaseAudioFocus();
						}
					}
				}, time);
			}
		}
	}

	/**
	 * Requests focus for STREAM_MUSIC when a wired headset is used with Hal.HEADSET_MEDIA_STREAM,
	 * otherwise for Hal.mStreamType.
	 */
	private boolean requestAudioFocus() {
		myLog("去获取音频焦点");

		boolean isReq = false;
		if (mAudioManager != null) {
			if (isWiredOn && Hal.HEADSET_MEDIA_STREAM) {
				isReq = mAudioManager.requestAudioFocus(mAudioFocusListener,
						AudioManager.STREAM_MUSIC, EChatAudioManager.mAudioFocusType) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
			} else {
				isReq = mAudioManager.requestAudioFocus(mAudioFocusListener,
						Hal.mStreamType, EChatAudioManager.mAudioFocusType) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
			}
		}
		return isReq;
	}

	// 释放焦点
	private boolean releaseAudioFocus() {
		myLog("去释放音频焦点");

		boolean isReq = false;
		if (mAudioManager != null) {
			isReq = mAudioManager.abandonAudioFocus(mAudioFocusListener) == AudioManager.AUDIOFOCUS_REQUEST_FAILED;
		} else {
			isReq = true;
		}
		return isReq;
	}

	// 音频焦点listener
	private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
				case AudioManager.AUDIOFOCUS_GAIN:
					myLog("重新获取失去音频焦点....");
					break;
				// On permanent loss, the listener is dropped, and focus is requested again only
				// while the service is speaking or listening.
				case AudioManager.AUDIOFOCUS_LOSS:
					myLog("失去音频焦点....音频焦点被其他程序长期占用");
					mAudioManager.abandonAudioFocus(this);
					if (EChatSessionManager.getConnection().getEChatService()
							.isSpeaking()
							|| EChatSessionManager.getConnection()
							.getEChatService().isListening())
						requestAudioFocus();
					break;
				case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
					myLog("重新获取失去音频焦点....AUDIOFOCUS_GAIN_TRANSIENT");
					break;
				case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
					myLog("重新获取失去音频焦点....AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					myLog("短暂失去音频焦点....");
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					myLog("短暂失去音频焦点....");
					break;
			}
		}
	};

	private static void myLog(String msg) {
		Log.d(TAG, msg);
	}

	private void autoCloseSco() {
		autoCloseSCO(mAutoCloseScoTime);
	}

	/**
	 * The delay is boxed into msg.obj and handled as message 2 on RouteHandler.
	 */
	private void autoCloseSCO(long timeafter) {
		mRouteHandler.sendMessage(mHandler.obtainMessage(2, Long.valueOf(timeafter)));
	}

	/**
	 * Stops SCO only when it is flagged as connected, then restores speaker or wired output.
	 */
	private void closeSco() {
		if ((isBluetoothConnected && isBluetoothScoConnected)) {
			mAudioManager.setBluetoothScoOn(false);
			mAudioManager.stopBluetoothSco();
		}
		mAudioManager.setSpeakerphoneOn((!isWiredOn) ? true : false);
	}

	/**
	 * Tracks wired headset plugging, where a "state" extra of 1 means plugged. Plugging applies
	 * the saved amp_rate option; unplugging reverts to the voice-call stream, resets the gain to 1
	 * and stops any speech. A route check follows either way.
	 */
	private class HSBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (action == null)
				return;

			if (action.equals(Intent.ACTION_HEADSET_PLUG) == false)
				return;

			if (!intent.hasExtra("state"))
				return;

			int state = intent.getIntExtra("state", 0);
			if (state == 1) {
				isWiredOn = true;
				String name = intent.getStringExtra("name");
				int mic = intent.getIntExtra("microphone", 0);
				myLog("插入耳机|name:" + name + "|是否存在mic:"
						+ (mic == 1 ? true : false));
				if (Hal.HEADSET_MEDIA_STREAM) {
					Hal.mStreamType = AudioManager.STREAM_MUSIC;
				}

				// The option value goes through toString() and Integer.valueOf, so a non-numeric
				// value throws NumberFormatException.
				if (EChatApi.appOption.get("amp_rate") != null)
					setAmpRate(Integer.valueOf(EChatApi.appOption.get(
							"amp_rate").toString()));
			} else {

				isWiredOn = false;

				Hal.mStreamType = AudioManager.STREAM_VOICE_CALL;

				setAmpRate(1);
				if (EChatSessionManager.getConnection().getEChatService()
						.isSpeaking())
					EChatSessionManager.getConnection().getEChatService()
							.stopSpeak();
			}
			mRouteHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Keeps the Bluetooth flags in step with headset-profile and SCO audio broadcasts.
	 */
	private class BTBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null)
				return;

			if (action.equals("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) {
				int mBluetoothHeadsetState = intent
						.getIntExtra(
								"android.bluetooth.profile.extra.STATE",
								BluetoothProfile.STATE_DISCONNECTED);

				switch (mBluetoothHeadsetState) {
					case BluetoothProfile.STATE_CONNECTED:
						/* 连接成功 */
						myLog("STATE_CONNECTED");
						isBluetoothConnected = true;
						// On connect, routing is rechecked only while the service is listening;
						// otherwise the next acquire() or releaseDelayed() triggers it.
						if (EChatSessionManager.getConnection()
								.getEChatService().isListening()) {
							mRouteHandler.sendEmptyMessage(1);
							break;
						}
						myLog("STATE_CONNECTING");
						break;
					case BluetoothProfile.STATE_DISCONNECTED:
						/* 断开连接 */
						myLog("STATE_DISCONNECTED");
						isBluetoothConnected = false;
						mRouteHandler.sendEmptyMessage(1);
						break;
					case BluetoothProfile.STATE_CONNECTING:
						/* 正在连接 */
						myLog("STATE_CONNECTING");
						break;
					case BluetoothProfile.STATE_DISCONNECTING:
						/* 正在断开连接 */
						myLog("STATE_DISCONNECTING");
						break;
				}
			} else if (action.equals("android.media.ACTION_SCO_AUDIO_STATE_UPDATED")) {
				switch (intent.getIntExtra(
						AudioManager.EXTRA_SCO_AUDIO_STATE, -1)) {
					case AudioManager.SCO_AUDIO_STATE_ERROR:
						myLog("SCO_AUDIO_STATE_ERROR");
						break;
					case AudioManager.SCO_AUDIO_STATE_CONNECTED:
						myLog("SCO_AUDIO_STATE_CONNECTED");
						isBluetoothConnected = true;
						// SCO is marked connected only if isBluetoothScoOn() confirms the
						// setBluetoothScoOn(true) call.
						mAudioManager.setBluetoothScoOn(true);
						if (mAudioManager.isBluetoothScoOn()) {
							myLog("sco is connect");
							isBluetoothScoConnected = true;
							Hal.mStreamType = 6;
							if (isNormalScoConnect)
								isNormalScoConnect = false;
						}
						break;
					case AudioManager.SCO_AUDIO_STATE_CONNECTING:
						myLog("SCO_AUDIO_STATE_CONNECTING");
						break;
					// When SCO drops, an active talk is stopped, with SCO closed first unless a
					// wired headset is in, and listening moves back to speaker or wired output.
					case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
						myLog("SCO_AUDIO_STATE_DISCONNECTED");
						isBluetoothScoConnected = false;
						Hal.mStreamType = AudioManager.STREAM_VOICE_CALL;
						if (EChatSessionManager.getConnection()
								.getEChatService().isSpeaking()) {
							if (!isWiredOn)
								closeSco();
							EChatSessionManager.getConnection()
									.getEChatService().stopSpeak();
						} else if (EChatSessionManager.getConnection()
								.getEChatService().isListening()) {
							closeSco();
						}
						if (isNormalScoConnect) {
							isNormalScoConnect = false;
						}
						break;
				}
			}
		}
	}

	/**
	 * Mutes the service in any non-idle call state and clears the SCO flag, so the next route
	 * check treats SCO as down; returning to idle unmutes.
	 */
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					Log.i(TAG, "CALL_STATE_IDLE");
					EChatSessionManager.getConnection().getEChatService()
							.setMute(false);
					break;
				default:
					Log.i(TAG, "电话的其他状态");
					EChatSessionManager.getConnection().getEChatService()
							.setMute(true);
					if (isBluetoothScoConnected)
						isBluetoothScoConnected = false;
					break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};

}
