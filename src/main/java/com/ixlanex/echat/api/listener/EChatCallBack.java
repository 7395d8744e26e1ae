/*
 * Callbacks for one login attempt: success, progress with status, or failure.
 */
package com.ixlanex.echat.api.listener;

/**
 * 登录结果回调
 */
public interface EChatCallBack {
	public void onSuccess();

	public void onProgress(int progress, String status);

	public void onError(int code, String message);
}
