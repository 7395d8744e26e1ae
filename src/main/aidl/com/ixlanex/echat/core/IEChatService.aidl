package com.ixlanex.echat.core;

import com.ixlanex.echat.model.ContactshipRequest;
import com.ixlanex.echat.model.Group;
import com.ixlanex.echat.model.Member;
import com.ixlanex.echat.model.NewWorksheet;
import com.ixlanex.echat.model.User;

// E-Chat 服务接口，由 core.impl.ServiceBinder 实现
interface IEChatService {
    String getSoVersion();

    void saveServerDNS(String dns);
    void saveContext(String context);
    void clearContext();
    boolean hasContext();
    String getSavedContext();
    int echatReset();

    void saveAccount(String name, String password, int role);
    void clearAccount();
    boolean hasAccount();
    String getSavedAccount();
    String getSavedPassword();
    int getSavedRole();

    int login(String name, String password, int role);
    int loginWithSaved();
    int logout();
    int getOnlineStatus();

    long getUid();
    String getName();
    User getUser(long uid);
    User getCurrentUser();
    User[] getUsers(in long[] uids);
    int changeName(String newname);
    int changePassword(String oldpwd, String newpwd);

    int joinGroup(long gid);
    int leaveCurrentGroup();
    int call(in long[] uids);
    long getGid();
    Group getCurrentGroup();
    Group getGroupByGid(long gid);
    Group[] getGroupList();

    int getMemberCount(long gid);
    Member[] getMemberList(long gid);
    Member[] getMemberList2(long gid, int index, int count);

    User[] getContactList();
    int makeContactsByUid(in long[] uids, String message);
    int makeContactsByAccount(in String[] accounts, String message);
    ContactshipRequest[] getContactshipAskList();
    int responseContacts(in long[] accept_uids, in long[] refuse_uids);
    int removeContacts(in long[] uids);

    int startSpeak();
    int stopSpeak();
    boolean isSpeaking();
    boolean isListening();
    User[] getSpeakingUsers();
    User getPlayingSoundUser();

    NewWorksheet[] getBroadcastList();
    void clearBroadcastList();
    void removeBroadcastList(in long[] ids);
    int startPlayBroadcast(long id);
    int stopPlayBroadcast(long id);

    int watchGroup(long gid);
    int stopWatchGroup(long gid);
    int getWatchGroupCount();
    Group[] getWatchGroups();

    boolean isLocateOn();
    void notityLocationsInfo(double latitude, double longitude, double speed, int type);
    boolean setMute(boolean enable_mute);
    boolean isAudioEnabled();

    String getPrivateProfileString(String section, String key);
    int writePrivateProfileString(String section, String key, String value);

    int setDspMode(int mode);
    int setBtdspData(in byte[] data);
    int finishedBtdspData();
    boolean setAudioPrompt(boolean isOpen);
    boolean getAudioPrompt();

    boolean setLocaleLanguage(int flag);
    int getLocaleLanguage();

    void setJoinDefaultGroup(boolean isEnable);
    boolean isJoinDefaultGroup();
    void setPowerMode(int mode);
    int getPowerMode();
}
