/*
 * Wraps HTTP calls to a department backend and a location service, and returns each response body
 * as a UTF-8 string. The login and organization methods build a query URL and go through get,
 * while the two location methods build a form-shaped body and go through post. Neither helper
 * throws on a non-200 status. Instead it returns a failure text holding the status code, which
 * callers must tell apart from a real body. All requests share the 5-second connect timeout
 * constant.
 */
package com.ixlanex.ptt.ddt.web;

import android.text.TextUtils;
import android.util.Log;

import com.ixlanex.ptt.ddt.app.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 为后台协作界面编写的WebAPI
 */
public class WebAPI {

	private static final String encoding = "UTF-8";
	private static final int timeout = 5000;
	private static final String ContentType = "application/json; charset=UTF-8";
	/**
	 * The base address is read from Config when the class loads, and API_VERSION has no leading
	 * slash, so this address must end with one for the URLs below to be valid.
	 */
	private static final String API_IP = Config.departmentUrl;
	private static final String API_VERSION = "api/v1/";
	private static final String LBS_API_IP = "http://gps.example/";
	private static final String LBS_API_VERSION = "GPS/";

	/**
	 * 登陆的API
	 */
	private static final String User_LOGIN_URL = API_IP + API_VERSION + "users/" + "login?account=%s&password=%s&role=%d";
	/**
	 * 查询通讯录的API
	 */
	private static final String Organizations_COMPANIES_URL = API_IP + API_VERSION + "organizations?userId=%d&companyId=%d";
	/**
	 * 组成员API
	 */
	private static final String Organizations_Groupmembers_URL = API_IP + API_VERSION + "organizations/%d/groupmembers";
	/**
	 * 组录成员API
	 */
	private static final String Organizations_Users_URL = API_IP + API_VERSION + "organizations/%d/users";

	/**
	 * 根据组织id获取定位信息
	 */
	private static final String LBS_GID_URL = LBS_API_IP + LBS_API_VERSION + "Gid";
	/**
	 * 根据用户id数组获取定位信息
	 */
	private static final String LBS_UIDS_URL = LBS_API_IP + LBS_API_VERSION + "Uids";

	public String login(String account, String pwd, int role) throws Exception {
		// Account and password are URL-encoded because they go into the query string, so "a b"
		// becomes "a+b". A null account reaches String.format as null and is written as the text
		// "null".
		return get(String.format(User_LOGIN_URL, encode(account), encode(pwd), role));
	}

	public String Department(long uid, long did) throws Exception {
		return get(String.format(Organizations_COMPANIES_URL, uid, did));// ---------------用户id，部门id
	}

	public String AllUsers(long did) throws Exception {
		return get(String.format(Organizations_Users_URL, did));// ------------部门id
	}

	public String GroupMember(long gid) throws Exception {
		return get(String.format(Organizations_Groupmembers_URL, gid));// -----------组织id
	}

	public String getLocateByGid(long gid, String lastTime) throws Exception {
		// An empty or null lastTime sends only the group id, so gid 7 gives "gid=7". Otherwise the
		// body is "gid=7&lastTime=" followed by lastTime as given, without URL encoding.
		return TextUtils.isEmpty(lastTime) ? post(LBS_GID_URL, new StringBuffer("gid=").append(gid).toString())
				: post(LBS_GID_URL, new StringBuffer("gid=").append(gid).append("&lastTime=").append(lastTime).toString());
	}

	public String getLocateByUids(String uids, String lastTime) throws Exception {
		// Both values are wrapped in double quotes, so uids "1,2" with lastTime "t" gives the body
		// uids="1,2"&lastTime="t".
		return TextUtils.isEmpty(lastTime) ? post(LBS_UIDS_URL, new StringBuffer("uids=\"").append(uids).append("\"").toString())
				: post(LBS_UIDS_URL, new StringBuffer("uids=\"").append(uids).append("\"&lastTime=\"").append(lastTime).append("\"").toString());
	}

	// 对查询参数进行URL编码, null原样保留
	private static String encode(String value) throws Exception {
		return value == null ? null : URLEncoder.encode(value, encoding);
	}

	private String get(String path) throws Exception {
		// 不记录查询参数, 以免泄露密码
		int query = path.indexOf('?');
		Log.i("CoolFragment", query < 0 ? path : path.substring(0, query));
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestProperty("Content-Type", ContentType);
		conn.setRequestProperty("X-LC-Sign", "SIGN_PLACEHOLDER");
		conn.setConnectTimeout(timeout);
		conn.setRequestMethod("GET");
		String s;
		// Only status 200 reads the body. Any other status, for example 404, returns "get访问失败:404"
		// as an ordinary string.
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			InputStream inStream = conn.getInputStream();
			// StreamTool reads the whole stream into a byte array, which is then decoded as UTF-8.
			byte[] data = StreamTool.stream2Byte(inStream);
			s = new String(data, encoding);
			System.out.println(s);
		} else {
			s = "get访问失败:" + conn.getResponseCode();
		}
		return s;
	}

	private String post(String path, String params) throws Exception {
		// The body is encoded before the headers are set so that Content-Length counts bytes, not
		// characters. For example, two Chinese characters take 6 bytes in UTF-8.
		byte[] data = params.getBytes(encoding);
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestProperty("Content-Type", ContentType);
		conn.setRequestProperty("Charset", encoding);
		conn.setRequestProperty("Content-Length", String.valueOf(data.length));
		conn.setConnectTimeout(timeout);
		conn.setRequestMethod("POST");
		// Output must be enabled before connect, or getOutputStream cannot be used to send the
		// body.
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.connect();
		// The body is written and closed before getResponseCode, which completes the request and
		// waits for the reply.
		OutputStream outStream = conn.getOutputStream();
		outStream.write(data);
		outStream.flush();
		outStream.close();
		String s;
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			InputStream inStream = conn.getInputStream();
			s = new String(StreamTool.stream2Byte(inStream), encoding);
		} else {
			s = "post访问失败:" + conn.getResponseCode();
		}
		return s;
	}

	/**
	 * Returns a POST connection set up for a SOAP call, with the given action header, timeout and
	 * XML content type. It is not yet connected, so the caller writes the request body and reads
	 * the reply.
	 */
	private HttpURLConnection buildConnection(String urlStr, String action, int timeout) throws Exception {
		URL url = new URL(urlStr);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		conn.setRequestProperty("SOAPAction", action);
		conn.setRequestProperty("Accept-Encoding", "deflate");
		conn.setRequestProperty("Host", "soap.example");
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setConnectTimeout(timeout);// 设置超时时间
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
		return conn;
	}
}
