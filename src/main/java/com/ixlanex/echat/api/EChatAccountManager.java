/*
 * Manages the account side of the chat API. It keeps the last login name and password in the app's
 * default SharedPreferences and forwards account operations to the service reached through
 * mEChatConnection: renaming, password change, saved accounts, login with saved credentials, mute,
 * power mode and location state. init registers this object as the EChatCallBack of the
 * EChatAccountHandler singleton. onSuccess and onError then become state codes for the state
 * listeners, while onLocated and onAudioEnabled cache the latest values and relay them to the
 * remote-set listeners. Most service-backed calls return a fallback (-1, 0, false or null) when
 * the connection or its service is absent.
 */
package com.ixlanex.echat.api;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixlanex.echat.EChatStatusCode;
import com.ixlanex.echat.api.handler.EChatAccountHandler;
import com.ixlanex.echat.api.listener.EChatAccountConfigurationListener;
import com.ixlanex.echat.api.listener.EChatCallBack;
import com.ixlanex.echat.api.listener.EChatResultListener;
import com.ixlanex.echat.api.listener.EChatStateListener;
import com.ixlanex.echat.api.model.EChatAccount;
import com.ixlanex.echat.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EChatAccountManager extends EChatManager implements
		EChatCallBack, EChatAccountConfigurationListener {
	
	/**
	 * Keys shared by the setters and getters below; getCurrentAccount reads both when no account
	 * has been set.
	 */
	private static final String PREF_KEY_LOGIN_USER = "echat.loginuser";
	private static final String PREF_KEY_LOGIN_PWD = "echat.loginpwd";

	/**
	 * The connection goes to EChatManager, which is where the inherited mEChatConnection used
	 * throughout comes from.
	 */
	EChatAccountManager(EChatSessionManager connection) {
		super(connection);
	}

	/**
	 * changeName and changePassword refill this from the singleton if init has not run.
	 */
	public EChatAccountHandler mAccountHandler = null;

	/**
	 * Copy-on-write lists let the notify loops iterate a snapshot, so a listener that adds or
	 * removes itself during a callback does not break the loop; the synchronized blocks keep
	 * contains-then-add atomic so duplicates are not stored.
	 */
	public List<EChatAccountConfigurationListener> mRemoteSetListeners = new CopyOnWriteArrayList<EChatAccountConfigurationListener>();
	public List<EChatStateListener> mStateChangedListeners = new CopyOnWriteArrayList<EChatStateListener>();

	private EChatAccount mCurrentAccount = null;
	/**
	 * Cached flag used by isAudioEable when the service is missing or throws.
	 */
	private boolean isAudioEable = true;
	/**
	 * Default 30 until onLocated supplies a period.
	 */
	private int locatePeriod = 30;

	@Override
	void init() {
		mAccountHandler = EChatAccountHandler.getInstance();
		mAccountHandler.registerEChatCallBack(this);
	}
	
	public void setLastLoginUser(String loginName) {
		final SharedPreferences localSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(EChatApi.appContext);
		final SharedPreferences.Editor localEditor = localSharedPreferences
				.edit();
		localEditor.putString(PREF_KEY_LOGIN_USER, loginName);
		// commit writes synchronously, so this blocks until the value is on disk.
		localEditor.commit();
	}
	
	public void setLastLoginPwd(String pwd) {
		final SharedPreferences localSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(EChatApi.appContext);
		final SharedPreferences.Editor localEditor = localSharedPreferences
				.edit();
		localEditor.putString(PREF_KEY_LOGIN_PWD, pwd);
		localEditor.commit();
	}
	/**
	 * Returns "" rather than null when nothing was saved, so getCurrentAccount always builds an
	 * account from non-null strings.
	 */
	String getLastLoginUser() {
		return PreferenceManager.getDefaultSharedPreferences(EChatApi.appContext).getString(PREF_KEY_LOGIN_USER, "");
	}
	
	String getLastLoginPwd() {
		return PreferenceManager.getDefaultSharedPreferences(EChatApi.appContext).getString(PREF_KEY_LOGIN_PWD, "");
	}

	@Override
	public void onSuccess() {
		// Called for its side effect: the account is created if needed and its owner refreshed
		// before listeners hear the new state.
		getCurrentAccount();
		// login succeeded: report state 3 to the listeners
		notifyStateListener(EChatStatusCode.ONLINE_STATUS_ONLINE);
	}

	@Override
	public void onError(int errorCode, String reason) {
		// The error code is passed on unchanged, so state listeners receive status codes and error
		// codes through the same onChanged call.
		notifyStateListener(errorCode);
	}

	@Override
	public void onProgress(int progress, String status) {
	}

	public void addStateListener(EChatStateListener listener) {
		// A null listener is ignored, and adding the same listener twice has no effect.
		if (listener == null || mStateChangedListeners == null) {
			return;
		}
		synchronized (mStateChangedListeners) {
			if (!mStateChangedListeners.contains(listener)) {
				mStateChangedListeners.add(listener);
			}
		}
	}

	public void removeStateListener(EChatStateListener listener) {
		if (listener == null || mStateChangedListeners == null) {
			return;
		}
		synchronized (mStateChangedListeners) {
			if (mStateChangedListeners.contains(listener)) {
				mStateChangedListeners.remove(listener);
			}
		}
	}

	public void notifyStateListener(int state) {
		if (mStateChangedListeners == null) {
			return;
		}
		synchronized (mStateChangedListeners) {
			// Listeners run in registration order on the caller's thread; null entries are
			// skipped.
			for (EChatStateListener listener : mStateChangedListeners) {
				if (listener != null) {
					listener.onChanged(state);
				}
			}
		}
	}

	/**
	 * Replaces the cached account without writing preferences, so getCurrentAccount returns these
	 * values instead of the stored ones.
	 */
	public void setCurrentAccount(String username, String pwd) {
		mCurrentAccount = new EChatAccount(username, pwd);
	}

	/**
	 * With no connection or service this returns -1 and the listener is never called; otherwise
	 * the wrapper is installed on the handler before the request is sent, so the outcome can be
	 * relayed, and the service's return value is passed back.
	 */
	public synchronized int changeName(String newName,
			final EChatResultListener listener) {
		int result = -1;
		if (mEChatConnection != null
				&& mEChatConnection.getEChatService() != null) {
			if (mAccountHandler == null) {
				mAccountHandler = EChatAccountHandler.getInstance();
			}
			mAccountHandler.setChangeNameListener(new EChatResultListener() {

				@Override
				public void onResult(boolean isSuccess) {
					if (listener != null) {
						listener.onResult(isSuccess);
					}
				}
			});
			result = mEChatConnection.getEChatService().changeName(newName);
		}
		return result;
	}

	/**
	 * Follows the same pattern as changeName, with the password listener slot.
	 */
	public synchronized int changePassword(String oldPwd, String newPwd,
			final EChatResultListener listener) {
		int result = -1;
		if (mEChatConnection != null
				&& mEChatConnection.getEChatService() != null) {
			if (mAccountHandler == null) {
				mAccountHandler = EChatAccountHandler.getInstance();
			}
			mAccountHandler
					.setChangePasswordListener(new EChatResultListener() {

						@Override
						public void onResult(boolean isSuccess) {
							if (listener != null) {
								listener.onResult(isSuccess);
							}
						}
					});
			result = mEChatConnection.getEChatService().changePassword(oldPwd,
					newPwd);
		}
		return result;
	}

	public int saveAccount(String username, String pwd, int permission) {
		int result = -1;
		if (mEChatConnection != null
				&& mEChatConnection.getEChatService() != null) {
			mEChatConnection.getEChatService().saveAccount(username, pwd,
					permission);
			// 0 only means the call was forwarded; -1 means there was no service.
			result = 0;
		}
		return result;
	}

	public int clearAccount() {
		int result = -1;
		if (mEChatConnection != null
				&& mEChatConnection.getEChatService() != null) {
			mEChatConnection.getEChatService().clearAccount();
			result = 0;
		}
		return result;
	}

	public String getSavedAccount() {
		String result = null;
		if (mEChatConnection != null
				&& mEChatConnection.getEChatService() != null) {
			try {
				result = mEChatConnection.getEChatService().getSavedAccount();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public int getSavedRole() {
		int result = 0;
		if (mEChatConnection != null
				&& mEChatConnection.getEChatService() != null) {
			result = mEChatConnection.getEChatService().getSavedRole();
		}
		return result;
	}

	public boolean hasAccount() {
		boolean result = false;
		if (mEChatConnection != null
				&& mEChatConnection.getEChatService() != null) {
			result = mEChatConnection.getEChatService().hasAccount();
		}
		return result;
	}

	/**
	 * The owner is set again on every call, so it becomes null whenever the service is
	 * unavailable. Example: with no prior setCurrentAccount and nothing saved, the account is
	 * built from "" and "".
	 */
	public EChatAccount getCurrentAccount() {
		if (mCurrentAccount == null) {
			mCurrentAccount = new EChatAccount(getLastLoginUser(), getLastLoginPwd());
		}
		mCurrentAccount.setOwner(getCurrentUser());
		return mCurrentAccount;
	}

	public User getCurrentUser() {
		User result = null;
		if (mEChatConnection != null
				&& mEChatConnection.getEChatService() != null) {
			result = mEChatConnection.getEChatService().getCurrentUser();
		}
		return result;
	}

	public long getUid() {
		long result = 0;
		if (mEChatConnection != null
				&& mEChatConnection.getEChatService() != null) {
			result = mEChatConnection.getEChatService().getUid();
		}
		return result;
	}

	public boolean isLocateOn() {
		boolean result = false;
		if (mEChatConnection != null
				&& mEChatConnection.getEChatService() != null) {
			result = mEChatConnection.getEChatService().isLocateOn();
		}
		return result;
	}

	/**
	 * Returns the cached value rather than asking the service, unlike isLocateOn.
	 */
	public int getLocatePeriod() {
		return locatePeriod;
	}

	@Override
	public void onLocated(boolean open, int period) {
		// Stored before notifying, so a listener calling getLocatePeriod already sees the new
		// period.
		locatePeriod = period;
		if (mRemoteSetListeners == null) {
			return;
		}
		synchronized (mRemoteSetListeners) {
			for (EChatAccountConfigurationListener listener : mRemoteSetListeners) {
				if (listener != null) {
					listener.onLocated(open, period);
				}
			}
		}
	}

	@Override
	public void onAudioEnabled(boolean enable) {
		isAudioEable = enable;
		if (mRemoteSetListeners == null) {
			return;
		}
		synchronized (mRemoteSetListeners) {
			for (EChatAccountConfigurationListener listener : mRemoteSetListeners) {
				if (listener != null) {
					listener.onAudioEnabled(enable);
				}
			}
		}
	}

	public boolean isAudioEable() {
		boolean result = isAudioEable;
		if (mEChatConnection != null
				&& mEChatConnection.getEChatService() != null) {
			try {
				// The live value from the service wins; any exception silently falls back to the
				// cached flag.
				result = mEChatConnection.getEChatService().isAudioEnabled();
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Returns 0 once forwarded and -1 without a service.
	 */
	public int setMute(boolean mute) {
		int result = -1;
		Log.e(EChatApi.TAG, "EchatManager> 是否开启静音");
		if (mEChatConnection != null
				&& mEChatConnection.getEChatService() != null) {
			mEChatConnection.getEChatService().setMute(mute);
			result = 0;
		}
		return result;
	}

	public void setPowerMode(int pow) {
		if (mEChatConnection != null
				&& mEChatConnection.getEChatService() != null) {
			Log.i("TP", "setPowerMode=" + pow);
			mEChatConnection.getEChatService().setPowerMode(pow);
		}
	}

	public int getPowerMode() {
		int result = -1;
		if (mEChatConnection != null
				&& mEChatConnection.getEChatService() != null) {
			result = mEChatConnection.getEChatService().getPowerMode();
		}
		return result;
	}

	public void addRemoteSetListener(EChatAccountConfigurationListener listener) {
		if (listener == null || mRemoteSetListeners == null) {
			return;
		}
		synchronized (mRemoteSetListeners) {
			if (!mRemoteSetListeners.contains(listener)) {
				mRemoteSetListeners.add(listener);
			}
		}
	}

	public void removeRemoteSetListener(
			EChatAccountConfigurationListener listener) {
		if (listener == null || mRemoteSetListeners == null) {
			return;
		}
		synchronized (mRemoteSetListeners) {
			if (mRemoteSetListeners.contains(listener)) {
				mRemoteSetListeners.remove(listener);
			}
		}
	}

	@Override
	void removeAll() {
		if (mRemoteSetListeners != null) {
			mRemoteSetListeners.clear();
		}
		if (mStateChangedListeners != null) {
			mStateChangedListeners.clear();
		}
	}

	public int loginWithSaved() {
		int result = -1;
		if (mEChatConnection != null
				&& mEChatConnection.getEChatService() != null) {
			// A -1 result therefore means either no service or no saved account.
			if (hasAccount()) {
				result = mEChatConnection.getEChatService().loginWithSaved();
			}
		}
		return result;
	}
}
