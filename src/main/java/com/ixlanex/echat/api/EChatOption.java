/*
 * Holds the settings an app gives the chat API before a session starts: the audio server address
 * and whether it is custom, the resident notification's icon, title, intent and alert mode, the
 * user role, whether login joins the default group, and the high-quality and TTS flags. The
 * constructor fills in defaults, and free-form extras go in a key-value map. The session manager
 * reads these values from EChatApi.appOption at start (notification fields) and at each login
 * (role, server, default-group and TTS settings).
 */
package com.ixlanex.echat.api;

import android.content.Intent;

import com.ixlanex.echat.hal.Hal;

import java.util.HashMap;

public class EChatOption {

	/**
	 * Fixed to Hal's stream type when this class is loaded, so later changes to Hal.mStreamType
	 * are not seen here.
	 */
	public static final int mStreamType = Hal.mStreamType;

	/**--------options----------*/
	private String audioServerDns;
	/**
	 * Used only when audioServerCustom is true, and then saved to the service together with
	 * audioServerDns at login.
	 */
	private String audioServerContext;
	private boolean audioServerCustom;//是否使用自定义音频服务器
	private int appIcon; //notification-icon
	private int noticeTitleRes; //通知栏标题
	private Intent noticeIntent; //通知栏消息内容
	/**
	 * Starts at -1 and is passed as the last argument of setNotification when the session starts.
	 */
	private int noticeDefaule; //通知栏提示方式
	private int role;//用户角色
	private boolean isJoinDefaultGroup;//登录时是否默认加入临时组
	private boolean isHighQuality;//音频质量策略 是否是高质量音频处理 默认 false
	/**
	 * Static, so it is shared by every EChatOption instance: setTtsOn on any one of them changes
	 * what all of them report.
	 */
	static boolean isTtsOn = false; //TTS声音是否开启
	/**
	 * Extra values reached only through put and get.
	 */
	private HashMap<String,Object> data;

	/**
	 * 获取内部服务器地址
	 */
	public String getAudioServerContext() {
		return audioServerContext;
	}

	/**
	 * 设置内部服务器地址
	 */
	public void setAudioServerContext(String audioServerContext) {
		this.audioServerContext = audioServerContext;
	}

	/**
	 * 获取常住通知栏标题
	 */
	public int getNoticeTitleRes() {
		return noticeTitleRes;
	}

	/**
	 * 设置常驻通知栏标题
	 */
	public void setNoticeTitleRes(int noticeTitleRes) {
		this.noticeTitleRes = noticeTitleRes;
	}

	/**
	 * 获取常住状态栏内容的intent
	 */
	public Intent getNoticeIntent() {
		return noticeIntent;
	}

	/**
	 * 设置常驻通知栏内容的intent
	 */
	public void setNoticeIntent(Intent noticeIntent) {
		this.noticeIntent = noticeIntent;
	}

	/**
	 * 获取常住通知栏的提示方式
	 */
	public int getNoticeDefaule() {
		return noticeDefaule;
	}

	/**
	 * 设置常住通知栏的提示方式
	 */
	public void setNoticeDefaule(int noticeDefaule) {
		this.noticeDefaule = noticeDefaule;
	}

	/**
	 * 获取通知栏icon
	 */
	public int getAppIcon() {
		return appIcon;
	}

	/**
	 * 设置通知栏icon
	 */
	public void setAppIcon(int appIcon) {
		this.appIcon = appIcon;
	}

	/**
	 * 获取用户角色
	 */
	public int getRole() {
		return role;
	}

	/**
	 * 设置用户角色
	 */
	public void setRole(int role) {
		this.role = role;
	}

	public EChatOption() {
		// Defaults: role 0, the built-in audio server, a platform placeholder icon and title, an
		// empty Intent, alert mode -1, join the default group, high quality off; audioServerDns
		// stays null until set.
		this.role = 0;
		this.audioServerCustom = false;
		this.audioServerContext = "rel";
		this.appIcon = android.R.drawable.ic_notification_overlay;
		this.noticeTitleRes = android.R.string.unknownName;
		this.noticeIntent = new Intent();
		this.noticeDefaule = -1;
		this.isJoinDefaultGroup = true;//登录默认加入默认组
		this.isHighQuality = false;//默认不使用高质量音频处理
		this.data = new HashMap<String,Object>();
	}

	/**
	 * 返回当前音频服务器地址
	 */
	public String getAudioServerDns() {
		return audioServerDns;
	}

	/**
	 * 自定义服务器地址
	 */
	public void setAudioServerDns(String audioServerDns) {
		// No default is set in the constructor, so this is null until set.
		this.audioServerDns = audioServerDns;
	}

	/**
	 * 返回当前的服务器状态
	 */
	public boolean isAudioServerCustom() {
		return audioServerCustom;
	}

	/**
	 * 设置服务器状态
	 */
	public void setAudioServerCustom(boolean audioServerCustom) {
		this.audioServerCustom = audioServerCustom;
	}

	/**
	 * Keeps the first value stored for a key: a later put with the same key is ignored, so a value
	 * can never be replaced. A null value is stored like any other.
	 */
	public void put(String key,Object value){
		if(!data.containsKey(key)){
			data.put(key,value);
		}

	}

	public Object get(String key){
		// Null is returned both for a missing key and for a key stored with a null value.
		Object value = null;
		if(data.containsKey(key)){
			value = data.get(key);
		}
		return value;
	}

	public void setJoinDefaultGroup(boolean isJoin){
		this.isJoinDefaultGroup = isJoin;
	}

	public boolean isJoinDefaultGroup() {
		return this.isJoinDefaultGroup;
	}

	public void setSleepStrategy(boolean highquality){
		// Sets the same flag that isHighQuality() returns.
		this.isHighQuality = highquality;
	}

	public boolean isHighQuality(){
		return isHighQuality;
	}

	/**
	 * TTS声音是否开启
	 */
	public boolean isTtsOn(){
		return isTtsOn;
	}

	/**
	 * 设置TTS声音开启
	 */
	public void setTtsOn(boolean ttson){
		// Writes the static field, so the change is seen through every instance.
		isTtsOn = ttson;
	}
}
