// Plain stand-in for the old Sina Weibo SDK: URL-encodes parameters into a query string.
package com.weibo.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Utility {
	public static String encodeUrl(WeiboParameters parameters) {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] pair : parameters.pairs) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(pair[0], "UTF-8")).append('=').append(URLEncoder.encode(pair[1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
