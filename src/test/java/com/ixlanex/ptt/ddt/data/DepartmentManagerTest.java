/*
 * Loads the department tree through the DepartmentManager singleton and checks the tree, its
 * groups and members, the Parcel round trip, and the log lines of refused loads. The manager is
 * shared between tests, so it is uninitialised before and after each one. Each test also registers
 * itself for "memberschanged" posts and records the group ids in them. Loads finish
 * asynchronously, so every check after init waits through AndroidSystem.pumpUntil instead of
 * reading right away.
 */
package com.ixlanex.ptt.ddt.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.ixlanex.echat.model.Group;
import com.ixlanex.echat.model.Member;
import com.ixlanex.ptt.ddt.entities.Department;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.AndroidSystem;
import standin.World;

/**
 * The department tree as the login loads it (DepartmentManager.init), from the department server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DepartmentManagerTest {

    /**
     * This is the same instance in every test, so anything a test leaves in it reaches the next
     * test unless uninit clears it.
     */
    private final DepartmentManager dm = DepartmentManager.instance();
    /**
     * Holds the gids from "memberschanged" posts, in arrival order and with repeats. It is locked
     * on itself because posts arrive on the posting thread while the polls read it.
     */
    private final List<Long> membersChanged = new ArrayList<Long>();

    @Before
    public void boot() throws Exception {
        AndroidSystem.boot(RuntimeEnvironment.getApplication());
        // Clears any tree the singleton kept from an earlier test before this test starts counting
        // events.
        dm.uninit();
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        dm.uninit();
    }

    @Subscriber(tag = "memberschanged", mode = ThreadMode.POST)
    private void onMembersChanged(Long gid) {
        synchronized (membersChanged) {
            membersChanged.add(gid);
        }
    }

    /** The tree and the members of all four groups; a former test's member requests may still post theirs. */
    private boolean loaded() throws Exception {
        return AndroidSystem.pumpUntil(new Callable<Boolean>() {
            public Boolean call() {
                synchronized (membersChanged) {
                    // containsAll ignores order and repeats, so a gid posted twice, or posted by
                    // an earlier request, still counts. A root alone is not enough: all four
                    // groups' members must have arrived.
                    return dm.getDepartmentRoot() != null && membersChanged.containsAll(Arrays.asList(1L, 2L, 3L, 4L));
                }
            }
        });
    }

    @Test
    public void treeLoadsForTheAccountWithItsGroupsMembers() throws Exception {
        dm.init("ddt01", "123456", 3);
        assertTrue(loaded());
        Department root = dm.getDepartmentRoot();
        assertEquals("滨江应急指挥中心", root.getName());
        assertEquals("第二巡逻大队", root.getDepartments().get(1).getName());
        // The root is also kept as the last event on the "department" tag, as this very object.
        assertSame(root, EventBus.getDefault().getLastEvent("department"));
        List<Long> gids = new ArrayList<Long>();
        for (Group g : dm.getAllGroups()) {
            gids.add(g.gid);
        }
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L), gids);
        assertEquals("巡逻组", dm.getGroupByGid(3).name);
        // Group 1 has five members, and the third of them has uid 3.
        List<Member> members = dm.getMembers(1);
        assertEquals(5, members.size());
        assertEquals(3, members.get(2).uid);
        assertEquals("王建国", members.get(2).user.name);

        // the tree through a Parcel: the subdepartments come back as departments
        Parcel parcel = Parcel.obtain();
        root.writeToParcel(parcel, 0);
        // The position is reset to 0 after writing, so that createFromParcel reads from the start
        // of the written data.
        parcel.setDataPosition(0);
        Object copy = Department.CREATOR.createFromParcel(parcel);
        assertEquals("第二巡逻大队", ((Department) copy).getDepartments().get(1).getName());
    }

    @Test
    public void anotherAccountsTreeReplacesTheGroupsOfTheFirst() throws Exception {
        dm.init("ddt01", "123456", 3);
        assertTrue(loaded());
        // Kept so that the second load is detected by identity once it posts a different root.
        final Object first = EventBus.getDefault().getLastEvent("department");
        // Set before init, so the second load already sees user 2's company.
        World.get().set(2, "companyId", 11); // ddt02 is a console of the first brigade only
        dm.init("ddt02", "666888", 3);
        assertTrue(AndroidSystem.pumpUntil(new Callable<Boolean>() {
            public Boolean call() {
                return EventBus.getDefault().getLastEvent("department") != first;
            }
        }));
        assertEquals("第一巡逻大队", dm.getDepartmentRoot().getName());
        // gid 3 from the first tree no longer resolves, and an empty name finds the two groups of
        // the new tree.
        assertNull(dm.getGroupByGid(3));
        assertEquals(2, dm.findGroupByName("").size());
    }

    /**
     * Returns true if any "CoolFragment" log message ends with end. It searches every message
     * logged so far, not only those from the latest init.
     */
    private static boolean logged(String end) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CoolFragment")) {
            if (item.msg.endsWith(end)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls init until its load logs end, or with end null until the tree is there: a call while
     * the previous load is ending is skipped.
     */
    private boolean initUntil(final String account, final String password, final int role, final String end)
            throws Exception {
        return AndroidSystem.pumpUntil(new Callable<Boolean>() {
            public Boolean call() {
                // init is retried on each poll only while the goal is missing: a root when end is
                // null, otherwise the log line. A call that lands while the previous load is still
                // ending is skipped, and the next poll calls again.
                if (end == null ? dm.getDepartmentRoot() == null : !logged(end)) {
                    dm.init(account, password, role);
                }
                return end == null ? dm.getDepartmentRoot() != null : logged(end);
            }
        });
    }

    @Test
    public void wrongPasswordOrRoleIsRefusedAndTheRightOnesLoadAfterwards() throws Exception {
        // A wrong password and then a wrong role are each refused without a root, and only role 3
        // with the right password loads.
        assertTrue(initUntil("ddt01", "000000", 3, "错误：账号或密码错误"));
        assertNull(dm.getDepartmentRoot());
        assertTrue(initUntil("ddt01", "123456", 2, "错误：角色错误"));
        assertNull(dm.getDepartmentRoot());
        assertTrue(initUntil("ddt01", "123456", 3, null));
        assertTrue(loaded());
    }
}
