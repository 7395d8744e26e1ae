package com.ixlanex.echat.api.listener;

/**
 *
 * 对讲用户信息监听
 */
public interface EChatAccountConfigurationListener {
	/**
	 * 音频传输是否可用
	 * 
	 * @param enabled
	 *            是否可用
	 */
	public void onAudioEnabled(boolean enabled);

	/**
	 * 定位结果
	 * 
	 * @param isSuccessed
	 *            执行结果
	 */
	public void onLocated(boolean isSuccessed, int period);
}
