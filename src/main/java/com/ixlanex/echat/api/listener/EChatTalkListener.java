/*
 * Callbacks for talk state: the local user starting or stopping speaking, and another member
 * starting or stopping speaking or playing sound in a group.
 */
package com.ixlanex.echat.api.listener;

/**
 * 讲话与放音状态
 */
public interface EChatTalkListener {
	public void onStartSpeak();

	public void onStopSpeak();

	public void onMemberStartSpeak(long uid, String name, long gid, String gName);

	public void onMemberStopSpeak(long uid, String name, long gid, String gName);

	public void onStartPlayingSound(long uid, String name, long gid, String gName);

	public void onStopPlayingSound(long uid, String name, long gid, String gName);
}
