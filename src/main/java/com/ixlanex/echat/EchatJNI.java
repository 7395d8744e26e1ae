/*
 * Declares the static native entry points of the echat library, plus the one-time setup that loads
 * it. initialize() must run before any native method is called, because the library is loaded
 * there; later calls with another context change nothing. Results come back from the native side
 * as int codes, ids, strings, booleans or model objects such as Group, Member, User,
 * ContactshipRequest and NewWorksheet. In the code shown, EChat calls only the profile-string pair
 * here and reaches everything else through the service.
 */
package com.ixlanex.echat;

import android.content.Context;

import com.ixlanex.echat.hal.Hal;
import com.ixlanex.echat.model.ContactshipRequest;
import com.ixlanex.echat.model.Group;
import com.ixlanex.echat.model.Member;
import com.ixlanex.echat.model.NewWorksheet;
import com.ixlanex.echat.model.User;

/**
 * E-Chat 原生库 (libechat) 的 JNI 接口
 */
public class EchatJNI {
	/**
	 * Holds the first context given to initialize(). A non-null value also marks that setup has
	 * already run.
	 */
	private static Context appContext = null;
	/**
	 * 只在第一次调用时初始化 Hal、加载原生库并按系统语言设置语言。 
	 */
	public static void initialize(Context context) {
		if (appContext == null) {
			appContext = context;
			// Hal is set up before the library loads. setLocaleLanguage comes only after
			// System.loadLibrary, because calling a native method before its library is loaded
			// throws UnsatisfiedLinkError.
			Hal.initialize(appContext);
			System.loadLibrary("echat");
			setLocaleLanguage(Hal.isChinese(appContext) ? 0 : 1);
		}
	}
	
	public static Context getAppContext() {
		// Returns null until initialize() has run.
		return appContext != null ? appContext : null;
	}
	
	/**
	 * Returns an int status code. role takes the EChatStatusCode.ROLE_* values.
	 */
	public static final native int login(String username, String password, int role);
	public static final native int loginWithSaved();
	public static final native int logout();
	public static final native void saveAccount(String username, String password, int role);
	public static final native boolean hasAccount();
	public static final native String getSavedPassword();
	public static final native String getSavedAccount();
	public static final native int getSavedRole();
	public static final native boolean hasContext();
	public static final native String getSavedContext();
	public static final native void clearAccount();
	public static final native void clearContext();
	public static final native void saveContext(String context);
	public static final native void saveServerDNS(String dns);
	
	public static final native String getName();
	public static final native long getUid();
	
	public static final native Group[] getGroupList();
	public static final native Group getGroupByGid(long gid);
	
	/**
	 * Paged read: start is the zero-based position of the first member and count the number
	 * requested.
	 */
	public static final native Member[] getMemberList(long gid, int start, int count);
	public static final native int getMemberCount(long gid);
	
	public static final native User[] getContactList();
	public static final native int joinGroup(long gid);
	public static final native int leaveCurrentGroup();

	public static final native int startSpeak();
	public static final native int stopSpeak();
	
	public static final native boolean isSpeaking();
	public static final native boolean isListening();
	public static final native int changeName(String name);
	public static final native int changePassword(String oldpwd, String newpwd);
	
	public static final native int makeContactsByUid(long[] uids, String message);
	
	public static final native int makeContactsByAccount(String[] accounts, String message);
	
	public static final native int responseContacts(long[] acceptUids, long[] refuseUids);
	public static final native int removeContacts(long[] uids);
	public static final native User getUser(long uid);
	
	public static final native User[] getUsers(long[] uids);

	// 是否上报位置信息
	public static final native boolean isLocateOn();
	public static final native boolean isAudioEnabled();
	
	public static final native int call(long[] uids);
	public static final native void setJoinDefaultGroup(boolean join);
	public static final native boolean isJoinDefaultGroup();	
	public static final native String getPrivateProfileString(String section, String key);
	/**
	 * Returns an int status, which EChat.writePrivateProfileString treats as success only when it
	 * is 0.
	 */
	public static final native int writePrivateProfileString(String section, String key, String value);
	
	public static final native User getPlayingSoundUser();
	public static final native User getCurrentUser();
	/**
	 * Returns a group id as a long, not a Group object.
	 */
	public static final native long getCurrentGroup();
	
	/**
	 * 设置 DSP 模式，参见 EChatStatusCode.DSP_MODE_*
	 * @param mode
	 */
	public static final native int setDspMode(int mode);
	
	public static final native ContactshipRequest[] getContactshipAskList();
	/**
	 * 设置功耗模式，参见 EChatStatusCode.POWER_MODE_*
	 */
	public static final native void setPowerMode(int mode);
	public static final native int getPowerMode();
	
	public static final native int watchGroup(long gid);
	public static final native int stopWatchGroup(long gid);
	public static final native Group[] getWatchGroups();
	public static final native int getWatchGroupCount();
	/**
	 * 获取群组状态，参见 EChatStatusCode.INGROUP_STATUS_*
	 */
	public static final native int getIngroupStatus();
	public static final native int echatReset();
	/**
	 *  获取在线状态
	 * @return 终端在线状态，参见 EChatStatusCode.ONLINE_STATUS_*。
	 */
	public static final native int getOnlineStatus();
	/**
	 *  设置静音
	 * @param mute
	 */
	public static final native boolean setMute(boolean mute);
	/**
	 * 获取当前正在发言的用户
	 */
	public static final native User[] getSpeakingUsers();
	/**
	 *  设置语言：0 - 中文，1 - 其他
	 */
	public static final native boolean setLocaleLanguage(int language);
	public static final native int getLocaleLanguage();
	
	public static final native String getSoVersion();
	
	//广播通知相关
	public static final native NewWorksheet[] getBroadcastList();
	/**
	 * Start and stop each take one broadcast id, while removeBroadcastList takes an array of them.
	 */
	public static final native int startPlayBroadcast(long broadcastId);
	public static final native int stopPlayBroadcast(long broadcastId);
	public static final native void clearBroadcastList();
	public static final native void removeBroadcastList(long[] broadcastId);
	
	//蓝牙 DSP 数据
	public static final native int setBTdspData (byte[] data);
	public static final native int finishedBTdspData();
	public static final native boolean setAudioPrompt(boolean onOff);
	public static final native boolean isAudioPrompt();
		
}
