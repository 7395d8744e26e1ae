/*
 * Reads a public String constant from BuildConfig by field name, returning defValue when the field
 * is missing, unreadable or not a String.
 */
package com.ixlanex.echat.api.util;

import com.ixlanex.echat.BuildConfig;

import java.lang.reflect.Field;

public class Utils {
	public static String getStringValues(String name,String defValue) {
		String obj = defValue;
		try {
			Field mField = BuildConfig.class.getField(name);
			if (mField != null) {
				mField.setAccessible(true);
				// The argument to get is ignored for a static field, so any object works here.
				obj = (String) mField.get(BuildConfig.class);
			}
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (Exception e) {
		}
		return obj;
	}
}
