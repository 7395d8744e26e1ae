/*
 * Receives error notices as a numeric code with a message text.
 */
package com.ixlanex.echat.api.listener;

/**
 * 错误通知
 */
public interface EChatErrorListener {
	public void onError(int code, String msg);
}
