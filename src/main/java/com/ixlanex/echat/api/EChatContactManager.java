/*
 * Exposes the contact queries and requests of the chat session and passes contact events on to app
 * listeners. Each query or request goes to the service of the session given at construction. Each
 * one checks that the session and the service exist, prints and swallows any exception, and falls
 * back to null, an empty list or EChatStatusCode.ERROR. init() registers this object with the
 * handler from EChatContactHandler.getInstance() for contact-list and contact-request events, plus
 * an inner listener for user changes. Each event is fanned out, under the list's lock, to the
 * matching copy-on-write client list, and removeAll() empties all three lists.
 */
package com.ixlanex.echat.api;

import android.util.Log;

import com.ixlanex.echat.EChatStatusCode;
import com.ixlanex.echat.api.handler.EChatContactHandler;
import com.ixlanex.echat.api.listener.EChatContactRequestListener;
import com.ixlanex.echat.api.listener.EChatListChangeListener;
import com.ixlanex.echat.api.listener.EChatUserChangedListener;
import com.ixlanex.echat.model.ContactshipRequest;
import com.ixlanex.echat.model.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EChatContactManager extends EChatManager implements
        EChatListChangeListener, EChatContactRequestListener {

    /**
     * Clients for contact-request events, read by onContactShip and onContactShipListChange. Being
     * copy-on-write, each dispatch loop walks a snapshot taken when the loop starts.
     */
    private List<EChatContactRequestListener> mContactRequestListenerClients = new CopyOnWriteArrayList<EChatContactRequestListener>();
    /**
     * Clients for contact-list changes, fed by onChanged().
     */
    private List<EChatListChangeListener> mContactChangeListenerClients = new CopyOnWriteArrayList<EChatListChangeListener>();
    /**
     * Clients for user-info changes, fed only by the inner listener built in init().
     */
    private List<EChatUserChangedListener> mUserChangedListenerClients = new CopyOnWriteArrayList<EChatUserChangedListener>();
    private EChatContactHandler mContactHandler = null;
    /**
     * Inner listener handed to the handler, because this class does not implement
     * EChatUserChangedListener itself; its onUserChanged forwards to mUserChangedListenerClients.
     */
    private EChatUserChangedListener mUserChangedListener;

    /**
     * The superclass constructor stores the session and then calls init(), so handler registration
     * happens while this object is still being built.
     */
    EChatContactManager(EChatSessionManager connection) {
        super(connection);
    }

    @Override
    public void init() {
        mContactHandler = EChatContactHandler.getInstance();
        // When getInstance() gives null, all registration is skipped: the manager then gets no
        // events, but its service queries still work.
        if (mContactHandler != null) {
            // 注册好友信息变更监听
            mContactHandler.registerContactListListener(this);
            // 注册好友申请信息变更监听
            mContactHandler.registerContactRequestListener(this);
            // 注册用户信息变更监听
            mUserChangedListener = new EChatUserChangedListener() {
                @Override
                public void onUserChanged(final User[] users) {
                    if (mUserChangedListenerClients != null) {
                        synchronized (mUserChangedListenerClients) {
                            // Callbacks run while the list lock is held. Other threads that add or
                            // remove wait until dispatch ends. The list is copy-on-write, so a
                            // callback may add or remove a listener on this same thread.
                            for (final EChatUserChangedListener l : mUserChangedListenerClients) {
                                if (l != null) {
                                    l.onUserChanged(users);
                                }
                            }
                        }
                    }
                }
            };
            mContactHandler.registerUserChangedListener(mUserChangedListener);
        }
        Log.i("EchatContactManager>init", "init()");
    }

    /**
     * 获取所有好友
     */
    public User[] getContacts() {
        // Stays null when there is no session or service, or when the service call throws;
        // getContactList maps that null to an empty list.
        User[] result = null;
        if (mEChatConnection != null
                && mEChatConnection.getEChatService() != null) {
            try {
                result = mEChatConnection.getEChatService().getContactList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 获取好友列表
     */
    public List<User> getContactList() {
        final List<User> userList = new ArrayList<User>();
        final User[] temps = getContacts();
        // A non-empty result is wrapped by Arrays.asList, a fixed-size view of the returned array,
        // so add or remove on it throws; only the empty fallback is a growable ArrayList.
        if (temps != null && temps.length > 0) {
            return Arrays.asList(temps);
        }
        return userList;
    }

    /**
     * 获取当前用户
     */
    public User getCurrentUser() {
        // Unlike its neighbours this call has no try/catch, so a runtime exception from the
        // service reaches the caller.
        if (mEChatConnection != null
                && mEChatConnection.getEChatService() != null) {
            return mEChatConnection.getEChatService().getCurrentUser();
        }
        return null;
    }

    public User getUser(final long uid) {
        // Null covers three cases: no session, no service, or a lookup that threw; the caller
        // cannot tell which one happened.
        if (mEChatConnection != null
                && mEChatConnection.getEChatService() != null) {
            try {
                return mEChatConnection.getEChatService().getUser(uid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public User[] getUsers(final long[] uids) {
        if (mEChatConnection != null
                && mEChatConnection.getEChatService() != null) {
            try {
                return mEChatConnection.getEChatService().getUsers(uids);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public List<User> getUserList(long[] uids) {
        List<User> users = new ArrayList<User>();
        final User[] temps = getUsers(uids);
        // Same shape as getContactList: a fixed-size Arrays.asList view when users come back,
        // otherwise an empty ArrayList.
        if (temps != null && temps.length > 0) {
            users = Arrays.asList(temps);
        }
        return users;
    }

    /**
     * 添加联系人
     *
     * @param accounts 联系人账号数组
     * @param message  验证消息
     * @return 异步操作成功返回状态码
     */
    public int makeContactsByAccount(final String[] accounts,
                                     final String message) {

        // Returns the service's status code, or ERROR both when there is no session or service and
        // when the call throws.
        if (mEChatConnection != null
                && mEChatConnection.getEChatService() != null) {
            try {
                return mEChatConnection.getEChatService().makeContactsByAccount(
                        accounts, message);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return EChatStatusCode.ERROR;
    }

    /**
     * 联系人申请回应
     *
     * @param accept_uids 接受请求的id
     * @param refuse_uids 拒绝请求的id
     * @return 异步操作成功返回状态码
     */
    public int responseContacts(long[] accept_uids,
                                final long[] refuse_uids) {

        // The logging is guarded, so either array may be null here; the arrays reach the service
        // unchanged.
        if (accept_uids != null) {
            Log.d("echat-api", "responseContacts>同意个数：" + accept_uids.length);
        }
        if (refuse_uids != null) {
            Log.d("echat-api", "responseContacts>拒绝个数：" + refuse_uids.length);
        }

        if (mEChatConnection != null
                && mEChatConnection.getEChatService() != null) {
            try {
                return mEChatConnection.getEChatService().responseContacts(
                        accept_uids, refuse_uids);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return EChatStatusCode.ERROR;
    }

    /**
     * 删除好友
     *
     * @param uids 被删除的好友id
     * @return 异步操作成功返回状态码
     */
    public int removeContacts(final long[] uids) {

        if (mEChatConnection != null
                && mEChatConnection.getEChatService() != null) {
            try {
                return mEChatConnection.getEChatService().removeContacts(uids);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return EChatStatusCode.ERROR;
    }

    public int makeContactsByUid(long[] uids, String message) {
        if (mEChatConnection != null
                && mEChatConnection.getEChatService() != null) {
            try {
                // uids.length is read inside the try, so null uids throws a NullPointerException
                // that the catch turns into ERROR.
                Log.i("EChatContactManager>makeContactsByUid",
                        String.valueOf(uids.length));
                return mEChatConnection.getEChatService().makeContactsByUid(
                        uids, message);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return EChatStatusCode.ERROR;
    }

    /**
     * 获取所有联系人的名字，未实现，始终返回 null
     */
    public List<String> getRosterUserNames() {
        // do nothing
        return null;
    }

    /**
     * 添加联系人列表监听
     *
     * @param listener
     */
    public void addContactChangeListener(EChatListChangeListener listener) {
        if (listener != null && mContactChangeListenerClients != null) {
            // Adds under the list's own lock after a contains (equals) check, so a listener
            // registered twice is kept once. Dispatch follows the order of registration.
            synchronized (mContactChangeListenerClients) {
                if (!mContactChangeListenerClients.contains(listener)) {
                    mContactChangeListenerClients.add(listener);
                }
            }
        }
        return;
    }

    /**
     * 移除联系人列表监听
     *
     * @param listener
     */
    public void removeContactChangedListener(EChatListChangeListener listener) {
        if (listener != null && mContactChangeListenerClients != null) {
            // Takes the same lock as dispatch, so a removal from another thread waits until any
            // fan-out in progress has finished.
            synchronized (mContactChangeListenerClients) {
                if (mContactChangeListenerClients.contains(listener)) {
                    mContactChangeListenerClients.remove(listener);
                }
            }
        }
    }

    /**
     * 增加用户信息变更监听
     *
     * @param listener
     */
    public void addUserChangeListener(EChatUserChangedListener listener) {
        if (listener != null && mUserChangedListenerClients != null) {
            synchronized (mUserChangedListenerClients) {
                if (!mUserChangedListenerClients.contains(listener)) {
                    mUserChangedListenerClients.add(listener);
                }
            }
        }
    }

    /**
     * 移除用户信息变更监听
     *
     * @param listener
     */
    public void removeUserChangedListener(EChatUserChangedListener listener) {
        if (listener != null && mUserChangedListenerClients != null) {
            synchronized (mUserChangedListenerClients) {
                if (mUserChangedListenerClients.contains(listener)) {
                    mUserChangedListenerClients.remove(listener);
                }
            }
        }
    }

    /**
     * 添加好友请求监听
     *
     * @param listener
     */
    public void addContactRequestListener(EChatContactRequestListener listener) {
        if (listener != null && mContactRequestListenerClients != null) {
            synchronized (mContactRequestListenerClients) {
                if (!mContactRequestListenerClients.contains(listener)) {
                    mContactRequestListenerClients.add(listener);
                    // EChatLog prints the new count only when the debug flag is on.
                    EChatLog("加入 好友请求监听：", listener.toString(),
                            "\n当前监听个数：",
                            String.valueOf(mContactRequestListenerClients
                                    .size()));
                }
            }
        }
    }

    /**
     * 移除好友请求监听
     *
     * @param listener
     */
    public void removeContactRequestListener(
            EChatContactRequestListener listener) {
        if (listener != null && mContactRequestListenerClients != null) {
            synchronized (mContactRequestListenerClients) {
                if (mContactRequestListenerClients.contains(listener)) {
                    mContactRequestListenerClients.remove(listener);
                    EChatLog("移出 好友请求监听：", listener.toString(),
                            "\n当前监听个数：",
                            String.valueOf(mContactRequestListenerClients
                                    .size()));
                }
            }
        }
    }

    @Override
    public void onChanged() {
        // The handler calls this when the contact list changes. It carries no data, so clients
        // that need the list call getContacts() or getContactList().
        if (mContactChangeListenerClients != null) {
            synchronized (mContactChangeListenerClients) {
                if (!mContactChangeListenerClients.isEmpty()) {
                    for (EChatListChangeListener listener : mContactChangeListenerClients) {
                        if (listener != null) {
                            listener.onChanged();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onContactShip(final ContactshipRequest[] list) {
        // Every client gets the same array object, so a client that changes its elements changes
        // what later clients see.
        if (mContactRequestListenerClients != null) {
            synchronized (mContactRequestListenerClients) {
                for (final EChatContactRequestListener listener : mContactRequestListenerClients) {
                    if (listener != null) {
                        listener.onContactShip(list);
                    }
                }
            }
        }
    }

    @Override
    public void onContactShipListChange() {
        // A bare notice that the request list changed; getContactShipAsks() supplies the data.
        if (mContactRequestListenerClients != null) {
            synchronized (mContactRequestListenerClients) {
                for (final EChatContactRequestListener listener : mContactRequestListenerClients) {
                    if (listener != null) {
                        listener.onContactShipListChange();
                    }
                }
            }
        }
    }

    /**
     * 获取好友请求列表
     */
    public ContactshipRequest[] getContactShipAsks() {
        // Null when there is no session or service or when the call throws; getContactShipAskList
        // maps that to an empty list.
        ContactshipRequest[] request = null;
        if (mEChatConnection != null
                && mEChatConnection.getEChatService() != null) {
            try {
                request = mEChatConnection.getEChatService()
                        .getContactshipAskList();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return request;
    }

    public List<ContactshipRequest> getContactShipAskList() {
        List<ContactshipRequest> list = new ArrayList<ContactshipRequest>();
        final ContactshipRequest[] tmp = getContactShipAsks();
        if (tmp != null && tmp.length > 0) {
            // Fixed-size Arrays.asList view, as in getContactList.
            list = Arrays.asList(tmp);
        }

        return list;
    }

    @Override
    void removeAll() {
        // Clears without taking the list locks. Clearing a copy-on-write list swaps in an empty
        // array, so a fan-out already running finishes over its old snapshot. The handler
        // registrations made in init() are left in place.
        if (mContactRequestListenerClients != null) {
            mContactRequestListenerClients.clear();
        }
        if (mContactChangeListenerClients != null) {
            mContactChangeListenerClients.clear();
        }
        if (mUserChangedListenerClients != null) {
            mUserChangedListenerClients.clear();
        }
    }

}
