package com.ixlanex.echat;

/**
 * 返回上层应用的状态值
 */
public class EChatStatusCode {
	/**
	 *  角色：普通用户 Normal
	 */
	public static final int ROLE_NORMAL = 0;
	/**
	 * 角色：指令台
	 */
	public static final int ROLE_DISPATCHER = 2;
	
	/**
	 * 在线状态：未知
	 */
	public static final int ONLINE_STATUS_UNKNOWN = 0;
	/**
	 * 在线状态：离线
	 */
	public static final int ONLINE_STATUS_OFFLINE = 1;
	/**
	 * 在线状态：登录中 Logining
	 */
	public static final int ONLINE_STATUS_LOGINING = 2;
	/**
	 * 在线状态：已在线 Online
	 */
	public static final int ONLINE_STATUS_ONLINE = 3;
	/**
	 * 未初始化
	 */
	public static int UNINIT = -999;
	/**
	 * 失败 Error
	 */
	public static int ERROR = -1;
	/**
	 *  成功
	 */
	public static int SUCCESS = 0;
	/**
	 * 密码错误
	 */
	public static final int ERROR_LOGIN_BAD_PASSWORD = -1;
	/**
	 * 角色错误
	 */
	public static final int ERROR_LOGIN_BAD_ROLE = -2;
	/**
	 * 不存在的用户
	 */
	public static final int ERROR_LOGIN_UNEXIST_ACCOUNT = -3;
	/**
	 * 加入群组失败
	 */
	public static final int ERROR_JOIN_GROUP_FAILED = -4;
	/**
	 *  修改密码失败
	 */
	public static final int ERROR_CHANGE_PASSWORD_FAILED = -5;
	
	/**
	 * 0 - 未知状态
	 */
	public static final int INGROUP_STATUS_UNKOWN = 0;
	/**
	 * 1 - 已加入群组
	 */
	public static final int INGROUP_STATUS_INGROUP = 1;
	/**
	 * 2 - 单机模式
	 */
	public static final int INGROUP_STATUS_STANDALONE = 2;
	
	/**
	 * 0 - 高声音质量
	 */
	public static final int POWER_MODE_HIGH_QUALITY = 0;
	/**
	 *1 - 低能耗，声音质量低
	 */
	public static final int POWER_MODE_LOW_POWER = 1;
	
	/**
	 * 音频模块正常
	 */
	public static final int AUDIO_STATUS_ENABLED = 0;
	/**
	 *  音频模块禁用
	 */
	public static final int AUDIO_STATUS_DISABLED = 1;
	/**
	 *  音频模块未知状态
	 */
	public static final int AUDIO_STATUS_UNKOWN = 2;
	
	/**
	 * 0 - 正常模式
	 */
	public static final int DSP_MODE_DEFAULT = 0;
	/**
	 *1 - 蓝牙模式
	 */
	public static final int DSP_MODE_BT = 1;

}
