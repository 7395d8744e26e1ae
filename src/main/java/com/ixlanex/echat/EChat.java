/*
 * Provides a single process-wide facade over an E-Chat service that is reached through an
 * EChatConnection. Nearly every method forwards to the remote interface from getPttService(); a
 * RemoteException is turned into a printed stack trace plus a fallback value such as ERROR, null,
 * 0, false or a placeholder string. The expected order is getInstance(), then init(context) so
 * startSpeak and stopSpeak have a context for EChatAudioManager, then connect(), which starts the
 * service and binds it, then login or loginWithSaved, and finally stop(). Notification settings,
 * online-status string resources and the speak timing live here rather than in the service, while
 * the two profile-string methods call EchatJNI directly.
 */
package com.ixlanex.echat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.RemoteException;

import com.ixlanex.echat.api.EChatApi;
import com.ixlanex.echat.api.EChatAudioManager;
import com.ixlanex.echat.core.EChatConnection;
import com.ixlanex.echat.hal.EChatAudioRecord;
import com.ixlanex.echat.hal.EChatAudioTone;
import com.ixlanex.echat.hal.EChatAudioTrack;
import com.ixlanex.echat.hal.EChatHal;
import com.ixlanex.echat.hal.Hal;
import com.ixlanex.echat.model.ContactshipRequest;
import com.ixlanex.echat.model.Group;
import com.ixlanex.echat.model.Member;
import com.ixlanex.echat.model.OnlineStatusStringRes;
import com.ixlanex.echat.model.User;

public class EChat {

    /**
     * Created in the constructor and set to null by stop(). Methods that dereference it without a
     * null check need a connection that has not been stopped.
     */
    private EChatConnection mConnection;
	/**
	 * Set once by init(). startSpeak and stopSpeak pass it to EChatAudioManager, and getContext()
	 * returns it.
	 */
	private Context mContext;
    private OnlineStatusStringRes mOnlineStatusStringRes;

    public OnlineStatusStringRes getOnlineStatusStringRes() {
		return mOnlineStatusStringRes;
	}

	public void setOnlineStatusStringRes(OnlineStatusStringRes mOnlineStatusStringRes) {
		this.mOnlineStatusStringRes = mOnlineStatusStringRes;
	}

	/**
	 * Notification settings that other code reads through the getters. They start as an empty
	 * Intent, a platform speaker icon and a platform placeholder title.
	 */
	private Intent noticIntent = new Intent();
    private int noticIcon = android.R.drawable.ic_btn_speak_now;
	private int noticTitle = android.R.string.unknownName;
	/**
	 * Stays -1 until the four-argument setNotification supplies a value together with a non-null
	 * intent.
	 */
	private int noticDefault = -1;
	
	/**
	 * Static and created when the class loads, so it is tied to the Looper of the thread that
	 * loads EChat, as Handler's no-argument constructor does. stopSpeak posts its delayed stop
	 * here.
	 */
	private static Handler mHandler = new Handler();
	
	/**
	 * Wall-clock milliseconds of the last startSpeak that did not throw. It is static, so it
	 * outlives instances discarded by stop(). The initial 0 makes any later stopSpeak go to the
	 * service at once, because the gap is then far above 100.
	 */
	private static long startSpeakTime = 0L;

	public int getNoticDefault() {
		return noticDefault;
	}

	public int getNoticIcon() {
		return noticIcon;
	}

	public int getNoticTitle() {
		return noticTitle;
	}

	public Intent getNoticIntent() {
		return noticIntent;
	}

	/**
	 * With a null intent all three values are ignored, so the previous icon, title and intent stay
	 * in place.
	 */
	public void setNotification(int icon, int title, Intent intent){
		if(intent != null){
			this.noticIcon = icon;
			this.noticTitle = title;
			this.noticIntent = intent;
		}
	}
	
	/**
	 * defaults is stored only together with a non-null intent. With a null intent nothing changes,
	 * noticDefault included.
	 */
	public void setNotification(int icon, int title, Intent intent, int defaults){
		if(intent != null){
			setNotification(icon,title,intent);
			this.noticDefault = defaults;
		}		
	}
	
    /**
     * Private, so instances come only from getInstance().
     */
    private EChat() {
        mConnection = new EChatConnection();
    }

    private static EChat mInstance;

    /**
     * Synchronized so that two threads calling at once cannot create two instances. After stop()
     * clears mInstance, the next call builds a new EChat with a new EChatConnection.
     */
    public static synchronized EChat getInstance() {
        if (mInstance == null) {
            mInstance = new EChat();
        }
        return mInstance;
    }

    /**
     * Keeps the first context passed in. Later calls are ignored while one is stored.
     */
    public void init(Context context) {
    	if (mContext == null) {
    		mContext = context;
    	}
    }
    
    /**
     * 开启 E-Chat 服务
     */
    public void start() {
        // Starts the service without credentials, in the normal role.
        start(null, null, EChatStatusCode.ROLE_NORMAL);
    }
    
    /**
     *  启动 E-Chat 服务
     *  @param account: 账户 ID
     *  @param password: 密码
     *  @param role: 角色, EChatStatusCode.ROLE_DISPATCHER - 指令台, EChatStatusCode.ROLE_NORMAL - 普通用户
     */
    public void start(String account, String password, int role) {
        // Only starts the service. Binding is a separate step done by connect().
        mConnection.doStartService(account, password, role);
    }

    /**
     *  连接到 E-Chat 服务
     */
    public void connect(Context context) {
    	// The service is started first and then bound.
    	start();
        mConnection.bindService();
    }
    
    /**
     *  与 E-Chat 服务断开连接，直到不再绑定为止，但不关闭 E-Chat 服务。
     */
    public void disconnect() {
    	// Repeats the unbind until isBind() reports false, so more than one earlier bind is fully
    	// released.
    	while(mConnection.isBind()) {
    		mConnection.unbindService();
    	}
    }

    /**
     * 关闭 E-Chat 服务
     */
    @Deprecated
    public void close() {
    	stop();
    }
    
    /**
     *  断开连接并关闭 E-Chat 服务
     */
    public void stop() {
    	// Unbinds first, then stops the service.
    	disconnect();
        mConnection.doStopService();
        // Clearing both references makes the next getInstance() rebuild the singleton. A caller
        // still holding this object reaches a null connection in every method that does not check
        // it.
        mConnection = null;
        mInstance = null;
    }

    /**
     *  使用指定用户身份登录，失败时返回错误码
     *  @param account: 用户帐号
     *  @param password: 用户密码
     *  @param role: 用户角色 EChatStatusCode.ROLE_NORMAL - 0
     */
    public int login(String account, String password, int role) {
    	// ERROR is -1, the same value as ERROR_LOGIN_BAD_PASSWORD, so a -1 result alone does not
    	// separate a failed remote call from a bad password.
    	int code = EChatStatusCode.ERROR;
		try {
			// A failure to save the account ends the login, so it never runs with the account
			// stored before.
			mConnection.getPttService().saveAccount(account, password, role);
			code = mConnection.getPttService().loginWithSaved();
		} catch (RemoteException e) {
	        e.printStackTrace();
		}
    	
    	return code;
    }
    
    /**
     * Stores the credentials in the service without logging in. loginWithSaved() uses them later.
     */
    public void saveAccount(String userName, String userPwd, int userRole) {
    	try {
			mConnection.getPttService().saveAccount(userName, userPwd, userRole);
		} catch (RemoteException e) {
	        e.printStackTrace();
		}
    }
    
    /**
     *  获取保存过的帐号
     *  @return 帐号
     */
    public String getSavedAccount() {
    	try {
			return mConnection.getPttService().getSavedAccount();
		} catch (RemoteException e) {
	        e.printStackTrace();
		}
		// null here means the remote call failed.
		return null;
    }

    /**
     * 获取保存过的密码
     * @return 密码
     */
    public String getSavedPassword() {
    	try {
			return mConnection.getPttService().getSavedPassword();
		} catch (RemoteException e) {
	        e.printStackTrace();
		}
		return null;
    }

    /**
     * 获取 E-Chat  API的版本号。
     */
    public String getVersion() {
        // Read from EChatApi, so it answers even without a bound service.
        return EChatApi.VERSION_NAME;
    }
    
    /**
     *  获取 E-Chat SO 库的版本号. 
     */
    public String getNativeVersion() {
    	try {
        	return mConnection.getPttService().getSoVersion();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    	// Placeholder returned when the remote call fails.
    	return "----";
    }

    /**
     *  使用已保存的帐户进行登录，失败时返回错误码
     */
    public int loginWithSaved() {
        int code = EChatStatusCode.ERROR;
		try {
			code = mConnection.getPttService().loginWithSaved();
		} catch (RemoteException e) {
	        e.printStackTrace();
		}
        return code;
    }

    /**
     *  登出当前用户，未绑定服务时直接返回 SUCCESS
     */
    public int logout() {
    	// Starts at SUCCESS, so an unbound connection reports success without calling the service.
    	// Only a thrown RemoteException turns the result into ERROR.
    	int code = EChatStatusCode.SUCCESS;
		try {
			if(mConnection.isBind()) {
				code = mConnection.getPttService().logout();
			}
		} catch (RemoteException e) {
	        e.printStackTrace();
	        code = EChatStatusCode.ERROR;
		}
		return code;
    }
    
    /**
     * 检查是否存储过帐号
     */
    public boolean hasAccount(){
    	// A failed call returns false, the same answer as "no account stored".
    	boolean hasAccount = false;
		try {
			hasAccount = mConnection.getPttService().hasAccount();
		} catch (RemoteException e) {
	        e.printStackTrace();
		}
		return hasAccount;
    }
    
    /**
     * 清除登录记录
     */
    public void clearAccount(){
    	try {
			mConnection.getPttService().clearAccount();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * 获取保存过的帐户角色
     */
    public int getSavedRole(){
    	// A failed read returns 0, which equals ROLE_NORMAL, so it looks like a normal-role
    	// account.
    	int role = 0;
		try {
			role = mConnection.getPttService().getSavedRole();
		} catch (RemoteException e) {
	        e.printStackTrace();
		}
		return role;
    }
    
    /**
     * 获取连接状态
     */
    public int getOnlineStatus() {
    	// ONLINE_STATUS_UNKNOWN (0) comes back when stop() has cleared the connection or when the
    	// remote call throws.
    	int status = EChatStatusCode.ONLINE_STATUS_UNKNOWN;
    	try {
    		if(mConnection!= null){
    			status = mConnection.getPttService().getOnlineStatus();
    		}
    	} catch (RemoteException e) {
	        e.printStackTrace();
    	}
    	return status;
    }

    /** 通过群组 ID 获取该群组信息 
     * @param gid: 群组 ID
     */
    public Group getGroup(long gid) {
    	try {
			return mConnection.getPttService().getGroupByGid(gid);
		} catch (RemoteException e) {
			e.printStackTrace();
			// null means failure; the group is not looked up again.
			return null;
		}
    }
    
    /**
     *  获取该用户已加入的所有群组信息
     */
    public Group[] getGroupList() {
    	try {
			return mConnection.getPttService().getGroupList();
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
    }

    /**
     *  获取群组 gid 中的所有成员
     *  @param gid: 群组 ID。 
     */
    public Member[] getMemberList(long gid) {
    	try {
			return mConnection.getPttService().getMemberList(gid);
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
    }
    
    /**
     *  获取群组成员数量
     * @param gid
     * @return 成员数量
     */
    public int getMemberCount(long gid) {
    	// A failure returns 0, the same value as an empty group.
    	int count = 0;
    	try {
    		count = mConnection.getPttService().getMemberCount(gid);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	return count;
    }
    
    /**
     *  以分页的方式获取群组 gid 中的成员，0 为群组中第一个人。
     *  @param gid: 群组 ID。
     *  @param start: 开始位置
     *  @param count: 请求数量
     */
    public Member[] getMemberList(long gid, int start, int count) {
    	// Paged read: for example start 20 and count 10 asks getMemberList2 for the members at
    	// positions 20 through 29, counting from 0.
    	try {
    		return mConnection.getPttService().getMemberList2(gid,start,count);
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
    }
    
    /**
     *  获取自己的所有联系人
     *  @return 联系人列表
     */
    public User[] getContactList() {
    	try {
			return mConnection.getPttService().getContactList();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
    }
    
    /** 加入群组
     *  @param gid: 要加入的群 ID
     */
    public int joinGroup(long gid) {
    	// The service's own code is returned, or ERROR if the call throws.
    	int code = EChatStatusCode.ERROR;
    	try {
			code = mConnection.getPttService().joinGroup(gid);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	return code; 
    }

    /**
     *  离开当前群组
     *  @return: 是否成功: SUCCESS - 成功, ERROR - 失败
     */
    public int leaveCurrentGroup() {
    	int code = EChatStatusCode.ERROR;
		try {
			code = mConnection.getPttService().leaveCurrentGroup();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	return code;
    }
    
    /** 呼叫指定的用户
     * @param uids: 要呼叫的用户列表
     */
    public int call(long[] uids) {
    	// ERROR is returned only when the remote call throws; otherwise the service's result
    	// passes through unchanged.
    	try {
    		 return mConnection.getPttService().call(uids);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	return EChatStatusCode.ERROR;
    }
    
    /**
     *  开始语音
     *  @return: 是否成功: SUCCESS - 成功, ERROR - 失败
     */
    public int startSpeak() {
    	// The EChatAudioManager check runs before the remote start. If the remote call throws, the
    	// result becomes ERROR and startSpeakTime keeps its old value.
    	int result = EChatStatusCode.SUCCESS;
    	try {
    		EChatAudioManager.getInstance(
    				mContext).checkScoConnectAndSpeak();
    		result = mConnection.getPttService().startSpeak();
    		// Recorded whenever no exception was thrown, even if the service returned an error
    		// code. stopSpeak measures its gap against it.
    		startSpeakTime = System.currentTimeMillis();
		} catch (RemoteException e) {
			e.printStackTrace();
			result = EChatStatusCode.ERROR;
		}
    	return result;
    }

    /**
     *  停止语音，距开始语音不足 100 毫秒时延迟 100 毫秒再停止
     *  @return: 是否成功: SUCCESS - 成功, ERROR - 失败
     */
    public int stopSpeak() {
    	int result = EChatStatusCode.SUCCESS;
    	try {
    		// The static handler is rebuilt only when it is null.
    		if (mHandler == null) {
    			mHandler = new Handler();
    		}
    		EChatAudioManager.getInstance(
    				mContext).checkScoConnectAndSpeak();
    		// Example: startSpeak at 1000 ms and stopSpeak at 1060 ms give a gap of 60, which is
    		// under 100, so the stop is posted to run about 100 ms later. At 1150 ms the gap is
    		// 150 and the stop goes to the service at once.
    		if ((System.currentTimeMillis() - startSpeakTime) < 100) {
				mHandler.postDelayed(new Runnable() {
					public void run() {
						try {
				    		// Reads mConnection when the runnable runs, not when it was posted; stop() may
				    		// have dropped it meanwhile.
				    		if (mConnection != null) mConnection.getPttService().stopSpeak();
				    	} catch (RemoteException e) {
				    		e.printStackTrace();
				    	}
					}
				}, 100);
    			// Returns SUCCESS at once. The result of the delayed stop, or an exception inside
    			// it, never reaches the caller.
    			return EChatStatusCode.SUCCESS;
    		} else {
    			// Direct path: the service's result is returned as is.
    			result = mConnection.getPttService().stopSpeak(); 
    		}
    	} catch (RemoteException e) {
    		e.printStackTrace();
    		result = EChatStatusCode.ERROR;
    	}
    	return result;
    }

    /**
     *  判断是否处于语音
     *  @return true - 处于语音状态，false - 不处于语音状态
     */
    public boolean isSpeaking() {
    	try {
			return mConnection.getPttService().isSpeaking();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	// false on a failed call, the same as "not speaking".
    	return false;
    }
    
    /**
     * 判断是否处于监听状态
     */
    public boolean isListening() {
    	boolean result = false;
    	try {
    		result = mConnection.getPttService().isListening();
    	} catch (RemoteException e) {
    		e.printStackTrace();
    	}
    	return result;
    }
    
    /**
     *  当前用户修改自己的呼号 
     *  @param name: 新名字
     */ 
    public int changeName(String name) {
    	int result = EChatStatusCode.SUCCESS;
    	try {
    		// The initial SUCCESS is always replaced, either by the service's result or by ERROR.
    		result = mConnection.getPttService().changeName(name);
		} catch (RemoteException e) {
			result = EChatStatusCode.ERROR;
			e.printStackTrace();
		}
    	return result;
    }
    
    /**
     *  当前用户修改自己的密码
     */
    public int changePassword(String oldpwd, String newpwd) {
    	int result = EChatStatusCode.SUCCESS;
    	try {
    		result = mConnection.getPttService().changePassword(oldpwd, newpwd);
		} catch (RemoteException e) {
			result = EChatStatusCode.ERROR;
			e.printStackTrace();
		}
    	return result;
    }
    
    /**
     *  通过用户 ID 请求添加联系人
     *  @param uids: 准备加入联系人的 id，可一次批量发起
     *  @param message: 请求时附带的信息
     *  @return 是否成功: SUCCESS - 成功, ERROR - 失败
     */
    public int makeContactsByUid(long[] uids, String message) {
    	int result = EChatStatusCode.ERROR;
    	try {
			// The batch goes to the service in one call, so one code covers all the uids.
			result = mConnection.getPttService().makeContactsByUid(uids, message);
		} catch (RemoteException e) {
			result = EChatStatusCode.ERROR;
			e.printStackTrace();
		}
		return result;
    }
    
    /**
     *  通过用户账户请求添加联系人
     *  @param accounts: 准备加入联系人的帐户，可一次批量发起
     *  @param message: 请求时附带的信息
     *  @return 是否成功: SUCCESS - 成功, ERROR - 失败
     */
    public int makeContactsByAccount(String[] accounts, String message) {
    	int result = EChatStatusCode.ERROR;
    	try {
			result = mConnection.getPttService().makeContactsByAccount(accounts, message);
		} catch (RemoteException e) {
			result = EChatStatusCode.ERROR;
			e.printStackTrace();
		}
		return result;
    }
    
    /**
     *  接受或拒绝添加联系人请求
     *  @param acceptUids: 接受请求的 id，可一次批量发起
     *  @param refuseUids: 拒绝请求的 id, 可一次批量发起 
     *  @return 是否成功: SUCCESS - 成功, ERROR - 失败
     */
    public int responseContacts(long[] acceptUids, long[] refuseUids) {
    	int result = EChatStatusCode.ERROR;
    	try {
			// Both arrays go to the service in one call and share a single result code.
			result = mConnection.getPttService().responseContacts(acceptUids, refuseUids);
		} catch (RemoteException e) {
			result = EChatStatusCode.ERROR;
			e.printStackTrace();
		}
		return result;
    }
    
    /** 删除联系人 
     *  @param uids: 要删除的联系人用户 ID
     */
    public int removeContacts(long[] uids) {
    	int result = EChatStatusCode.ERROR;
    	try {
			result = mConnection.getPttService().removeContacts(uids);
		} catch (RemoteException e) {
			result = EChatStatusCode.ERROR;
			e.printStackTrace();
		}
		return result;
    }
    
    /** 根据 ID 获取用户信息
     * @param uid: 用户 ID
     */
    public User getUser(long uid) {
    	User user = null;
    	try {
			// null when the remote call fails.
			user = mConnection.getPttService().getUser(uid);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return user;
    }
    
    /** 根据多个 ID 批量获取用户信息
     * @param uids: 用户 ID
     */
    public User[] getUsers(long[] uids) {
    	User[] users = null;
    	try {
    		users = mConnection.getPttService().getUsers(uids);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return users;
    }
    
    /**
     * 获取登陆用户ID
     */
    public long getUid() {
    	long uid = 0;
    	try {
    		// A failed call returns 0.
    		uid = mConnection.getPttService().getUid();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return uid;
    }
    
    /** 是否上报位置信息
     */
    public boolean isLocateOn() {
    	boolean result = false;
    	try {
	    	// false when the call fails, the same as "not reporting".
	    	result = mConnection.getPttService().isLocateOn();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
    }
    
    /** 得到音频功能是否启用
     */
    public boolean isAudioEnabled() {
    	boolean result = false;
    	try {
	    	result = mConnection.getPttService().isAudioEnabled();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
    }

    /** 获取当前的呼叫对象 
     */
    public User getCurrentUser() {
    	try {
			return mConnection.getPttService().getCurrentUser();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	return null;
    }
    
    /**
     * 获取当前群组
     */
    public Group getCurrentGroup() {
    	try {
			return mConnection.getPttService().getCurrentGroup();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	return null;
    }
    
    /** 获取请求添加当前用户为联系人的请求列表
     */
    public ContactshipRequest[] getContactshipAskList() {
    	try {
    		return mConnection.getPttService().getContactshipAskList();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	return null;
    }
    
    /** 监听某个群的呼叫 
     *  @param gid: 监听群组的 id
     */
    public int watchGroup(long gid) {
    	int result = EChatStatusCode.ERROR;
    	try {
			// Returns the service's result, or ERROR if the call throws.
			result = mConnection.getPttService().watchGroup(gid);
		} catch (RemoteException e) {
			result = EChatStatusCode.ERROR;
			e.printStackTrace();
		}
		return result;
    }
    
    /**
     * 停止监听某个群的呼叫
     * @param gid
     */
    public int stopWatchGroup(long gid) {
    	int result = EChatStatusCode.ERROR;
    	try {
			result = mConnection.getPttService().stopWatchGroup(gid);
		} catch (RemoteException e) {
			result = EChatStatusCode.ERROR;
			e.printStackTrace();
		}
		return result;
    }
    
    /**
     * 取得监听组总数
     */
    public int getWatchGroupCount() {
    	// A failure returns ERROR (-1), so a negative value means failure, not a count.
    	int result = EChatStatusCode.ERROR;
    	try {
			result = mConnection.getPttService().getWatchGroupCount();
		} catch (RemoteException e) {
			result = EChatStatusCode.ERROR;
			e.printStackTrace();
		}
		return result;
    }
    
    /** 
     * 获取监听的群组
     */
    public Group[] getWatchGroups() {
    	try {
    		return mConnection.getPttService().getWatchGroups();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	return null;
    }
    
    /** 将e-chat复位到原始状态 
     */
    public int echatReset() {
    	int result = EChatStatusCode.ERROR;
    	try {
			// Returns the service's result, or ERROR if the call throws.
			result = mConnection.getPttService().echatReset();
		} catch (RemoteException e) {
			result = EChatStatusCode.ERROR;
			e.printStackTrace();
		}
		return result;
    }
    
    /**获取正在播放的用户
     */
    public User getPlayingSoundUser() {
    	try {
    		return mConnection.getPttService().getPlayingSoundUser();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	return null;
    }
    
    /**
     * 获取正在发言的用户
     */
    public User[] getSpeakingUsers() {
    	try {
    		return mConnection.getPttService().getSpeakingUsers();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	return null;
    }
    
    /**
     * 上报位置信息
     * @param latitude
     * @param longitude
     * @param speed
     * @param type
     */
    public void notityLocationsInfo(double latitude, double longitude, double speed, int type) {
    	try {
    		// There is no return value, so a failure only shows as a printed stack trace.
    		mConnection.getPttService().notityLocationsInfo(latitude, longitude, speed, type);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }

    public void setMute(boolean mute) {
    	try {
    		// The caller gets no result; a failure is only printed.
    		mConnection.getPttService().setMute(mute);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Throws until init() has stored a context.
     */
    public Context getContext() throws Exception {
    	if (mContext == null) {
    		throw new Exception("not init");
    	}
    	return mContext;
    }
    
    /**
     *  保存上下文和服务器 DNS  
     *  	@param context: 上下文
     *  	@param dns: DNS
     */
    public boolean saveConfig(String context, String dns) {
    	boolean result = true;
    	try {
    		// The DNS is saved before the context. If saving the DNS throws, the context is not
    		// saved. If saving the context throws, the DNS stays saved and false is returned.
    		mConnection.getPttService().saveServerDNS(dns);
    		mConnection.getPttService().saveContext(context);
    	} catch (RemoteException e) {
    		result = false;
    		e.printStackTrace();
    	}
    	return result;
    }
    
    /**
     *  获取保存的上下文
     */
    public String getAudioContext() {
    	String result = "";
    	try {
    		result = mConnection.getPttService().getSavedContext();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return result;
    }
    
    /**
     * 获取音频服务器地址，总是返回空字符串
     */
    public String getAudioDNS() {
    	return "";
    }
    
    /**
     * 从参数文件取得一个参数
     * 	@param section: 取得参数的段
     *  @param key: 参数名
     */
    public String getPrivateProfileString(String section, String key) {
    	// Calls the native library directly, bypassing the service, so it relies on
    	// EchatJNI.initialize() having loaded the library.
    	return EchatJNI.getPrivateProfileString(section, key);
    }
    
    /**
     *  写入参数到参数文件
     *  	@param section: 写参数的段
     *  	@param key: 参数名
     *  	@param value: 参数值
     */
    public boolean writePrivateProfileString(String section, String key, String value) {
    	// true only when the native call returns 0; any other code is reported as false.
    	return EchatJNI.writePrivateProfileString(section, key, value) == 0;
    }
    
    public static int getAudioStreamType() {
		// Static read of Hal's field; no instance or connection is needed.
		return Hal.mStreamType;
	}
    
    public void setEChatAudio(
    		EChatAudioRecord record, 
    		EChatAudioTrack track, 
    		EChatAudioTone tone) {
    	// All three audio components are registered before changeAudioHal() is called.
    	EChatHal.setAudioRecord(record);
    	EChatHal.setAudioTrack(track);
    	EChatHal.setTone(tone);
    	EChatHal.changeAudioHal();
    }
    
    public void setJoinDefaultGroup(boolean isJoin){
    	try {
    		// Does nothing when there is no connection or no remote interface, instead of
    		// throwing.
    		if(mConnection != null && mConnection.getPttService() != null){
    			mConnection.getPttService().setJoinDefaultGroup(isJoin);
    		}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    public boolean isJoinDefaultGroup(){
    	try {
    		if(mConnection != null && mConnection.getPttService() != null){
    			return mConnection.getPttService().isJoinDefaultGroup();
    		}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	// false when unavailable, the same as "do not join".
    	return false;
    }
    
    public void setPowerMode(int mode){
    	try {
    		if(mConnection != null && mConnection.getPttService() != null){
    			mConnection.getPttService().setPowerMode(mode);
    		}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    public int getPowerMode(){
    	try {
    		if(mConnection != null && mConnection.getPttService() != null){
    			return mConnection.getPttService().getPowerMode();
    		}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	// -1 means no connection or a failed call; it matches none of the POWER_MODE_* values.
    	return -1;
    }
    
    public boolean setAudioPrompt(boolean on_off){
    	try {
    		if(mConnection != null && mConnection.getPttService() != null){
    			return mConnection.getPttService().setAudioPrompt(on_off);
    		}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	// false when there is no connection or the call fails.
    	return false;
    }

}
