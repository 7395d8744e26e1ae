/*
 * Plays prompt tones through SoundResources from a single, lazily created instance. createInstance
 * builds the instance and opens it, which initializes SoundResources with the given context, and
 * destroyInstance clears it. The static playTone and stopTone forward to that instance and return
 * -1 when none exists.
 */
package com.ixlanex.echat.hal;

import android.content.Context;
import android.util.Log;

/**
 * 提示音播放
 */
public class Tone {
	private static final String TAG = "Tone.java";
	
	private static Tone sInstance = null;
	
	private Context mContext;
	
	private Tone(Context context) {
		mContext = context;
	}

	public static void createInstance(Context context) {
		if(sInstance == null) {
			try{
				sInstance = new Tone(context);
				sInstance.open();
			} catch(Exception e) {
				Log.e(TAG, "Exception: " + e.getMessage());
				// When open throws, the instance is dropped, so later playTone and stopTone calls
				// return -1 and a half-initialized object is not used.
				sInstance = null;				
			}
		}
	}

	public static void destroyInstance() {
		if(sInstance != null) {
			sInstance.close();
			sInstance = null;
		}
	}
	
	private static Tone getInstance() {
		return sInstance;
	}
	
	public static int playTone(int nId) {
		Tone tone = Tone.getInstance();
		return  tone != null ? tone.play(nId) : -1;
	}
	
	public static int stopTone() {
		Tone tone = Tone.getInstance();
		return tone != null ? tone.stop() : -1;
	}
	
	public void open() {
		Log.d(TAG, "open");
    	SoundResources.initialize(mContext);	
	}
	
	public void close() {
		
	}
	
	public int play(int nId) {
		Log.i("XP", "播放提示音");
		// Ids of 15 and above return -1 without playing. Negative ids pass this check and reach
		// SoundResources.
		if(nId < 15) {
			try{
				Log.d(TAG, "play " + nId);
		    	SoundResources.play(nId);
		    	return 0;
			} catch(Exception e) {
				Log.e(TAG, "Exception: " + e.getMessage());
			}
		}
		return -1;
	}
	
	public int stop() {
		Log.i("XP", "停止播放提示音");
		// Nothing is stopped here; the call only logs and returns 0.
		return 0;
	}
}
