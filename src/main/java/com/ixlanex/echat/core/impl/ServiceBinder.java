/*
 * Serves the IEChatService binder interface inside the service process. All but two methods
 * forward their arguments unchanged to a static EchatJNI call and return its result as is, so the
 * meaning of int codes, nulls and empty arrays is set by the native layer. getCurrentGroup
 * combines two binder methods. notityLocationsInfo goes to Location instead of EchatJNI and logs
 * the values. Remote calls reach these methods on binder threads, so no ordering is guaranteed
 * between calls from different clients.
 */
package com.ixlanex.echat.core.impl;

import android.os.RemoteException;
import android.util.Log;

import com.ixlanex.echat.EchatJNI;
import com.ixlanex.echat.core.IEChatService;
import com.ixlanex.echat.hal.Location;
import com.ixlanex.echat.model.ContactshipRequest;
import com.ixlanex.echat.model.Group;
import com.ixlanex.echat.model.Member;
import com.ixlanex.echat.model.NewWorksheet;
import com.ixlanex.echat.model.User;

/**
 * IEChatService 到 EchatJNI 的实现
 */
public class ServiceBinder extends IEChatService.Stub {
    // 获取版本号
    @Override
    public String getSoVersion() throws RemoteException {
        return EchatJNI.getSoVersion();
    }

    // 保存服务器地址
    @Override
    public void saveServerDNS(String dns) throws RemoteException {
        // The address is passed through with no validation here.
        EchatJNI.saveServerDNS(dns);
    }

    @Override
    public void saveContext(String context) throws RemoteException {
        // One of four calls on the native saved-context value; this class adds no caching or
        // checks, so it does not keep these calls in order.
        EchatJNI.saveContext(context);
    }

    @Override
    public void clearContext() throws RemoteException {
        EchatJNI.clearContext();
    }

    // 是否有标记
    @Override
    public boolean hasContext() throws RemoteException {
        return EchatJNI.hasContext();
    }

    // 获取标记
    @Override
    public String getSavedContext() throws RemoteException {
        return EchatJNI.getSavedContext();
    }

    @Override
    public int echatReset() throws RemoteException {
        // Returns the native int result unchanged.
        return EchatJNI.echatReset();
    }

    // 保存帐号
    @Override
    public void saveAccount(String name, String password, int role) throws RemoteException {
        // Unlike doStartService, nothing here rejects an empty name or password before they are
        // stored.
        EchatJNI.saveAccount(name, password, role);
    }

    // 清除帐号
    @Override
    public void clearAccount() throws RemoteException {
        EchatJNI.clearAccount();
    }

    // 是否有帐号
    @Override
    public boolean hasAccount() throws RemoteException {
        return EchatJNI.hasAccount();
    }

    // 获取上次保存的帐号
    @Override
    public String getSavedAccount() throws RemoteException {
        return EchatJNI.getSavedAccount();
    }

    // 获取上次保存的密码
    @Override
    public String getSavedPassword() throws RemoteException {
        return EchatJNI.getSavedPassword();
    }

    // 上次保存的角色
    @Override
    public int getSavedRole() throws RemoteException {
        return EchatJNI.getSavedRole();
    }

    // 登録
    @Override
    public int login(String name, String password, int role) throws RemoteException {
        return EchatJNI.login(name, password, role);
    }

    @Override
    public int loginWithSaved() throws RemoteException {
        // Takes no arguments, so the credentials used come from state held by the native layer.
        return EchatJNI.loginWithSaved();
    }

    // 登出
    @Override
    public int logout() throws RemoteException {
        return EchatJNI.logout();
    }

    // 获取用户状态
    @Override
    public int getOnlineStatus() throws RemoteException {
        return EchatJNI.getOnlineStatus();
    }

    // 获取登录uid
    @Override
    public long getUid() throws RemoteException {
        // The uid is a long, matching the long ids taken by getUser and getUsers.
        return EchatJNI.getUid();
    }

    // 获取用户名称
    @Override
    public String getName() throws RemoteException {
        return EchatJNI.getName();
    }

    // 获取用户信息
    @Override
    public User getUser(long uid) throws RemoteException {
        return EchatJNI.getUser(uid);
    }

    // 获取当前登录用户的用户信息
    @Override
    public User getCurrentUser() throws RemoteException {
        return EchatJNI.getCurrentUser();
    }

    // 获取用户信息
    @Override
    public User[] getUsers(long[] uids) throws RemoteException {
        return EchatJNI.getUsers(uids);
    }

    // 改名
    @Override
    public int changeName(String newname) throws RemoteException {
        return EchatJNI.changeName(newname);
    }

    // 改密码
    @Override
    public int changePassword(String oldpwd, String newpwd) throws RemoteException {
        return EchatJNI.changePassword(oldpwd, newpwd);
    }

    @Override
    public int joinGroup(long gid) throws RemoteException {
        return EchatJNI.joinGroup(gid);
    }

    @Override
    public int leaveCurrentGroup() throws RemoteException {
        return EchatJNI.leaveCurrentGroup();
    }

    // 呼叫用户
    @Override
    public int call(long[] uids) throws RemoteException {
        return EchatJNI.call(uids);
    }

    // 获取当前群组Id
    @Override
    public long getGid() throws RemoteException {
        // EchatJNI.getCurrentGroup returns only the group id, not a Group object.
        return EchatJNI.getCurrentGroup();
    }

    // 获取当前群组
    @Override
    public Group getCurrentGroup() throws RemoteException {
        // Makes two separate native calls with no lock. If the current group changes between them,
        // the Group returned is the one for the id read first.
        return getGroupByGid(getGid());
    }

    // 获取群组
    @Override
    public Group getGroupByGid(long gid) throws RemoteException {
        return EchatJNI.getGroupByGid(gid);
    }

    // 获取群组列表
    @Override
    public Group[] getGroupList() throws RemoteException {
        return EchatJNI.getGroupList();
    }

    // 获取群组人数
    @Override
    public int getMemberCount(long gid) throws RemoteException {
        return EchatJNI.getMemberCount(gid);
    }

    // 获取群组成员列表
    @Override
    public Member[] getMemberList(long gid) throws RemoteException {
        // Passes fixed arguments 0 and -1, so this equals getMemberList2(gid, 0, -1), which hands
        // the caller's index and count to the same native call.
        return EchatJNI.getMemberList(gid, 0, -1);
    }

    @Override
    public Member[] getMemberList2(long gid, int index, int count) throws RemoteException {
        return EchatJNI.getMemberList(gid, index, count);
    }
    @Override
    // 获取联系人列表
    public User[] getContactList() throws RemoteException {
        return EchatJNI.getContactList();
    }

    // 请求加入到联系人名单
    @Override
    public int makeContactsByUid(long[] uids, String message) throws RemoteException {
        // The uid and account variants both send the same kind of request with a message; they
        // differ only in how the targets are named.
        return EchatJNI.makeContactsByUid(uids, message);
    }

    // 请求联系人名单（账号）
    @Override
    public int makeContactsByAccount(String[] accounts, String message) throws RemoteException {
        return EchatJNI.makeContactsByAccount(accounts, message);
    }

    // 获取加入到联系人名单请求的列表
    @Override
    public ContactshipRequest[] getContactshipAskList() throws RemoteException {
        return EchatJNI.getContactshipAskList();
    }

    // 响应联系人请求
    @Override
    public int responseContacts(long[] accept_uids, long[] refuse_uids) throws RemoteException {
        // Accepting and refusing happen in one native call, with a separate uid array for each.
        return EchatJNI.responseContacts(accept_uids, refuse_uids);
    }

    @Override
    public int removeContacts(long[] uids) throws RemoteException {
        return EchatJNI.removeContacts(uids);
    }

    // 开始讲话
    @Override
    public int startSpeak() throws RemoteException {
        // The int from startSpeak and stopSpeak comes straight from native code; the speaking
        // state itself is read back through isSpeaking.
        return EchatJNI.startSpeak();
    }

    // 停止讲话
    @Override
    public int stopSpeak() throws RemoteException {
        return EchatJNI.stopSpeak();
    }

    // 获取说话状态
    @Override
    public boolean isSpeaking() throws RemoteException {
        return EchatJNI.isSpeaking();
    }

    // 获取收听状态
    @Override
    public boolean isListening() throws RemoteException {
        return EchatJNI.isListening();
    }

    // 获取当前谁正在讲话
    @Override
    public User[] getSpeakingUsers() throws RemoteException {
        // Returns an array because several users may be speaking, while getPlayingSoundUser
        // returns a single User.
        return EchatJNI.getSpeakingUsers();
    }

    // 获取当前谁正在播放数据
    @Override
    public User getPlayingSoundUser() throws RemoteException {
        return EchatJNI.getPlayingSoundUser();
    }

    // 播报任务列表
    @Override
    public NewWorksheet[] getBroadcastList() throws RemoteException {
        return EchatJNI.getBroadcastList();
    }

    // 移除所有播报任务
    @Override
    public void clearBroadcastList() throws RemoteException {
        EchatJNI.clearBroadcastList();
    }

    // 移除播报任务
    @Override
    public void removeBroadcastList(long[] ids) throws RemoteException {
        // Removes only the given ids, while clearBroadcastList removes every task.
        EchatJNI.removeBroadcastList(ids);
    }

    // 开始播放任务
    @Override
    public int startPlayBroadcast(long id) throws RemoteException {
        // Start and stop each take the broadcast id, so one task can be stopped without naming the
        // others.
        return EchatJNI.startPlayBroadcast(id);
    }

    // 关闭播放任务
    @Override
    public int stopPlayBroadcast(long id) throws RemoteException {
        return EchatJNI.stopPlayBroadcast(id);
    }

    // 设置事件通知群组
    @Override
    public int watchGroup(long gid) throws RemoteException {
        // watchGroup and stopWatchGroup take a group id; the count and list come from
        // getWatchGroupCount and getWatchGroups.
        return EchatJNI.watchGroup(gid);
    }

    // 取消设置事件通知群组
    @Override
    public int stopWatchGroup(long gid) throws RemoteException {
        return EchatJNI.stopWatchGroup(gid);
    }

    // 获取事件通知群组个数
    @Override
    public int getWatchGroupCount() throws RemoteException {
        return EchatJNI.getWatchGroupCount();
    }

    // 获取事件通知群
    @Override
    public Group[] getWatchGroups() throws RemoteException {
        return EchatJNI.getWatchGroups();
    }

    // 获取存储的定位开关
    @Override
    public boolean isLocateOn() throws RemoteException {
        return EchatJNI.isLocateOn();
    }

    @Override
    public void notityLocationsInfo(double latitude, double longitude, double speed, int type) throws RemoteException {
        // Sent to Location rather than EchatJNI, then logged under tag SL as
        // latitude/longitude/speed/type.
        Location.notityLocationsInfo(latitude, longitude, speed, type);
        Log.i("SL", latitude + "/" + longitude + "/" + speed + "/" + type);
    }

    @Override
    public boolean setMute(boolean enable_mute) throws RemoteException {
        // Returns the native boolean instead of an int code.
        return EchatJNI.setMute(enable_mute);
    }

    @Override
    public boolean isAudioEnabled() throws RemoteException {
        return EchatJNI.isAudioEnabled();
    }

    @Override
    public String getPrivateProfileString(String section, String key) throws RemoteException {
        // Reads a value by section and key; writePrivateProfileString stores one and returns an
        // int code.
        return EchatJNI.getPrivateProfileString(section, key);
    }

    @Override
    public int writePrivateProfileString(String section, String key, String value) throws RemoteException {
        return EchatJNI.writePrivateProfileString(section, key, value);
    }

    @Override
    public int setDspMode(int mode) throws RemoteException {
        return EchatJNI.setDspMode(mode);
    }

    @Override
    public int setBtdspData(byte[] data) throws RemoteException {
        // The interface spells it Btdsp but the native call uses BTdsp; the same holds for
        // finishedBtdspData.
        return EchatJNI.setBTdspData(data);
    }

    @Override
    public int finishedBtdspData() throws RemoteException {
        return EchatJNI.finishedBTdspData();
    }

    @Override
    public boolean setAudioPrompt(boolean isOpen) throws RemoteException {
        return EchatJNI.setAudioPrompt(isOpen);
    }

    @Override
    public boolean getAudioPrompt() throws RemoteException {
        // Maps to EchatJNI.isAudioPrompt, the getter paired with setAudioPrompt.
        return EchatJNI.isAudioPrompt();
    }

    @Override
    public boolean setLocaleLanguage(int flag) throws RemoteException {
        return EchatJNI.setLocaleLanguage(flag);
    }

    @Override
    public int getLocaleLanguage() throws RemoteException {
        return EchatJNI.getLocaleLanguage();
    }

    @Override
    public void setJoinDefaultGroup(boolean isEnable) throws RemoteException {
        EchatJNI.setJoinDefaultGroup(isEnable);
    }

    @Override
    public boolean isJoinDefaultGroup() throws RemoteException {
        return EchatJNI.isJoinDefaultGroup();
    }

    /**
     * Declares no RemoteException, which an override may leave out; any native exception reaches
     * the caller unchecked.
     */
    @Override
    public void setPowerMode(int mode) {
        EchatJNI.setPowerMode(mode);
    }

    @Override
    public int getPowerMode() {
        return EchatJNI.getPowerMode();
    }
}
