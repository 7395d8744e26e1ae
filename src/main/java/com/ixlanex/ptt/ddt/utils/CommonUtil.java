/*
 * Static helpers for arrays and TextViews: an emptiness check that treats null as empty, and HTML
 * rendering of a view's current text, optionally wrapped in underline tags.
 */
package com.ixlanex.ptt.ddt.utils;

import android.text.Html;
import android.widget.TextView;

public class CommonUtil {
	public static boolean isArrayEmpty(Object[] objs) {
		if (objs == null || objs.length == 0) {
			return true;
		}
		return false;
	}

	public static void underlineTextView(TextView textView, int color) {
		if (textView != null) {
			String str = textView.getText().toString();
			textView.setTextColor(color);
			// Empty text is left unchanged, though the color is still applied.
			if (str.length() > 0) {
				textView.setText(Html.fromHtml("<u>" + str + "</u>"));
			}
		}
	}

	public static void showHtml(TextView tv) {
		if (tv != null) {
			tv.setText(Html.fromHtml(tv.getText().toString()));
		}

	}
}
