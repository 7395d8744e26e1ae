/*
 * Routes each notice Intent to one in-process handler singleton, chosen by its action string.
 * EchatNoticeSender calls handleEvent for every notice it broadcasts. getHandler compares the
 * action against groups of EchatNotice.Action constants and returns the matching handler. If it
 * returns null, the Intent is dropped here. The dispatcher itself is a lazily created singleton
 * with no other state.
 */
package com.ixlanex.echat.notice;

import android.content.Intent;

import com.ixlanex.echat.api.handler.EChatAccountHandler;
import com.ixlanex.echat.api.handler.EChatBroadcastHandler;
import com.ixlanex.echat.api.handler.EChatContactHandler;
import com.ixlanex.echat.api.handler.EChatErrorHandler;
import com.ixlanex.echat.api.handler.EChatGroupHandler;
import com.ixlanex.echat.api.handler.EChatHandler;
import com.ixlanex.echat.api.handler.EChatLoginHandler;
import com.ixlanex.echat.api.handler.EChatTalkHandler;
import com.ixlanex.echat.core.EChatServiceStatus;
import com.ixlanex.echat.notice.EchatNotice.Action;

public class UIThreadEventHandler {
	private static UIThreadEventHandler instance = null;

	private UIThreadEventHandler() {

	}

	/**
	 * Created on the first call; later calls return the same instance.
	 */
	public static UIThreadEventHandler getInstance() {
		if (instance == null) {
			instance = new UIThreadEventHandler();
		}
		return instance;
	}

	public void handleEvent(Intent intent) {
		// intent.getAction() must be non-null because getHandler calls equals on it. Intents from
		// EchatNoticeSender meet this, since sendNotice returns early on a null action.
		if (intent != null) {
			final String action = intent.getAction();
			EChatHandler uiHandler = getHandler(action);
			if (uiHandler != null) {
				uiHandler.handleEvent(action, intent);
			}

		}

	}

	/**
	 * Each Action constant sits in one branch group; for example ERROR yields EChatErrorHandler
	 * and START_SPEAK yields EChatTalkHandler. MSG or BROADCAST_COMING match no branch and yield
	 * null.
	 */
	private EChatHandler getHandler(String action) {
		EChatHandler handler = null;
		if (action.equals(Action.CHANGE_NAME) || action.equals(Action.CHANGE_PASSWORD)
				|| action.equals(Action.LOCATED) || action.equals(Action.AUDIO_ENABLED)){
			handler = EChatAccountHandler.getInstance();
		} else if (action.equals(Action.START_BROADCAST) || action.equals(Action.STOP_BROADCAST)){
			handler = EChatBroadcastHandler.getInstance();
		} else if (action.equals(Action.CONTACT_LIST) || action.equals(Action.USERS_CHANGED) || action.equals(Action.CONTACT_SHIP_ASK) || action.equals(Action.CACHEREQUESTCONTACT_LIST)){
			handler = EChatContactHandler.getInstance();
		} else if (action.equals(Action.ERROR)) {
			handler = EChatErrorHandler.getInstance();
		} else if (action.equals(Action.CURRENT_GROUP) || action.equals(Action.MEMBER_LIST) || action.equals(Action.MEMBERS_CHANGED) || action.equals(Action.GROUP_LIST) || action.equals(Action.WATCHGROUP_LIST)) {
			handler = EChatGroupHandler.getInstance();
		} else if (action.equals(Action.ONLINE_STATUS)) {
			handler = EChatLoginHandler.getInstance();
		} else if (action.equals(Action.USER_START_SPEAK) || action.equals(Action.USER_STOP_SPEAK)
				|| action.equals(Action.START_SPEAK) || action.equals(Action.STOP_SPEAK)
				|| action.equals(Action.START_PLAYING_SOUND) || action.equals(Action.STOP_PLAYING_SOUND)) {
			handler = EChatTalkHandler.getInstance();
		} else if(action.equals(EChatServiceStatus.ECHATSERVICE_STATUS_ACTION)){
			
		}
		return handler;

	}
}
