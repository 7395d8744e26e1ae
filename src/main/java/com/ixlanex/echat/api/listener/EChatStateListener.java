/*
 * Receives the new online state whenever it changes, as one int.
 */
package com.ixlanex.echat.api.listener;

/**
 * 在线状态变更，state 取值见 EChatStatusCode.ONLINE_STATUS_*
 */
public interface EChatStateListener {
	public void onChanged(int state);
}
