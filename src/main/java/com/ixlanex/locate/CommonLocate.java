/*
 * Adapts the system LocationManager to LocateModeInterface, with the instance itself as the
 * listener. start drops earlier updates and then requests updates from one provider, delivered on
 * the main looper. Each fix is copied, tagged with the WGS84 code, stored as the latest and sent
 * to the callback when one is set.
 */
package com.ixlanex.locate;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.ixlanex.locate.utils.Contants;

/**
 * Locates with the system LocationManager: the GPS provider in GPS mode, the network provider in
 * network mode. Fixes are reported in WGS84, with the provider set to the code
 * Contants.LOCATION_TYPE.WGS84.
 */
public class CommonLocate implements LocateModeInterface, LocationListener
{
	private LocationManager mLocationManager;
	private LocateCallBack mCallBack;
	private Location lastLocation;

	private CommonLocate(Context context)
	{
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static CommonLocate createInstance(Context context)
	{
		return new CommonLocate(context);
	}

	@Override
	public Location getLocation()
	{
		return lastLocation;
	}

	/**
	 * @param reportRate seconds between fixes
	 * @param mode Contants.LOCATION_MODE
	 */
	@Override
	public void start(double reportRate, int mode)
	{
		// Removing first keeps one subscription, so calling start twice doesn't deliver each fix
		// twice.
		mLocationManager.removeUpdates(this);
		// Only the network mode picks the network provider; every other mode value falls back to
		// GPS.
		String provider = mode == Contants.LOCATION_MODE.LOC_MODE_TRACK_NETWORK ? LocationManager.NETWORK_PROVIDER
				: LocationManager.GPS_PROVIDER;
		// The minimum interval is reportRate in milliseconds (30 s gives 30000), with no minimum
		// distance, and callbacks arrive on the main thread.
		mLocationManager.requestLocationUpdates(provider, (long) (reportRate * 1000), 0, this, Looper.getMainLooper());
	}

	@Override
	public void setLocateCallBack(LocateCallBack locateCallBack)
	{
		mCallBack = locateCallBack;
	}

	@Override
	public void stop()
	{
		mLocationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location fix)
	{
		// The copy keeps the fix's own time and fields while the provider name is replaced.
		Location location = new Location(fix);
		location.setProvider(String.valueOf(Contants.LOCATION_TYPE.WGS84));
		lastLocation = location;
		if (mCallBack != null)
		{
			mCallBack.onLocate(location);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}
}
