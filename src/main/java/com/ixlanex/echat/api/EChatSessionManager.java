/*
 * Runs one chat session through static state: start() checks that EChatApi was initialized, hooks
 * the shared error and login handlers, initializes and connects the EChat service, applies the
 * notification options and creates the group, contact, talk and account managers once. login()
 * runs loginSync on a worker thread, which compares the credentials with the last stored ones, may
 * reuse a session that is already online, and otherwise logs in through the service and stores the
 * account. Login outcomes pass through defaultEChatLoginListener, which opens or closes the audio
 * manager and fans each event out to mLoginListeners. reset() and stop() tear this down, and after
 * stop() start() is needed again.
 */
package com.ixlanex.echat.api;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixlanex.echat.EChat;
import com.ixlanex.echat.EChatStatusCode;
import com.ixlanex.echat.api.handler.EChatErrorHandler;
import com.ixlanex.echat.api.handler.EChatLoginHandler;
import com.ixlanex.echat.api.listener.EChatCallBack;
import com.ixlanex.echat.api.listener.EChatErrorListener;
import com.ixlanex.echat.hal.EChatAudioRecord;
import com.ixlanex.echat.hal.EChatAudioTone;
import com.ixlanex.echat.hal.EChatAudioTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every field is static, so each instance works on the same shared state.
 */
public class EChatSessionManager {
    private EChatSessionManager() {
    }

    /**
     * Null until start() and again after reset(); getConnection() returns it as is.
     */
    private static EChatSessionManager mInstance = null;

    /**
     * Replaced with EChat.getInstance() on every start() and cleared only by stop().
     */
    private static EChat mEChatService;//总功能入口service,拥有获取以下各个模块的接口

    private static EChatGroupManager mGroupManager;
    private static EChatContactManager mContactManager;
    private static EChatTalkManager mTalkManager;
    private static EChatAccountManager mAccountManager;
    private static EChatErrorHandler mEChatErrorHandler;//错误处理的代理类

    /**
     * connect api startup
     */
    public static EChatSessionManager start() throws EChatConnectionException {
        long startime = System.currentTimeMillis();

        // Checked before anything else, so nothing is created or connected when init was not done.
        if (!EChatApi.isInited) {
            throw new EChatConnectionException(EChatStatusCode.UNINIT, "api 未初始化，请执行  EChatApi.Init()");
        }

        // Created once; later start() calls return this same instance until reset() clears it.
        if (mInstance == null) {
            mInstance = new EChatSessionManager();
        }

        // reset() unregisters and clears this field, so the next start() registers the error
        // listener again.
        if (mEChatErrorHandler == null) {
            mEChatErrorHandler = EChatErrorHandler.getInstance(); //错误监听的代理类
            mEChatErrorHandler.setErrorListener(defaultEChatErrorListener);
        }

        // reset() never clears this field, so the login listener is registered once and stays
        // registered across reset() and stop().
        if (mEChatLoginHandler == null) {
            mEChatLoginHandler = EChatLoginHandler.getInstance();
            mEChatLoginHandler.registerPttCallBack(defaultEChatLoginListener);
        }

        // The service is fetched, initialized and connected on every start() call, not only the
        // first.
        mEChatService = EChat.getInstance();

        mEChatService.init(EChatApi.appContext);
        mEChatService.connect(EChatApi.appContext);
        // Notification settings are applied only when the app supplied options.
        if (EChatApi.appOption != null) {
            mEChatService.setNotification(EChatApi.appOption.getAppIcon(), EChatApi.appOption.getNoticeTitleRes(),
                    EChatApi.appOption.getNoticeIntent(), EChatApi.appOption.getNoticeDefaule());
        }

        if (mGroupManager == null) {
            mGroupManager = new EChatGroupManager(mInstance);
        }

        if (mContactManager == null) {
            mContactManager = new EChatContactManager(mInstance);
        }

        if (mTalkManager == null) {
            mTalkManager = new EChatTalkManager(mInstance);
        }

        // init() runs before the account manager joins the login listeners, so it hears the
        // outcome of every later login.
        if (mAccountManager == null) {
            mAccountManager = new EChatAccountManager(mInstance);
            mAccountManager.init();
            mInstance.addLoginListener(mAccountManager);
        }

        if (EChatApi.isNeddDegbug) {
            Log.d("SL", "初始化完成，使用时间：" + (System.currentTimeMillis() - startime) + "毫秒");
        }

        return mInstance;
    }

    /**
     * Keeps the EChat service connected but drops listeners and managers; each manager's
     * removeAll() runs before its field is nulled. mLoginListeners is cleared rather than nulled,
     * so addLoginListener keeps working afterwards.
     */
    public void reset() {
        if (null != mEChatErrorHandler) {
            mEChatErrorHandler.unRegisterEChatCallBack();
        }

        mEChatErrorHandler = null;
        if (null != mLoginListeners) {
            mLoginListeners.clear();
        }

        if (mGroupManager != null) {
            mGroupManager.removeAll();
        }

        if (mContactManager != null) {
            mContactManager.removeAll();
        }

        if (mTalkManager != null) {
            mTalkManager.removeAll();
        }

        if (mAccountManager != null) {
            mAccountManager.removeAll();
        }

        mGroupManager = null;
        mContactManager = null;
        mTalkManager = null;
        mAccountManager = null;

        mInstance = null;
    }

    /**
     * stop session++ if stop, you need start again for next usage.
     */
    public void stop() {
        reset();
        if (mEChatService != null) {
            // With the static service reference cleared, every method that null-checks
            // mEChatService does nothing or returns its default until start() runs again.
            mEChatService.stop();
        }
        mEChatService = null;
    }

    public static EChatSessionManager getConnection() {
        return mInstance;
    }

    /**
     * @return api对外的总功能入口服务,可以获取以下各个接口
     */
    public EChat getEChatService() {
        return mEChatService;
    }

    /**
     * get group manager
     */
    public EChatGroupManager getGroupManager() {
        // Returns the field either way: null before start() or after reset().
        return (mGroupManager != null) ? mGroupManager : null;
    }

    /**
     * get contact manager
     */
    public EChatContactManager getContactManager() {
        return (mContactManager != null) ? mContactManager : null;
    }

    /**
     * get talk manager
     */
    public EChatTalkManager getTalkManager() {
        return (mTalkManager != null) ? mTalkManager : null;
    }

    /**
     * get account manager
     */
    public EChatAccountManager getAccountManager() {
        return (mAccountManager != null) ? mAccountManager : null;
    }

    // ------------------------------------System
    // Login------------------------------------//
    /**
     * logon to echat server
     * login preparash method
     *
     * @param username echat account
     * @param password echat password
     */
    public synchronized void login(final String username, final String password) {
        // The lock covers only starting the thread, so two quick calls still run two loginSync
        // calls at once; the outcome arrives through the login listeners, not a return value.
        Log.e("echat-api", "EMSession login in porcess :" + android.os.Process.myPid() + "");
        // login runs in a worker thread
        new Thread() {
            public void run() {
                loginSync(username, password);
            }
        }.start();
    }

    /**
     * log in to echat server
     *
     * @param account
     */
    void loginSync(String account, String password) {
        // Needs start() to have run, since mAccountManager is used here, and EChatApi.appOption to
        // be set; the stored last user and password must be non-null for equals.
        boolean isSameUser = false;
        if (getLastLoginUser().equals(account) && getLastLoginPwd().equals(password)) {
            isSameUser = true;
        }
        setJoinDefaultGroup(EChatApi.appOption.isJoinDefaultGroup());
        // A custom server is saved once: the preference flag is set only when saveAudioConfig
        // returns true, so a failed save is retried at the next login, while once the flag is set
        // a changed address is not saved again.
        if (EChatApi.appOption.isAudioServerCustom()) {
            if (!isSaved()) {
                if (saveAudioConfig(EChatApi.appOption.getAudioServerContext(), EChatApi.appOption.getAudioServerDns())) {
                    setSaved();
                }
            }
        }

        // Read only after the default-group setting and server config have been pushed to the
        // service.
        int status = getOnlineStatus();
        Log.d("echat-api", "EChatSessionManager>onlineStatus:" + status);
        // 3: online
        if (status == EChatStatusCode.ONLINE_STATUS_ONLINE) {
            // Same credentials while online skip the server. Success is delivered directly, the
            // account manager hearing it as a login listener, and the method returns.
            if (isSameUser) {
                Log.d("echat-api", "已经登陆了,直接进入吧");
                Log.e("echat-api", "mutiple logins, there is already login ongoing!");
                addLoginListener(mAccountManager);
                defaultEChatLoginListener.onSuccess();
                return;
            }
            Log.d("echat-api", "已经登陆了,但是用户变了，需要先logout登录用户");
            // Logged out here, on this thread, as logout() does: its own thread could log out
            // this new login and clear the last-login values stored below.
            mEChatService.logout();
            // With the stored values cleared, the account check after the login call differs from
            // them, so the new account is stored.
            mAccountManager.setLastLoginUser("");
            mAccountManager.setLastLoginPwd("");
        } else {
            Log.d("echat-api", "登录用户");
        }

        try {
            // Added again on each login; the duplicate check in addLoginListener keeps a single
            // entry.
            addLoginListener(mAccountManager);
            mAccountManager.setCurrentAccount(account, password);

            // 是否开启TTS声音
            mEChatService.setAudioPrompt(EChatApi.appOption.isTtsOn());

            // An exception from any step in this block goes to every login listener as code -1003,
            // the audio manager is closed, and the stored last login is left unchanged.
            mEChatService.login(account, password, EChatApi.appOption.getRole());
        } catch (Exception ex) {
            Log.e("echat-api", "Exception:" + ex.toString());
            defaultEChatLoginListener.onError(-1003, "连接服务器错误：" + ex.toString());
            return;
        }

        // Stored values change only when the account differs, and the password only if it differs
        // too. Example: last login a/p, now b/p gives user b with p kept; now a/q writes nothing,
        // so p stays and a later a/q login is not treated as the same user.
        if (!account.equals(getLastLoginUser())) {
            mAccountManager.setLastLoginUser(account);
            if (!password.equals(getLastLoginPwd())) {
                mAccountManager.setLastLoginPwd(password);
            }

            // The role comes from the options at the time of this login.
            mAccountManager.saveAccount(account, password,
                    EChatApi.appOption.getRole());
        }
        Log.i("echat-api", "Ptt Server connected.");
    }

    /**
     * logout to echat server
     */
    public void logout() {
        // Runs on its own thread and returns at once; it needs start() to have run, as
        // mAccountManager is used without a check. The stored last login is cleared even when
        // there is no service.
        new Thread() {
            @Override
            public void run() {
                if (mEChatService != null) {
                    mEChatService.logout();
                }
                mAccountManager.setLastLoginUser("");
                mAccountManager.setLastLoginPwd("");
            }
        }.start();
    }

    /**
     * Delegates to the account manager, so it also needs start() to have run.
     */
    public String getLastLoginUser() {
        return mAccountManager.getLastLoginUser();
    }

    private String getLastLoginPwd() {
        return mAccountManager.getLastLoginPwd();
    }

    /**
     * return a user's login status
     */
    public int getOnlineStatus() {
        // Gives ONLINE_STATUS_UNKNOWN before start() or after stop().
        return (mEChatService != null) ? mEChatService.getOnlineStatus() : EChatStatusCode.ONLINE_STATUS_UNKNOWN;
    }

    public boolean isOnLine() {
        return (getOnlineStatus() == EChatStatusCode.ONLINE_STATUS_ONLINE ? true : false);
    }

    public void addLoginListener(EChatCallBack listener) {
        // reset() only clears this list; the contains check under the lock keeps each listener
        // once.
        if (listener != null && mLoginListeners != null) {
            synchronized (mLoginListeners) {
                if (!mLoginListeners.contains(listener)) {
                    mLoginListeners.add(listener);
                }
            }
        }
    }

    public void removeLoginListener(EChatCallBack listener) {
        if (mLoginListeners != null && listener != null) {
            synchronized (mLoginListeners) {
                if (mLoginListeners.contains(listener)) {
                    mLoginListeners.remove(listener);
                }
            }
        }
    }

    public String getAudioContext() {
        return (mEChatService != null) ? mEChatService.getAudioContext() : null;
    }

    public String getAudioDNS() {
        return (mEChatService != null) ? mEChatService.getAudioDNS() : null;
    }

    public static void setEChatErrorListener(EChatErrorListener listener) {
        // Stored statically and read at each error, so it can be set before or after start(); null
        // stops forwarding.
        mEChatErrorListener = listener;
    }

    /**
     * 设置开发者实现的errorlistener
     */
    static EChatErrorListener defaultEChatErrorListener = new EChatErrorListener() {
        @Override
        public void onError(int code, String message) {
            // With no app listener set, errors are dropped here.
            if (mEChatErrorListener != null) {
                mEChatErrorListener.onError(code, message);
            }
        }
    };

    private static EChatLoginHandler mEChatLoginHandler;
    /**
     * Public, static and the same list in every session; reset() only clears it.
     */
    public static List<EChatCallBack> mLoginListeners = new CopyOnWriteArrayList<EChatCallBack>();

    private static EChatErrorListener mEChatErrorListener;

    /**
     * 设置login listener
     */
    static EChatCallBack defaultEChatLoginListener = new EChatCallBack() {

        @Override
        public void onSuccess() {
            // Audio is opened before any listener hears of success, so it is already open when
            // they run.
            EChatAudioManager.getInstance(EChatApi.appContext).open();

            if (mLoginListeners != null) {
                synchronized (mLoginListeners) {
                    // Listeners run inside the iteration of a copy-on-write list, so a listener may
                    // add or remove a login listener from within its callback.
                    for (EChatCallBack e : mLoginListeners) {
                        if (e != null) {
                            e.onSuccess();
                        }
                    }
                }
            }
        }

        @Override
        public void onProgress(int progress, String status) {
            // Progress is passed on unchanged, without touching audio.
            if (mLoginListeners != null) {
                synchronized (mLoginListeners) {
                    for (EChatCallBack e : mLoginListeners) {
                        if (e != null) {
                            e.onProgress(progress, status);
                        }
                    }
                }
            }
        }

        @Override
        public void onError(int code, String message) {
            // Audio is closed before listeners hear the error; loginSync's -1003 failure also
            // takes this path.
            EChatAudioManager.getInstance(EChatApi.appContext).close();
            if (mLoginListeners != null) {
                synchronized (mLoginListeners) {
                    for (EChatCallBack e : mLoginListeners) {
                        if (e != null) {
                            e.onError(code, message);
                        }
                    }
                }
            }
        }
    };

    public boolean saveAudioConfig(String context, String dns) {
        // Returns false when no service exists, so loginSync then leaves the saved flag unset.
        return (mEChatService != null) ? mEChatService.saveConfig(context, dns) : false;
    }

    private void setSaved() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(EChatApi.appContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("AUDIO_SERVER_SAVED", true);
        // commit() writes synchronously, so the flag is stored before loginSync goes on.
        editor.commit();
    }

    boolean isSaved() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(EChatApi.appContext);
        return prefs.getBoolean("AUDIO_SERVER_SAVED", false);
    }

    /**
     * Starts the service with the given role directly: no login listener is added and the last
     * login is not stored. Does nothing when there is no service.
     */
    public void autoRun(String account, String password, int role) {
        if (mEChatService != null) {
            mAccountManager.setCurrentAccount(account, password);
            mEChatService.start(account, password, role);
        }
    }

    public void setEChatAudio(EChatAudioRecord audioRecord,EChatAudioTrack audioTrack, EChatAudioTone audioTone){
        if (mEChatService != null){
            // Silently ignored before start() or after stop().
            mEChatService.setEChatAudio(audioRecord,audioTrack,audioTone);
        }
    }


    /**
     * Called at each login; before start() it does nothing.
     */
    private void setJoinDefaultGroup(boolean isJoin){
        if (EChatSessionManager.mEChatService != null){
            EChatSessionManager.mEChatService.setJoinDefaultGroup(isJoin);
        }
    }


    public boolean isJoinDefaultGroup(){
    	// Gives true when no service exists, the same as the option's default.
    	boolean ret = true;//进入应用默认加入
        if (EChatSessionManager.mEChatService != null){
        	ret = EChatSessionManager.mEChatService.isJoinDefaultGroup();
        }
        return ret;
    }

}
