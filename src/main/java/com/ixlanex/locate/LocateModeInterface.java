/*
 * Defines what each locating provider offers: start at a report rate and mode, stop, return its
 * location, and deliver fixes through a callback.
 */
package com.ixlanex.locate;

import android.location.Location;

/**
 * 定位方式接口，此模块支持的各定位方式都要实现这个接口
 */
public interface LocateModeInterface
{
	public interface LocateCallBack
	{
		public void onLocate(Location location);
	}

	public Location getLocation();

	public void start(double reportRate, int mode);

	public void setLocateCallBack(LocateCallBack locateCallBack);

	/**
	 * 停止定位
	 */
	public void stop();

}
