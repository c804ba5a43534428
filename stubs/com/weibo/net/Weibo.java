// Plain stand-in for the old Sina Weibo SDK (a sign-in service): only the authorize address that the app builds its URL on.
package com.weibo.net;

public class Weibo {
	public static final String URL_OAUTH2_ACCESS_AUTHORIZE = "https://api.weibo.com/oauth2/authorize";
}
