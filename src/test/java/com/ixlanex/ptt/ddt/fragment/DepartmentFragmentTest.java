/*
 * Opens the group list from the console header (btn3) and checks the rendered department tree. It
 * then folds one department open and picks a group, which sets the watched gid and closes the
 * list.
 */
package com.ixlanex.ptt.ddt.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.ixlanex.ptt.ddt.MainActivity;
import com.ixlanex.ptt.ddt.MainActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AndroidSystem;
import standin.Screen;

/** The group list: the department tree from the department server; picking a group watches it. */
@RunWith(RobolectricTestRunner.class)
public class DepartmentFragmentTest {

    @After
    public void shutdown() throws Exception {
        AndroidSystem.shutdown();
    }

    @Test
    public void pickingAGroupWatchesItAndClosesTheList() throws Exception {
        Screen s = MainActivityTest.login().perform("click:btn3");
        String tree = s.render();
        assertTrue(tree, tree.contains("text1: All groups\n    text1: 滨江应急指挥中心\n    text1: 第一巡逻大队\n"
                + "    text1: 第二巡逻大队\n"));

        // Rows: 0 All groups, 1 the root, 2 the first brigade, 3 the second. Opening row 2 inserts
        // its two groups after it, which makes six rows.
        s.perform("item:list1=2"); // a department folds open
        assertTrue(s.render().contains("text1: 第一巡逻大队\n    text1: 一分队\n    text1: 二分队\n"));
        assertEquals(6, ((ListView) s.find("list1")).getCount());
        // Row 4 is now the first brigade's second group, gid 2, and picking it makes it the
        // watched group.
        s.perform("item:list1=4");
        assertEquals(2, ((MainActivity) s.activity()).getWatchGid());
        assertNull(s.find("list1"));
        assertTrue(s.render().contains("Watching: 二分队"));
    }
}
