/*
 * Gives the app push-to-talk control and talk events. Calls to start or stop speaking and queries
 * about who is speaking or being played go through the session's EChat service, returning a
 * default (-1, null, false or an empty list) when there is no service or the call throws. After
 * init() registers this object with the shared talk handler, each talk callback it receives is
 * passed on to every listener in mTalkListenerClients in the order they were added.
 */
package com.ixlanex.echat.api;

import com.ixlanex.echat.api.handler.EChatTalkHandler;
import com.ixlanex.echat.api.listener.EChatTalkListener;
import com.ixlanex.echat.model.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EChatTalkManager extends EChatManager implements EChatTalkListener {

    private EChatTalkHandler mTalkHandler = null;
    /**
     * addTalkListener keeps duplicates out, and removeAll() empties the list when the session is
     * reset.
     */
    private List<EChatTalkListener> mTalkListenerClients = new CopyOnWriteArrayList<EChatTalkListener>();//api层的通话回调监听者

    /**
     * constructor
     *
     * @param connection must be instance of {@link EChatSessionManager}
     */
    public EChatTalkManager(EChatSessionManager connection) {
        // Does not register for talk events; that happens in init().
        super(connection);
    }

    @Override
    void init() {
        mTalkHandler = EChatTalkHandler.getInstance();
        // removeAll() clears only the app listeners, so this registration stays in place.
        mTalkHandler.registerPttCallBack(this);
    }

    /**
     * 开始说话
     */
    public int startSpeak() {
        // Gives the service's own result, or -1 when there is no connection or service, or when
        // the call throws.
        if (mEChatConnection != null && mEChatConnection.getEChatService() != null) {
            try {
                return mEChatConnection.getEChatService().startSpeak();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * 停止说话
     */
    public int stopSpeak() {
        // Follows the same result rules as startSpeak().
        if (mEChatConnection != null && mEChatConnection.getEChatService() != null) {
            try {
                return mEChatConnection.getEChatService().stopSpeak();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public void addTalkListener(EChatTalkListener listener) {
        if (listener != null) {
            // The contains check under the lock keeps each listener once; null is ignored.
            synchronized (mTalkListenerClients) {
                if (!mTalkListenerClients.contains(listener)) {
                    mTalkListenerClients.add(listener);
                }
            }
        }
    }

    public void removeTalkListener(EChatTalkListener listener) {
        if (listener != null && mTalkListenerClients != null) {
            synchronized (mTalkListenerClients) {
                if (mTalkListenerClients.contains(listener)) {
                    mTalkListenerClients.remove(listener);
                }
            }
        }
    }

    @Override
    public void onStartSpeak() {
        if (mTalkListenerClients != null) {

            // The lock is held while every listener runs. The list is copy-on-write, so a listener
            // may add or remove a talk listener inside its callback.
            synchronized (mTalkListenerClients) {
                for (EChatTalkListener listener : mTalkListenerClients) {
                    if (listener != null) {
                        listener.onStartSpeak();
                    }
                }
            }
        }
    }

    @Override
    public void onStopSpeak() {

        if (mTalkListenerClients != null) {

            synchronized (mTalkListenerClients) {
                for (EChatTalkListener listener : mTalkListenerClients) {

                    if (listener != null) {
                        listener.onStopSpeak();
                    }
                }
            }
        }
    }

    @Override
    public void onMemberStartSpeak(long uid, String name, long gid, String gName) {

        // Each member event passes its user and group arguments on unchanged.
        if (mTalkListenerClients != null) {

            synchronized (mTalkListenerClients) {
                for (EChatTalkListener listener : mTalkListenerClients) {

                    if (listener != null) {
                        listener.onMemberStartSpeak(uid, name, gid, gName);
                    }
                }
            }
        }
    }

    @Override
    public void onMemberStopSpeak(long uid, String name, long gid, String gName) {

        if (mTalkListenerClients != null) {

            synchronized (mTalkListenerClients) {
                for (EChatTalkListener listener : mTalkListenerClients) {

                    if (listener != null) {
                        listener.onMemberStopSpeak(uid, name, gid, gName);
                    }
                }
            }
        }
    }

    public String getNameByUid(long uid) {
        String mMemberName = null;

        // Null when there is no service; if getUser throws, the name comes from the empty User
        // created just above.
        if (mEChatConnection != null && mEChatConnection.getEChatService() != null) {
            User mEChatUser = new User();
            try {
                mEChatUser = mEChatConnection.getEChatService().getUser(uid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMemberName = mEChatUser.getName();
        }
        return mMemberName;
    }

    @Override
    public void onStartPlayingSound(long uid, String name, long gid, String gName) {

        if (mTalkListenerClients != null) {

            synchronized (mTalkListenerClients) {
                for (EChatTalkListener listener : mTalkListenerClients) {

                    if (listener != null) {
                        listener.onStartPlayingSound(uid, name, gid, gName);
                    }
                }
            }
        }
    }

    @Override
    public void onStopPlayingSound(long uid, String name, long gid, String gName) {
        if (mTalkListenerClients != null) {

            synchronized (mTalkListenerClients) {
                for (EChatTalkListener listener : mTalkListenerClients) {

                    if (listener != null) {
                        listener.onStopPlayingSound(uid, name, gid, gName);
                    }
                }
            }
        }
    }

    public User[] getSpeakingUsers() {
        User[] users = null;

        // Stays null when there is no service or the call throws.
        if (mEChatConnection != null && mEChatConnection.getEChatService() != null) {
            try {
                users = mEChatConnection.getEChatService().getSpeakingUsers();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return users;
    }

    public List<User> getSpeakingUserList() {
        List<User> mList = new ArrayList<User>();

        User[] temps = getSpeakingUsers();
        // Never returns null: an empty ArrayList when nobody is speaking, otherwise a fixed-size
        // list backed by the returned array, on which add or remove throw
        // UnsupportedOperationException.
        if (temps != null && temps.length > 0) {
            mList = Arrays.asList(temps);
        }
        return mList;
    }

    public User getPlayingSoundUser() {
        User user = null;

        // Null when there is no service or the call throws.
        if (mEChatConnection != null && mEChatConnection.getEChatService() != null) {
            try {
                user = mEChatConnection.getEChatService().getPlayingSoundUser();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return user;
    }

    public boolean isListening() {
        boolean isListening = false;
        // False unless the service is there and reports listening.
        if (mEChatConnection != null && mEChatConnection.getEChatService() != null) {
            try {
                isListening = mEChatConnection.getEChatService().isListening();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isListening;
    }

    public boolean isSpeaking() {
        boolean isSpeaking = false;
        if (mEChatConnection != null && mEChatConnection.getEChatService() != null) {
            try {
                isSpeaking = mEChatConnection.getEChatService().isSpeaking();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isSpeaking;
    }

    @Override
    void removeAll() {
        // Only drops the app listeners; the registration with the talk handler made in init()
        // stays.
        try {
            if (null != mTalkListenerClients) {
                mTalkListenerClients.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isScoInput() {
        // Asks the audio manager directly, without the connection checks the other methods make.
        return EChatAudioManager.getInstance(EChatApi.appContext).isScoInput();
    }
}
