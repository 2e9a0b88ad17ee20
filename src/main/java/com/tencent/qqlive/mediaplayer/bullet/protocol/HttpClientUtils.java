package com.tencent.qqlive.mediaplayer.bullet.protocol;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Tells a web page (a captive portal's login page, say) from a protocol answer.
 */
public class HttpClientUtils {
	public static boolean isHtmlPage(HttpResponse response) {
		Header type = response.getFirstHeader("Content-Type");
		// A missing header counts as not HTML. Lower-casing with contains() also accepts
		// "Text/HTML; charset=utf-8".
		return type != null && type.getValue().toLowerCase().contains("text/html");
	}
}
