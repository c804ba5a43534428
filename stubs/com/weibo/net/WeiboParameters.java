// Plain stand-in for the old Sina Weibo SDK: the ordered request parameters that Utility.encodeUrl writes out.
package com.weibo.net;

import java.util.ArrayList;
import java.util.List;

public class WeiboParameters {
	final List<String[]> pairs = new ArrayList<String[]>();

	public void add(String key, String value) {
		pairs.add(new String[] { key, value });
	}
}
