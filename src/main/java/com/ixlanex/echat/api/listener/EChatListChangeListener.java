/*
 * Signals that a group or contact list changed, without details.
 */
package com.ixlanex.echat.api.listener;

/**
 * 列表（群组、联系人）变更
 */
public interface EChatListChangeListener {
	public void onChanged();
}
