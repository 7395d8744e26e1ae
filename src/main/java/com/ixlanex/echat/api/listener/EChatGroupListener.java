package com.ixlanex.echat.api.listener;

/**
 * 当前群组及成员变更
 */
public interface EChatGroupListener {
	/**
	 * @param gid 当前群组 ID，0 表示已离开群组
	 */
	public void onCurrentGroupChanged(long gid);

	public void onMemberListChanged(long gid);

	public void onMembersChanged(long gid, long[] add, long[] remove, long[] joined, long[] left);
}
