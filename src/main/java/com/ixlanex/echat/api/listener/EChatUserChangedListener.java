/*
 * Receives the users whose information changed, as one batch array.
 */
package com.ixlanex.echat.api.listener;

import com.ixlanex.echat.model.User;

/**
 * 用户信息变更
 */
public interface EChatUserChangedListener {
	public void onUserChanged(User[] users);
}
