/*
 * Defines the shared string constants of the notice system: Action values name the Intents that
 * EchatNoticeSender broadcasts and UIThreadEventHandler routes, and Key values name the Bundle
 * extras inside them. Both sides match by exact string equality, so changing a value here changes
 * sender and receiver together. The inner classes hold only static final constants and are used as
 * EchatNotice.Action.X without an instance.
 */
package com.ixlanex.echat.notice;

public class EchatNotice {
	/**
	 * Every value carries the com.ixlanex.echat.notice prefix. BROADCAST_COMING and MSG match no
	 * branch in UIThreadEventHandler, so only broadcast receivers get them.
	 */
	public class Action{
		
		public static final String WATCHGROUP_LIST="com.ixlanex.echat.notice.WATCHGROUP_LIST";
		
		public static final String START_BROADCAST="com.ixlanex.echat.notice.START_BROADCAST";
		
		public static final String STOP_BROADCAST="com.ixlanex.echat.notice.STOP_BROADCAST";
		
		public static final String BROADCAST_COMING="com.ixlanex.echat.notice.BROADCAST_COMING";

		public static final String LOCATED="com.ixlanex.echat.notice.LOCATED";
		
		public static final String AUDIO_ENABLED="com.ixlanex.echat.notice.AUDIO_ENABLED";
		
		public static final String CHANGE_NAME="com.ixlanex.echat.notice.CHANGE_NAME";
		
		public static final String CHANGE_PASSWORD="com.ixlanex.echat.notice.CHANGE_PASSWORD";

		public static final String MSG="com.ixlanex.echat.notice.MSG";

		public static final String ERROR="com.ixlanex.echat.notice.ERROR";

		public static final String ONLINE_STATUS="com.ixlanex.echat.notice.ONLINE_STATUS";
		
		public static final String CURRENT_GROUP = "com.ixlanex.echat.notice.CURRENT_GROUP";

		public static final String GROUP_LIST="com.ixlanex.echat.notice.GROUP_LIST";
		
		public static final String CONTACT_LIST="com.ixlanex.echat.notice.CONTACT_LIST";

		public static final String MEMBER_LIST="com.ixlanex.echat.notice.MEMBER_LIST";
		
		public static final String MEMBERS_CHANGED="com.ixlanex.echat.notice.MEMBERS_CHANGED";
		
		public static final String START_PLAYING_SOUND="com.ixlanex.echat.notice.START_PLAYING_SOUND";
		
		public static final String STOP_PLAYING_SOUND="com.ixlanex.echat.notice.STOP_PLAYING_SOUND";
		
		public static final String START_SPEAK="com.ixlanex.echat.notice.START_SPEAK";

		public static final String STOP_SPEAK="com.ixlanex.echat.notice.STOP_SPEAK";

		public static final String USER_START_SPEAK="com.ixlanex.echat.notice.USER_START_SPEAK";

		public static final String USER_STOP_SPEAK="com.ixlanex.echat.notice.USER_STOP_SPEAK";
		
		public static final String CONTACT_SHIP_ASK="com.ixlanex.echat.notice.CONTACT_SHIP_ASK";
		
		public static final String CACHEREQUESTCONTACT_LIST="com.ixlanex.echat.notice.CACHEREQUESTCONTACT_LIST";
		
		public static final String USERS_CHANGED="com.ixlanex.echat.notice.USERS_CHANGED";

	}
	/**
	 * Keys are reused across actions, so a receiver must pair a key with the Intent action to know
	 * what type and meaning its value has.
	 */
	public class Key{

		public static final String UID = "UID";
	
		public static final String USERS_ARRAY = "USERS_ARRAY";
		
		/**
		 * Long group id shared by the member, speak, sound and current-group notices.
		 */
		public static final String GID = "GID";

		/**
		 * Carries the text of both MSG and ERROR notices; ERROR pairs it with an int under the
		 * ERROR key.
		 */
		public static final String MSG = "MSG";

		public static final String ERROR = "ERROR";
		
		public static final String ONLINE_STATUS = "ONLINE_STATUS";
		
		public static final String GROUP_NAME = "GROUP_NAME";
		
		public static final String USER_NAME = "USER_NAME";
		
		public static final String MEMBER_REMOVE_UIDARRAY = "MEMBER_REMOVE_UIDARRAY";
		
		public static final String MEMBER_ADD_UIDARRAY = "MEMBER_ADD_UIDARRAY";
		
		public static final String MEMBER_JOIN_UIDARRAY = "MEMBER_JOIN_UIDARRAY";
		
		public static final String MEMBER_LEFT_UIDARRAY = "MEMBER_LEFT_UIDARRAY";
		
		/**
		 * Int equal to the length of the CONTACT_REQUEST array sent with it; three requests give
		 * 3.
		 */
		public static final String CONTACT_SHIP_ASK_COUNT = "CONTACT_SHIP_ASK_COUNT";
		
		public static final String CONTACT_REQUEST = "CONTACT_REQUEST"; 
		
		/**
		 * Boolean success flag read with the CHANGE_NAME action.
		 */
		public static final String CHANGE_NAME = "CHANGE_NAME";
		
		public static final String CHANGE_PASSWORD = "CHANGE_PASSOWRD";
		
		public static final String AUDIO_ENABLE = "AUDIO_ENABLE";
		
		public static final String LOCATE_ENABLE = "LOCATE_ENABLE";
		
		public static final String LOCATE_PERIOD = "LOCATE_PERIOD";
		
		public static final String BROADCAST_ID="BROADCAST_ID";
		
		public static final String BROADCAST_NEW_WORKSHEET="BROADCAST_NEW_WORKSHEET";
		public static final String BROADCAST_MSG="BROADCAST_MSG";
		
		public static final String ASK_MESG = "ASK_MESG";
		
	}
}
