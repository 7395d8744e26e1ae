/*
 * Runs a single shared event-bus module that counts locate requests by tag and drives one of two
 * location providers. Requests arrive as "startLocate" and "stopLocate" bus events carrying
 * Intents. The first request, or one with a changed reportRate, starts BaiduLocate or
 * CommonLocate. The provider stops when the last tag leaves or STOP_ALL arrives. Fixes come back
 * through locateCallback into upload, which reposts the newest one as a sticky "onlocate" event.
 * register, through start or startWork, must run before any request is received.
 */
package com.ixlanex.locate;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.ixlanex.locate.utils.Contants;
import com.ixlanex.module.ShanliModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class LocateManager extends ShanliModule
{
	/**
	 * Single shared instance, created lazily by getInstance.
	 */
	private static LocateManager mInstance;
	public static final String STOP_ALL = "stopAllTag";
	private BaiduLocate baiduLocate;
	private CommonLocate commonLocate;
	private Location lastLocation;
	/**
	 * Provider choice; a start request can change it only while nothing is running (isStarted
	 * false), so it stays fixed during locating.
	 */
	private static boolean useBaiduLocate = true;
	/**
	 * Rate passed to the provider on its last start; a request with a different rate restarts the
	 * provider at the new rate.
	 */
	private double lastReportRate;
	private static boolean isStarted = false;
	/**
	 * Tags of the requesters currently holding locating open; also serves as the lock for start
	 * and stop requests.
	 */
	private List<String> startsList;

	public LocateManager()
	{
		startsList = new ArrayList<String>();
	}

	private LocateManager(Context context)
	{
		if (context == null)
		{
			Log.e("", "locatemanager init error,mContext is null!");
		} else
		{
			this.mContext = context.getApplicationContext();
			startsList = new ArrayList<String>();
		}
	}

	/**
	 * 创建定位模块
	 * @param context Context
	 * @return LocateManager
	 */
	public static LocateManager getInstance(Context context)
	{
		// Returns null if first called with a null context; later calls return the existing
		// instance and ignore their context.
		if (mInstance == null && context != null)
		{
			mInstance = new LocateManager(context);
		}
		return mInstance;
	}

	public void startWork()
	{
		register();
	}

	public void stopWork()
	{
		unregister();
	}

	/**
	 * 注册接受定位请求的通道
	 */
	public void register()
	{
		EventBus.getDefault().register(this);
		Log.d("SL", "定位模块初始化完成");
	}

	public void unregister()
	{
		EventBus.getDefault().unregister(this);
	}

	@SuppressWarnings("unused")
	@Subscriber(tag = "startLocate")
	private void startLocate(Intent intent)
	{
		synchronized (startsList)
		{
			// The default 600 applies only when the intent is null; with an intent, a missing or
			// non-positive reportRate falls back below.
			double reportRate = 600;
			String startTag = null;
			int mode = Contants.LOCATION_MODE.LOC_MODE_TRACK_GPS;
			if (intent != null)
			{
				reportRate = intent.getDoubleExtra("reportRate", 0);
				mode = intent.getIntExtra("mode", mode);
				startTag = intent.getStringExtra("startTag");
				if (reportRate <= 0)
				{
					// For example, running at 30 with a request giving no rate keeps 30, so no
					// restart follows; when stopped it becomes 600.
					reportRate = isStarted ? lastReportRate : 600;
				}
				if (!isStarted)
				{
					useBaiduLocate = intent.getBooleanExtra("locate_type_isbaidu", useBaiduLocate);
				}
			}
			// A null intent also ends here, since startTag then stays null.
			if ((TextUtils.isEmpty(startTag)))
			{
				Log.e("SL", "startTag参数为空！！请正确填写startTag参数");
				return;
			}
			// Starts only when idle or the rate differs; for example, running at 600, a request
			// with 60 restarts the provider at 60 for every tag.
			if ((!isStarted || reportRate != lastReportRate))
			{
				startLocate(reportRate, mode);
				lastReportRate = reportRate;
			}
			// every requester is tracked, even when the running locate is reused
			if (startsList != null && startsList.contains(startTag))
			{
				Log.i("SL", startTag + "已经启动过了");
			} else
			{
				if (startsList.size() == 0)
				{
					Log.i("SL", "启动定位成功！！！！！！！！！！！！！");
				}
				startsList.add(startTag);
				Log.i("SL", startTag + "启动定位");
			}
		}

	}

	@SuppressWarnings("unused")
	@Subscriber(tag = "stopLocate")
	private void stopLocate(Intent intent)
	{
		synchronized (startsList)
		{
			String stopTag = intent.getStringExtra("stopTag");
			if ((TextUtils.isEmpty(stopTag)))
			{
				Log.e("SL", "stopTag参数为空！！请正确填写stopTag参数");
				return;
			}
			// STOP_ALL stops the provider and drops every tag, whoever started it.
			if (stopTag.equals(STOP_ALL))
			{
				stopLocate();
				startsList.clear();
				Log.i("SL", "关闭定位成功！！！！！！！！！！！！！！！！！！！");
				return;
			}
			if (startsList != null && startsList.contains(stopTag))
			{
				startsList.remove(stopTag);
				Log.i("SL", stopTag + "关闭定位");
				// The provider stops only when the last tag is removed.
				if (startsList.size() == 0)
				{
					stopLocate();
					Log.i("SL", "关闭定位成功！！！！！！！！！！！！！！");
				}
				return;
			}
			// An unknown tag changes nothing.
			Log.i("SL", stopTag + "没有开启");
		}
	}

	/**
	 * Marks locating as running, creates the chosen provider once with its callback wired, and
	 * reuses it on later starts.
	 */
	public void startLocate(double reportRate, int mode)
	{
		isStarted = true;
		if (useBaiduLocate)
		{
			if (baiduLocate == null)
			{
				baiduLocate = BaiduLocate.createInstance(mContext);
				baiduLocate.setLocateCallBack(locateCallback);
			}
			baiduLocate.start(reportRate, mode);
		} else
		{
			if (commonLocate == null)
			{
				commonLocate = CommonLocate.createInstance(mContext);
				commonLocate.setLocateCallBack(locateCallback);
			}
			commonLocate.start(reportRate, mode);
		}
	}

	public void stopLocate()
	{
		isStarted = false;
		// Both providers are checked because either may have been created while useBaiduLocate
		// held a different value.
		if (commonLocate != null)
		{
			commonLocate.stop();
		}
		if (baiduLocate != null)
		{
			baiduLocate.stop();
		}
	}

	/**
	 * Shared by both providers; each fix is forwarded to upload.
	 */
	public LocateModeInterface.LocateCallBack locateCallback = new LocateModeInterface.LocateCallBack()
	{
		@Override
		public void onLocate(Location location)
		{
			upload(location);
		}

	};

	public void upload(Location location)
	{
		// A null fix keeps the previous one, so the last known location is posted again.
		if (location != null)
		{
			lastLocation = location;
		}
		if (lastLocation != null)
		{
			// Sticky posting keeps the location for subscribers that register later.
			EventBus.getDefault().postSticky(lastLocation, "onlocate", true);
			Log.i("SL", "将最新定位放入eventbus");
		}

	}

	/**
	 * True only for zh-CN or zh-TW; other Chinese regions such as zh_HK come back as plain "zh"
	 * and give false.
	 */
	public boolean isChinaDev()
	{
		String language = getLanguageEnv();
		if (language != null
				&& (language.trim().equalsIgnoreCase("zh-CN") || language.trim().equalsIgnoreCase("zh-TW")))
		{
			return true;
		} else
		{
			return false;
		}
	}

	private String getLanguageEnv()
	{
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		String country = locale.getCountry();
		// Builds a language-country code only for zh and pt with the listed countries; e.g. zh_CN
		// gives "zh-CN", while en_US gives "en".
		if ("zh".equalsIgnoreCase(language))
		{
			if ("cn".equalsIgnoreCase(country))
			{
				language = "zh-CN";
			} else if ("tw".equalsIgnoreCase(country))
			{
				language = "zh-TW";
			}
		} else if ("pt".equalsIgnoreCase(language))
		{
			if ("br".equalsIgnoreCase(country))
			{
				language = "pt-BR";
			} else if ("pt".equalsIgnoreCase(country))
			{
				language = "pt-PT";
			}
		}
		return language;
	}

	@Override
	public void start()
	{
		register();
	}

	@Override
	public void stop()
	{
		unregister();
	}

}
