/*
 * Speaks text either through a TtsManager given to setTTS before createInstance, or, when no
 * manager is set, through the platform TextToSpeech engine. All state is static and shared.
 * createInstance either calls the manager's init or builds the engine once, picking a Chinese or
 * English locale and registering listeners that call the native notityTtsFinish when an utterance
 * ends or fails. The playTts overloads send text to the manager when one is set. destroyInstance
 * shuts down both paths and clears the manager.
 */
package com.ixlanex.echat.hal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

/**
 * 音频播放接口<br>
 * 注意：调用{@link Tts #createInstance(Context)}方法创建实例<br>
 * 调用{@link Tts #destroyInstance()}方法销毁实例
 */
public class Tts {
	private static final String TAG = "SDK_TTS";
	public static TextToSpeech mTts;
	/**
	 * Set to false before the engine is built, and to true only after onInit reports success and
	 * the chosen language is accepted.
	 */
	private static boolean tts_init_ok = false;
	private static Context mContext;
	private static HashMap<String, String> params;
	private static TtsManager ttsManager;

	public static void setTTS(TtsManager ttsManager) {
		Tts.ttsManager = ttsManager;
	}

	
	private OnTtsInitSuccessListener myCallback;
	// init Tts
	/**
	 * 创建音频播放实例(如果为空则创建) 调用createInstance方法之前请先设置setTTS<br>
	 * 传入的 ttsManager对象为空时创建原生TTS实例<br>
	 * 详情请参看本类其它方法说明
	 * 
	 * @param ctx
	 */
	@SuppressLint("NewApi")
	public static void createInstance(Context ctx) {
		mContext = ctx;
		// A set manager takes precedence, and no platform engine is created on this path.
		if (ttsManager != null) {
			ttsManager.init();
		} else {
			// Repeat calls while an engine exists only update mContext.
			if (mTts == null) {
				tts_init_ok = false;
				mTts = new TextToSpeech(ctx, new TextToSpeech.OnInitListener() {

					@Override
					public void onInit(int status) {
						if (status == TextToSpeech.SUCCESS) {
							int result = mTts
									.setLanguage(Hal.isChinese(mContext) ? Locale.CHINA
											: Locale.ENGLISH);
							// A missing or unsupported language leaves tts_init_ok false.
							if (result == TextToSpeech.LANG_MISSING_DATA) {
								Log.e(TAG, "LANG_MISSING_DATA");
							} else if (result == TextToSpeech.LANG_NOT_SUPPORTED) {
								Log.e(TAG, "LANG_NOT_SUPPORTED");
							} else {
								tts_init_ok = true;
							}
						}
					}
				});
				// API 15 and later gets a listener that also reports errors. Older versions only
				// get completion callbacks.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
						@Override
						public void onStart(String utteranceId) {
							Log.d(TAG, "TTS onStart：" + utteranceId);
						}
						@Override
						public void onError(String utteranceId) {
							Log.e(TAG, "TTS onError：" + utteranceId);
							// An error also counts as the end of playback, so the finish
							// notification is sent either way.
							notityTtsFinish();
						}
						@Override
						public void onDone(String utteranceId) {
							Log.d(TAG, "TTS onDone：" + utteranceId);
							notityTtsFinish();
						}
					});
				} else {
					mTts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
						@Override
						public void onUtteranceCompleted(String utteranceId) {
							Log.d(TAG, "TTS onUtteranceCompleted：" + utteranceId);
							notityTtsFinish();
						}
					});
				}
			}
		}
	}

	/**
	 * 销毁音频播放实例
	 */
	public static void destroyInstance() {
		if (mTts != null) {
			mTts.stop();
			mTts.shutdown();
			mTts = null;
		}
		// Clearing the manager means a later createInstance without a new setTTS falls back to the
		// platform engine.
		if (ttsManager != null) {
			ttsManager.unInit();
			ttsManager = null;
		}
	}

	/**
	 * 播放语音广播（追加到播放队列）
	 * 
	 * @param msg 要播放的文本
	 * @return 0 已提交播放，-1 播放异常
	 */
	public static int playTts(String msg) {
		// QUEUE_ADD appends the text after anything already queued instead of interrupting it.
		if(ttsManager != null){
			ttsManager.playTTS(msg,TextToSpeech.QUEUE_ADD);
			return 0;
		} 
		return playTts(msg, TextToSpeech.QUEUE_ADD);
	}

	/**
	 * 播放语音广播
	 * 
	 * @param msg 要播放的文本
	 * @param queueMode 队列模式
	 * @return 0 已提交播放，-1 播放异常
	 */
	public static int playTts(String msg, int queueMode) {
		if (ttsManager != null) {
			ttsManager.playTTS(msg, queueMode);
			return 0;

		}
		Log.i(TAG, "play tts msg " + msg);
			// One map is reused across calls and cleared each time.
			if (params == null) {
				params = new HashMap<String, String>();
			} else {
				params.clear();
			}
			// The text itself is the utterance id, so the listeners log the message, and identical
			// messages share an id.
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, msg);
			Log.d(TAG, "本地广播：" + msg);
			try {
				// If the engine was never created, mTts is null, and the resulting exception is
				// caught and returns -1. A non-success result from speak is only logged, and the
				// method still returns 0.
				int flag = mTts.speak(msg, queueMode, params);
				if(flag == TextToSpeech.SUCCESS){
					Log.i(TAG, "playTts success");
				}else {
					Log.e(TAG, "playTts error");
				}
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
	}

	/**
	 * 停止播放
	 * 
	 * @return 0
	 */
	public static int stopTts() {
		Log.i(TAG, "stop play tts msg ");
		// Only the platform engine is stopped here; a TtsManager's stopTTS is not called.
		if (mTts != null && mTts.isSpeaking()) {
			mTts.stop();
		}
		return 0;
	}

	// call back function. notify play ended (include play finished or stoped )
	/**
	 * 通知播放结束（包括播放完成或者被强制打断停止播放）
	 */
	public static final native void notityTtsFinish();

	/**
	 * 音频初始化成功与否的监听
	 *
	 */
	public interface OnTtsInitSuccessListener {

		/**
		 * 初始化工作成功
		 */
		void onSuccess();
		/**
		 * 初始化工作失败
		 */
		void onFail();
	}
}
// end of file Tts.java
