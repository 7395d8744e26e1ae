package com.ixlanex.echat.api.listener;

/**
 *
 * 实时播报
 */
public interface EChatBroadcastListener {
	/**
	 * 开始接收实时播报
	 * 
	 * @param User
	 *            发起实时播报的对讲用户
	 */
	public void onStartBroadcast(String User);

	/**
	 * 停止接收实时播报
	 */
	public void onStopBroadcast();

}
