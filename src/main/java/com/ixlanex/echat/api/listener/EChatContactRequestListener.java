package com.ixlanex.echat.api.listener;

import com.ixlanex.echat.model.ContactshipRequest;

/**
 * 联系人请求
 */
public interface EChatContactRequestListener {
	/**
	 * 收到新的联系人请求
	 */
	public void onContactShip(ContactshipRequest[] requests);

	/**
	 * 联系人请求列表已更新
	 */
	public void onContactShipListChange();
}
