/*
 * Answers EchatJNI's static calls for Robolectric from static fields plus the shared World data,
 * each call holding the class lock, with reset() putting that state back to its start. Calls that
 * change state return a status code at once and post their notices through EchatNoticeSender to
 * the main looper, so a test sees them only after it runs that looper, for example through
 * AndroidSystem.pump. Login resolves in a posted answerLogin step, which does nothing if a logout
 * or another answer came first; a successful one then enters the user's first group and reports
 * the locate setting and waiting contact requests.
 */
package standin;

import android.os.Handler;
import android.os.Looper;

import com.ixlanex.echat.EChatStatusCode;
import com.ixlanex.echat.EchatJNI;
import com.ixlanex.echat.model.ContactshipRequest;
import com.ixlanex.echat.model.Group;
import com.ixlanex.echat.model.Member;
import com.ixlanex.echat.model.NewWorksheet;
import com.ixlanex.echat.model.User;
import com.ixlanex.echat.notice.EchatNoticeSender;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the native PTT engine libechat and the PTT server behind it: a Robolectric shadow of
 * EchatJNI working on World. It answers the way the engine does, through EchatNoticeSender, posted
 * to the main looper. Speech of other users comes only from hear() (AndroidSystem.otherUserTalks).
 */
@Implements(EchatJNI.class)
public class ShadowEchatJNI {

    private static String savedAccount, savedPassword, savedContext, serverDNS;
    private static int savedRole;
    private static Map<String, String> profile = new HashMap<String, String>();
    private static int onlineStatus = EChatStatusCode.ONLINE_STATUS_OFFLINE;
    private static long me, currentGid, playingUid;
    private static Set<Long> watched = new LinkedHashSet<Long>();
    private static Set<Long> speakers = new LinkedHashSet<Long>();
    private static Set<Long> broadcasts = new LinkedHashSet<Long>();
    private static boolean speaking, mute, audioPrompt = true, joinDefault = true;
    private static int powerMode, locale, dspMode;

    /** The engine goes with its process: every state back to start, the world reread. */
    static synchronized void reset() {
        savedAccount = savedPassword = savedContext = serverDNS = null;
        savedRole = 0;
        profile.clear();
        onlineStatus = EChatStatusCode.ONLINE_STATUS_OFFLINE;
        me = currentGid = playingUid = 0;
        watched.clear();
        speakers.clear();
        broadcasts.clear();
        speaking = mute = false;
        audioPrompt = joinDefault = true;
        powerMode = locale = dspMode = 0;
        ReflectionHelpers.setStaticField(EchatJNI.class, "appContext", null);
        World.reset();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static User user(long uid) {
        JSONObject o = World.get().user(uid);
        if (o == null) {
            return null;
        }
        User u = new User();
        u.uid = uid;
        u.name = o.optString("name");
        u.online = o.optInt("online");
        u.gid = o.optLong("gid");
        u.has_gid = u.gid != 0;
        u.role = o.optInt("role");
        u.audio_enabled = true;
        return u;
    }

    private static User[] users(long[] uids) {
        List<User> r = new ArrayList<User>();
        for (long uid : uids) {
            User u = user(uid);
            if (u != null) {
                r.add(u);
            }
        }
        return r.toArray(new User[r.size()]);
    }

    private static Group group(JSONObject o) {
        if (o == null) {
            return null;
        }
        Group g = new Group();
        g.gid = o.optLong("gid");
        g.name = o.optString("name");
        g.type = o.optInt("type");
        return g;
    }

    private static Group[] groups(List<JSONObject> list) {
        Group[] r = new Group[list.size()];
        for (int i = 0; i < r.length; i++) {
            r[i] = group(list.get(i));
        }
        return r;
    }

    /** Puts the user into gid (0: no group) and tells the app, now or posted. */
    private static void enter(final long gid, boolean now) {
        final long left = currentGid;
        currentGid = gid;
        speaking = false;
        World.get().set(me, "gid", gid);
        final JSONObject g = World.get().group(gid);
        Runnable tell = new Runnable() {
            public void run() {
                EchatNoticeSender.notifyCurrentGroupChanged(gid, g == null ? "" : g.optString("name"));
                EchatNoticeSender.notifyMemberlist(gid != 0 ? gid : left);
            }
        };
        if (now) {
            tell.run();
        } else {
            post(tell);
        }
    }

    // ---------------------------------------------------------------- account and login

    @Implementation
    public static synchronized void saveAccount(String username, String password, int role) {
        savedAccount = username;
        savedPassword = password;
        savedRole = role;
    }

    @Implementation
    public static synchronized boolean hasAccount() {
        return savedAccount != null && savedAccount.length() > 0;
    }

    @Implementation
    public static synchronized String getSavedAccount() {
        return savedAccount;
    }

    @Implementation
    public static synchronized String getSavedPassword() {
        return savedPassword;
    }

    @Implementation
    public static synchronized int getSavedRole() {
        return savedRole;
    }

    @Implementation
    public static synchronized void clearAccount() {
        savedAccount = savedPassword = null;
        savedRole = 0;
    }

    @Implementation
    public static synchronized void saveContext(String context) {
        savedContext = context;
    }

    @Implementation
    public static synchronized boolean hasContext() {
        return savedContext != null && savedContext.length() > 0;
    }

    @Implementation
    public static synchronized String getSavedContext() {
        return savedContext;
    }

    @Implementation
    public static synchronized void clearContext() {
        savedContext = null;
    }

    @Implementation
    public static synchronized void saveServerDNS(String dns) {
        serverDNS = dns;
    }

    @Implementation
    public static synchronized int login(String username, String password, int role) {
        saveAccount(username, password, role);
        return loginWithSaved();
    }

    /**
     * Returns at once: 0 when the login went out, ERROR without a saved account. The outcome comes
     * as online status 2, then 3 (with group list, default group, locate setting, waiting contact
     * requests) or an error and 1.
     */
    @Implementation
    public static synchronized int loginWithSaved() {
        if (!hasAccount()) {
            return EChatStatusCode.ERROR;
        }
        if (me != 0) {
            logout();
        }
        final JSONObject u = World.get().account(savedAccount);
        final int code = u == null ? EChatStatusCode.ERROR_LOGIN_UNEXIST_ACCOUNT
                : !u.optString("password").equals(savedPassword) ? EChatStatusCode.ERROR_LOGIN_BAD_PASSWORD
                : u.optInt("role") != savedRole ? EChatStatusCode.ERROR_LOGIN_BAD_ROLE : 0;
        onlineStatus = EChatStatusCode.ONLINE_STATUS_LOGINING;
        post(new Runnable() {
            public void run() {
                synchronized (ShadowEchatJNI.class) {
                    answerLogin(u, code);
                }
            }
        });
        return 0;
    }

    private static void answerLogin(JSONObject u, int code) {
        if (onlineStatus != EChatStatusCode.ONLINE_STATUS_LOGINING) {
            return; // logged out meanwhile, or answered already
        }
        EchatNoticeSender.notifyOnlineStatus(EChatStatusCode.ONLINE_STATUS_LOGINING);
        if (code != 0) {
            onlineStatus = EChatStatusCode.ONLINE_STATUS_OFFLINE;
            EchatNoticeSender.notifyError(code == EChatStatusCode.ERROR_LOGIN_BAD_PASSWORD ? "密码错误"
                    : code == EChatStatusCode.ERROR_LOGIN_BAD_ROLE ? "角色错误" : "用户不存在", code);
            EchatNoticeSender.notifyOnlineStatus(EChatStatusCode.ONLINE_STATUS_OFFLINE);
            return;
        }
        me = u.optLong("uid");
        onlineStatus = EChatStatusCode.ONLINE_STATUS_ONLINE;
        World.get().set(me, "online", onlineStatus);
        JSONArray ws = World.get().worksheets();
        for (int i = 0; ws != null && i < ws.length(); i++) {
            broadcasts.add(ws.optJSONObject(i).optLong("id"));
        }
        EchatNoticeSender.notifyOnlineStatus(EChatStatusCode.ONLINE_STATUS_ONLINE);
        EchatNoticeSender.notifyGrouplist();
        List<JSONObject> groups = World.get().groupsOf(me);
        if (joinDefault && !groups.isEmpty()) {
            enter(groups.get(0).optLong("gid"), true);
        }
        JSONObject locate = World.get().locate();
        EchatNoticeSender.notifyLocate(locate.optBoolean("enable"), locate.optInt("period"));
        ContactshipRequest[] asks = getContactshipAskList();
        if (asks.length > 0) {
            EchatNoticeSender.notifyContactShipAsk(asks);
        }
    }

    @Implementation
    public static synchronized int logout() {
        if (me == 0) {
            onlineStatus = EChatStatusCode.ONLINE_STATUS_OFFLINE;
            return 0;
        }
        World.get().set(me, "online", EChatStatusCode.ONLINE_STATUS_OFFLINE);
        World.get().set(me, "gid", 0);
        me = currentGid = playingUid = 0;
        watched.clear();
        speakers.clear();
        broadcasts.clear();
        speaking = false;
        onlineStatus = EChatStatusCode.ONLINE_STATUS_OFFLINE;
        post(new Runnable() {
            public void run() {
                EchatNoticeSender.notifyOnlineStatus(EChatStatusCode.ONLINE_STATUS_OFFLINE);
            }
        });
        return 0;
    }

    @Implementation
    public static synchronized int getOnlineStatus() {
        return onlineStatus;
    }

    @Implementation
    public static synchronized int echatReset() {
        logout();
        clearAccount();
        clearContext();
        profile.clear();
        return 0;
    }

    // ---------------------------------------------------------------- self and users

    @Implementation
    public static synchronized long getUid() {
        return me;
    }

    @Implementation
    public static synchronized String getName() {
        return me == 0 ? "" : World.get().user(me).optString("name");
    }

    @Implementation
    public static synchronized User getCurrentUser() {
        return me == 0 ? null : user(me);
    }

    @Implementation
    public static synchronized User getUser(long uid) {
        return user(uid);
    }

    @Implementation
    public static synchronized User[] getUsers(long[] uids) {
        return users(uids == null ? new long[0] : uids);
    }

    /** 0 when the change went out; the result comes through notifyChangeName. */
    @Implementation
    public static synchronized int changeName(final String name) {
        if (me == 0) {
            return EChatStatusCode.ERROR;
        }
        final boolean ok = name != null && name.trim().length() > 0;
        if (ok) {
            World.get().set(me, "name", name);
        }
        final User[] changed = {user(me)};
        post(new Runnable() {
            public void run() {
                EchatNoticeSender.notifyChangeName(ok);
                if (ok) {
                    EchatNoticeSender.notifyUsersChanged(changed);
                }
            }
        });
        return 0;
    }

    /** 0 when the change went out; the result (false for a wrong old password) comes through notifyChangePassword. */
    @Implementation
    public static synchronized int changePassword(String oldpwd, String newpwd) {
        if (me == 0) {
            return EChatStatusCode.ERROR;
        }
        JSONObject u = World.get().user(me);
        final boolean ok = u.optString("password").equals(oldpwd) && newpwd != null && newpwd.length() > 0;
        if (ok) {
            World.get().set(me, "password", newpwd);
        }
        post(new Runnable() {
            public void run() {
                EchatNoticeSender.notifyChangePassword(ok);
            }
        });
        return 0;
    }

    // ---------------------------------------------------------------- groups and members

    @Implementation
    public static synchronized Group[] getGroupList() {
        return me == 0 ? new Group[0] : groups(World.get().groupsOf(me));
    }

    @Implementation
    public static synchronized Group getGroupByGid(long gid) {
        return group(World.get().group(gid));
    }

    @Implementation
    public static synchronized long getCurrentGroup() {
        return currentGid;
    }

    @Implementation
    public static synchronized int getIngroupStatus() {
        return currentGid != 0 ? EChatStatusCode.INGROUP_STATUS_INGROUP : EChatStatusCode.INGROUP_STATUS_UNKOWN;
    }

    /** start is zero-based; a negative count means all. ingroup is 1 for members now in the group. */
    @Implementation
    public static synchronized Member[] getMemberList(long gid, int start, int count) {
        long[] uids = World.get().members(gid);
        int from = Math.max(0, Math.min(start, uids.length));
        int to = count < 0 ? uids.length : Math.min(uids.length, from + count);
        Member[] r = new Member[to - from];
        for (int i = from; i < to; i++) {
            Member m = new Member();
            m.uid = uids[i];
            m.user = user(uids[i]);
            m.ingroup = m.user != null && m.user.gid == gid ? 1 : 0;
            r[i - from] = m;
        }
        return r;
    }

    @Implementation
    public static synchronized int getMemberCount(long gid) {
        return World.get().members(gid).length;
    }

    @Implementation
    public static synchronized int joinGroup(long gid) {
        if (me == 0) {
            return EChatStatusCode.ERROR;
        }
        if (!World.get().groupsOf(me).contains(World.get().group(gid))) {
            return EChatStatusCode.ERROR_JOIN_GROUP_FAILED;
        }
        enter(gid, false);
        return 0;
    }

    @Implementation
    public static synchronized int leaveCurrentGroup() {
        if (currentGid == 0) {
            return EChatStatusCode.ERROR;
        }
        enter(0, false);
        return 0;
    }

    /** A temp group named after the caller, holding the caller and the called users; the caller enters it. */
    @Implementation
    public static synchronized int call(long[] uids) {
        if (me == 0 || uids == null) {
            return EChatStatusCode.ERROR;
        }
        Set<Long> all = new LinkedHashSet<Long>();
        all.add(me);
        for (long uid : uids) {
            if (World.get().user(uid) != null) {
                all.add(uid);
            }
        }
        if (all.size() < 2) {
            return EChatStatusCode.ERROR;
        }
        JSONObject g = World.get().addGroup(getName(), Group.GROUP_TEMP, World.array(all));
        for (long uid : all) {
            if (World.get().user(uid).optInt("online") == EChatStatusCode.ONLINE_STATUS_ONLINE) {
                World.get().set(uid, "gid", g.optLong("gid"));
            }
        }
        post(new Runnable() {
            public void run() {
                EchatNoticeSender.notifyGrouplist();
            }
        });
        enter(g.optLong("gid"), false);
        return 0;
    }

    @Implementation
    public static synchronized int watchGroup(long gid) {
        if (me == 0 || World.get().group(gid) == null) {
            return EChatStatusCode.ERROR;
        }
        watched.add(gid);
        post(new Runnable() {
            public void run() {
                EchatNoticeSender.notifyWatchGrouplist();
            }
        });
        return 0;
    }

    @Implementation
    public static synchronized int stopWatchGroup(long gid) {
        if (!watched.remove(gid)) {
            return EChatStatusCode.ERROR;
        }
        post(new Runnable() {
            public void run() {
                EchatNoticeSender.notifyWatchGrouplist();
            }
        });
        return 0;
    }

    @Implementation
    public static synchronized Group[] getWatchGroups() {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (long gid : watched) {
            list.add(World.get().group(gid));
        }
        return groups(list);
    }

    @Implementation
    public static synchronized int getWatchGroupCount() {
        return watched.size();
    }

    // ---------------------------------------------------------------- talk

    /** Refused (ERROR) when not in a group. */
    @Implementation
    public static synchronized int startSpeak() {
        if (currentGid == 0) {
            return EChatStatusCode.ERROR;
        }
        if (!speaking) {
            speaking = true;
            final long gid = currentGid;
            final String name = World.get().group(gid).optString("name");
            post(new Runnable() {
                public void run() {
                    EchatNoticeSender.notifyStartSpeak(gid, name);
                }
            });
        }
        return 0;
    }

    @Implementation
    public static synchronized int stopSpeak() {
        if (!speaking) {
            return EChatStatusCode.ERROR;
        }
        speaking = false;
        final long gid = currentGid;
        final String name = World.get().group(gid).optString("name");
        post(new Runnable() {
            public void run() {
                EchatNoticeSender.notifyStopSpeak(gid, name);
            }
        });
        return 0;
    }

    @Implementation
    public static synchronized boolean isSpeaking() {
        return speaking;
    }

    /** True while the sound of another user plays. */
    @Implementation
    public static synchronized boolean isListening() {
        return playingUid != 0;
    }

    @Implementation
    public static synchronized User[] getSpeakingUsers() {
        Set<Long> all = new LinkedHashSet<Long>(speakers);
        if (speaking) {
            all.add(me);
        }
        return users(World.array(all));
    }

    @Implementation
    public static synchronized User getPlayingSoundUser() {
        return playingUid == 0 ? null : user(playingUid);
    }

    /**
     * Another user starts (or stops) speaking in the group he is in, as a second client would:
     * delivered, and played, only when that group is the current or a watched one.
     */
    static synchronized boolean hear(final long uid, final boolean start) {
        JSONObject u = World.get().user(uid);
        final long gid = u == null ? 0 : u.optLong("gid");
        if (me == 0 || uid == me || gid == 0 || (gid != currentGid && !watched.contains(gid))) {
            return false;
        }
        if (start) {
            speakers.add(uid);
            playingUid = uid;
        } else {
            speakers.remove(uid);
            if (playingUid == uid) {
                playingUid = 0;
            }
        }
        final String name = World.get().user(uid).optString("name");
        final String gname = World.get().group(gid).optString("name");
        post(new Runnable() {
            public void run() {
                if (start) {
                    EchatNoticeSender.notifyUserStartSpeak(uid, name, gid, gname);
                    EchatNoticeSender.notifyStartPlayingSound(uid, name, gid, gname);
                } else {
                    EchatNoticeSender.notifyStopPlayingSound(uid, name, gid, gname);
                    EchatNoticeSender.notifyUserStopSpeak(uid, name, gid, gname);
                }
            }
        });
        return true;
    }

    // ---------------------------------------------------------------- contacts

    @Implementation
    public static synchronized User[] getContactList() {
        return me == 0 ? new User[0] : users(World.array(World.get().contacts(me)));
    }

    @Implementation
    public static synchronized int makeContactsByUid(long[] uids, String message) {
        if (me == 0 || uids == null || uids.length == 0) {
            return EChatStatusCode.ERROR;
        }
        for (long uid : uids) {
            if (World.get().user(uid) == null) {
                return EChatStatusCode.ERROR;
            }
        }
        for (long uid : uids) {
            World.get().requests(uid).put(me, message);
        }
        return 0;
    }

    @Implementation
    public static synchronized int makeContactsByAccount(String[] accounts, String message) {
        if (accounts == null) {
            return EChatStatusCode.ERROR;
        }
        long[] uids = new long[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            JSONObject u = World.get().account(accounts[i]);
            if (u == null) {
                return EChatStatusCode.ERROR;
            }
            uids[i] = u.optLong("uid");
        }
        return makeContactsByUid(uids, message);
    }

    @Implementation
    public static synchronized ContactshipRequest[] getContactshipAskList() {
        if (me == 0) {
            return new ContactshipRequest[0];
        }
        List<ContactshipRequest> r = new ArrayList<ContactshipRequest>();
        for (Map.Entry<Long, String> e : World.get().requests(me).entrySet()) {
            ContactshipRequest c = new ContactshipRequest();
            c.setUid(e.getKey());
            c.setName(World.get().user(e.getKey()).optString("name"));
            c.setText(e.getValue());
            r.add(c);
        }
        return r.toArray(new ContactshipRequest[r.size()]);
    }

    /** Accepted requesters become contacts both ways; refused ones are dropped. */
    @Implementation
    public static synchronized int responseContacts(long[] acceptUids, long[] refuseUids) {
        if (me == 0) {
            return EChatStatusCode.ERROR;
        }
        Map<Long, String> asks = World.get().requests(me);
        boolean accepted = false;
        for (long uid : acceptUids == null ? new long[0] : acceptUids) {
            if (asks.remove(uid) != null) {
                World.get().contacts(me).add(uid);
                World.get().contacts(uid).add(me);
                accepted = true;
            }
        }
        for (long uid : refuseUids == null ? new long[0] : refuseUids) {
            asks.remove(uid);
        }
        final boolean changed = accepted;
        post(new Runnable() {
            public void run() {
                EchatNoticeSender.notifyRequestContactlist();
                if (changed) {
                    EchatNoticeSender.notifyContactlist();
                }
            }
        });
        return 0;
    }

    @Implementation
    public static synchronized int removeContacts(long[] uids) {
        if (me == 0 || uids == null) {
            return EChatStatusCode.ERROR;
        }
        for (long uid : uids) {
            World.get().contacts(me).remove(uid);
            World.get().contacts(uid).remove(me);
        }
        post(new Runnable() {
            public void run() {
                EchatNoticeSender.notifyContactlist();
            }
        });
        return 0;
    }

    // ---------------------------------------------------------------- location (hal.Location's native, see ShadowLocation)

    /** A position report of the logged-in user goes to World, from where the location server serves it. */
    static synchronized void report(double latitude, double longitude, double speed, int type) {
        if (me != 0) {
            World.get().report(me, latitude, longitude, speed, type);
        }
    }

    @Implementation
    public static synchronized boolean isLocateOn() {
        return World.get().locate().optBoolean("enable");
    }

    @Implementation
    public static synchronized boolean isAudioEnabled() {
        return true;
    }

    // ---------------------------------------------------------------- broadcast worksheets

    @Implementation
    public static synchronized NewWorksheet[] getBroadcastList() {
        List<NewWorksheet> r = new ArrayList<NewWorksheet>();
        JSONArray ws = World.get().worksheets();
        for (int i = 0; ws != null && i < ws.length(); i++) {
            JSONObject o = ws.optJSONObject(i);
            if (broadcasts.contains(o.optLong("id"))) {
                NewWorksheet w = new NewWorksheet();
                w.id = o.optLong("id");
                w.currentAddress = o.optString("currentAddress");
                w.phone = o.optString("phone");
                w.hasMediaData = o.optBoolean("hasMediaData");
                w.mime = o.optInt("mime");
                w.mediaDatalen = o.optLong("mediaDatalen");
                w.mediaName = o.optString("mediaName");
                r.add(w);
            }
        }
        return r.toArray(new NewWorksheet[r.size()]);
    }

    @Implementation
    public static synchronized int startPlayBroadcast(final long broadcastId) {
        if (!broadcasts.contains(broadcastId)) {
            return EChatStatusCode.ERROR;
        }
        post(new Runnable() {
            public void run() {
                EchatNoticeSender.notifyStartBroadcast(broadcastId);
            }
        });
        return 0;
    }

    @Implementation
    public static synchronized int stopPlayBroadcast(final long broadcastId) {
        if (!broadcasts.contains(broadcastId)) {
            return EChatStatusCode.ERROR;
        }
        post(new Runnable() {
            public void run() {
                EchatNoticeSender.notifyStopBroadcast(broadcastId);
            }
        });
        return 0;
    }

    @Implementation
    public static synchronized void clearBroadcastList() {
        broadcasts.clear();
    }

    @Implementation
    public static synchronized void removeBroadcastList(long[] broadcastId) {
        for (long id : broadcastId) {
            broadcasts.remove(id);
        }
    }

    // ---------------------------------------------------------------- settings and audio

    @Implementation
    public static synchronized void setJoinDefaultGroup(boolean join) {
        joinDefault = join;
    }

    @Implementation
    public static synchronized boolean isJoinDefaultGroup() {
        return joinDefault;
    }

    @Implementation
    public static synchronized String getPrivateProfileString(String section, String key) {
        String v = profile.get(section + "/" + key);
        return v == null ? "" : v;
    }

    @Implementation
    public static synchronized int writePrivateProfileString(String section, String key, String value) {
        profile.put(section + "/" + key, value);
        return 0;
    }

    @Implementation
    public static synchronized int setDspMode(int mode) {
        dspMode = mode;
        return 0;
    }

    @Implementation
    public static synchronized void setPowerMode(int mode) {
        powerMode = mode;
    }

    @Implementation
    public static synchronized int getPowerMode() {
        return powerMode;
    }

    @Implementation
    public static synchronized boolean setMute(boolean m) {
        mute = m;
        return true;
    }

    @Implementation
    public static synchronized boolean setLocaleLanguage(int language) {
        locale = language;
        return true;
    }

    @Implementation
    public static synchronized int getLocaleLanguage() {
        return locale;
    }

    @Implementation
    public static synchronized String getSoVersion() {
        return "standin-1.0";
    }

    @Implementation
    public static synchronized int setBTdspData(byte[] data) {
        return 0;
    }

    @Implementation
    public static synchronized int finishedBTdspData() {
        return 0;
    }

    @Implementation
    public static synchronized boolean setAudioPrompt(boolean onOff) {
        audioPrompt = onOff;
        return true;
    }

    @Implementation
    public static synchronized boolean isAudioPrompt() {
        return audioPrompt;
    }
}
