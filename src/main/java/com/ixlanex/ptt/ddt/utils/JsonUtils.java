/*
 * Static helpers for JSONObject responses: a check that a field has real content, and extraction
 * of an error message from a nested Status object.
 */
package com.ixlanex.ptt.ddt.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	public static final boolean jsonHas(JSONObject jobj, String param) {
		if (jobj != null && !TextUtils.isEmpty(param) && jobj.has(param)) {
			try {
				String tmp = jobj.getString(param);
				// A JSON null is read back as the text null, so both it and a literal "null"
				// string count as absent.
				if (!TextUtils.isEmpty(tmp) && !tmp.equalsIgnoreCase("null")) {
					return true;
				}
			} catch (JSONException e) {
			}
		}
		return false;
	}

	public static final String getResultError(JSONObject jobj) throws Exception {
		if (jobj != null && jobj.has("Status")) {
			JSONObject status = jobj.getJSONObject("Status");
			if (status != null && status.has("Code")
					&& status.has("Message")) {
				// Code 200 yields an empty string, meaning success; for example Code 404 returns
				// Message. A missing Status, Code or Message gives the fixed read-error text
				// instead.
				return status.getInt("Code") == 200 ? "" : status
						.getString("Message");
			}
		}
		return "Error,ReadJsonError";
	}
}
