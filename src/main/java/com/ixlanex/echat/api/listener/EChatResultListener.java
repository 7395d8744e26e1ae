/*
 * Reports whether a one-off operation succeeded or failed, as one boolean.
 */
package com.ixlanex.echat.api.listener;

/**
 * 一次性操作（改名、改密码）的结果
 */
public interface EChatResultListener {
	public void onResult(boolean isSuccessed);
}
