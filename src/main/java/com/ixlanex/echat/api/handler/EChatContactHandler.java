/*
 * Dispatches contact notices to three separate static listeners. The whole decision is posted to
 * the main thread first, so each listener is checked when the Runnable runs, not when the event
 * arrives. User changes and contact-list changes are handled before the contact-request listener
 * is consulted. Request notices and the request-list refresh need that request listener and are
 * skipped without a log line when it is missing. Parcelable arrays from the Intent extras are
 * turned into typed arrays before they reach the listeners.
 */
package com.ixlanex.echat.api.handler;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Log;

import com.ixlanex.echat.api.listener.EChatContactRequestListener;
import com.ixlanex.echat.api.listener.EChatListChangeListener;
import com.ixlanex.echat.api.listener.EChatUserChangedListener;
import com.ixlanex.echat.model.ContactshipRequest;
import com.ixlanex.echat.model.User;

public class EChatContactHandler implements EChatHandler {

    private Handler uiHandler = new Handler(Looper.getMainLooper());

    private static EChatContactHandler instance;
    private EChatContactHandler(){}
    public static EChatContactHandler getInstance(){
        if(instance == null)
            instance = new EChatContactHandler();
        return instance;
    }
    //-----------------------------------------------------------------联系人变更
    private static EChatListChangeListener mChangeListener = null;
    private static EChatUserChangedListener mUserChangedListener = null;
    public void registerContactListListener(EChatListChangeListener callback) {
        if (callback != null)
            mChangeListener = callback;
    }
    /**
     * Unlike the other registration methods, this one accepts null, which clears the listener just
     * as unregisterUserChangedListener does.
     */
    public void registerUserChangedListener(EChatUserChangedListener callback) {
        mUserChangedListener = callback;
    }
    public void unregisterUserChangedListener(){
        mUserChangedListener = null;
    }
    //-----------------------------------------------------------------联系人请求
    private static EChatContactRequestListener mContactListener = null;
    /**
     * A null argument is ignored and the current request listener is kept.
     */
    public void registerContactRequestListener(EChatContactRequestListener callback) {
        if (callback != null)
            mContactListener = callback;
    }
    @Override
    public void handleEvent(final String action, final Intent intent) {

        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                // With no user listener registered, this branch falls through, and no later branch
                // matches USERS_CHANGED, so the event ends without a callback.
                if (action.equals("com.ixlanex.echat.notice.USERS_CHANGED")){
                    if (mUserChangedListener != null) {
                        Bundle bundle = intent.getExtras();
                        Parcelable[] mParcelables = bundle.getParcelableArray("USERS_ARRAY");
                        // An absent or empty array ends handling with no callback, so the listener
                        // is never handed a zero-length user array.
                        if (mParcelables == null || mParcelables.length == 0) return;
                        User[] users = new User[mParcelables.length];
                        int index = 0;
                        // Each element is cast in place, so the listener receives the very User
                        // objects taken from the Bundle.
                        for (Parcelable p : mParcelables)
                            users[index++] = (User) p;
                        mUserChangedListener.onUserChanged(users);
                        return;
                    }
                }else if (action.equals("com.ixlanex.echat.notice.CONTACT_LIST")) {
                    if (mChangeListener != null) mChangeListener.onChanged();
                    return;
                }

                // Everything below needs the request listener; without it, request notices end
                // here without a log line.
                if (mContactListener == null) {
                    return;
                }
                if (action.equals("com.ixlanex.echat.notice.CONTACT_SHIP_ASK")) {
                    // 当新的联系人请求发来的时候，收到信息
                    Bundle bundle = intent.getExtras();
                    Parcelable[] mParcelables = bundle.getParcelableArray("CONTACT_REQUEST");
                    if (mParcelables == null || mParcelables.length == 0) return;
                    Log.i("echat-api", "获取到请求:" + mParcelables.length);
                    ContactshipRequest[] requests = new ContactshipRequest[mParcelables.length];
                    int index = 0;
                    for (Parcelable p : mParcelables) {
                        ContactshipRequest r = (ContactshipRequest) p;
                        // Each request is rebuilt with only its name, text and uid copied from the
                        // parceled object. For example, three parceled requests give a
                        // three-element array filled at indexes 0, 1 and 2.
                        requests[index] = new ContactshipRequest();
                        requests[index].setName(r.getName());
                        requests[index].setText(r.getText());
                        requests[index].setUid(r.getUid());
                        Log.d("API", index + "|" + requests[index].getName() + ":" + requests[index].getText());
                        index++;
                    }
                    Log.i("echat-api", "EChatContactHandler>onReceive:" + requests.length);
                    mContactListener.onContactShip(requests);


                } else if (action.equals("com.ixlanex.echat.notice.CACHEREQUESTCONTACT_LIST")) {
                    // 当收到好友请求列表更新的广播，通知UI

                    mContactListener.onContactShipListChange();
                }
            }
        });
    }
}
