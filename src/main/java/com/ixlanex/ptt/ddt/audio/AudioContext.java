/*
 * Keeps a push-to-talk session's device audio in step with the talk service. It routes output
 * between the loudspeaker and a wired headset, mutes the talk service during phone calls, and
 * holds audio focus with the music stream muted while the user speaks or another member's sound
 * plays. State lives in static fields shared by one instance that init creates. open registers the
 * call-state listener and the outgoing-call and headset receivers, then queues a route check;
 * close undoes them. Talk and group callbacks drive closeMusicPlaying and unCloseMusicPlaying,
 * which pair a focus request or release with muting or restoring music.
 */
package com.ixlanex.ptt.ddt.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixlanex.echat.api.EChatOption;
import com.ixlanex.echat.api.EChatSessionManager;
import com.ixlanex.echat.api.listener.EChatGroupListener;
import com.ixlanex.echat.api.listener.EChatTalkListener;

/**
 * Registers itself as talk and group listener on construction, so session events arrive here until
 * stopTransferCalls removes it.
 */
public class AudioContext implements EChatTalkListener, EChatGroupListener {
    private final static String TAG = "AudioContext";

    private static Context mContext = null;
    private static AudioContext smInstance = null;
    private static MyHandler mHandler;
    private static TelephonyManager mTelephonyManager = null;
    private static AudioManager mAudioManager = null;
    private static EChatSessionManager manager = null;
    /**
     * Stream used for volume queries, volume changes and focus requests; defaults to the session
     * option's stream type.
     */
    private static int mStreamType = EChatOption.mStreamType; //音频流的方式
    /**
     * True only while this class has muted STREAM_MUSIC, so unmuting restores only what it muted
     * itself.
     */
    private static boolean isMeCloseMusic = false;

    private static int mAudioFocusType = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT; //音频焦点类型，默认短暂占用

    public static void init(Context context, EChatSessionManager chatManager) {
        // A second call while an instance exists does nothing; the application context is stored
        // so no Activity is kept alive by the static field.
        if (context != null && chatManager != null && smInstance == null) {
            smInstance = new AudioContext(context.getApplicationContext(), chatManager);
            // Created without a Looper argument, so the handler binds to the calling thread's
            // looper and route switches run on that thread.
            mHandler = new MyHandler();
            smInstance.open();
        }
    }

    public static AudioContext getInstance() {
        // Reopens only when no AudioManager has been obtained yet; otherwise returns the existing
        // instance unchanged.
        if (mAudioManager == null) {
            smInstance.open();
        }
        return smInstance;
    }

    public static void destroyInstance() {
        if (smInstance != null) {
            smInstance.close();
            // Clearing the instance lets a later init build a new one.
            smInstance = null;
        }
    }

    private AudioContext(Context context, EChatSessionManager chatManager) {
        mContext = context;
        manager = chatManager;
        manager.getTalkManager().addTalkListener(this);
        manager.getGroupManager().addGroupListener(this);
    }

    private void open() {
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        //检测电话状态
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        //检测耳机的状态
        isWiredOn = mAudioManager.isWiredHeadsetOn();

        if (mTelephonyManager != null) {
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        IntentFilter tel_intfilter = new IntentFilter();
        tel_intfilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        mContext.registerReceiver(mTelOutgoingListener, tel_intfilter);

        IntentFilter headset_filter = new IntentFilter();
        headset_filter.addAction(Intent.ACTION_HEADSET_PLUG);
        mContext.registerReceiver(mHeadSetReceiver, headset_filter);
        // Queued after the receivers are registered, so the first routing decision uses the fresh
        // headset snapshot.
        switchAudioRoute();
    }

    /**
     * Detaches from the session and leaves the device on loudspeaker with Bluetooth SCO off.
     */
    public void stopTransferCalls() {
        manager.getTalkManager().removeTalkListener(this);
        manager.getGroupManager().removeGroupListener(this);
        mAudioManager.stopBluetoothSco();
        mAudioManager.setBluetoothScoOn(false);
        mAudioManager.setSpeakerphoneOn(true);
    }

    private void close() {
        // Teardown runs only when a telephony manager was obtained and a context is set.
        if (mTelephonyManager != null && mContext != null) {
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            mContext.unregisterReceiver(mTelOutgoingListener);
            mContext.unregisterReceiver(mHeadSetReceiver);
            stopTransferCalls();
        }
    }

    public Context getContext() {
        return mContext;
    }

    public int getStreamType() {
        return mStreamType;
    }

    public void setStreamType(int streamType) {
        if (streamType != mStreamType) {
            mStreamType = streamType;
        }
    }

    public AudioManager getAudioManager() {
        return mAudioManager;
    }

    public int getVolume() {
        return mAudioManager.getStreamVolume(mStreamType);
    }

    public int getMaxVolume() {
        return mAudioManager.getStreamMaxVolume(mStreamType);
    }

    public void showVolume() {
        mAudioManager.adjustStreamVolume(mStreamType, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI |
                AudioManager.FLAG_PLAY_SOUND);
    }

    public void increaseVolume() {
        // Below maximum the stream is simply raised. At maximum with a headset, the "amp_rate"
        // value in the "play" section is read, defaulting to "1", and the next value is passed on,
        // e.g. stored "2" gives 3. At maximum without a headset only the volume UI is shown.
        if (getMaxVolume() != getVolume()) {
            mAudioManager.adjustStreamVolume(mStreamType, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI |
                    AudioManager.FLAG_PLAY_SOUND);
        } else {
            if (isWiredOn) {
                String strRate = manager.getEChatService().getPrivateProfileString("play", "amp_rate");

                if (TextUtils.isEmpty(strRate)) {
                    strRate = "1";
                }

                // Integer.parseInt throws NumberFormatException if the stored value is not
                // numeric.
                int ampRate = Integer.parseInt(strRate);
                ampRate++;
                setAmpRate(ampRate);
            } else {
                showVolume();
            }
        }
    }

    public void decreaseVolume() {
        // With a headset the amp rate is stepped down first, e.g. "3" becomes 2, and the stream is
        // lowered only once the rate is at 1 or below. Without a headset the stream is lowered
        // directly.
        if (isWiredOn) {
            String strRate = manager.getEChatService().getPrivateProfileString("play", "amp_rate");

            if (TextUtils.isEmpty(strRate)) {
                strRate = "1";
            }

            int ampRate = Integer.parseInt(strRate);


            if (ampRate > 1) {
                ampRate--;
                setAmpRate(ampRate);
            } else {
                mAudioManager.adjustStreamVolume(mStreamType, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI |
                        AudioManager.FLAG_PLAY_SOUND);
            }
        } else {
            mAudioManager.adjustStreamVolume(mStreamType, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI |
                    AudioManager.FLAG_PLAY_SOUND);
        }
    }

    public static boolean isPhoneCallOn() {
        // Ringing and off-hook both count as a call in progress.
        return !(mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE);
    }

    public synchronized void switchAudioRoute() {
        // Routing is done through the handler so it always runs on the handler's thread; the
        // message code is not inspected by handleMessage.
        mHandler.sendMessage(mHandler.obtainMessage(1));
    }

    public void setAmpRate(int ampRate) {
    }

    private static class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Routing is left untouched during a call or while the session is offline.
            if (!isPhoneCallOn() && manager.isOnLine()) {
                boolean isSpeakerOn = mAudioManager.isSpeakerphoneOn();
                myLog("isWiredOn:" + isWiredOn + "|isSpeakerOn:" + isSpeakerOn + "|audioMode:" + mAudioManager.getMode());
                // A headset always wins and turns the loudspeaker off. Without one, the speaker is
                // forced on and SCO stopped only if the speaker is currently off; if it is already
                // on nothing changes.
                if (isWiredOn) {
                    myLog("插入耳机 禁用外放和蓝牙");
                    mAudioManager.setSpeakerphoneOn(false);
                } else if (!isSpeakerOn) {
                    myLog("切换成了话筒输出.....1");
                    mAudioManager.stopBluetoothSco();
                    mAudioManager.setBluetoothScoOn(false);
                    mAudioManager.setSpeakerphoneOn(true);
                }
            }
        }
    }

    public boolean requestAudioFocus() {
        myLog("去获取音频焦点");
        if (mAudioManager != null) {
            // Uses the current stream type and focus type; returns true only when the request is
            // granted.
            int ret = mAudioManager.requestAudioFocus(mAudioFocusListener, mStreamType, mAudioFocusType);
            if (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                return true;
            }
        }

        return false;
    }

    public boolean releaseAudioFocus() {
        myLog("去释放音频焦点");

        if (mAudioManager != null) {
            // Only an explicit failure returns false; with no AudioManager the release counts as
            // success.
            if (mAudioManager.abandonAudioFocus(mAudioFocusListener) == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                return false;
            }
        }

        return true;
    }

    public static void checkAudioPlay() {
        if (mAudioManager != null) {
            // Reads the live headset state rather than the cached isWiredOn flag.
            mAudioManager.setSpeakerphoneOn(!mAudioManager.isWiredHeadsetOn()); //耳机插入时关闭外放
        }
    }

    /**
     * Written by open and the headset receiver, read by the handler and the volume methods.
     */
    private static boolean isWiredOn = false;

    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // The talk service is muted while a call is ringing or off-hook and unmuted once the
            // line is idle again.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    manager.getEChatService().setMute(false);
                    break;
                default:
                    manager.getEChatService().setMute(true);
            }
            super.onCallStateChanged(state, incomingNumber);

        }
    };
    private BroadcastReceiver mTelOutgoingListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
                manager.getEChatService().setMute(true);
            }
        }
    };

    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    myLog("重新获取失去音频焦点....");
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    myLog("重新获取失去音频焦点....AUDIOFOCUS_GAIN_TRANSIENT");
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    myLog("重新获取失去音频焦点....AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                    myLog("重新获取失去音频焦点....AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    myLog("短暂失去音频焦点....");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    myLog("失去音频焦点....音频焦点被其他程序长期占用");
                    // On permanent loss the listener is dropped, then focus is requested again if
                    // the session is still speaking or listening, so ongoing talk keeps audio.
                    mAudioManager.abandonAudioFocus(this);
                    if (manager.getEChatService().isSpeaking() || manager.getEChatService().isListening()) {
                        myLog("失去了，但是我在说/听，就要重新拿回来");
                        requestAudioFocus();
                    }
                    break;
            }
        }
    };

    private BroadcastReceiver mHeadSetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Broadcasts without a "state" extra are ignored; a state of 1 means plugged in, any
            // other value means unplugged.
            if (action != null && action.equals(Intent.ACTION_HEADSET_PLUG) && intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 1) {
                    String name = intent.getStringExtra("name");
                    int microphone = intent.getIntExtra("microphone", 0);
                    boolean hasMic = (microphone == 1);
                    myLog("插入耳机|name:" + name + "|是否存在mic:" + hasMic);
                    isWiredOn = true;
                    // Plugging in passes amp rate 3, unplugging passes 1.
                    setAmpRate(3);
                } else {
                    myLog("拔出耳机");
                    isWiredOn = false;
                    setAmpRate(1);
                }

                // Routing is re-evaluated after every plug change so the speaker follows the
                // headset.
                switchAudioRoute();
            }
        }
    };


    private static void myLog(String log) {
    }

    @Override
    public void onCurrentGroupChanged(long gid) {
        // Focus is released and music restored when the current group id becomes 0.
        if (gid == 0) {
            unCloseMusicPlaying();
        }
    }

    @Override
    public void onMemberListChanged(long gid) {

    }

    @Override
    public void onMembersChanged(long gid, long[] added, long[] removed, long[] joined, long[] left) {

    }

    @Override
    public void onStartSpeak() {
        // Skips when music is already muted by this class, so repeated start events do not mute
        // twice.
        if (!isMeCloseMusic) {
            closeMusicPlaying();
        }
    }

    @Override
    public void onStopSpeak() {
        // Music is restored only if nobody is still heard; onStopPlayingSound applies the mirror
        // check on speaking.
        if (!manager.getEChatService().isListening()) {
            unCloseMusicPlaying();
        }
    }

    @Override
    public void onMemberStartSpeak(long uid, String userName, long gid, String groupName) {

    }

    @Override
    public void onMemberStopSpeak(long uid, String userName, long gid, String groupName) {

    }

    @Override
    public void onStartPlayingSound(long uid, String userName, long gid, String groupName) {
        // Called on every incoming sound, with no check of isMeCloseMusic.
        closeMusicPlaying();
    }

    @Override
    public void onStopPlayingSound(long uid, String userName, long gid, String groupName) {
        if (!manager.getEChatService().isSpeaking()) {
            unCloseMusicPlaying();
        }
    }

    public boolean isPlayingMusic() {
        if (mAudioManager.isMusicActive()) {
            myLog("正在播放多媒体,提示用户可能影响对讲？");
        }

        // isMusicActive is queried again here rather than reusing the first result.
        return mAudioManager.isMusicActive();
    }

    private void closeMusicPlaying() {
        // Focus is requested first, whatever the outcome, and music is muted only if it is active
        // at that moment.
        requestAudioFocus();
        if (isPlayingMusic()) {
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            isMeCloseMusic = true;
        }
    }

    private void unCloseMusicPlaying() {
        // Focus is released even when this class did not mute music; the mute is undone only if it
        // was set here.
        releaseAudioFocus();
        if (isMeCloseMusic) {
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            isMeCloseMusic = false;
        }
    }
}
