/*
 * Moves GroupList's cursor to the last of four groups with gids 1 to 4, removes entries 3 and 2,
 * and requires previous() to return gid 2.
 */
package com.ixlanex.ptt.ddt.entities;

import static org.junit.Assert.assertEquals;

import com.ixlanex.echat.model.Group;

import org.junit.Test;

/** A department's group list and its cursor. */
public class GroupListTest {

    @Test
    public void previousAfterTheListShrankGivesTheLastGroup() {
        GroupList list = new GroupList(0);
        for (long gid = 1; gid <= 4; gid++) {
            Group group = new Group();
            group.gid = gid;
            list.add(group);
        }
        list.last();
        list.remove(3);
        list.remove(2);
        assertEquals(2, list.previous().gid);
    }
}
