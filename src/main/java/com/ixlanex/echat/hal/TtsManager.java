package com.ixlanex.echat.hal;

/**
 * Pluggable engine that Tts uses instead of TextToSpeech once set through Tts.setTTS.
 */
public abstract class TtsManager {
	public boolean isTTSOK = false;

	/**
	 * 播放广播
	 * 
	 * @param msg 要播放的文本
	 * @param queueMode 队列模式
	 */
	public abstract void playTTS(String msg, int queueMode);

	/**
	 * 停止广播
	 */
	public abstract void stopTTS();

	/**
	 * 初始化
	 */
	public abstract void init();

	/**
	 * 反初始化
	 */
	public abstract void unInit();

	/**
	 *  通知播放结束
	 */
	public final void notityTtsFinish() {
		// Implementations call this when playback ends or is stopped.
		Tts.notityTtsFinish();
	}
}
