package com.ixlanex.echat.api.handler;

import android.content.Intent;

/**
 * 处理一类 E-Chat 通知，由 UIThreadEventHandler 按 action 分发
 */
public interface EChatHandler {
	public void handleEvent(String action, Intent intent);
}
