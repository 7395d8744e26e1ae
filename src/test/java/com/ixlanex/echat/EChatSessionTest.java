/*
 * Runs the SDK the way the app uses it, under Robolectric: each test boots AndroidSystem,
 * initialises EChatApi with role 3, starts a session and registers one Recorder on its login,
 * state, group, talk and contact listeners before pumping. Recorder turns callbacks into short
 * strings in heard, and until pumps AndroidSystem until a given string appears, so assertions wait
 * on events rather than on fixed times. Accounts, groups, contacts and stored data the tests check
 * come from World. AndroidSystem.shutdown ends each test.
 */
package com.ixlanex.echat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ixlanex.echat.api.EChatAccountManager;
import com.ixlanex.echat.api.EChatApi;
import com.ixlanex.echat.api.EChatAudioManager;
import com.ixlanex.echat.api.EChatContactManager;
import com.ixlanex.echat.api.EChatGroupManager;
import com.ixlanex.echat.api.EChatOption;
import com.ixlanex.echat.api.EChatSessionManager;
import com.ixlanex.echat.api.EChatTalkManager;
import com.ixlanex.echat.api.listener.EChatCallBack;
import com.ixlanex.echat.api.listener.EChatContactRequestListener;
import com.ixlanex.echat.api.listener.EChatGroupListener;
import com.ixlanex.echat.api.listener.EChatListChangeListener;
import com.ixlanex.echat.api.listener.EChatResultListener;
import com.ixlanex.echat.api.listener.EChatStateListener;
import com.ixlanex.echat.api.listener.EChatTalkListener;
import com.ixlanex.echat.api.listener.EChatUserChangedListener;
import com.ixlanex.echat.core.EChatService;
import com.ixlanex.echat.hal.BTAudioTrack;
import com.ixlanex.echat.hal.EChatAudioTrack;
import com.ixlanex.echat.model.ContactshipRequest;
import com.ixlanex.echat.model.Group;
import com.ixlanex.echat.model.Member;
import com.ixlanex.echat.model.User;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.AndroidSystem;
import standin.World;

/**
 * The SDK as the app joins it: EChatApi.init, EChatSessionManager.start, EChatService created and
 * bound as Android would (AndroidSystem), the engine stand-in behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class EChatSessionTest {

    /**
     * Event log written by Recorder and by listeners made inside tests; tests clear it before a
     * step whose events must not mix with earlier ones.
     */
    private final List<String> heard = new ArrayList<String>();
    private final Recorder recorder = new Recorder();
    private EChatSessionManager session;

    @Before
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AndroidSystem.boot(app);
        EChatOption option = new EChatOption();
        option.setRole(3);
        EChatApi.init(app, option);
        session = EChatSessionManager.start();
        session.addLoginListener(recorder);
        session.getAccountManager().addStateListener(recorder);
        session.getGroupManager().addGroupListener(recorder);
        session.getTalkManager().addTalkListener(recorder);
        session.getContactManager().addContactRequestListener(recorder);
        session.getContactManager().addContactChangeListener(recorder);
        session.getContactManager().addUserChangeListener(recorder);
        // Lets the service start and bind before any test body runs.
        AndroidSystem.pump();
    }

    @After
    public void stop() throws Exception {
        AndroidSystem.shutdown();
    }

    /**
     * Returns what pumpUntil reports on heard coming to contain the event; callers assert it is
     * true.
     */
    private boolean until(final String event) throws Exception {
        return AndroidSystem.pumpUntil(new Callable<Boolean>() {
            public Boolean call() {
                return heard.contains(event);
            }
        });
    }

    /**
     * ddt01 with 123456 is the account that gets uid 1, as the login test checks.
     */
    private void loginConsole() throws Exception {
        session.login("ddt01", "123456");
        assertTrue(until("success"));
    }

    private static List<Long> uids(List<User> users) {
        List<Long> r = new ArrayList<Long>();
        for (User u : users) {
            r.add(u.uid);
        }
        return r;
    }

    @Test
    public void startRunsAndBindsTheService() {
        assertTrue(EChatService.imRunning);
        // unbound, EChat answers 0 (unknown); the engine behind the binder says offline
        assertEquals(EChatStatusCode.ONLINE_STATUS_OFFLINE, session.getOnlineStatus());
    }

    @Test
    public void loginTellsListenersJoinsTheDefaultGroupAndTakesTheLocateSetting() throws Exception {
        loginConsole();
        assertTrue(session.isOnLine());
        // state:3 is what state listeners get on going online, against state:0 for offline in the
        // tests below.
        assertTrue(heard.contains("state:3"));
        assertEquals(1, session.getAccountManager().getUid());
        // Login alone puts the user into group 1, announced as current:1.
        assertTrue(heard.contains("current:1"));
        assertEquals(1, session.getGroupManager().getCurrentGroup().gid);
        assertTrue(session.getAccountManager().isLocateOn());
        // The locate setting comes with login: on, with period 20.
        assertEquals(20, session.getAccountManager().getLocatePeriod());
        // The saved account is polled with pumpUntil rather than read once.
        assertTrue(AndroidSystem.pumpUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "ddt01".equals(session.getAccountManager().getSavedAccount());
            }
        }));
    }

    @Test
    public void wrongPasswordStaysOffline() throws Exception {
        // With a wrong password the login callback gets onError, the state goes to 0 and onSuccess
        // never comes.
        session.login("ddt01", "000000");
        assertTrue(until("error"));
        assertFalse(session.isOnLine());
        assertTrue(heard.contains("state:0"));
        assertFalse(heard.contains("success"));
    }

    @Test
    public void anotherUserLogsInWhileOnline() throws Exception {
        loginConsole();
        // Cleared so the second success is not taken for the first.
        heard.clear();
        session.login("ddt02", "666888");
        assertTrue(until("success"));
        // The sleep and pump let the switch from uid 1 to uid 2 complete before the checks.
        Thread.sleep(200);
        AndroidSystem.pump();
        assertTrue(session.isOnLine());
        assertEquals(2, session.getAccountManager().getUid());
        assertEquals("ddt02", session.getLastLoginUser());
    }

    @Test
    public void listenersMayRemoveThemselvesWhenTold() throws Exception {
        // These overrides replace Recorder's, so only the main recorder writes to heard; the test
        // passes if dispatch goes on after each listener removes itself from inside its own
        // callback.
        Recorder leaving = new Recorder() {
            public void onSuccess() {
                session.removeLoginListener(this);
            }

            public void onChanged(int state) {
                session.getAccountManager().removeStateListener(this);
            }

            public void onCurrentGroupChanged(long gid) {
                session.getGroupManager().removeGroupListener(this);
            }

            public void onStartSpeak() {
                session.getTalkManager().removeTalkListener(this);
            }
        };
        session.addLoginListener(leaving);
        session.getAccountManager().addStateListener(leaving);
        session.getGroupManager().addGroupListener(leaving);
        session.getTalkManager().addTalkListener(leaving);
        loginConsole();
        assertTrue(until("current:1"));
        // startSpeak returns 0 when accepted, here in group 1.
        assertEquals(0, session.getTalkManager().startSpeak());
        assertTrue(until("startSpeak"));
    }

    @Test
    public void autoRunLogsInThroughTheServiceStart() throws Exception {
        // autoRun both logs in through the service start and saves the account, as the two checks
        // below show.
        session.autoRun("ddt02", "666888", 3);
        assertTrue(until("success"));
        assertEquals(2, session.getAccountManager().getUid());
        assertEquals("ddt02", session.getAccountManager().getSavedAccount());
    }

    @Test
    public void loginWithSavedNeedsASavedAccount() throws Exception {
        EChatAccountManager account = session.getAccountManager();
        account.clearAccount();
        // -1 without a saved account; 0 once one is saved, after which the login runs as usual.
        assertEquals(-1, account.loginWithSaved());
        account.saveAccount("ddt02", "666888", 3);
        assertEquals(0, account.loginWithSaved());
        // loginWithSaved only starts the login; success arrives through the login listener.
        assertTrue(until("success"));
        assertEquals(2, account.getUid());
    }

    @Test
    public void logoutGoesOffline() throws Exception {
        loginConsole();
        heard.clear();
        session.logout();
        assertTrue(until("state:0"));
        assertFalse(session.isOnLine());
        // After logout there is no current user.
        assertNull(session.getAccountManager().getCurrentUser());
    }

    @Test
    public void joinGroupShowsItsMembers() throws Exception {
        loginConsole();
        EChatGroupManager groups = session.getGroupManager();
        List<Long> gids = new ArrayList<Long>();
        for (Group g : groups.getGroupList()) {
            gids.add(g.gid);
        }
        // ddt01's group list is groups 1, 2 and 3 in this order.
        assertEquals(Arrays.asList(1L, 2L, 3L), gids);
        assertEquals(0, groups.joinGroup(2));
        assertTrue(until("current:2"));
        // Joining announces both the new current group and its member list.
        assertTrue(heard.contains("members:2"));
        List<Member> members = groups.getMemberList(2);
        // Group 2 has four members; the first is the user himself, uid 1, marked in the group with
        // ingroup 1, and each member carries its user's name.
        assertEquals(4, members.size());
        assertEquals(1, members.get(0).uid);
        assertEquals(1, members.get(0).ingroup);
        assertEquals("赵丽", members.get(2).user.name);
    }

    @Test
    public void callPutsCallerAndCalledInATempGroup() throws Exception {
        loginConsole();
        // Calling uids 3 and 8 makes a temporary group that is already current when
        // getCurrentGroup is read, before any pump; it holds 3 members, the caller and the two
        // called.
        assertEquals(0, session.getGroupManager().call(new long[] {3, 8}));
        Group temp = session.getGroupManager().getCurrentGroup();
        assertTrue(until("current:" + temp.gid));
        assertEquals(Group.GROUP_TEMP, temp.type);
        assertEquals("调度台一", temp.name);
        assertEquals(3, session.getGroupManager().getMemberCount(temp.gid));
    }

    @Test
    public void watchedGroupIsHeardUntilTheWatchStops() throws Exception {
        loginConsole();
        EChatGroupManager groups = session.getGroupManager();
        groups.addWatchGroupListener(new EChatListChangeListener() {
            public void onChanged() {
                heard.add("watches");
            }
        });
        // Group 4 is not in the user's group list yet can be watched.
        assertEquals(0, groups.watchGroup(4));
        assertTrue(until("watches"));
        assertEquals(1, groups.getWatchGroupCount());
        assertEquals(4, groups.getWatchGroups()[0].gid);
        // otherUserTalks reports whether the talk reached this client: user 7 in watched group 4
        // is played as playing:7@4, and after stopWatchGroup user 8 is not heard.
        assertTrue(AndroidSystem.otherUserTalks(7, true));
        assertTrue(heard.contains("playing:7@4"));
        assertEquals(7, session.getTalkManager().getPlayingSoundUser().uid);
        assertEquals(0, groups.stopWatchGroup(4));
        assertEquals(0, groups.getWatchGroupCount());
        assertFalse(AndroidSystem.otherUserTalks(8, true));
    }

    @Test
    public void speakStartsAndStopsInTheCurrentGroup() throws Exception {
        loginConsole();
        EChatTalkManager talk = session.getTalkManager();
        // Goes through EChatService directly rather than through the talk manager.
        assertEquals(0, session.getEChatService().startSpeak());
        assertTrue(until("startSpeak"));
        assertTrue(talk.isSpeaking());
        assertEquals(0, session.getEChatService().stopSpeak());
        // a release within 100 ms of the press is carried out 100 ms later
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(until("stopSpeak"));
        assertFalse(talk.isSpeaking());
    }

    @Test
    public void quickReleaseThenTheSessionStops() throws Exception {
        loginConsole();
        // Press and release back to back, so the stop is deferred; logout and session.stop run
        // before it fires, and the test passes if advancing the looper throws nothing.
        assertEquals(0, session.getEChatService().startSpeak());
        assertEquals(0, session.getEChatService().stopSpeak());
        session.getEChatService().logout();
        AndroidSystem.pump();
        session.stop();
        // the deferred stop finds the connection gone
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void speakIsRefusedOutsideAGroup() throws Exception {
        loginConsole();
        // leaveCurrentGroup leaves the user in no group, current:0, and startSpeak then returns
        // non-zero without a startSpeak event.
        assertEquals(0, session.getGroupManager().leaveCurrentGroup());
        assertTrue(until("current:0"));
        assertNotEquals(0, session.getTalkManager().startSpeak());
        AndroidSystem.pump();
        assertFalse(heard.contains("startSpeak"));
    }

    @Test
    public void contactRequestIsAnsweredAndTheContactAdded() throws Exception {
        loginConsole();
        EChatContactManager contacts = session.getContactManager();
        // A contact request from uid 6 arrives during login; answering it adds 6 to contacts 2 and
        // 3 and empties the ask list.
        assertTrue(heard.contains("ask:6"));
        assertEquals(Arrays.asList(2L, 3L), uids(contacts.getContactList()));
        assertEquals(0, contacts.responseContacts(new long[] {6}, null));
        assertTrue(until("contacts"));
        assertEquals(Arrays.asList(2L, 3L, 6L), uids(contacts.getContactList()));
        assertEquals(0, contacts.getContactShipAskList().size());
    }

    @Test
    public void changeNameAndPassword() throws Exception {
        loginConsole();
        EChatAccountManager account = session.getAccountManager();
        // changeName reports through the Recorder's onResult and also through the user-changed
        // listeners.
        assertEquals(0, account.changeName("指挥一号", recorder));
        assertTrue(until("result:true"));
        assertTrue(heard.contains("user:1=指挥一号"));
        assertEquals("指挥一号", account.getCurrentUser().name);
        heard.clear();
        assertEquals(0, account.changePassword("123456", "654321", recorder));
        assertTrue(until("result:true"));
        // Logging out and in again shows the new password is the one in effect.
        session.getEChatService().logout();
        session.login("ddt01", "654321");
        heard.clear();
        assertTrue(until("success"));
    }

    @Test
    public void wrongOldPasswordIsRefused() throws Exception {
        loginConsole();
        assertEquals(0, session.getAccountManager().changePassword("000000", "654321", recorder));
        assertTrue(until("result:false"));
        // The stored password for user 1 stays unchanged after the refusal.
        assertEquals("123456", World.get().user(1).getString("password"));
    }

    @Test
    public void reportedPositionIsKept() throws Exception {
        loginConsole();
        // Latitude comes first, then longitude; the other two arguments are not checked here.
        session.getEChatService().notityLocationsInfo(30.25, 120.17, 1.5, 5);
        JSONObject kept = World.get().position(1);
        assertEquals(30.25, kept.getDouble("lat"), 1e-9);
        assertEquals(120.17, kept.getDouble("lon"), 1e-9);
    }

    @Test
    public void audioCloseUnregistersTheAutoCloseReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        Intent autoClose = new Intent("com.ixlanex.ptt.action.autosco");
        // Built on the application, outside the session: open registers a receiver for the
        // autoClose action and close removes it.
        EChatAudioManager audio = new EChatAudioManager(app);
        audio.open();
        assertFalse(shadowOf(app).getReceiversForIntent(autoClose).isEmpty());
        audio.close();
        assertTrue(shadowOf(app).getReceiversForIntent(autoClose).isEmpty());
    }

    @Test
    public void audioDnsAndAnExternalTrackStop() {
        // The context reads back as given, while getAudioDNS does not return the given DNS.
        assertTrue(session.saveAudioConfig("ctx", "dns.example"));
        assertEquals("ctx", session.getAudioContext());
        assertNotEquals("ctx", session.getAudioDNS());
        // Installs an external track; BTAudioTrack.stopPlay returns 0 and, once the main looper
        // runs, calls only the track's stopPlay, so heard ends up holding just track:stop after
        // the track is removed.
        session.setEChatAudio(null, new EChatAudioTrack() {
            public void startPlay() {
                heard.add("track:start");
            }

            public void stopPlay() {
                heard.add("track:stop");
            }

            public void play(byte[] pcm) {
            }

            public boolean isEnable() {
                return true;
            }
        }, null);
        assertEquals(0, BTAudioTrack.stopPlay());
        shadowOf(getMainLooper()).idle();
        session.setEChatAudio(null, null, null);
        assertEquals(Arrays.asList("track:stop"), heard);
    }

    /**
     * One object for each listener interface the tests register; callbacks of interest append a
     * short tag to heard, the others do nothing. onChanged(int) is the state listener, onChanged()
     * the contact list.
     */
    private class Recorder implements EChatCallBack, EChatStateListener, EChatGroupListener, EChatTalkListener,
            EChatContactRequestListener, EChatListChangeListener, EChatUserChangedListener, EChatResultListener {
        public void onSuccess() {
            heard.add("success");
        }

        public void onProgress(int progress, String status) {
        }

        public void onError(int code, String message) {
            heard.add("error");
        }

        public void onChanged(int state) {
            heard.add("state:" + state);
        }

        public void onCurrentGroupChanged(long gid) {
            heard.add("current:" + gid);
        }

        public void onMemberListChanged(long gid) {
            heard.add("members:" + gid);
        }

        public void onMembersChanged(long gid, long[] add, long[] remove, long[] joined, long[] left) {
        }

        public void onStartSpeak() {
            heard.add("startSpeak");
        }

        public void onStopSpeak() {
            heard.add("stopSpeak");
        }

        public void onMemberStartSpeak(long uid, String name, long gid, String gName) {
        }

        public void onMemberStopSpeak(long uid, String name, long gid, String gName) {
        }

        public void onStartPlayingSound(long uid, String name, long gid, String gName) {
            heard.add("playing:" + uid + "@" + gid);
        }

        public void onStopPlayingSound(long uid, String name, long gid, String gName) {
        }

        /**
         * One ask:uid entry per request in the batch.
         */
        public void onContactShip(ContactshipRequest[] requests) {
            for (ContactshipRequest r : requests) {
                heard.add("ask:" + r.getUid());
            }
        }

        public void onContactShipListChange() {
        }

        public void onChanged() {
            heard.add("contacts");
        }

        public void onUserChanged(User[] users) {
            for (User u : users) {
                heard.add("user:" + u.uid + "=" + u.name);
            }
        }

        public void onResult(boolean ok) {
            heard.add("result:" + ok);
        }
    }
}
