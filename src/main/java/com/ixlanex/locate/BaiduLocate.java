/*
 * Adapts the Baidu location client to LocateModeInterface. One listener, registered in the
 * constructor, turns each Baidu fix into an android Location. It stores that Location as the
 * latest and forwards it to the callback when one is set. start reconfigures and restarts the
 * client; stop halts it.
 */
package com.ixlanex.locate;

import android.content.Context;
import android.location.Location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixlanex.locate.utils.Contants;

/**
 * Locates with the Baidu location client. Fixes are reported in BD09 coordinates, with the
 * provider set to the code Contants.LOCATION_TYPE.BD09.
 */
public class BaiduLocate implements LocateModeInterface
{
	/**
	 * Created per instance; start may be called again to change rate or mode.
	 */
	private LocationClient mClient;
	private LocateCallBack mCallBack;
	private Location lastLocation;

	private BaiduLocate(Context context)
	{
		mClient = new LocationClient(context);
		mClient.registerLocationListener(new BDLocationListener()
		{
			@Override
			public void onReceiveLocation(BDLocation bdLocation)
			{
				if (bdLocation == null)
				{
					return;
				}
				// The provider string is the decimal text of the coordinate type code, which is
				// how consumers tell BD09 fixes apart.
				Location location = new Location(String.valueOf(Contants.LOCATION_TYPE.BD09));
				location.setLatitude(bdLocation.getLatitude());
				location.setLongitude(bdLocation.getLongitude());
				location.setSpeed(bdLocation.getSpeed());
				location.setBearing(bdLocation.getDirection());
				location.setAltitude(bdLocation.getAltitude());
				// The time is when the fix arrived on this device, not a time taken from the Baidu
				// fix.
				location.setTime(System.currentTimeMillis());
				// Stored even when no callback is set, so getLocation still sees it; it stays null
				// until the first fix.
				lastLocation = location;
				if (mCallBack != null)
				{
					mCallBack.onLocate(location);
				}
			}
		});
	}

	public static BaiduLocate createInstance(Context context)
	{
		return new BaiduLocate(context);
	}

	@Override
	public Location getLocation()
	{
		return lastLocation;
	}

	/**
	 * @param reportRate seconds between fixes
	 * @param mode Contants.LOCATION_MODE: GPS uses the satellites, network does not
	 */
	@Override
	public void start(double reportRate, int mode)
	{
		// Stopping first makes a restart pick up the new options.
		mClient.stop();
		LocationClientOption option = new LocationClientOption();
		// Any mode other than GPS tracking keeps GPS off.
		option.setOpenGps(mode == Contants.LOCATION_MODE.LOC_MODE_TRACK_GPS);
		option.setCoorType("bd09ll");
		// The scan span is in milliseconds: a reportRate of 2.5 s gives 2500.
		option.setScanSpan((int) (reportRate * 1000));
		mClient.setLocOption(option);
		mClient.start();
	}

	@Override
	public void setLocateCallBack(LocateCallBack locateCallBack)
	{
		mCallBack = locateCallBack;
	}

	@Override
	public void stop()
	{
		mClient.stop();
	}
}
