/*
 * Turns events into Android broadcast Intents. Each notify method packs its arguments into a
 * Bundle under EchatNotice.Key names and calls sendNotice with an EchatNotice.Action name.
 * sendNotice sends the Intent as a package-limited broadcast through the application Context from
 * EchatJNI. It then passes the same Intent straight to UIThreadEventHandler, so in-process
 * handlers see it on the caller's thread. Every method is static, and the only state used is that
 * Context and the handler singleton.
 */
package com.ixlanex.echat.notice;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixlanex.echat.EchatJNI;
import com.ixlanex.echat.model.ContactshipRequest;
import com.ixlanex.echat.model.NewWorksheet;
import com.ixlanex.echat.model.User;
import com.ixlanex.echat.notice.EchatNotice.Action;
import com.ixlanex.echat.notice.EchatNotice.Key;

public class EchatNoticeSender {
	private static final String TAG = "NoticeSender";
	/**
	 * This form sends no extras, so handlers of these actions must not expect a Bundle. A null
	 * action is dropped without any signal.
	 */
	public static void sendNotice(String action) {
		if(action==null){
			return;
		}
		Log.d(TAG, action);
		Intent  intent =new Intent(action);
		// setPackage limits delivery to receivers inside this app's own package, so other
		// installed apps do not get these notices.
		intent.setPackage(EchatJNI.getAppContext().getPackageName());
		EchatJNI.getAppContext().sendBroadcast(intent);
		// The handler runs on the calling thread before this method returns, while sendBroadcast
		// only queues delivery to receivers.
		UIThreadEventHandler.getInstance().handleEvent(intent);
	}

	public static void sendNotice(String action, Bundle bundle) {
		// Either argument being null drops the notice; an empty Bundle is still sent.
		if(action==null||bundle==null){
			return;
		}
		Log.d(TAG, action);
		Intent  intent =new Intent(action);
		intent.putExtras(bundle);
		intent.setPackage(EchatJNI.getAppContext().getPackageName());
		EchatJNI.getAppContext().sendBroadcast(intent);
		UIThreadEventHandler.getInstance().handleEvent(intent);
	}
	
	public static void notifyLocate(boolean locate_enable,int period){
		Log.i("SL", "开启定位="+locate_enable+" - 频率="+period);
		Bundle bundle = new Bundle();
		bundle.putBoolean(Key.LOCATE_ENABLE, locate_enable);
		bundle.putInt(Key.LOCATE_PERIOD, period);
		sendNotice(Action.LOCATED, bundle);
	}
	
	public static void notifyAudioEnable(boolean audio_enable){
		Bundle bundle = new Bundle();
		bundle.putBoolean(Key.AUDIO_ENABLE, audio_enable);
		sendNotice(Action.AUDIO_ENABLED, bundle);
	}
	
	/**
	 * The NewWorksheet is stored as a Parcelable, so its writeToParcel/readFromParcel pair decides
	 * what survives if the Bundle is marshalled.
	 */
	public static void notifyHaveBroadcast(NewWorksheet newsheet){
		Bundle bundle=new Bundle();
		bundle.putParcelable(Key.BROADCAST_NEW_WORKSHEET, newsheet);
		sendNotice(Action.BROADCAST_COMING, bundle);
		}
	
	public static void notifyStartBroadcast(long idx){
		Bundle bundle=new Bundle();
		bundle.putLong(Key.BROADCAST_ID, idx);
		sendNotice(Action.START_BROADCAST, bundle);
	}
	
	public static void notifyStopBroadcast(long idx){
		Bundle bundle=new Bundle();
		bundle.putLong(Key.BROADCAST_ID, idx);
		sendNotice(Action.STOP_BROADCAST, bundle);
	}
	
	public static void notifyChangeName(boolean success){
		Bundle bundle=new Bundle();
		bundle.putBoolean(Key.CHANGE_NAME, success);
		sendNotice(Action.CHANGE_NAME, bundle);
	}
	
	public static void notifyChangePassword(boolean success){
		Bundle bundle=new Bundle();
		bundle.putBoolean(Key.CHANGE_PASSWORD, success);
		sendNotice(Action.CHANGE_PASSWORD, bundle);
	}
	
	public static void notifyMemberlist(long gid){
		Bundle bundle = new Bundle();
		bundle.putLong(Key.GID, gid);
		sendNotice(Action.MEMBER_LIST, bundle);
	}
	
	public static void notifyRequestContactlist(){
		sendNotice(Action.CACHEREQUESTCONTACT_LIST);
	}
	
	public static void notifyGrouplist(){
		sendNotice(Action.GROUP_LIST);
	}
	
	public static void notifyWatchGrouplist(){
		sendNotice(Action.WATCHGROUP_LIST);
	}

	public static void notifyContactlist(){
		sendNotice(Action.CONTACT_LIST);
	}
	
	/**
	 * contactRequests must be non-null because its length is read; three requests go out with
	 * CONTACT_SHIP_ASK_COUNT set to 3 beside the array.
	 */
	public static void notifyContactShipAsk(ContactshipRequest[] contactRequests){
		Bundle bundle = new Bundle();
		bundle.putParcelableArray(Key.CONTACT_REQUEST, contactRequests);
		bundle.putInt(Key.CONTACT_SHIP_ASK_COUNT, contactRequests.length);
		sendNotice(Action.CONTACT_SHIP_ASK, bundle);
	}
	
	public static void notifyUserStartSpeak(long uid, String name, long gid,
			String gname) {
		Bundle bundle = new Bundle();
		bundle.putLong(Key.UID, uid);
		bundle.putString(Key.USER_NAME, name);
		bundle.putLong(Key.GID, gid);
		bundle.putString(Key.GROUP_NAME, gname);
		sendNotice(Action.USER_START_SPEAK, bundle);
	}

	public static void notifyUserStopSpeak(long uid, String name, long gid,
			String gname) {
		Bundle bundle = new Bundle();
		bundle.putLong(Key.UID, uid);
		bundle.putString(Key.USER_NAME, name);
		bundle.putLong(Key.GID, gid);
		bundle.putString(Key.GROUP_NAME, gname);
		sendNotice(Action.USER_STOP_SPEAK, bundle);
	}
	
	public static void notifyStartSpeak(long gid,
			String gname) {
		Bundle bundle = new Bundle();
		bundle.putLong(Key.GID, gid);
		bundle.putString(Key.GROUP_NAME, gname);
		sendNotice(Action.START_SPEAK, bundle);
	}

	public static void notifyStopSpeak(long gid,
			String gname) {
		Bundle bundle = new Bundle();
		bundle.putLong(Key.GID, gid);
		bundle.putString(Key.GROUP_NAME, gname);
		sendNotice(Action.STOP_SPEAK, bundle);
	}

	public static void notifyCurrentGroupChanged(long gid,
			String gname) {
		Bundle bundle = new Bundle();
		bundle.putLong(Key.GID, gid);
		bundle.putString(Key.GROUP_NAME, gname);
		sendNotice(Action.CURRENT_GROUP, bundle);
	}

	/**
	 * status is stored as a long, so readers must use getLong under ONLINE_STATUS; getInt on a
	 * long entry returns the default instead.
	 */
	public static void notifyOnlineStatus(long status) {

		Bundle bundle = new Bundle();
		bundle.putLong(Key.ONLINE_STATUS, status);
		sendNotice(Action.ONLINE_STATUS, bundle);
	}

	/**
	 * Null or empty text is dropped before any Intent is built, so MSG never goes out with empty
	 * text.
	 */
	public static void notifyMessage(String msg) {
		if (msg == null || msg.length() <= 0) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString(Key.MSG, msg);
		sendNotice(Action.MSG, bundle);
	}

	/**
	 * msg is not checked here, unlike in notifyMessage, so an ERROR notice can carry a null
	 * message next to its int code.
	 */
	public static void notifyError(String msg, int error) {
		Bundle bundle = new Bundle();
		bundle.putString(Key.MSG, msg);
		bundle.putInt(Key.ERROR, error);
		sendNotice(Action.ERROR, bundle);
	}
	
	public static void notifyUsersChanged(User[] users){
		Bundle bundle = new Bundle();
		bundle.putParcelableArray(Key.USERS_ARRAY, users);
		sendNotice(Action.USERS_CHANGED, bundle);
	}
	
	public static void notifyStartPlayingSound(long uid, String name, long gid,
			String gname) {
		Log.e(TAG, ":" + uid + "|" + name + "|" + gid + "|" + gname);
		Bundle bundle = new Bundle();
		bundle.putLong(Key.UID, uid);
		bundle.putString(Key.USER_NAME, name);
		bundle.putLong(Key.GID, gid);
		bundle.putString(Key.GROUP_NAME, gname);
		sendNotice(Action.START_PLAYING_SOUND, bundle);
	}

	public static void notifyStopPlayingSound(long uid, String name, long gid,
			String gname) {
		Bundle bundle = new Bundle();
		bundle.putLong(Key.UID, uid);
		bundle.putString(Key.USER_NAME, name);
		bundle.putLong(Key.GID, gid);
		bundle.putString(Key.GROUP_NAME, gname);
		sendNotice(Action.STOP_PLAYING_SOUND, bundle);
	}
	
	/**
	 * The four uid arrays go under separate keys in one MEMBERS_CHANGED notice, so a receiver sees
	 * every list for gid together.
	 */
	public static void notifyMembersChanged(long gid,long[] add_uids,long[] remove_uids,long[] joind_uids,long[] left_uids) {
		Bundle bundle = new Bundle();
		bundle.putLong(Key.GID, gid);
		bundle.putLongArray(Key.MEMBER_ADD_UIDARRAY, add_uids);
		bundle.putLongArray(Key.MEMBER_REMOVE_UIDARRAY, remove_uids);
		bundle.putLongArray(Key.MEMBER_JOIN_UIDARRAY, joind_uids);
		bundle.putLongArray(Key.MEMBER_LEFT_UIDARRAY, left_uids);
		sendNotice(Action.MEMBERS_CHANGED, bundle);
	}

}
