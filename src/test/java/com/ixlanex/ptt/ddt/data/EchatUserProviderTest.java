/*
 * Fills the EchatUserProvider cache from a live ddt01 session and searches it. online() builds
 * that session: it boots the system, initialises the SDK with role 3, starts the session, logs in
 * until online, then opens the local DB for the account. The @Before calls startWork only after
 * all of that. @After undoes it in reverse order: reset the provider, close the DB if it is open,
 * shut the system down.
 */
package com.ixlanex.ptt.ddt.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixlanex.echat.api.EChatApi;
import com.ixlanex.echat.api.EChatOption;
import com.ixlanex.echat.api.EChatSessionManager;
import com.ixlanex.ptt.ddt.entities.GroupInfo;
import com.ixlanex.ptt.ddt.entities.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import standin.AndroidSystem;

/**
 * The local cache as the console fills it after the login: DB.startWork for the account, then
 * EchatUserProvider.startWork on the online session (as MainActivity does).
 */
@RunWith(RobolectricTestRunner.class)
public class EchatUserProviderTest {

    private final EchatUserProvider provider = EchatUserProvider.getInstance();

    @Before
    public void login() throws Exception {
        provider.startWork(online(), "ddt01");
    }

    /** The SDK started as the splash starts it, ddt01 logged in and its local database opened, as the console has them. */
    public static EChatSessionManager online() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AndroidSystem.boot(app);
        EChatOption option = new EChatOption();
        option.setRole(3);
        EChatApi.init(app, option);
        final EChatSessionManager session = EChatSessionManager.start();
        // One pump runs the work queued by start before login is called.
        AndroidSystem.pump();
        session.login("ddt01", "123456");
        // The assert fails if the session is not online by the time pumpUntil gives up.
        assertTrue(AndroidSystem.pumpUntil(new Callable<Boolean>() {
            public Boolean call() {
                return session.isOnLine();
            }
        }));
        // The database is opened only once the session is online, and it is keyed by the account
        // name.
        DB.startWork(app, "ddt01");
        return session;
    }

    @After
    public void stop() throws Exception {
        provider.reSet();
        // Checked first, so that @After still works when online() failed before DB.startWork.
        if (DB.isWorking()) {
            DB.stopWork();
        }
        AndroidSystem.shutdown();
    }

    @Test
    public void groupsAndTheirUsersAreCachedAndFoundInTheDatabase() throws Exception {
        // The cache fills asynchronously, so this polls until the name search finds at least one
        // user.
        assertTrue(AndroidSystem.pumpUntil(new Callable<Boolean>() {
            public Boolean call() {
                return provider.findUserInfosInDB("孙", 0).size() > 0;
            }
        }));
        UserInfo found = provider.findUserInfosInDB("孙", 0).get(0);
        assertEquals(8, found.getUid());
        assertEquals("孙海", found.getName());
        // Two groups match the search, listed in their stored order. Seven users are cached in
        // all.
        List<GroupInfo> groups = provider.findGroupInfosInDB("分队");
        assertEquals(2, groups.size());
        assertEquals("二分队", groups.get(1).name);
        assertEquals(7, provider.getUsers().size());
    }
}
