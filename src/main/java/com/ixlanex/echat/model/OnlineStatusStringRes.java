/*
 * Holds four int values named UNKNOWN, OFFLINE, LOGINING and ONLINE. The only constructor replaces
 * all four, so the -1 to -4 initializers never survive construction.
 */
package com.ixlanex.echat.model;

public class OnlineStatusStringRes {
	private int UNKNOWN = -1;
	private int OFFLINE = -2;
	private int LOGINING = -3;
	private int ONLINE = -4;
	
	public OnlineStatusStringRes(int UNKNOWN, int OFFLINE, int LOGINING, int ONLINE) {
		this.UNKNOWN = UNKNOWN;
		this.OFFLINE = OFFLINE;
		this.LOGINING = LOGINING;
		this.ONLINE = ONLINE;
	}
	
	public int getUNKNOWN() {
		return UNKNOWN;
	}
	public int getOFFLINE() {
		return OFFLINE;
	}
	public int getLOGINING() {
		return LOGINING;
	}
	public int getONLINE() {
		return ONLINE;
	}
}
